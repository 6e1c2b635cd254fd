package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Lamp colour picker. The inner disc picks a colour: the angle is the hue (0-360) and the distance
 * from the centre the saturation (0-100). The outer ring picks a white: going clockwise from the
 * top it runs from warm (cold 0) to pure white (cold 100). Touching the disc reports in RGB mode,
 * touching the ring in white mode, where the third value of the listeners is the cold value.
 * While the view is disabled the forbidden image is drawn instead and touches are ignored.
 */
public class ColorPickerView extends View {

	/** 暖光的颜色（冷暖值为0） */
	private static final int WARM_COLOR = 0xffffd95c;
	/** 色盘半径占整个半径的比例 */
	private static final float DISC_RATE = 0.76f;
	/** 白光环内径占整个半径的比例 */
	private static final float RING_RATE = 0.84f;

	private int enableImgResId;
	private int fbdImgResId;
	private boolean isViewEnable = true;

	/** 绘制亮度，百分比 */
	private float light = 100;

	private int hue = 0;
	private int saturation = 100;
	private int lightness = 50;
	private int cold = 100;
	private boolean rgbMode = true;

	private Paint discPaint;
	private Paint satPaint;
	private Paint ringPaint;
	private Paint linePaint;
	private Paint markPaint;
	private Paint shadePaint;

	private float cx, cy;
	private float radius;
	private float markRadius;

	/** 按下时所在的区域：0 无，1 色盘，2 白光环 */
	private int touchArea = 0;

	private OnColorChangedListener changedListener;
	private OnColorChangedFinishListener finishListener;

	public ColorPickerView(Context context) {
		super(context);
		initView(context);
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		markRadius = 8 * density;

		discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		satPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setStyle(Paint.Style.STROKE);

		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(density);
		linePaint.setColor(0xffa0a0a0);

		markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		markPaint.setStyle(Paint.Style.STROKE);
		markPaint.setStrokeWidth(2 * density);

		shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadePaint.setColor(Color.BLACK);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		cx = w / 2f;
		cy = h / 2f;
		radius = Math.min(w, h) / 2f - markRadius;
		if (radius <= 0)
			return;

		// Hue by angle, clockwise from 3 o'clock, as atan2 measures it in view coordinates.
		int[] hues = new int[7];
		for (int i = 0; i < hues.length; i++) {
			hues[i] = Color.HSVToColor(new float[] { (i * 60) % 360, 1f, 1f });
		}
		discPaint.setShader(new SweepGradient(cx, cy, hues, null));
		// Saturation grows from the white centre to the edge.
		satPaint.setShader(new RadialGradient(cx, cy, radius * DISC_RATE, 0xffffffff, 0x00ffffff,
				Shader.TileMode.CLAMP));

		// The ring starts at the top (warm) and ends there again (white), clockwise.
		SweepGradient ring = new SweepGradient(cx, cy, new int[] { WARM_COLOR, 0xffffffff }, null);
		Matrix m = new Matrix();
		m.setRotate(-90, cx, cy);
		ring.setLocalMatrix(m);
		ringPaint.setShader(ring);
		ringPaint.setStrokeWidth(radius * (1 - RING_RATE));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (radius <= 0)
			return;

		if (!isViewEnable) {
			drawImage(canvas, fbdImgResId);
			return;
		}

		// The panel image shows in the gap between the disc and the ring.
		drawImage(canvas, enableImgResId);

		float ringR = radius * (1 + RING_RATE) / 2;
		canvas.drawCircle(cx, cy, ringR, ringPaint);
		canvas.drawCircle(cx, cy, radius, linePaint);
		canvas.drawCircle(cx, cy, radius * RING_RATE, linePaint);

		float discR = radius * DISC_RATE;
		canvas.drawCircle(cx, cy, discR, discPaint);
		canvas.drawCircle(cx, cy, discR, satPaint);

		// Below full light the wheel is drawn darker.
		if (light < 100) {
			shadePaint.setAlpha((int) ((100 - light) * 255 / 100));
			canvas.drawCircle(cx, cy, radius, shadePaint);
		}

		float mx, my;
		if (rgbMode) {
			double a = Math.toRadians(hue);
			float d = discR * saturation / 100f;
			mx = cx + (float) (d * Math.cos(a));
			my = cy + (float) (d * Math.sin(a));
		} else {
			double a = Math.toRadians(cold * 360 / 100f - 90);
			mx = cx + (float) (ringR * Math.cos(a));
			my = cy + (float) (ringR * Math.sin(a));
		}
		markPaint.setColor(Color.WHITE);
		canvas.drawCircle(mx, my, markRadius, markPaint);
		markPaint.setColor(0xff404040);
		canvas.drawCircle(mx, my, markRadius - markPaint.getStrokeWidth(), markPaint);
	}

