/*
 * Draws a vertical slider around the view center. onMeasure calls initRect, which lays out a
 * background track, a filled part and a circular thumb. onDraw translates the canvas to the
 * center, paints both tracks in colors picked from the enable state, and draws the thumb as a
 * shadowed circle. Touch positions are shifted by halfW and halfH into the same system.
 * moveToPoint moves the thumb and the top of the filled part together, so the fill runs from the
 * thumb down to the bottom. The top edge of the fill is turned back into a value through
 * coor2Progress, where the top end is maxProgress and the bottom end is 0.
 */
package com.ixnezo.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CustomVerticalSeekBar extends View {

	private boolean isEnable = true;
	/**
	 * 开始到结束所占的半宽 
	 */
	private float progressOffset = 0.8f;
	/**
	 * Pixels by which the tracks extend beyond each end of the thumb's travel; used only in
	 * initRect.
	 */
	private float thumbOffset = 15.0f;
	private int maxProgress = 100;
	private int currentProgress;
	
	private static final int DEFAULT_SHADOW_RADIU = 5;
	private static final int DEFAULT_SHADOW_X = 0;
	private static final int DEFAULT_SHADOW_Y = 2;
	private static final int DEFAULT_SHADOW_COLOR = 0x88000000;
	private static final int DEFAULT_PROGRESS_COLOR = 0xff28aae6;
	private static final int DEFAULT_FBD_COLOR = 0xffa0a0a0;
	private static final int DEFAULT_BGCOLOR = 0xff808080;
	private static final int DEFAULT_THUMB_COLOR = 0xffffffff;
	private static final int DEFAULT_THUMB_SIZE = 30;
	/**
	 *背景进度，当前进度的半宽和圆角
	 */
	private static final int DEFAULT_PROGRESS_SIZE = 3;

	private int themeColor = DEFAULT_PROGRESS_COLOR;
	private int fbdColor = DEFAULT_FBD_COLOR;
	private int bgProgressColor = DEFAULT_BGCOLOR;
	private int thumbColor = DEFAULT_THUMB_COLOR;
	private int shadowRadiu = DEFAULT_SHADOW_RADIU;
	private int shadowX = DEFAULT_SHADOW_X;
	private int shadowY = DEFAULT_SHADOW_Y;
	private int shadowColor = DEFAULT_SHADOW_COLOR;
	
	/**
	 * 滑块的半径
	 */
	private int thumbRadius = DEFAULT_THUMB_SIZE;	
	/**
	 * 进度radius
	 */
	private int bgProgressWidth = DEFAULT_PROGRESS_SIZE;
	/**
	 * Also a half width: initRect sets the fill to plus or minus progressWidth across.
	 */
	private int progressWidth = DEFAULT_PROGRESS_SIZE;
	private int bgCorner = DEFAULT_PROGRESS_SIZE;
	private int progressCorner = DEFAULT_PROGRESS_SIZE;
	
	/**
	 * Draws the thumb circle and carries its shadow layer.
	 */
	private Paint paint;
	/**
	 * Thumb bounds in center-origin coordinates; onDraw takes the circle's center and radius from
	 * it, and presses inside it arm a drag.
	 */
	private Rect tRc;
	
	private GradientDrawable backgroundDrawable;
	private Rect bgRc;
	
	private GradientDrawable progressDrawable;
	/**
	 * Bounds of the filled part; its top follows the thumb center and its bottom stays at the
	 * lower end of the track.
	 */
	private Rect proRc;
	
	private CustomSeekBarProgressListener changeListener = null;
	private CustomSeekBarProgressListener changeFinishListener = null;
	
	private int halfW ;
	private int halfH ;
	
	/**
	 * Set when a press lands on the thumb and cleared on release; it gates move events and makes
	 * setProgress ignore calls.
	 */
	private boolean isPrepearToMove = false;
	/**
	 * 最小移动一个单位才给控件发生拖动效果
	 */
	private final static int MOVE_PROCESS_SPACE = 1;
		
	public CustomVerticalSeekBar(Context context) {
		super(context);
		initView(context );
	}
	public CustomVerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initView(Context context) {
		// Paint shadow layers on shapes need software rendering on older hardware-accelerated
		// platforms, so the thumb shadow is drawn on a software layer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// 使用软件层绘制
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		GradientDrawable backd = new GradientDrawable();
		backd.setShape(GradientDrawable.RECTANGLE);
		backgroundDrawable = backd;
		
		GradientDrawable progressd = new GradientDrawable();
		progressd.setShape(GradientDrawable.RECTANGLE);
		progressDrawable = progressd;
		
		tRc = new Rect();
		bgRc = new Rect();
		proRc = new Rect();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(thumbColor);
		paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
	}
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// save and restore keep the translation from carrying over to later drawing on the same
		// canvas.
		canvas.save();
		
		canvas.translate( canvas.getWidth() / 2, canvas.getHeight() / 2);
		// Color and corner are reapplied on every draw, so these fields decide what is shown;
		// while disabled both parts take fbdColor.
		backgroundDrawable.setColor(isEnable ? bgProgressColor : fbdColor);
		backgroundDrawable.setCornerRadius(bgCorner);
		backgroundDrawable.draw(canvas);
		progressDrawable.setColor(isEnable ? themeColor : fbdColor);
		progressDrawable.setCornerRadius(progressCorner);
		progressDrawable.draw(canvas);
		//画圆形滑块
		canvas.drawCircle(tRc.centerX(), tRc.centerY(),tRc.width()/2,paint);
		
		canvas.restore();
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		if (isEnable) {
			float mx = event.getX() - halfW;
			float my = event.getY() - halfH;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A press on the thumb only arms dragging; elsewhere the thumb jumps to the press
				// height, and the value is reported on release.
				if (clickOnThumb((int)mx, (int)my)) {
					isPrepearToMove = true;
				}else {
					moveToPoint(mx, my);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (isPrepearToMove) {
					moveToPoint(mx, my);
					// Reports proRc.top, which moveToPoint set to the clamped thumb center, rather
					// than the raw touch y.
					callListener(proRc.top, false);
				}
				break;
			case MotionEvent.ACTION_UP:
				// Runs whether or not a drag was active, so a tap on the track also reaches the
				// finish listener.
				callListener(proRc.top, true);
				isPrepearToMove = false;
				break;
			}
		}
		return true;
	}
	
	/**
	 * No flip is needed, since coor2Progress already maps the top end to maxProgress. The change
	 * listener fires only during moves when the value changed by at least one; the finish listener
	 * fires on every release with pcs.
	 */
	private void callListener(int coor,boolean isFinish){
		int pcs = coor2Progress(coor);
		if (Math.abs(currentProgress - pcs)>=MOVE_PROCESS_SPACE) {
			currentProgress = pcs;
			if (!isFinish && changeListener != null) {
				changeListener.seekBarProgressListener(pcs);
			}
		}
		if (isFinish && changeFinishListener != null) {
			changeFinishListener.seekBarProgressListener(pcs);
		}
	}
	
	/**
	 * 设置控件是否可用
	 * @param isEnable
	 */
	public void setSeekBarEnable(boolean isEnable) {
		if (this.isEnable != isEnable) {
			this.isEnable = isEnable;
			// onDraw sets both colors again on each draw, so what shows is bgProgressColor and
			// themeColor when enabled and fbdColor when disabled.
			int pcolor = fbdColor;
			if (isEnable) {
				pcolor = themeColor;
			}
			//缩略图让他一直保持颜色
			backgroundDrawable.setColor(pcolor);
			progressDrawable.setColor(pcolor);
			invalidate();
		}
	}
	
	/**
	 * 设置滑块颜色
	 * @param color
	 */
	public void setThumbColor(int color) {
		// Only the paint color is used when drawing; thumbColor just records the value.
		paint.setColor(color);
		thumbColor = color;
	}
	
	/**
	 * 获取阴影半径
	 * @return
	 */
	public int getShadowRadiu() {
		return shadowRadiu;
	}
	
	/**
	 * 设置阴影半径
	 */
	public void setShadowRadiu(int mRadiu) {
		shadowRadiu = mRadiu;
		// Each shadow setter rebuilds the layer from all four fields, so it also turns the shadow
		// back on after setThumbShadowEnable(false); it shows at the next draw.
		paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
	}
	
	/**
	 * 获取阴影x偏移量
	 * @return
	 */
	public int getShadowX()
	{
		return shadowX;
	}
	/**
	 * 设置阴影x偏移量
	 */
	public void setShadowX(int mX)
	{
		shadowX = mX;
		paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
	}
	
	/**
	 * 获取阴影y偏移量
	 * @return
	 */
	public int getShadowY()
	{
		return shadowY;
	}
	
	/**
	 * 设置阴影y偏移量
	 */
	public void setShadowY(int mY)
	{
		shadowY = mY;
		paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
	}
	
	/**
	 * 获取阴影颜色
	 * @return
	 */
	public int getShadowColor()
	{
		return shadowColor;
	}
	
	/**
	 * 设置阴影颜色
	 */
	public void  setShadowColor(int mColor)
	{
		shadowColor = mColor;
		paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
	}
	
	/**
	 * 是否开启阴影
	 */
	public void setThumbShadowEnable(boolean mShadow)
	{
		if (mShadow) {
			paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
		}else {
			// Clearing leaves the four shadow fields as they are, so enabling again restores the
			// same shadow.
			paint.clearShadowLayer();
		}
	}
	
	/**
	 * 背景进度条的圆角，最佳的是半个进度的高度，否则两端无圆角
	 * @param corner
	 */
	public void setBgCorner (int corner) {
		bgCorner = corner;
		// onDraw applies bgCorner again on each draw, so the stored field is what counts.
		backgroundDrawable.setCornerRadius(corner);
	}
	
	/**
	 * 当前进度的圆角，最佳的是半个进度的高度，否则两端无圆角
	 * @param corner
	 */
	public void setProgressCorner (int corner) {
		progressCorner = corner;
		progressDrawable.setCornerRadius(corner);
	}
	
	/**
	 * 滑块半径，本View高度减去进度半高除以2
	 * @param r
	 */
	public void setThumbRadius(int r) {
		// Stored only; top and bottom use it at the next thumb move, left and right at the next
		// measure.
		thumbRadius = r;
	}
	
	/**设置背景进度的半宽
	 * @param s
	 */
	public void setBgProgressHalfWidth(int s) {
		// Used only in initRect; the background spans plus or minus s across, so its full width is
		// 2s.
		bgProgressWidth = s;
	}
	
	/**
	 * 设置当前进度宽度
	 * @param s
	 */
	public void setProgressWidth(int s)
	{
		// Also a half width, applied at the next measure.
		progressWidth = s;
	}
	
	/**
	 * 设置进度颜色
	 * @param color
	 */
	public void setBarColor(int color) {
		// Forces full opacity, so 0x28aae6 becomes 0xff28aae6; onDraw uses it at the next draw.
		this.themeColor = 0xff000000 | color;
	}
	/**
	 * 设置进度的失效颜色
	 * @param fbdColor
	 */
	public void setBarFbdColor(int fbdColor) {
		// Stored as given, with no opacity forced.
		this.fbdColor = fbdColor;
	}
	public void setProgressChangeFinishListener(CustomSeekBarProgressListener listener) {
		changeFinishListener = listener;
	}
	public void setProgressChangeListener(CustomSeekBarProgressListener listener) {
		this.changeListener = listener;
	}
	/**设置进度的最大值
	 * @param maxProcess
	 */
	public void setMaxProgress(int maxProcess) {
		// Keeps maxProgress positive, since progress2Coor divides by it.
		if (maxProcess > 0) {
			this.maxProgress = maxProcess;
		}
	}
	/**设置进度
	 * @param progress
	 */
	public void setProgress(int progress) {
		// Ignored during a drag and outside 0 to maxProgress. Before the first measure halfH is 0,
		// so the thumb lands at the center, and each measure places it from currentProgress.
		if (!isPrepearToMove && progress >= 0 && progress <= maxProgress) {
			currentProgress = progress;
			moveToPoint(0, progress2Coor(progress));
		}
	}
	
	/**设置有效进度的开始和结束位置
	 * @param progressOffset 0.5f-1.0f
	 */
	public void setProgressOffset(float progressOffset) {
		// Values outside 0.5 to 1.0 are ignored; the track bounds change only at the next measure.
		if (progressOffset >= 0.5f && progressOffset <= 1.0f) {
			this.progressOffset = progressOffset;
		}
	}
	
	
	/**设置进度条两端超出滑块移动范围的长度
	 * @param thumbOffset 
	 */
	public void setThumbOffset(float thumbOffset) {
		this.thumbOffset = thumbOffset;
	}
	
	/**得到当前进度值
	 * @return
	 */
	public int getProgress() {
		return currentProgress;
	}
	
	/**
	 * Maps a y offset from center to a value: -halfH*progressOffset at the top gives maxProgress
	 * and +halfH*progressOffset at the bottom gives 0. Example: halfH 250, offset 0.8, coor -100
	 * gives round(100*300/400)=75.
	 */
	protected int coor2Progress(float coor) {
		float realProcess = halfH * progressOffset - coor;
		int progress = Math.round(maxProgress * realProcess / (2 * halfH * progressOffset));
		return progress;
	}
	
	/**
	 * Inverse of coor2Progress. Example: halfH 250, offset 0.8, max 100, progress 75 gives
	 * 200-300=-100.
	 */
	protected float progress2Coor(int progress) {
		float realCoor = 2 * halfH * progressOffset * progress / maxProgress;
		float coor = halfH * progressOffset - realCoor;
		return coor;
	}
	
	private boolean clickOnThumb(int mx ,int my) {
		return tRc.contains(mx, my);
	}
	
	private void moveToPoint(float x,float y) {
		// x is ignored; y is clamped to plus or minus halfH*progressOffset, which is 200 for a 500
		// pixel height. The top of the fill follows the thumb center, so the fill covers from the
		// thumb down.
		int temtH = (int) (halfH * progressOffset);
		if (y > temtH) {
			y = temtH;
		}else if (y < - temtH) {
			y = - temtH;
		}
		
		tRc.top = (int) y - thumbRadius;
		tRc.bottom = (int) (y + thumbRadius);
		
		proRc.top = (int) y;
		progressDrawable.setBounds(proRc);
		invalidate();
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int w;
		int h;
		// Without an exact size, falls back to the current size, which is 0 before the first
		// layout, so initRect skips.
		if (widthMode == MeasureSpec.EXACTLY) {
			w = widthSize;
		}else {
			w = getWidth();
		}
		if (heightMode == MeasureSpec.EXACTLY) {
			h = heightSize;
		}else {
			h = getHeight();
		}
		 initRect(w, h);
		setMeasuredDimension(w, h);
	}
	
	private void initRect(int w,int h) {
		// Skipped while either side is 0. Each measure places the thumb and the top of the filled
		// part from currentProgress.
		if (w > 0 && h > 0) {
			halfH = (int) (h * 0.5);
			halfW =(int) ( w * 0.5);
			
			tRc.top = -thumbRadius;
			tRc.left = -thumbRadius;
			tRc.right = thumbRadius;
			tRc.bottom = thumbRadius;
			
			// The background spans the thumb travel plus thumbOffset at both ends; with h 500,
			// progressOffset 0.8 and thumbOffset 15 it runs from -215 to 215.
			bgRc.top = -(int) (halfH * progressOffset + thumbOffset);
			bgRc.left = -bgProgressWidth;
			bgRc.right = -bgRc.left;
			bgRc.bottom = -bgRc.top;
			
			proRc.top = 0;
			proRc.left = -progressWidth;
			proRc.right = progressWidth;
			// The bottom of the fill matches the background's; its top is set by moveToPoint just
			// below.
			proRc.bottom = (int) (halfH * progressOffset + thumbOffset);
			
			backgroundDrawable.setBounds(bgRc);
			progressDrawable.setBounds(proRc);
			moveToPoint(0, progress2Coor(currentProgress));
		}
	}
	
	/**
	 * Receives values from 0 to maxProgress.
	 */
	public interface CustomSeekBarProgressListener{
		void seekBarProgressListener(int progress);
	}
}
