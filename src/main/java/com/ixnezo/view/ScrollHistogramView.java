/*
 * Draws a horizontally scrolling bar chart and handles the drag and fling gestures that move it.
 * relayout turns the data, the labels, histoShowNum and the view width into a slot width and a
 * content width, then clamps the scroll position to the new range. onDraw draws only the slots
 * that overlap the visible window, shifted by getScrollX. It scales every bar against the largest
 * value, so all bars share one height scale. Touch events move scrollX directly. When quick
 * scrolling is on, the finger's speed at release starts an OverScroller fling, and computeScroll
 * advances that fling frame by frame.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.OverScroller;

/**
 * Bar chart that scrolls horizontally. histoShowNum bars share the view's width, but a bar slot is
 * never narrower than its label needs, so longer data scrolls. Each bar carries its value above it
 * and its label below; the Y unit is written in the top left corner.
 */
public class ScrollHistogramView extends View {

	/**
	 * Bar count comes from histoData alone; a label past the data's end is never drawn, and a
	 * missing label leaves its slot blank.
	 */
	private float[] histoData;
	private String[] histoLabel;
	private int histoShowNum = 7;
	private int histoColor = 0xff28aae6;
	/** 柱子之间的空隙占每格宽度的比例 */
	private float histoSpaceRate = 0.2f;
	private String yUnit;

	private Paint barPaint;
	private Paint textPaint;
	private Paint unitPaint;
	private Paint axisPaint;

	private float density;
	/**
	 * Width of one bar slot, set only by relayout when the view has a width.
	 */
	private float slotW;
	/**
	 * slotW times the bar count; the part wider than the view is what can be scrolled.
	 */
	private float contentW;

	/** 松手后是否继续滑动 */
	private boolean isScrollQuick = false;
	private OverScroller scroller;
	private VelocityTracker velocityTracker;
	private float lastX;

	public ScrollHistogramView(Context context) {
		super(context);
		initView(context);
	}

	public ScrollHistogramView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		density = context.getResources().getDisplayMetrics().density;
		scroller = new OverScroller(context);

		barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		barPaint.setColor(histoColor);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(11 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(0xff868686);

		unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		unitPaint.setTextSize(14 * density);
		unitPaint.setColor(0xff868686);

		axisPaint = new Paint();
		axisPaint.setColor(0xffc8c8c8);
		axisPaint.setStrokeWidth(density);
	}

	public void setHistoData(float[] data) {
		this.histoData = data;
		relayout();
	}

	public void setHistoLabel(String[] label) {
		this.histoLabel = label;
		relayout();
	}

	public void setHistoShowNum(int num) {
		// Counts of zero or below are ignored, because relayout divides the view width by this
		// number.
		if (num > 0) {
			this.histoShowNum = num;
			relayout();
		}
	}

	public void setHistoColor(int color) {
		this.histoColor = color;
		barPaint.setColor(color);
		invalidate();
	}

	public void setHistoSpaceRate(float rate) {
		// Rates are limited to 0 up to but not including 1, so a bar always keeps some width.
		if (rate >= 0 && rate < 1) {
			this.histoSpaceRate = rate;
			invalidate();
		}
	}

	public void setTextColor(int color) {
		textPaint.setColor(color);
		unitPaint.setColor(color);
		invalidate();
	}

	public void setUnitTextSize(float size) {
		unitPaint.setTextSize(size);
		invalidate();
	}

	public void setYUint(String unit) {
		this.yUnit = unit;
		invalidate();
	}

	/**
	 * A drag that is let go keeps scrolling with the finger's speed.
	 */
	public void setScrollQuick() {
		this.isScrollQuick = true;
	}

	/**
	 * The slot width depends on the view width, so a change of size must redo the layout.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		relayout();
	}

	private int barCount() {
		return histoData == null ? 0 : histoData.length;
	}

	/**
	 * Slot width and scrollable width for the current data and size; keeps the scroll position
	 * inside the new range.
	 */
	private void relayout() {
		int w = getWidth();
		if (w > 0) {
			// The slot must fit a value in the two-decimal form onDraw prints, plus 2 dp of margin
			// on each side, as well as the widest label.
			float minSlot = textPaint.measureText("00.00") + 4 * density;
			if (histoLabel != null) {
				for (String s : histoLabel) {
					if (s != null)
						minSlot = Math.max(minSlot, textPaint.measureText(s) + 4 * density);
				}
			}
			// With width 700 and 7 bars to show, each slot is 100 px unless a label needs more; 10
			// bars then give contentW 1000.
			slotW = Math.max((float) w / histoShowNum, minSlot);
			contentW = slotW * barCount();
			// Shrinking the data or widening the view can leave scrollX past the new end, so it is
			// pulled back into 0..getMaxScroll.
			scrollTo(Math.max(0, Math.min(getScrollX(), getMaxScroll())), 0);
		}
		invalidate();
	}

