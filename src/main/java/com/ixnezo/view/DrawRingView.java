/*
 * Draws a ring around the view's centre and, while animated, a wave of fading rings. When idle,
 * onDraw draws one ring at half the usable radius. startAnim records the start time and posts
 * frameRunnable, which invalidates the view and reposts itself every FRAME_MS for as long as
 * isAnimating stays true. onDraw derives every ring's radius and alpha from the time elapsed since
 * startAnim, so the drawing does not depend on how many frames have run.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring around the view's centre. While animated (startAnim to stopAnim), rings grow from the
 * inner radius to the edge and fade out, one after the other, like a wave.
 */
public class DrawRingView extends View {

	private static final int RING_COUNT = 3;
	private static final long WAVE_PERIOD_MS = 2400;
	private static final long FRAME_MS = 40;

	private Paint paint;
	private int ringColor = 0xff28aae6;
	private boolean isAnimating = false;
	private long animStartTime;

	/**
	 * stopAnim and onDetachedFromWindow remove this runnable, and it also stops reposting once
	 * isAnimating is false.
	 */
	private Runnable frameRunnable = new Runnable() {
		@Override
		public void run() {
			if (isAnimating) {
				invalidate();
				postDelayed(this, FRAME_MS);
			}
		}
	};

	public DrawRingView(Context context) {
		this(context, null);
	}

	public DrawRingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	public void setRingColor(int color) {
		ringColor = color;
		invalidate();
	}

	public void startAnim() {
		if (isAnimating) {
			return;
		}
		isAnimating = true;
		animStartTime = SystemClock.uptimeMillis();
		// Clearing any queued frame before posting keeps at most one frame loop running.
		removeCallbacks(frameRunnable);
		post(frameRunnable);
	}

	public void stopAnim() {
		isAnimating = false;
		removeCallbacks(frameRunnable);
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(frameRunnable);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Taking off the stroke width keeps the outermost stroke inside the view: a 200x100 view
		// at density 2 gives cx 100, cy 50, maxRadius 46 and minRadius 23.
		float maxRadius = Math.min(cx, cy) - paint.getStrokeWidth();
		if (maxRadius <= 0) {
			return;
		}
		float minRadius = maxRadius / 2;
		if (!isAnimating) {
			paint.setColor(ringColor);
			canvas.drawCircle(cx, cy, minRadius, paint);
			return;
		}
		// Elapsed 3000 ms gives 3000 % 2400 = 600, so phase is 0.25.
		float phase = ((SystemClock.uptimeMillis() - animStartTime) % WAVE_PERIOD_MS) / (float) WAVE_PERIOD_MS;
		for (int i = 0; i < RING_COUNT; i++) {
			// With phase 0.25 the three rings sit at p 0.25, 0.583 and 0.917, which gives alphas
			// 191, 106 and 21.
			float p = (phase + i / (float) RING_COUNT) % 1f;
			// setColor is called again on every pass because setAlpha overwrites the alpha that
			// the last ring left on the shared paint.
			paint.setColor(ringColor);
			paint.setAlpha((int) (255 * (1f - p)));
			canvas.drawCircle(cx, cy, minRadius + (maxRadius - minRadius) * p, paint);
		}
	}
}
