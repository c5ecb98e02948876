/*
 * Redraws the second and third child layouts itself: each is hidden, rendered into an offscreen
 * bitmap and drawn back onto the canvas. When the parent layout has a background, the content is
 * clipped by the first child's drawing cache using DST_IN, and only its left half is drawn,
 * followed by a horizontally mirrored copy on the right.
 */
package lib.progressbar.roundcorner.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

public class ViewGroup extends RelativeLayout { 
	protected Xfermode mXfermode;
	protected Paint mPaint;
	/**
	 * Weakly held mask taken from child 0's drawing cache; rebuilt whenever it has been reclaimed
	 * or recycled.
	 */
	private WeakReference<Bitmap> maskBitmap;
	
	public ViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mXfermode=new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
		initPaint();
	}

	@SuppressLint("NewApi")
	public ViewGroup(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		mXfermode=new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
		initPaint();
	}

	public ViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		mXfermode=new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
		initPaint();
	}

	public ViewGroup(Context context) {
		super(context);
		mXfermode=new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
		initPaint();
	}

	private void initPaint() {
		// Layouts skip onDraw by default; without this the custom drawing below never runs.
		this.setWillNotDraw(false);
		mPaint=new Paint();
		mPaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawChild(1,canvas);
		drawChild(2,canvas);
	}

	private void drawChild(int index,Canvas canvas) {
		// Children 1 and 2 are optional: with only two children just index 1 is drawn.
		if(index>=getChildCount()) return;
		
		LinearLayout containner=(LinearLayout)getChildAt(index);
		// Hidden so the normal child pass doesn't draw it and only the bitmap copy appears; the
		// child and the parent must be LinearLayouts or the casts throw.
		containner.setVisibility(View.INVISIBLE);
		LinearLayout content_containner=(LinearLayout)this.getParent();
		
		Bitmap bmp=Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c=new Canvas(bmp);

		//子View内容
		containner.buildDrawingCache();
		Bitmap msgBmp=containner.getDrawingCache();
		if(msgBmp!=null){
			c.drawBitmap(msgBmp, 0, 0,mPaint);
			containner.destroyDrawingCache();
			msgBmp.recycle();
		}
		
		//父布局有背景时用遮罩处理
		Drawable bgDrawable=content_containner.getBackground();
		if(bgDrawable !=null){
			//初始化mPaint
			mPaint.reset();
			mPaint.setFilterBitmap(false);
			mPaint.setXfermode(mXfermode);
			
			// 取出缓存的遮罩，如果为空，则使用第一个子View的绘制缓存
			Bitmap bgBitmap=maskBitmap==null?null:maskBitmap.get();
			if(bgBitmap==null||bgBitmap.isRecycled()){
				LinearLayout containner1=(LinearLayout)this.getChildAt(0);
				containner1.setVisibility(View.INVISIBLE);
				containner1.buildDrawingCache();
				bgBitmap=containner1.getDrawingCache();
				maskBitmap=new WeakReference<Bitmap>(bgBitmap);
			}

			if(bgBitmap!=null){
				c.drawBitmap(bgBitmap, 0, 0,mPaint);
			}
			mPaint.setXfermode(null);
			
			//左半部分绘制后镜像到右半部分
			int splitX=containner.getWidth()/2;
			int splitY=containner.getHeight();
			if(splitX>0){
				Bitmap leftBmp=Bitmap.createBitmap(bmp,0,0,splitX,splitY);
				canvas.drawBitmap(leftBmp, 0, 0, mPaint);
				Matrix mx=new Matrix();
				// Negates x; createBitmap shifts the flipped result back so it starts at 0.
				mx.setValues(new float[] {-1, 0, 0, 0, 1, 0, 0, 0, 1});  //镜像翻转
				Bitmap rightBmp=Bitmap.createBitmap(leftBmp,0,0,leftBmp.getWidth(),leftBmp.getHeight(),mx,true);
				canvas.drawBitmap(rightBmp, splitX, 0, mPaint);
				
				leftBmp.recycle();
				rightBmp.recycle();
			}else{
				// With a zero-width child there is no mirroring and the masked bitmap is drawn
				// whole.
				canvas.drawBitmap(bmp, 0, 0,mPaint);
			}
		}else{
			mPaint.setXfermode(null);
			canvas.drawBitmap(bmp, 0, 0,mPaint);
		}
		bmp.recycle();
	}

	/**
	 * 将Drawable转化为Bitmap
	 * @param cut  上下左右裁剪掉的宽度，负数表示扩大宽度
	 */
	private Bitmap drawable2Bitmap(Drawable drawable,int cut) {
		int dWidth=getWidth();
		int dHeight=getHeight();
		int rWidth=getWidth()-cut*2;
		int rHeight=getHeight()-cut*2;
		Bitmap bitmap=Bitmap.createBitmap(
				rWidth,
				rHeight,
				drawable.getOpacity() != PixelFormat.OPAQUE ?Bitmap.Config.ARGB_8888:Bitmap.Config.RGB_565);
		Canvas canvas=new Canvas(bitmap);
		// Scales the view size to cover the bitmap and centers it: a 200×100 view with cut 10
		// gives a 180×80 bitmap, scale 0.9 and bounds (0,-5,180,85), so 5 px is cropped at top and
		// bottom.
		float scale=Math.max(rWidth*1.0f/dWidth, rHeight*1.0f/dHeight);
		drawable.setBounds(
				(rWidth-(int)(dWidth*scale))/2,
				(rHeight-(int)(dHeight*scale))/2,
				(rWidth+(int)(dWidth*scale))/2,
				(rHeight+(int)(dHeight*scale))/2);
		drawable.draw(canvas);
		// Restores the bounds to the full view so later draws of the drawable are unaffected.
		drawable.setBounds(0,0,getWidth(),getHeight());
		return bitmap;
	}
}
