/*
 * Interprets gestures on the custom pager. The first scroll or fling of each touch sequence locks
 * it to one axis. Horizontal motion drags or flips between pages, and vertical motion scrolls the
 * current page, with flings handed to a FlingScroller created on first use. A tap in the top third
 * pages back and a tap in the bottom third pages forward, but each first scrolls the current page
 * by seven eighths of the pager height until that page's edge is reached. onDown resets the
 * per-gesture state, and lock() lets other code end a gesture midway.
 */
package mobi.jaldafen.textpager;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

final class PagerGestureListener implements GestureDetector.OnGestureListener {
    static final int INVALID = 0;

    static final int HORIZONTAL = 1;

    static final int VERTICAL = 2;

    final MyViewPager pager;

    /**
     * Created on the first qualifying vertical fling and reused afterwards. It is reset whenever a
     * new touch or drag begins.
     */
    FlingScroller scroller;

    /**
     * Set when a drag hits a boundary or lock() is called. Later scroll and fling callbacks are
     * swallowed until the next onDown.
     */
    boolean consumed;

    /**
     * One of INVALID, HORIZONTAL or VERTICAL, decided once per gesture.
     */
    int axis;

    PagerGestureListener(MyViewPager pager) {
        this.pager = pager;
        this.consumed = false;
        this.axis = INVALID;
    }

    /**
     * 将当前手势标记为已消耗，并停止正在进行的惯性滚动。
     */
    public final void lock() {
        consumed = true;
        axis = INVALID;
        if (scroller != null) {
            FlingScroller.reset(scroller);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (scroller != null) {
            FlingScroller.reset(scroller);
        }
        consumed = false;
        axis = INVALID;
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (consumed) {
            return true;
        }
        // When a fling arrives with no prior scroll, the larger velocity component picks the axis.
        if (axis == INVALID) {
            if (Math.abs(velocityX) > Math.abs(velocityY)) {
                axis = HORIZONTAL;
            } else {
                axis = VERTICAL;
            }
        }
        if (axis == HORIZONTAL) {
            int minVelocity = ViewConfiguration.get(pager.getContext())
                    .getScaledMinimumFlingVelocity();
            if (Math.abs(velocityX) > minVelocity) {
                // A positive x velocity is a rightward fling and goes back a page. A negative one
                // goes forward. Both stay within 0 and childCount - 1.
                if (velocityX > 0 && pager.currentPage > 0) {
                    pager.selectPage(pager.currentPage - 1);
                } else if (velocityX < 0 && pager.currentPage < pager.getChildCount() - 1) {
                    pager.selectPage(pager.currentPage + 1);
                }
            }
        } else if (axis == VERTICAL) {
            float dy = e1.getY() - e2.getY();
            if (MyViewPager.canScrollCurrentView(pager)) {
                int minVelocity = ViewConfiguration.get(pager.getContext())
                        .getScaledMinimumFlingVelocity();
                // The fling needs both enough speed and more than 60px of travel between the down
                // and up events.
                if (Math.abs(velocityY) > minVelocity && Math.abs(dy) > 60) {
                    if (scroller == null) {
                        scroller = new FlingScroller(pager);
                    }
                    MyViewPager.markSnapHandled(pager);
                    // Scroll velocity is the opposite of finger velocity, raised by 10 percent.
                    // For example, a velocityY of -1000 starts the scroller at 1100.
                    scroller.start((int) (-velocityY * 1.1));
                }
            }
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // 不处理长按事件。
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Any drag stops an ongoing fling first.
        if (scroller != null) {
            FlingScroller.reset(scroller);
        }
        if (consumed) {
            return true;
        }
        if (axis == INVALID) {
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                axis = HORIZONTAL;
            } else {
                axis = VERTICAL;
            }
        }
        if (axis == HORIZONTAL) {
            // A positive distanceX means the finger moved left, toward the next page. The drag is
            // refused at the last page, or when shouldAllowPage rejects the next page, and the
            // rest of the gesture is then ignored.
            if (distanceX > 0) {
                if (pager.currentPage >= pager.getChildCount() - 1) {
                    consumed = true;
                    return true;
                }
                if (!pager.shouldAllowPage(pager.currentPage + 1)) {
                    consumed = true;
                    return true;
                }
            } else {
                if (pager.currentPage <= 0) {
                    consumed = true;
                    return true;
                }
            }
            pager.scrollBy((int) distanceX, 0);
        } else if (axis == VERTICAL) {
            if (MyViewPager.canScrollCurrentView(pager)) {
                pager.getCurrentView().scrollBy(0, (int) distanceY);
            }
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        if (scroller != null) {
            FlingScroller.reset(scroller);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (scroller != null) {
            FlingScroller.reset(scroller);
        }
        View page = pager.getCurrentView();
        int height = pager.getHeight();
        float y = e.getY();
        int scrollY = page.getScrollY();
        // In the top third, the page first scrolls up by 7/8 of the height, clamped at 0. For
        // example, with height 800 and scrollY 500, the target is max(0, 500 - 700) = 0.
        if (y < height * 0.333) {
            if (scrollY > 0) {
                scrollY = Math.max(0, scrollY - height * 7 / 8);
                if (page instanceof ScrollView) {
                    ((ScrollView) page).smoothScrollTo(0, scrollY);
                } else {
                    MyViewPager.scrollCurrentView(pager, scrollY);
                }
                return true;
            }

            // When the page is already at its top, the previous page is reset to its top before it
            // is selected.
            if (pager.currentPage > 0) {
                View child = pager.getChildAt(pager.currentPage - 1);
                child.scrollTo(0, 0);
                pager.selectPage(pager.currentPage - 1);
                return true;
            }
            return false;
        } else if (y > height * 0.667) {
            // The overflow serves as the upper scroll bound. For example, with overflow 1000,
            // scrollY 600 and height 800, the target is min(1000, 1300) = 1000.
            int overflow = MyViewPager.getContentOverflow(page);
            if (scrollY < overflow) {
                scrollY = Math.min(overflow, scrollY + height * 7 / 8);
                if (page instanceof ScrollView) {
                    ((ScrollView) page).smoothScrollTo(0, scrollY);
                } else {
                    MyViewPager.scrollCurrentView(pager, scrollY);
                }
                return true;
            }
            if (pager.currentPage < pager.getChildCount() - 1) {
                pager.selectPage(pager.currentPage + 1);
                return true;
            }
            return false;
        } else {
            // A middle tap is reported as handled only when a page listener is set. Nothing else
            // happens here.
            if (pager.pageListener != null) {
                return true;
            }

            return false;
        }
    }

}
