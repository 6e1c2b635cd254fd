/*
 * Draws a horizontal slider in a coordinate system centered on the view. onMeasure calls initRect,
 * which records halfW and halfH and lays out the gradient track and the oval thumb; onDraw then
 * translates the canvas to the center before drawing both. Touch positions are shifted by halfW
 * and halfH into the same system. A press on the thumb arms dragging, a press elsewhere jumps the
 * thumb, and each move or release turns the thumb's center x back into a value from 0 to
 * maxProcess through coor2Process. Until the first touch, every draw places the thumb from
 * currentProcess; after that only touches and setProcess move it.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CustomHorizontalSeekbar extends View {
	
	/**
	 * When false, touches are still consumed but ignored, and the thumb outline takes fbdColor.
	 */
	private boolean isEnable = true;
	/**
	 * 已被单击过
	 */
	private boolean isClicked = false;
	
	/**
	 * 开始到结束所占的半宽 
	 */
	private float offset = 0.8f;
	/**
	 * Must stay positive, since process2Coor divides by it; setMaxProcess ignores values of 0 or
	 * less.
	 */
	private int maxProcess = 100;
	private int currentProcess = 0;
	
	private int themeColor = 0xff28aae6;
	private int fbdColor = 0xffa0a0a0;
	
	/**
	 * 滑块的半径
	 */
	private int thumbRadius = 45;
	/**
	 * 滑块描边的宽度
	 */
	private int thumbStroke = 5;
	
	/**
	 * 进度radius
	 */
	private int processSpace = 20;
	/**
	 * Corner radius of the track; per setProcessCorner, half the track height gives round ends,
	 * and processSpace is that half height.
	 */
	private int processCorner = 36;
	
	private GradientDrawable thumbDrawable;
	/**
	 * Thumb bounds in center-origin coordinates: top and bottom are fixed at plus or minus
	 * thumbRadius in initRect, while left and right follow the thumb; presses inside it arm a
	 * drag.
	 */
	private Rect tRc;
	private GradientDrawable processDrawable;
	private Rect proRc;
	
	private CustomSeekBarProcessListener changeListener = null;
	private CustomSeekBarProcessListener changeFinishListener = null;
	
	/**
	 * Half the measured size, set in initRect; touch positions are shifted by these so they match
	 * the canvas translated to the view center.
	 */
	private int halfW ;
	private int halfH ;
	
	/**
	 * True while a drag that began on the thumb is running; only then do move events reposition
	 * the thumb, and setProcess is ignored meanwhile.
	 */
	private boolean isPrepearToMove = false;
	/**
	 * 最小移动一个单位才给控件发生拖动效果
	 */
	private final static int MOVE_PROCESS_SPACE = 1;
		
	public CustomHorizontalSeekbar(Context context) {
		super(context);
		initView(context );
	}
	public CustomHorizontalSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	private void initView(Context context) {
		GradientDrawable d = new GradientDrawable();
		d.setStroke(thumbStroke, themeColor);
		d.setShape(GradientDrawable.OVAL);
		d.setSize(thumbRadius, thumbRadius);
		d.setColor(0xffffffff);
		thumbDrawable = d;
		
		// The track fill runs from darker to lighter grey, left to right, whatever the progress
		// value.
		GradientDrawable ld = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xff9a9a9a, 0xfff2f2f2});
		ld.setShape(GradientDrawable.RECTANGLE);
		ld.setCornerRadius(processCorner);
		processDrawable = ld;
		
		tRc = new Rect();
		proRc = new Rect();
	}
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.translate( canvas.getWidth() / 2, canvas.getHeight() / 2);
		processDrawable.draw(canvas);
		// Until the first touch, each draw rebuilds the thumb position from currentProcess.
		if (!isClicked) {
			initPoint();
		}
		thumbDrawable.draw(canvas);
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		// Set even while disabled, which stops onDraw from repositioning the thumb from
		// currentProcess from then on.
		isClicked = true;
		if (isEnable) {
			float mx = event.getX() - halfW;
			float my = event.getY() - halfH;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A press on the thumb only arms dragging; a press on the track jumps the thumb
				// there, and the value is reported on release.
				if (clickOnThumb((int)mx, (int)my)) {
					isPrepearToMove = true;
				}else {
					moveToPoint(mx, my);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (isPrepearToMove) {
					moveToPoint(mx, my);
					callListener(tRc.centerX(), false);
				}
				break;
			case MotionEvent.ACTION_UP:
				// Runs whether or not a drag was active, so a tap on the track also reaches the
				// finish listener.
				callListener(tRc.centerX(), true);
				isPrepearToMove = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				isPrepearToMove = false;
				break;
			}
		}
		return true;
	}
	
	/**
	 * Flips the coor2Process result so the left end gives 0 and the right end gives maxProcess.
	 * Example: halfW 200, offset 0.8, x 80 gives round(100*80/320)=25, so pcs is 75. The change
	 * listener fires only during moves when the value changed; the finish listener fires on every
	 * release with currentProcess.
	 */
	private void callListener(int coor,boolean isFinish){
		int pcs = maxProcess - coor2Process(coor);
		if (Math.abs(currentProcess - pcs)>=MOVE_PROCESS_SPACE) {
			currentProcess = pcs;
			if (!isFinish && changeListener != null) {
				changeListener.seekBarProcessListener(currentProcess);
			}
		}
		if (isFinish && changeFinishListener != null) {
			changeFinishListener.seekBarProcessListener(currentProcess);
		}
	}
	
	/**
	 * 设置控件是否可用
	 * @param isEnable
	 */
	public void setSeekBarEnable(boolean isEnable) {
		if (this.isEnable != isEnable) {
			this.isEnable = isEnable;
			int pcolor = fbdColor;
			if (isEnable) {
				pcolor = themeColor;
			}
			// Only the thumb outline shows the enabled state; the track gradient stays the same.
			thumbDrawable.setStroke(thumbStroke, pcolor);
			invalidate();
		}
	}
	
	/**
	 * 进度的圆角，最佳的是半个进度的高度，否则两端无圆角
	 * @param corner
	 */
	public void setProcessCorner (int corner) {
		this.processCorner = corner;
		processDrawable.setCornerRadius(corner);
	}
	
	/**
	 * 滑块半径，本View高度减去进度半高除以2
	 * @param r
	 */
	public void setThumbRadius(int r) {
		// Stored only; left and right use it at the next thumb move, top and bottom at the next
		// measure.
		thumbRadius = r;
	}
	/**设置滑块的描边宽度
	 * @param s
	 */
	public void setThumbStroke(int s) {
		thumbStroke = s;
		// Always uses themeColor, even while disabled.
		thumbDrawable.setStroke(s, themeColor);
	}
	
	/**进度条的半高
	 * @param spc
	 */
	public void setProcessSpace(int spc) {
		processSpace = spc;
	}
	/**
	 * 设置进度颜色
	 * @param color
	 */
	public void setBarColor(int color) {
		// Forces full opacity, so 0x28aae6 becomes 0xff28aae6; the thumb outline picks it up only
		// when the enable state or stroke is next set.
		this.themeColor = 0xff000000 | color;
	}
	/**
	 * 设置进度的失效颜色
	 * @param fbdColor
	 */
	public void setBarFbdColor(int fbdColor) {
		// Stored as given, with no opacity forced; applied when the view is next disabled.
		this.fbdColor = fbdColor;
	}
	public void setProcessChangeFinishListener(CustomSeekBarProcessListener changeListener) {
		changeFinishListener = changeListener;
	}
	public void setProcessChangeListener(CustomSeekBarProcessListener changeListener) {
		this.changeListener = changeListener;
	}
	/**设置进度的最大值
	 * @param maxProcess
	 */
	public void setMaxProcess(int maxProcess) {
		if (maxProcess > 0) {
			this.maxProcess = maxProcess;
		}
	}
	/**设置进度
	 * @param process
	 */
	public void setProcess(int process) {
		if (!isPrepearToMove && process >= 0 && process <= maxProcess) {
			// The thumb goes to process2Coor of maxProcess - process, so process 0 lands on the left
			// end.
			currentProcess = process;
			moveToPoint(process2Coor(maxProcess - currentProcess), 0);
		}
	}
	
	/**设置有效进度的开始和结束位置
	 * @param offset 0.5f-1.0f
	 */
	public void setOffset(float offset) {
		// Values outside 0.5 to 1.0 are ignored. Thumb clamping uses the new value at once, but
		// the track bounds change only at the next measure.
		if (offset >= 0.5f && offset <= 1.0f) {
			this.offset = offset;
		}
	}
	
	/**得到当前进度值
	 * @return
	 */
	public int getProcess() {
		return currentProcess;
	}
	
	/**
	 * Maps an x offset from center to a value: +halfW*offset gives 0 and -halfW*offset gives
	 * maxProcess, so callers flip the result. Example: halfW 200, offset 0.8, coor 0 gives
	 * round(100*160/320)=50.
	 */
	protected int coor2Process(float coor) {
		float realProcess = halfW * offset - coor;
		int process = Math.round(maxProcess * realProcess / (2 * halfW * offset));
		return process;
	}
	
	/**
	 * Inverse of coor2Process. Example: halfW 200, offset 0.8, max 100, process 25 gives
	 * 160-80=80.
	 */
	protected float process2Coor(int process) {
		float realCoor = 2 * halfW * offset * process / maxProcess;
		float coor = halfW * offset - realCoor;
		return coor;
	}
	
	private boolean clickOnThumb(int mx ,int my) {
		return tRc.contains(mx, my);
	}
	
	/**
	 * Sets only the horizontal edges of tRc, clamped like moveToPoint; the vertical edges come
	 * from initRect.
	 */
	private void initPoint() {
		float coor = process2Coor(maxProcess - currentProcess);
		int temtW = (int) (halfW * offset);
		if (coor > temtW) {
			coor = temtW;
		}else if (coor < - temtW) {
			coor = - temtW;
		}
		
		tRc.left = (int) coor - thumbRadius;
		tRc.right = (int) (coor + thumbRadius);
		thumbDrawable.setBounds(tRc);
	}
	
	/**
	 * y is ignored; x is clamped to the track ends, so with halfW 200 and offset 0.8 a touch at x
	 * 190 puts the thumb center at 160.
	 */
	private void moveToPoint(float x,float y) {
		int temtW = (int) (halfW * offset);
		if (x > temtW) {
			x = temtW;
		}else if (x < - temtW) {
			x = - temtW;
		}
		
		tRc.left = (int) x - thumbRadius;
		tRc.right = (int) (x + thumbRadius);
		thumbDrawable.setBounds(tRc);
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
		// layout; initRect then skips and the measured size is 0.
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
		// Skipped while either side is 0, leaving halfW and halfH unchanged. Each measure
		// places the thumb rect from currentProcess.
		if (w > 0 && h > 0) {
			halfH = (int) (h * 0.5);
			halfW =(int) ( w * 0.5);
			
			tRc.top = -thumbRadius;
			tRc.left = -thumbRadius;
			tRc.right = thumbRadius;
			tRc.bottom = thumbRadius;
			
			proRc.top = -processSpace;
			proRc.left = -(int) (halfW * offset);
			proRc.right = - proRc.left;
			proRc.bottom = processSpace;
			
			thumbDrawable.setBounds(tRc);
			processDrawable.setBounds(proRc);
			initPoint();
		}
	}
	
	/**
	 * Receives values from 0 to maxProcess, for both the change and the finish listener.
	 */
	public interface CustomSeekBarProcessListener{
		void seekBarProcessListener(int process);
	}
}
