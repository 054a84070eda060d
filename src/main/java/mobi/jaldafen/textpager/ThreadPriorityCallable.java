/*
 * Runs a task's doInBackground as a Callable and returns its result, first lowering the pool
 * thread that runs it to background priority.
 */
package mobi.jaldafen.textpager;

import android.os.Process;

import java.util.concurrent.Callable;

final class ThreadPriorityCallable implements Callable {
    final HttpTask task;

    ThreadPriorityCallable(HttpTask task) {
        this.task = task;
    }

    @Override
    public Object call() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        return task.doInBackground();
    }
}
