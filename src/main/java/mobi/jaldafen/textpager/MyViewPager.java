/*
 * Lays out children side by side, each one pager-width wide, and pages between them horizontally.
 * Children are measured and laid out only when needed, and the loadedPages flags, which onLayout
 * and onSizeChanged reset, record which ones are done. Touches go to a PagerGestureListener
 * through a GestureDetector. When the finger lifts, the pager snaps to the nearest page unless
 * snapPending was set during the gesture. selectPage checks the optional PageChecker and then
 * either animates with the Scroller, which computeScroll advances, or jumps straight to the page.
 */
package mobi.jaldafen.textpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

class MyViewPager extends ViewGroup {
	private Scroller scroller;
	int currentPage;
	final PagerGestureListener gestureListener=new PagerGestureListener(this);
	final GestureDetector gestureDetector=new GestureDetector(gestureListener);
	/**
	 * Set by an animated selectPage or by markSnapHandled so that ACTION_UP does not snap again;
	 * it is cleared on every ACTION_UP.
	 */
	boolean snapPending;
	PageChecker pageListener;
	/**
	 * Holds the last page the PageChecker refused, and goes back to -1 after a successful
	 * selection.
	 */
	int pendingPage=-1;

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
	}

	public MyViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScroller(context);
	}
	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller(context);
	}

	private void initScroller(Context context){
		scroller=new Scroller(context);
	}

	List loadedPages;
	//初始化视图
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Resetting the flags means only the current page is laid out again here; other pages are
		// laid out when they are selected.
		loadedPages=new ArrayList(this.getChildCount());
		layoutPage(currentPage);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		loadedPages=new ArrayList();
	}

	private void layoutPage(int index){
		if (loadedPages==null) return;
		final int count=getChildCount();
		if (index<0 || index>=count) return;
		if (index<loadedPages.size() && (Boolean)(loadedPages.get(index))) return;

		View ch=getChildAt(index);
		ch.setVisibility(View.VISIBLE);
		int w=this.getWidth();
		int h=this.getHeight();
		ch.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		// Page i spans x = i*w; for width 480, page 2 covers 960 to 1440 and is visible at scrollX
		// 960.
		int l=index * w;
		ch.layout(l, 0, l + w, h);
		// Pads the list with false up to the child count so that set(index) stays in range.
		for(int i=loadedPages.size();i<count;i++){
			loadedPages.add(false);
		}
		loadedPages.set(index, true);
	}

	final boolean shouldAllowPage(int index){
		return (pageListener==null || pageListener.isPageAvailable(index));
	}

	public final int getCurrentPage(){
		return currentPage;
	}
	//设置页面检查监听器
	final void setPageListener(PageChecker listener){
		pageListener=listener;
	}

	//跳转到指定页面
	final boolean selectPage(int index){
		if (index<0 || index>=getChildCount()) return false;
		if (!shouldAllowPage(index)){
			pendingPage=index;
			return false;
		}else{
			gestureListener.lock();
			layoutPage(index);
			pendingPage=-1;
			// A page at distance 0 or 1 animates over 800 ms from the current scrollX; a farther
			// page jumps directly, and abortAnimation stops computeScroll from pulling the view
			// back.
			boolean scrollAnimated=Math.abs(index - currentPage)<2;
			if (scrollAnimated){
				snapPending=true;
				int sx=getScrollX();
				int dx=getWidth() * index - sx;
				currentPage=index;
				scroller.startScroll(sx, 0 ,dx ,0 , 800);
				invalidate();
			}else{
				currentPage=index;
				scroller.abortAnimation();
				scrollTo(getWidth() * index, 0);
			}
			return true;
		}
	}
	//返回当前视图
	final View getCurrentView(){
		return getChildAt(currentPage);
	}
	//判断是否有效的页面索引
	public final boolean isValidPage(int index){
		return index>=0 && index<getChildCount();
	}
	//滚轮计算
	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()){
			scrollTo(scroller.getCurrX(), 0);
			invalidate();
		}
	}
	static int getContentOverflow(View view){
		int contentHeight=0;
		if (view instanceof ZView){
			contentHeight=((ZView)view).getLayoutHeight();
		}else if(view instanceof ScrollView){
			View child=((ScrollView)view).getChildAt(0);
			if (child!=null){
				contentHeight=child.getHeight();
			}
		}
		// Overflow is the content height plus vertical padding minus the view height, with a floor
		// of 0; for example, 1200+20+20-800 = 440. Any other view type, or zero content height,
		// gives 0.
		return contentHeight>0 ? Math.max(0,contentHeight+view.getPaddingTop()+view.getPaddingBottom()-view.getHeight()) : 0;
	}
	//滚动当前视图
	static void scrollCurrentView(MyViewPager pager, int distance){
		new SmoothScroller().startScroll(pager.getCurrentView(), distance);
	}
	//当前视图是否可纵向滚动
	static boolean canScrollCurrentView(MyViewPager pager){
		View view=pager.getCurrentView();
		// A ListView counts as scrollable whatever its content.
		return view instanceof ListView || getContentOverflow(view)>0;
	}
	static boolean markSnapHandled(MyViewPager pager){
		pager.snapPending=true;
		return true;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		switch(event.getAction()){
		case MotionEvent.ACTION_UP:
			if (!snapPending){
				int sx=getScrollX();
				int sw=getWidth();
				// Picks the nearest page; for width 480 and scrollX 700, (700+240)/480 = 1. The
				// result is capped at the last child, and selectPage may still refuse it.
				selectPage(Math.min((sx+(sw / 2)) / sw,this.getChildCount() - 1));
			}
			snapPending=false;
			break;
		default:
			break;
		}
		// Always consumes the event.
		return true;
	}
}
