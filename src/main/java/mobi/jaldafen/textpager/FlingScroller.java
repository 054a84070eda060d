package mobi.jaldafen.textpager;

import android.view.View;
import android.widget.Scroller;

/**
 * Vertical fling of the pager's current page, kept within 0..getContentOverflow(page). It reposts
 * itself on the page for each frame until the fling ends or reset stops it.
 */
final class FlingScroller implements Runnable {

    final MyViewPager pager;

    final Scroller scroller;

    View view;

    FlingScroller(MyViewPager pager) {
        this.pager = pager;
        this.scroller = new Scroller(pager.getContext());
    }

    /**
     * A positive velocity moves the content up (scrollY grows).
     */
    final void start(int velocityY) {
        if (view != null) {
            // Stops the frames of an earlier fling, which may be on another page.
            view.removeCallbacks(this);
        }
        view = pager.getCurrentView();
        if (view == null) {
            return;
        }
        // Ends any running fling so the new one starts from the current scroll position.
        scroller.forceFinished(true);
        // minY 0 and maxY the overflow keep the content inside the page; with an overflow of 0 the
        // fling cannot move it.
        scroller.fling(0, view.getScrollY(), 0, velocityY, 0, 0, 0, MyViewPager.getContentOverflow(view));
        view.post(this);
    }

    @Override
    public final void run() {
        // Reposting stops once computeScrollOffset reports the fling finished.
        if (view != null && scroller.computeScrollOffset()) {
            view.scrollTo(0, scroller.getCurrY());
            view.post(this);
        }
    }

    /**
     * The next frame then finds the scroller finished and does not repost.
     */
    static void reset(FlingScroller flingScroller) {
        flingScroller.scroller.forceFinished(true);
    }
}