	private void drawImage(Canvas canvas, int resId) {
		if (resId == 0)
			return;
		Drawable d = getResources().getDrawable(resId);
		if (d == null)
			return;
		d.setBounds((int) (cx - radius), (int) (cy - radius), (int) (cx + radius), (int) (cy + radius));
		d.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isViewEnable || radius <= 0)
			return false;

		float dx = event.getX() - cx;
		float dy = event.getY() - cy;
		float dist = (float) Math.sqrt(dx * dx + dy * dy);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (dist <= radius * DISC_RATE) {
				touchArea = 1;
			} else if (dist <= radius + markRadius) {
				touchArea = 2;
			} else {
				touchArea = 0;
				return false;
			}
			getParent().requestDisallowInterceptTouchEvent(true);
			moveTo(dx, dy, dist, false);
			break;
		case MotionEvent.ACTION_MOVE:
			moveTo(dx, dy, dist, false);
			break;
		case MotionEvent.ACTION_UP:
			moveTo(dx, dy, dist, true);
			touchArea = 0;
			break;
		case MotionEvent.ACTION_CANCEL:
			touchArea = 0;
			break;
		}
		return true;
	}

	/**
	 * Takes the touch as a value of the area the press began in; the disc's saturation stops at
	 * its edge.
	 */
	private void moveTo(float dx, float dy, float dist, boolean isFinish) {
		if (touchArea == 0)
			return;
		// 0 at 3 o'clock, growing clockwise
		float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
		if (angle < 0)
			angle += 360;

		if (touchArea == 1) {
			rgbMode = true;
			hue = Math.round(angle) % 360;
			saturation = Math.min(100, Math.round(dist * 100 / (radius * DISC_RATE)));
		} else {
			rgbMode = false;
			// 0 at the top, growing clockwise
			float top = (angle + 90) % 360;
			cold = Math.round(top * 100 / 360);
		}
		invalidate();

		int third = rgbMode ? lightness : cold;
		if (isFinish) {
			if (finishListener != null)
				finishListener.onColorChanged(hue, saturation, third, rgbMode);
		} else if (changedListener != null) {
			changedListener.onColorChanged(hue, saturation, third, rgbMode);
		}
	}

	/**
	 * Shows a colour (hue 0-360, saturation and lightness 0-100) and puts the picker in RGB mode.
	 */
	public void setHSLValue(int h, int s, int l) {
		if (touchArea != 0)
			return;
		rgbMode = true;
		hue = ((h % 360) + 360) % 360;
		saturation = Math.max(0, Math.min(100, s));
		lightness = l;
		invalidate();
	}

	/**
	 * Shows a white (0 warm - 100 white) and puts the picker in white mode.
	 */
	public void setColdValue(int cold) {
		if (touchArea != 0)
			return;
		rgbMode = false;
		this.cold = Math.max(0, Math.min(100, cold));
		invalidate();
	}

	/**
	 * Brightness the wheel is drawn with, in percent.
	 */
	public void setLight(float light) {
		this.light = Math.max(0, Math.min(100, light));
		invalidate();
	}

	public void setEnableImgResId(int resId) {
		this.enableImgResId = resId;
		invalidate();
	}

	public void setFbdImgResId(int resId) {
		this.fbdImgResId = resId;
		invalidate();
	}

	public void setViewEnable(boolean enable) {
		if (this.isViewEnable != enable) {
			this.isViewEnable = enable;
			touchArea = 0;
			invalidate();
		}
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.changedListener = listener;
	}

	public void setOnColorChangedFinishListener(OnColorChangedFinishListener listener) {
		this.finishListener = listener;
	}

	/**
	 * Called while the finger moves; l is the cold value (0-100) when rgbMode is false.
	 */
	public interface OnColorChangedListener {
		void onColorChanged(int h, int s, int l, boolean rgbMode);
	}

	/**
	 * Called when the finger is lifted; l is the cold value (0-100) when rgbMode is false.
	 */
	public interface OnColorChangedFinishListener {
		void onColorChanged(int h, int s, int l, boolean rgbMode);
	}
}
