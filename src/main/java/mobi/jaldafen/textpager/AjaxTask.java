/*
 * Wraps a Callable in a FutureTask tied to an HttpTask and reports the outcome when the task ends.
 * Each path releases the owner first. Success posts message 1 with the result through HttpTask's
 * shared handler. Cancellation posts message 3 with a null result. An interrupt is logged and then
 * falls through to the success path with a null result. Execution failures are rethrown as
 * unchecked exceptions.
 */
package mobi.jaldafen.textpager;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

final class AjaxTask extends FutureTask {

    final HttpTask owner;

    AjaxTask(HttpTask task, Callable callable) {
        super(callable);
        owner = task;
    }

    @Override
    protected final void done() {
        Object result = null;
        try {
            // get() does not block here, because done() runs only after the computation has
            // finished.
            result = get();
        } catch (InterruptedException e) {
            HttpTask.release(owner);
            Log.w("Ajax", e);
        } catch (ExecutionException e) {
            HttpTask.release(owner);
            throw new RuntimeException("An error occured while executing doInBackground()", e
                    .getCause());
        } catch (CancellationException e) {
            HttpTask.release(owner);
            HttpTask.sHandler.obtainMessage(3, new AjaxResult(owner, null))
                    .sendToTarget();
            return;
        } catch (Throwable t) {
            HttpTask.release(owner);
            throw new RuntimeException("An error occured while executing doInBackground()", t);
        }
        HttpTask.release(owner);
        HttpTask.sHandler.obtainMessage(1,
                new AjaxResult(owner, result)).sendToTarget();
    }
}