	private int getMaxScroll() {
		// Is zero when all bars fit, which disables both dragging and flinging.
		return (int) Math.max(0, contentW - getWidth());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int scrollX = getScrollX();
		float h = getHeight();

		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// One line of small text is reserved above the bars for the values and one below them for
		// the labels.
		float textH = fm.descent - fm.ascent;
		Paint.FontMetrics ufm = unitPaint.getFontMetrics();
		float unitH = ufm.descent - ufm.ascent;

		// the unit stays in the corner while the bars scroll
		if (yUnit != null)
			canvas.drawText(yUnit, scrollX + 2 * density, -ufm.ascent, unitPaint);

		float baseY = h - textH - 2 * density;
		// The top limit leaves room for the unit line and the value text drawn above the tallest
		// bar.
		float topY = unitH + textH + 4 * density;
		canvas.drawLine(scrollX, baseY, scrollX + getWidth(), baseY, axisPaint);

		int n = barCount();
		// The axis is still drawn with no data, and bars are skipped when the view is too short to
		// fit them.
		if (n == 0 || baseY <= topY)
			return;

		// Starting at 0 means that if every value is zero or negative, max stays 0 and all bars
		// sit flat on the axis.
		float max = 0;
		for (float v : histoData)
			max = Math.max(max, v);

		float space = slotW * histoSpaceRate;
		for (int i = 0; i < n; i++) {
			// Slots are placed in content coordinates; the canvas is already shifted by scrollX,
			// so scrolling needs no offset here.
			float left = i * slotW;
			// only the slots in sight are drawn
			if (left + slotW < scrollX || left > scrollX + getWidth())
				continue;
			float centerX = left + slotW / 2;
			float v = histoData[i];
			float barTop = baseY;
			// With baseY 200, topY 50, max 10 and v 5, the bar top is 200 - 150 * 5 / 10 = 125. A
			// negative value keeps its top on the axis.
			if (max > 0 && v > 0)
				barTop = baseY - (baseY - topY) * v / max;
			canvas.drawRect(left + space / 2, barTop, left + slotW - space / 2, baseY, barPaint);
			// The value sits 2 dp above the bar top; subtracting the descent keeps its lowest
			// glyphs clear of the bar.
			canvas.drawText(String.format("%.2f", v), centerX, barTop - 2 * density - fm.descent, textPaint);
			if (histoLabel != null && i < histoLabel.length && histoLabel[i] != null)
				canvas.drawText(histoLabel[i], centerX, h - fm.descent, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// One tracker is kept per gesture and recycled on UP or CANCEL, so each gesture measures
		// its own velocity.
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished())
				scroller.abortAnimation();
			lastX = event.getX();
			// This stops a scrolling parent from taking the gesture once the chart has received
			// it.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving 30 px to the left gives dx 30, which moves the content to the left
			// by raising scrollX.
			int dx = (int) (lastX - event.getX());
			lastX = event.getX();
			scrollTo(Math.max(0, Math.min(getScrollX() + dx, getMaxScroll())), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture never flings, even when quick scrolling is on.
			if (isScrollQuick && event.getAction() == MotionEvent.ACTION_UP) {
				velocityTracker.computeCurrentVelocity(1000);
				int vx = (int) velocityTracker.getXVelocity();
				// The velocity is negated because a leftward swipe (negative vx) must move scrollX
				// up. The fling is bounded to 0..getMaxScroll.
				scroller.fling(getScrollX(), 0, -vx, 0, 0, getMaxScroll(), 0, 0);
				postInvalidateOnAnimation();
			}
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		// Returning true for every event, ACTION_DOWN included, keeps the MOVE and UP events of
		// the gesture coming to this view.
		return true;
	}

	@Override
	public void computeScroll() {
		// The framework calls this during drawing; each call moves to the scroller's position and
		// asks for another frame until the fling ends.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidateOnAnimation();
		}
	}
}
