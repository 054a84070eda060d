/*
 * Exercises the reader's screen through the activity's MyViewPager p: page 0 is the contents
 * ListView and the later children are ZView chapter pages. open launches the activity, optionally
 * feeding it the config so that pages 1 and 2 pass the gate, and openActivated lifts the gate for
 * every page. Gestures go straight to the pager's onTouchEvent, and frames() plays the display's
 * frame loop so animated scrolls settle before assertAt checks the page.
 */
package mobi.jaldafen.textpager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics, so bitmaps hold real pixels and text has real widths.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderUiTest extends ReaderTestBase {
    ReaderActivity r;
    MyViewPager p;

    void open(boolean config) throws Exception {
        r = launch();
        p = r.pager;
        // The stand-in server's config: pages 1 and 2 are free, the rest stay behind the gate.
        if (config) r.manager.setCallback(new ByteSlice(Files.readAllBytes(Paths.get("stubs/config.json"))));
    }

    /** Past the gate, as the app is once an offer is awarded (ActivationTest goes that way). */
    void openActivated() throws Exception {
        open(true);
        r.setActivated();
    }

    /**
     * Child i is page i.
     */
    ZView page(int i) {
        return (ZView) p.getChildAt(i);
    }

    void go(int i) {
        // selectPage must accept the page; frames() lets the move settle.
        assertTrue(p.selectPage(i));
        frames();
    }

    /** 2 s of 16 ms frames: Robolectric draws none, so the pager's computeScroll runs here; tasks
     *  that repost themselves at once (FlingScroller, SmoothScroller) would hang a plain idle loop. */
    void frames() {
        ShadowLooper l = shadowOf(Looper.getMainLooper());
        // 125 x 16 ms = 2 s; at most 50 tasks run per frame, so a task that reposts itself cannot
        // spin forever.
        for (int i = 0; i < 125; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            for (int j = 0; j < 50 && !l.isIdle(); j++) l.runOneTask();
            // The pager's scroller only advances when computeScroll is called.
            p.computeScroll();
        }
    }

    void assertAt(int i) {
        assertEquals(i, p.getCurrentPage());
        // Settled means the pager is scrolled by exactly i page widths.
        assertEquals(i * p.getWidth(), p.getScrollX());
    }

    static LayoutBuilder layout(ZView v) throws Exception {
        // getLayout is private; reflection reads the LayoutBuilder the page draws from.
        Method m = ZView.class.getDeclaredMethod("getLayout");
        m.setAccessible(true);
        return (LayoutBuilder) m.invoke(v);
    }

    static Bitmap draw(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /**
     * Counts the non-white pixels in rows y1 to y2 - 1 across the full width.
     */
    static int nonWhite(Bitmap b, int y1, int y2) {
        int n = 0;
        for (int y = y1; y < y2; y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (b.getPixel(x, y) != Color.WHITE) n++;
        return n;
    }

    /** One gesture on the pager through points x,y, ms apart; the last point is an UP when up. */
    void swipe(int ms, boolean up, float... xy) {
        // All events share down time t and event i comes i x ms later, so 0 or 10 ms make a fast
        // fling and 1000 ms a slow drag.
        long t = SystemClock.uptimeMillis();
        int n = xy.length / 2;
        for (int i = 0; i < n; i++) {
            // The first event is DOWN and the last is UP only when up is set; otherwise the
            // gesture stays open so a test can look mid-drag.
            int a = i == 0 ? MotionEvent.ACTION_DOWN : i == n - 1 && up ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * ms, a, xy[2 * i], xy[2 * i + 1], 0);
            p.onTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void contentsRows() throws Exception {
        open(false);
        ListView list = (ListView) p.getChildAt(0);
        // A title row and one row per chapter, pageItems 1 to 5.
        assertEquals(6, list.getChildCount());
        assertEquals("\u6d77\u5c9b\u706f\u5854", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        for (int i = 1; i < 6; i++) {
            Chapter c = ((ContentsItem) r.pageItems.get(i)).chapter;
            assertEquals(c.title, ((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        // Row 1 has an icon drawn in the expected colour; row 2 has no icon view at all.
        Bitmap icon = draw(list.getChildAt(1).findViewById(R.id.toc_item_icon));
        assertEquals(0xFFE67E22, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
        assertNull(list.getChildAt(2).findViewById(R.id.toc_item_icon));
        // The separator is hidden on row 1 and shown on rows 2 and 5.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.toc_item_sep).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.toc_item_sep).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(5).findViewById(R.id.toc_item_sep).getVisibility());
        // Row 3 has no bottom padding and row 4 has 12 dp; row 3's title is inset by 48 + 37 dp.
        assertEquals(0, list.getChildAt(3).getPaddingBottom());
        assertEquals(r.dpToPx(12), list.getChildAt(4).getPaddingBottom());
        assertEquals(r.dpToPx(48 + 37), ((TextView) list.getChildAt(3).findViewById(R.id.title)).getPaddingLeft());
    }

    @Test
    public void chapterPageDrawsTextAndPicture() throws Exception {
        // Page 5 is past the free pages, so the gate is lifted first.
        openActivated();
        go(5);
        ZView v = page(5);
        ImageNode img = null;
        int lines = 0;
        for (Object n : layout(v).nodes) {
            if (n instanceof ImageNode) img = (ImageNode) n;
            else if (n instanceof TextLineNode) lines++;
        }
        assertTrue(lines > 3);
        // Content width and top inset; the picture fills the content width and keeps a 300:200
        // ratio.
        int cw = v.getWidth() - v.getPaddingLeft() - v.getPaddingRight(), top = v.getPaddingTop();
        assertEquals(200 * cw / 300, img.height);
        Bitmap b = draw(v);
        // The pixel at the picture's centre has the expected colour, the first line's band has
        // ink, and the top padding has none.
        assertEquals(0xFF3465A4, b.getPixel(v.getWidth() / 2, top + img.offsetY + img.height / 2));
        LayoutNode first = (LayoutNode) layout(v).nodes.get(0);
        assertTrue(nonWhite(b, top + first.offsetY, top + first.offsetY + first.height) > 50);
        assertEquals(0, nonWhite(b, 0, top));
    }

    @Test
    public void pageTurns() throws Exception {
        openActivated();
        View left = r.findViewById(R.id.btn_left), right = r.findViewById(R.id.btn_right);
        // Left on page 0 stays put; right moves one page.
        left.performClick(); frames(); assertAt(0);
        right.performClick(); frames(); assertAt(1);
        left.performClick(); frames(); assertAt(0);
        right.performClick(); frames(); assertAt(1);
        int h = p.getHeight();
        // Page 1 is scrolled to its end (scrollTo clamps); a tap low on it then turns to page 2,
        // and a tap high on page 2, still at its top, goes back.
        page(1).scrollTo(0, 1 << 20);
        swipe(0, true, 160, h * 0.9f, 160, h * 0.9f); frames();
        assertAt(2);
        swipe(0, true, 160, h * 0.1f, 160, h * 0.1f); frames();
        assertAt(1);
        // Page 1 is at its top again after coming back.
        assertEquals(0, page(1).getScrollY());
        // A fast 80 px swipe to the left flings to the next page.
        swipe(10, true, 250, 200, 210, 200, 170, 200); frames(); assertAt(2);
        // slow drags: no fling, ACTION_UP snaps to the nearest page
        swipe(1000, true, 250, 200, 150, 200, 150, 200); frames(); assertAt(2);
        // Under the same slow drag, 100 px stayed on page 2 while 200 px moves on to page 3.
        swipe(1000, true, 250, 200, 50, 200, 50, 200); frames(); assertAt(3);
        // A fast 80 px swipe to the right flings back.
        swipe(10, true, 170, 200, 210, 200, 250, 200); frames(); assertAt(2);
        // Choosing row 1 in the contents opens page 1 at its top, even though it was left scrolled
        // to 300.
        page(1).scrollTo(0, 300);
        go(0);
        ListView list = (ListView) p.getChildAt(0);
        list.performItemClick(list.getChildAt(1), 1, 1);
        frames();
        assertAt(1);
        assertEquals(0, page(1).getScrollY());
    }

    @Test
    public void inPageScrolling() throws Exception {
        open(true);
        go(1);
        ZView v = page(1);
        // over is how far the content can scroll; more than two screens leaves room for every step
        // below.
        int h = p.getHeight(), over = MyViewPager.getContentOverflow(v);
        assertTrue(over > 2 * h);
        // A slow 100 px drag upward scrolls the content by 100 and leaves the pager on page 1.
        swipe(1000, true, 160, 300, 160, 200, 160, 200); frames();
        assertEquals(100, v.getScrollY());
        assertAt(1);
        // A fast drag keeps scrolling after release: during frames() the content moves more than
        // 100 px past where the fingers left it.
        swipe(10, true, 160, 300, 160, 250, 160, 150, 160, 100);
        int y = v.getScrollY();
        frames();
        assertTrue(v.getScrollY() > y + 100);
        assertAt(1);
        v.scrollTo(0, 0);
        // With content left below, a low tap scrolls by 7/8 of a screen instead of turning the
        // page.
        swipe(0, true, 160, h * 0.9f, 160, h * 0.9f); frames();
        assertEquals(h * 7 / 8, v.getScrollY());
        // scrollTo clamps: x is held at 0 and y stays between 0 and over.
        v.scrollTo(5, -50);
        assertEquals(0, v.getScrollY());
        assertEquals(0, v.getScrollX());
        v.scrollTo(0, 1 << 20);
        assertEquals(over, v.getScrollY());
    }

    @Test
    public void optionsMenu() throws Exception {
        openActivated();
        // A PopupMenu supplies a real Menu to inflate into.
        Menu m = new PopupMenu(r, p).getMenu();
        assertTrue(r.onCreateOptionsMenu(m));
        go(5);
        // To-index goes back to the contents page.
        assertTrue(r.onOptionsItemSelected(m.findItem(R.id.cmd_to_index)));
        frames();
        assertAt(0);
        int fs = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // Each fullscreen selection toggles FLAG_FULLSCREEN.
        r.onOptionsItemSelected(m.findItem(R.id.cmd_fullscreen));
        assertEquals(fs, r.getWindow().getAttributes().flags & fs);
        r.onOptionsItemSelected(m.findItem(R.id.cmd_fullscreen));
        assertEquals(0, r.getWindow().getAttributes().flags & fs);
        // About shows a dialog that names the app.
        assertTrue(r.onOptionsItemSelected(m.findItem(R.id.cmd_about)));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertTrue(shadowOf(d).getMessage().toString().contains(r.getString(R.string.app_name)));
        // An item the activity does not handle gives false.
        assertFalse(r.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
    }

    @Test
    public void doubleBackAndClickRouting() throws Exception {
        openActivated();
        go(5);
        // Back on a chapter only shows a toast.
        r.onBackPressed();
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertFalse(r.isFinishing());
        // A click on the to-index view is routed like the menu item.
        r.findViewById(R.id.cmd_to_index).performClick();
        frames();
        assertAt(0);
        // On the contents page one back still doesn't finish; a second back in a row does.
        r.onBackPressed();
        assertFalse(r.isFinishing());
        r.onBackPressed();
        assertTrue(r.isFinishing());
    }

    @Test
    public void assetPicturesCachedMissingDrawsNothing() throws Exception {
        open(false);
        // The loader caches: the same Bitmap comes back each time, and a missing asset gives null.
        Bitmap b = r.assetLoader.getBitmap("lighthouse.png");
        assertNotNull(b);
        assertSame(b, r.assetLoader.getBitmap("lighthouse.png"));
        assertNull(r.assetLoader.getBitmap("none.png"));
        BlockList bl = new BlockList();
        // A missing picture still takes its declared 300 x 200: at width 150 it fills, 200 x 150 /
        // 300 = 100 high, and it draws nothing.
        bl.add(new AssetImageBlock(r.assetLoader, new ImageInfo(new JSONObject("{\"text\":\"none.png\",\"width\":300,\"height\":200}"))));
        LayoutBuilder lb = new LayoutBuilder(bl);
        PaintCache pc = new PaintCache();
        lb.layout(pc, 150);
        ImageNode n = (ImageNode) lb.nodes.get(0);
        assertEquals(100, n.height);
        assertEquals(100, lb.totalHeight);
        Bitmap c = Bitmap.createBitmap(150, 100, Bitmap.Config.ARGB_8888);
        c.eraseColor(Color.WHITE);
        n.draw(pc, 150, new Canvas(c), 0, 0);
        assertEquals(0, nonWhite(c, 0, 100));
    }

    @Test
    public void paramsUnreadDefaultsAndStyling() throws Exception {
        open(false);
        // No params have been read, so the styles below are the defaults: a 24 sp title, a 2 dp
        // border and row 3's title colour.
        assertTrue(r.loadParams().params.isEmpty());
        ListView list = (ListView) p.getChildAt(0);
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, r.getResources().getDisplayMetrics());
        assertEquals(24 * sp, ((TextView) list.getChildAt(0).findViewById(R.id.title)).getTextSize(), 0.01);
        assertEquals(r.dpToPx(2), list.getChildAt(0).findViewById(R.id.toc_title_border_bottom).getLayoutParams().height);
        assertEquals(0xFF404040, ((TextView) list.getChildAt(3).findViewById(R.id.title)).getCurrentTextColor());
        // v uses the keys in this map; u asks for x-prefixed keys that are absent, so each apply
        // leaves u as it was.
        Map m = new HashMap();
        m.put("t.size", "20");
        m.put("t.color", "#ff0000");
        // 30 here becomes 20 once divided by 1.5.
        m.put("h", "30");
        m.put("c", "#00ff00");
        ParamStore s = new ParamStore(m);
        TextView v = new TextView(r), u = new TextView(r);
        v.setLayoutParams(new ViewGroup.LayoutParams(10, 7));
        u.setLayoutParams(new ViewGroup.LayoutParams(10, 7));
        float size = u.getTextSize();
        int color = u.getCurrentTextColor();
        for (TextView t : new TextView[] {v, u}) {
            String k = t == v ? "" : "x";
            s.applyTextStyle(k + "t", t);
            s.applySize(r, k + "h", t);
            s.applyColor(k + "c", t);
        }
        assertEquals(20 * sp, v.getTextSize(), 0.01);
        assertEquals(Color.RED, v.getCurrentTextColor());
        // readDpParam: the value is divided by 1.5 before density applies
        assertEquals(Math.round(20 * r.getResources().getDisplayMetrics().density), v.getLayoutParams().height);
        assertEquals(Color.GREEN, ((ColorDrawable) v.getBackground()).getColor());
        assertEquals(size, u.getTextSize(), 0.01);
        assertEquals(color, u.getCurrentTextColor());
        assertEquals(7, u.getLayoutParams().height);
        assertNull(u.getBackground());
    }

    @Test
    public void pagerRefusesAnimatesAndJumps() throws Exception {
        open(false);
        int w = p.getWidth();
        // Refuses page 3 only.
        p.setPageListener(i -> i != 3);
        assertFalse(p.selectPage(-1));
        assertFalse(p.selectPage(6));
        // Out-of-range pages are refused without being kept as pending.
        assertEquals(-1, p.pendingPage);
        assertTrue(p.selectPage(2));
        // The move from 0 to 2 lands at once.
        assertEquals(2 * w, p.getScrollX());
        assertFalse(p.selectPage(3));
        // A refused page is kept as pending and the pager stays at 2.
        assertEquals(3, p.pendingPage);
        assertAt(2);
        assertTrue(p.selectPage(1));
        assertEquals(-1, p.pendingPage);
        // Accepting page 1 clears the pending page, but this move is animated, so the pager is
        // still at 2 until frames() runs.
        assertEquals(2 * w, p.getScrollX());
        frames();
        assertAt(1);
    }

    @Test
    public void gestureAxisLockAndPageEdges() throws Exception {
        openActivated();
        go(1);
        int w = p.getWidth();
        // The first move is vertical and locks the gesture to the page: the pager stays put and
        // the page keeps its 100 px scroll through the sideways move.
        swipe(1000, false, 200, 300, 200, 200, 50, 200);
        assertEquals(w, p.getScrollX());
        assertEquals(100, page(1).getScrollY());
        go(0);
        // The first move heads before page 0; the pager stays at 0 even when the finger swings
        // back past its start.
        swipe(1000, false, 100, 100, 200, 100, 0, 100);
        assertEquals(0, p.getScrollX());
        go(5);
        // Likewise when the first move heads past the last page.
        swipe(1000, false, 200, 100, 100, 100, 300, 100);
        assertEquals(5 * w, p.getScrollX());
        go(1);
        p.setPageListener(i -> i != 2);
        // And likewise toward a page the listener refuses.
        swipe(1000, false, 200, 100, 100, 100, 300, 100);
        assertEquals(w, p.getScrollX());
    }

    @Test
    public void zviewDrawsFromFirstVisibleNode() throws Exception {
        open(true);
        go(1);
        ZView v = page(1);
        LayoutBuilder lb = layout(v);
        TextLineNode k = (TextLineNode) lb.nodes.get(10);
        // k is node 10; the window starts 3 px into it and is 100 px tall, and expected counts the
        // nodes that overlap it.
        int pad = v.getPaddingTop(), sy = k.offsetY + 3, ey = sy + 100, expected = 0;
        for (Object o : lb.nodes) {
            LayoutNode n = (LayoutNode) o;
            if (n.offsetY + n.height > sy && n.offsetY < ey) expected++;
        }
        final List<Float> ys = new ArrayList<Float>();
        // Records the baseline y of each line drawn instead of drawing it.
        Canvas c = new Canvas(Bitmap.createBitmap(v.getWidth(), lb.totalHeight + 2 * pad, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
                ys.add(y);
            }
        };
        c.clipRect(0, pad + sy, v.getWidth(), pad + ey);
        v.draw(c);
        // Only the nodes inside the clip are drawn, and the first of them is k, at its baseline.
        assertEquals(expected, ys.size());
        assertEquals(pad + k.offsetY + k.baseline, ys.get(0), 0.01);
    }

    @Test
    public void zviewMeasuresContentHeight() throws Exception {
        open(false);
        ZView v = (ZView) r.getLayoutInflater().inflate(R.layout.zview, null);
        v.setLayoutProvider(((ContentsItem) r.pageItems.get(1)).chapter);
        // Exact width 200 and no limit on height.
        v.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        LayoutBuilder lb = layout(v);
        assertEquals(200 - v.getPaddingLeft() - v.getPaddingRight(), lb.layoutWidth);
        int sum = 0;
        for (Object o : lb.nodes) sum += ((LayoutNode) o).height;
        // The height is the padding plus the node heights laid end to end.
        assertEquals(v.getPaddingTop() + v.getPaddingBottom() + sum, v.getMeasuredHeight());
    }
}
