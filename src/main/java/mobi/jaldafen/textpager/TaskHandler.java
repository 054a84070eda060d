/*
 * Each message's AjaxResult names a task: codes 1 and 3 go to HttpTask.finish with the data or
 * with null, code 2 hands the data, which must be an Object[], to onProgressUpdate, and other
 * codes are dropped.
 */
package mobi.jaldafen.textpager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs task callbacks on the main thread: 1 result, 2 progress, 3 cancelled.
 */
final class TaskHandler extends Handler {
    TaskHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        AjaxResult result = (AjaxResult) msg.obj;
        switch (msg.what) {
            case 1:
                HttpTask.finish(result.task, result.data);
                break;
            case 2:
                result.task.onProgressUpdate((Object[]) result.data);
                break;
            case 3:
                HttpTask.finish(result.task, null);
                break;
            default:
                break;
        }
    }
}
