/*
 * Draws the bitmap from an AssetImageBlock source in one of two ways. With FIT_XY it stretches the
 * bitmap to fill the whole view. With any other scale type it scales the bitmap uniformly to fit
 * and centres it. When only one dimension is fixed, onMeasure derives the other from the source's
 * width and height. onDraw fetches the bitmap on every pass and draws nothing when it is null, so
 * setSource must be called before drawing.
 */
package mobi.jaldafen.textpager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

class BitmapViewInAsset extends View {
	ImageView.ScaleType scaleType= ImageView.ScaleType.FIT_CENTER;
	
	public final void setScaleType(ImageView.ScaleType scaleType){
		this.scaleType=scaleType;
	}
	
	/**
	 * UNSPECIFIED gives Integer.MAX_VALUE, and AT_MOST or EXACTLY give the spec size, because
	 * taking the min with MAX_VALUE never changes it; for example, AT_MOST 300 gives 300.
	 */
	private static int measureSize(int measureSpec){
		int mode=MeasureSpec.getMode(measureSpec);
		int measuredSize=MeasureSpec.getSize(measureSpec);
		return (mode==MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : (mode==MeasureSpec.AT_MOST ? Math.min(measuredSize, Integer.MAX_VALUE) : measuredSize));
	}
	
	public BitmapViewInAsset(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public BitmapViewInAsset(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	AssetImageBlock source;
	final void setSource(AssetImageBlock source){
		this.source=source;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int requestWidth=getWidth();
		int requestHeight=getHeight();
		Bitmap bmp;
		if (scaleType==ImageView.ScaleType.FIT_XY){
			bmp=source.getBitmap();
			if (bmp!=null) canvas.drawBitmap(bmp,null,new RectF(0, 0, requestWidth, requestHeight),null);
		}else{
			// The smaller ratio makes the whole image fit. For a 400x300 view and a 200x100
			// source, the scale is min(2, 3) = 2, giving a 400x200 image with left 0 and top
			// (300-200)/2 = 50.
			float scale=Math.min((float)requestWidth/source.width, (float)requestHeight/source.height);
			float width=source.width * scale;
			float height=source.height * scale;
			bmp=source.getBitmap();
			if (bmp!=null) {
				float left = (requestWidth - width) / 2;
				float top = (requestHeight - height) / 2;
				canvas.drawBitmap(bmp, null, new RectF(left,top,width + left,height + top), null);
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (scaleType==ImageView.ScaleType.FIT_XY){
			setMeasuredDimension(measureSize(widthMeasureSpec),measureSize(heightMeasureSpec));
		}else{
			int measuredHeight=MeasureSpec.getSize(heightMeasureSpec);
			int measuredWidth=MeasureSpec.getSize(widthMeasureSpec);
			int modeHeight=MeasureSpec.getMode(heightMeasureSpec);
			int modeWidth=MeasureSpec.getMode(widthMeasureSpec);
			if (modeWidth==MeasureSpec.EXACTLY){
				if (modeHeight==MeasureSpec.EXACTLY){
					setMeasuredDimension(measuredWidth,measuredHeight);
				}else{
					// Only the width is fixed, so the height follows the source's aspect ratio.
					// For width 320 and a 200x100 source this gives 320*100/200 = 160. Multiplying
					// before dividing keeps integer precision, and a zero source width throws
					// ArithmeticException.
					setMeasuredDimension(measuredWidth,source.height * measuredWidth / source.width);
				}
			}else{
				if (modeHeight==MeasureSpec.EXACTLY){
					setMeasuredDimension(source.width * measuredHeight / source.height,measuredHeight);
				}else{
					// Neither dimension is exact, so the source's own size is used whatever the
					// spec sizes are.
					setMeasuredDimension(source.width,source.height);
				}
			}
		}
	}
}
