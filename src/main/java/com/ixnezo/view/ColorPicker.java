package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ring of the seven LED colours a plug can show, clockwise from the top; the middle is left
 * free for a preview. A tap on the ring reports the picked colour as B*100+G*10+R, each of B, G
 * and R being 0 or 1 (1 red ... 111 white).
 */
public class ColorPicker extends View {

	/* colour codes of the ring's segments, clockwise from the top */
	private static final int[] CODES = { 1, 10, 11, 100, 101, 110, 111 };

	private static final float SWEEP = 360f / CODES.length;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private ColorSelectorCallback callback;

	public ColorPicker(Context context) {
		super(context);
	}

	public ColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallback(ColorSelectorCallback callback) {
		this.callback = callback;
	}

	/**
	 * The ARGB colour of a code, e.g. 101 gives purple.
	 */
	public static int codeToColor(int code) {
		int r = (code % 10) != 0 ? 0xFF : 0;
		int g = (code / 10 % 10) != 0 ? 0xFF : 0;
		int b = (code / 100 % 10) != 0 ? 0xFF : 0;
		return Color.rgb(r, g, b);
	}

	private float getRadius() {
		return Math.min(getWidth(), getHeight()) / 2f;
	}

	/* the ring is a third of the radius wide */
	private float getRingWidth() {
		return getRadius() / 3f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float ring = getRingWidth();
		float r = getRadius() - ring / 2f;
		oval.set(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ring);
		for (int i = 0; i < CODES.length; i++) {
			paint.setColor(codeToColor(CODES[i]));
			canvas.drawArc(oval, -90 + i * SWEEP, SWEEP, false, paint);
		}
		// Gray edges keep the white segment visible on a light background
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(2);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getRadius() - 1, paint);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getRadius() - ring + 1, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && callback != null) {
			float dx = event.getX() - getWidth() / 2f;
			float dy = event.getY() - getHeight() / 2f;
			double dist = Math.hypot(dx, dy);
			// Only a tap on the ring picks a colour
			if (dist <= getRadius() && dist >= getRadius() - getRingWidth()) {
				// Degrees clockwise from the top, 0 to 360
				double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 90 + 360) % 360;
				callback.colorSelectedListener(this, CODES[(int) (angle / SWEEP) % CODES.length]);
			}
		}
		return true;
	}

	public interface ColorSelectorCallback {
		void colorSelectedListener(View v, int selected);
	}
}
