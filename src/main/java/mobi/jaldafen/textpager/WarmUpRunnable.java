/*
 * Posted by tryActivate once the license reaches status 2. On the posting thread's looper it calls
 * the static ActivationActivity.warmUp.
 */
package mobi.jaldafen.textpager;

final class WarmUpRunnable implements Runnable {
    final ActivationActivity activity;
    WarmUpRunnable(ActivationActivity activationActivity) {
        this.activity = activationActivity;
    }

    @Override
    public final void run() {
        ActivationActivity.warmUp();
    }
}
