/*
 * Started by tryActivate when no offer config is available yet. On success it passes the result
 * slice to the provider, then retries tryActivate at level 0 and calls onActivated if it passes.
 * On failure it shows a long toast before the base failure handling.
 */
package mobi.jaldafen.textpager;

import android.widget.Toast;

final class OnlineActivationTask extends AsyncTaskBase {
    final ActivationActivity activity;
    final boolean userTriggered;

    OnlineActivationTask(ActivationActivity activationActivity, boolean z) {
        this.activity = activationActivity;
        this.userTriggered = z;
    }

    @Override
    protected final void onResult(Object obj) {
        ByteSlice byteSlice = (ByteSlice) obj;
        if (this.activity.manager != null) {
            this.activity.manager.setCallback(byteSlice);
        }
        // Level 0 passes at once when freeTimes is at least 1. For example, with freeTimes 1, 0 >=
        // 1 is false, so the call returns true.
        if (this.activity.tryActivate(0, this.userTriggered)) {
            this.activity.onActivated();
        }
    }

    @Override
    protected final void onFailure() {
        Toast.makeText(this.activity, "\u8bf7\u8054\u7f51\u6fc0\u6d3b\u672c\u5e94\u7528", Toast.LENGTH_LONG).show();
        super.onFailure();
    }
}
