/*
 * Animates a view's vertical scroll to a target over 400 ms. It reposts itself to the view each
 * frame and moves linearly from the starting scroll.
 */
package mobi.jaldafen.textpager;

import android.view.View;
import android.view.animation.AnimationUtils;

final class SmoothScroller implements Runnable {

    View    view;

    int     startY;

    int     targetY;

    float   duration;

    long    startTime;

    boolean finished;

    SmoothScroller() {

    }

    public final void startScroll(View view, int targetY) {
        this.view = view;
        this.duration = 400;
        this.targetY = targetY;
        startY = view.getScrollY();
        finished = false;
        view.post(this);
        startTime = AnimationUtils.currentAnimationTimeMillis();
    }

    @Override
    public final void run() {
        if (!finished) {
            float elapsed = AnimationUtils.currentAnimationTimeMillis() - startTime;
            boolean more = elapsed <= duration;
            // Progress is linear. For example, with start 0, target 800 and 100 ms elapsed, diff =
            // 100 * 800 / 400 = 200.
            int diff = (int) (Math.min(elapsed, duration) * (targetY - startY) / duration);
            view.scrollTo(0, startY + diff);
            // Once the duration has passed, the final frame lands exactly on targetY, and finished
            // stops further posts.
            if (more && !finished) {
                view.post(this);
            } else {
                finished = true;
            }
        }
    }

}
