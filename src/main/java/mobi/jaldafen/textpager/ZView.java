/*
 * Draws a layout of text blocks taken from a BlockSource and scrolls it vertically inside the
 * padding. The LayoutBuilder is built from the source's BlockList and held only through a
 * SoftReference, so it is rebuilt from the provider once it has been reclaimed. Drawing, measuring
 * and size changes each lay it out again for the current content width. onDraw binary-searches for
 * the first visible node and draws nodes until one starts below the visible range, and scrollTo
 * keeps y within the content.
 */
package mobi.jaldafen.textpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.SoftReference;

/** 自定义视图，用于显示一段文字。
 */
class ZView extends View {

	public ZView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initLayout();
	}

	public ZView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	private SoftReference cachedLayoutRef=null;
	private PaintCache paints;
	private void initLayout(){
		paints=new PaintCache();
	}
	/**
	 * With no provider, or a null BlockList, the cache is cleared and null is returned, and every
	 * caller then treats the view as empty.
	 */
	private LayoutBuilder getLayout(){
		LayoutBuilder ret;
		if (cachedLayoutRef!=null){
			ret=(LayoutBuilder)(this.cachedLayoutRef.get());
			if (ret!=null) return ret;
		}
		BlockList bl=null;
		if (layoutProvider!=null){
			bl=layoutProvider.getBlockList();
			if (bl!=null){
				ret=new LayoutBuilder(bl);
				cachedLayoutRef=new SoftReference(ret);
				return ret;
			}
		}
		cachedLayoutRef=null;
		return null;
	}
	//返回页面内容的页面高度
	public final int getLayoutHeight(){
		LayoutBuilder lb=getLayout();
		return lb==null ? 0 : lb.totalHeight;
	}
	private BlockSource layoutProvider=null;
	/**
	 * The cached layout is not cleared here, so it stays in use while its reference lives.
	 */
	public final void setLayoutProvider(BlockSource src){
		layoutProvider=src;
	}
    @Override
	protected void onDraw(Canvas canvas) {
		LayoutBuilder lb=getLayout();
		if (lb==null) return;
		int sy=this.getScrollY();
		int mgnTop=this.getPaddingTop();
		int mgnBtm=this.getPaddingBottom();
		int mgnLeft=this.getPaddingLeft();
		int mgnRight=this.getPaddingRight();
		int w1,h1,cw,ch,ey;
		w1=this.getWidth();
		h1=this.getHeight();
		cw=w1-mgnLeft-mgnRight;
		ch=h1-mgnTop-mgnBtm;

		Rect clip=canvas.getClipBounds();
		// With a non-empty clip, the visible range is the clip converted to content coordinates by
		// subtracting the top padding.
		if (clip.isEmpty()) //无裁剪区域时，按可见范围绘制
			ey=sy + ch;
		else{
			sy=clip.top-mgnTop;
			ey=clip.bottom-mgnTop;
		}
	    
		lb.layout(paints, cw);
		int count=lb.nodes.size();

		int top=0, btm=count - 1;
		if (sy<=0) // 显示范围超出顶部，显示第一条
			top=0;
		else{ // 二分查找法
			// Finds the first node whose bottom, offsetY + height, lies below sy; this needs nodes
			// sorted by offsetY. For bottoms 100, 200, 300 and sy 150, it finishes at index 1. An
			// empty list skips the loop, and the draw loop then runs zero times.
			while (top<=btm){
				if (top==btm)
					break;
				int mid=(top + btm) / 2;
				LayoutNode node=(LayoutNode)lb.nodes.get(mid);
				if (node.offsetY + node.height<=sy)
					top=mid+1;
				else
					btm=mid;
			}
		}
		
		for(int i=top;i<count;i++){
			LayoutNode node=(LayoutNode)lb.nodes.get(i);
			if (node.offsetY>=ey)
				break;
			node.draw(paints,cw,canvas,mgnLeft, mgnTop+node.offsetY);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int availableHeight=MeasureSpec.getSize(heightMeasureSpec);
		int availableWidth=MeasureSpec.getSize(widthMeasureSpec);
		int heightMode=MeasureSpec.getMode(heightMeasureSpec);
		LayoutBuilder lb=getLayout();
		// With no layout or an exact height, the spec sizes are used. Otherwise the height is
		// totalHeight plus the vertical padding, which getContentOverflow compares against.
		if (lb==null || heightMode==MeasureSpec.EXACTLY)
			setMeasuredDimension(availableWidth,availableHeight);
		else{
			int mgnTop=this.getPaddingTop();
			int mgnBtm=this.getPaddingBottom();
			int mgnLeft=this.getPaddingLeft();
			int mgnRight=this.getPaddingRight();
			int cw=availableWidth-mgnLeft-mgnRight;
			lb.layout(paints,cw);
			setMeasuredDimension(availableWidth,mgnTop+mgnBtm+lb.totalHeight);
		}
	}
	@Override
	protected void onSizeChanged(int availableWidth, int availableHeight, int oldw, int oldh) {
		super.onSizeChanged(availableWidth, availableHeight, oldw, oldh);
		LayoutBuilder lb=getLayout();
		if (lb!=null){
			int mgnLeft=this.getPaddingLeft();
			int mgnRight=this.getPaddingRight();
			int cw=availableWidth-mgnLeft-mgnRight;
			lb.layout(paints, cw);
		}
	}
	@Override
	public void scrollTo(int x, int y) {
		LayoutBuilder lb=getLayout();
		if (lb==null) return;
		int mgnTop=this.getPaddingTop();
		int mgnBtm=this.getPaddingBottom();
		int h1=this.getHeight()-mgnTop-mgnBtm;
		int tot=lb.totalHeight;
		// The largest scroll is totalHeight minus the visible height; for 1000 and 600, y is
		// clamped to 0..400. Shorter content gives a negative limit and y becomes 0, and x is
		// always 0.
		int d=tot-h1;
		if (y>d) y=d;
		if (y<0) y=0;
		super.scrollTo(0, y);
	}
}
