/*
 * Touch moves feed doScroll, which adds to scrollOffset and moves currentItem by one for each item
 * height passed, keeping the offset within half an item of rest. On release, a fast finger starts
 * a Scroller fling and a slow one goes straight to onScrollFinished; scrollRunnable replays the
 * scroller's motion into doScroll every FRAME_MS until it ends. onScrollFinished snaps the offset
 * back to zero with a second scroller run before any report. setAdapter and setCurrentItem cancel
 * animation and align lastReportedItem, so they report nothing. onDraw places each item by its
 * distance from currentItem plus scrollOffset.
 */
package com.ixnezo.utils.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.galmevo.airplug.R;

/**
 * A vertical scroll wheel: the current item sits in the centre band with its neighbours above
 * and below. Dragging or flinging moves the items; when the wheel comes to rest on an item other
 * than the last one reported, the registered handler gets message `what` with arg1 = the new
 * index. Setting the item from code reports nothing.
 */
public class WheelView extends View {

	/**
	 * The measured height fits five rows, and onDraw draws three items on each side of the centre
	 * so that an item entering at an edge is already drawn.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int ITEM_HEIGHT_DP = 40;
	private static final int CENTER_TEXT_SP = 22;
	private static final int TEXT_SP = 17;
	private static final int LABEL_TEXT_SP = 13;
	private static final int CENTER_TEXT_COLOR = 0xff333333;
	private static final int TEXT_COLOR = 0xff999999;
	private static final int LINE_COLOR = 0xffcccccc;
	private static final int JUSTIFY_DURATION_MS = 200;
	/**
	 * Delay between animation frames, roughly 60 per second.
	 */
	private static final int FRAME_MS = 16;

	/** SetTimerWheel value of an hour wheel. */
	public static final int TIMER_WHEEL_HOUR = 0;
	/** SetTimerWheel value of a minute wheel. */
	public static final int TIMER_WHEEL_MIN = 1;

	private WheelAdapter adapter;
	private boolean isCyclic = false;
	/**
	 * Stays in 0..count-1 whenever the adapter has items.
	 */
	private int currentItem = 0;
	/** Pixels the items are moved from their rest position; positive is downwards. */
	private int scrollOffset = 0;
	private int itemHeight;
	private String label;

	private Paint textPaint;
	private Paint linePaint;
	private Drawable centerDrawable;

	private Handler listener;
	private int listenerWhat;
	/**
	 * Set on every report and on every change from code; a report is sent only when currentItem
	 * differs from it.
	 */
	private int lastReportedItem = 0;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int lastTouchY;
	/**
	 * The scroller's previous Y, so each frame applies only the movement since the last one; it is
	 * reset to 0 before each fling or snap because both start at 0.
	 */
	private int lastScrollerY;
	/**
	 * True while the snap-back runs, so the next onScrollFinished reports instead of starting
	 * another snap.
	 */
	private boolean isJustifying = false;
	private int minFlingVelocity;
	private int maxFlingVelocity;

	/** Runs the scroll animation, also while the wheel is not attached to a window. */
	private Handler scrollHandler = new Handler();
	/**
	 * If the scroller was already stopped, computeScrollOffset returns false and the chain ends
	 * without calling onScrollFinished.
	 */
	private Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				doScroll(y - lastScrollerY);
				lastScrollerY = y;
				if (scroller.isFinished()) {
					onScrollFinished();
				} else {
					scrollHandler.postDelayed(this, FRAME_MS);
				}
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// For example, 40 dp is 120 px at density 3.
		itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_HEIGHT_DP, getResources().getDisplayMetrics());
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint();
		linePaint.setColor(LINE_COLOR);
		// Never thinner than 1 px.
		linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
		scroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		stopScrolling();
		// For example, item 10 with a new adapter of 4 items becomes 3, and with an empty adapter
		// it becomes 0.
		if (currentItem >= getCount()) {
			currentItem = Math.max(0, getCount() - 1);
		}
		lastReportedItem = currentItem;
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	/**
	 * Moves the wheel to index (limited to the items there are) without reporting it.
	 */
	public void setCurrentItem(int index) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		// For example, index 20 with 12 items becomes 11, and -3 becomes 0.
		if (index < 0) {
			index = 0;
		} else if (index >= count) {
			index = count - 1;
		}
		stopScrolling();
		currentItem = index;
		lastReportedItem = index;
		invalidate();
	}

	public int getCurrentItems() {
		return currentItem;
	}

	/**
	 * Makes this an hour (TIMER_WHEEL_HOUR) or minute (TIMER_WHEEL_MIN) wheel of a timer: the unit
	 * is shown beside the centre item.
	 */
	public void SetTimerWheel(int type) {
		if (type == TIMER_WHEEL_HOUR) {
			label = getContext().getString(R.string.d1_wheel_unit_hour);
		} else if (type == TIMER_WHEEL_MIN) {
			label = getContext().getString(R.string.d1_wheel_unit_min);
		} else {
			label = null;
		}
		// The unit label widens the measured width.
		requestLayout();
		invalidate();
	}

	/**
	 * Background drawable of the whole wheel.
	 */
	public void setBgRid(int resId) {
		setBackgroundResource(resId);
	}

	/**
	 * Drawable of the centre band behind the current item (replaces the two band lines).
	 */
	public void setCenterBgRid(int resId) {
		centerDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void regsterListener(Handler handler, int what) {
		listener = handler;
		listenerWhat = what;
	}

	public void unRegsterListener() {
		listener = null;
	}

	private int getCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	/**
	 * Drops any pending frame and partial offset, so the current item rests exactly centred.
	 */
	private void stopScrolling() {
		scrollHandler.removeCallbacks(scrollRunnable);
		scroller.forceFinished(true);
		isJustifying = false;
		scrollOffset = 0;
	}

	private void doScroll(int dy) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		scrollOffset += dy;
		// With itemHeight 120: an offset of +70 exceeds 60, so the previous item becomes current
		// and the offset becomes -50.
		int half = itemHeight / 2;
		// Items moved down bring the previous item to the centre, moved up the next one.
		while (scrollOffset > half) {
			// At the first item of a wheel that is not cyclic the loop stops, and the check below
			// then clears the offset.
			if (!isCyclic && currentItem <= 0) {
				break;
			}
			// Wraps around, e.g. item 0 of 12 goes to 11.
			currentItem = isCyclic ? (currentItem - 1 + count) % count : currentItem - 1;
			scrollOffset -= itemHeight;
		}
		while (scrollOffset < -half) {
			if (!isCyclic && currentItem >= count - 1) {
				break;
			}
			currentItem = isCyclic ? (currentItem + 1) % count : currentItem + 1;
			scrollOffset += itemHeight;
		}
		if (!isCyclic) {
			// A wheel that is not cyclic stops at its first and last item.
			if ((currentItem <= 0 && scrollOffset > 0) || (currentItem >= count - 1 && scrollOffset < 0)) {
				scrollOffset = 0;
			}
		}
		invalidate();
	}

	/**
	 * After a drag or fling the wheel first slides back to rest on the centre item, then reports
	 * the item if it changed.
	 */
	private void onScrollFinished() {
		// With scrollOffset 30, the scroller runs from 0 to -30 over 200 ms; the frames move the
		// offset to 0, and the scroller's end calls back here with isJustifying set, which leads
		// to the report.
		if (!isJustifying && scrollOffset != 0) {
			isJustifying = true;
			lastScrollerY = 0;
			scroller.startScroll(0, 0, 0, -scrollOffset, JUSTIFY_DURATION_MS);
			scrollHandler.removeCallbacks(scrollRunnable);
			scrollHandler.postDelayed(scrollRunnable, FRAME_MS);
			return;
		}
		isJustifying = false;
		// Clears any pixel left over from rounding of the frame deltas.
		scrollOffset = 0;
		invalidate();
		if (currentItem != lastReportedItem) {
			lastReportedItem = currentItem;
			if (listener != null) {
				Message msg = listener.obtainMessage(listenerWhat);
				msg.arg1 = currentItem;
				listener.sendMessage(msg);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getCount() == 0) {
			return false;
		}
		// Obtained once per gesture and recycled at its end.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		int y = (int) event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A touch stops a fling or snap where it is; the offset is kept, and the next
				// release snaps again.
				scrollHandler.removeCallbacks(scrollRunnable);
				scroller.forceFinished(true);
				isJustifying = false;
				lastTouchY = y;
				if (getParent() != null) {
					// Keeps a scrolling parent from taking over vertical drags.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				doScroll(y - lastTouchY);
				lastTouchY = y;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Pixels per second, capped at the system maximum.
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocity = (int) velocityTracker.getYVelocity();
				velocityTracker.recycle();
				velocityTracker = null;
				if (Math.abs(velocity) > minFlingVelocity) {
					lastScrollerY = 0;
					// The fling's bounds are so wide that only doScroll's end check limits a wheel
					// that is not cyclic.
					scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
					scrollHandler.removeCallbacks(scrollRunnable);
					scrollHandler.postDelayed(scrollRunnable, FRAME_MS);
				} else {
					onScrollFinished();
				}
				break;
			default:
				break;
		}
		// Every event is consumed while the wheel is enabled and has items.
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		// An unfinished fling or snap is left at its current offset, with no report.
		scrollHandler.removeCallbacks(scrollRunnable);
		super.onDetachedFromWindow();
	}

	private float sp(int value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		textPaint.setTextSize(sp(CENTER_TEXT_SP));
		// Width is the widest item in "0" glyphs at the centre size, at least two of them.
		int maxLength = Math.max(2, adapter == null ? 0 : adapter.getMaximumLength());
		float width = textPaint.measureText("0") * maxLength;
		if (label != null) {
			textPaint.setTextSize(sp(LABEL_TEXT_SP));
			// The label and a gap of itemHeight/8 are counted on both sides, because the centre
			// text stays centred and the label sits to its right.
			width += 2 * (textPaint.measureText(label) + itemHeight / 8);
		}
		// One item height is added as margin.
		int desiredWidth = (int) width + itemHeight + getPaddingLeft() + getPaddingRight();
		int desiredHeight = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
		int bandTop = centerY - itemHeight / 2;
		int bandBottom = centerY + itemHeight / 2;
		if (centerDrawable != null) {
			centerDrawable.setBounds(0, bandTop, width, bandBottom);
			centerDrawable.draw(canvas);
		} else {
			canvas.drawLine(0, bandTop, width, bandTop, linePaint);
			canvas.drawLine(0, bandBottom, width, bandBottom, linePaint);
		}

		int count = getCount();
		if (count == 0) {
			return;
		}
		float centerX = width / 2f;
		// range is 3: one item more than fits on each side of the centre.
		int range = VISIBLE_ITEMS / 2 + 1;
		for (int i = -range; i <= range; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				// The double modulo also maps negatives, e.g. -1 with 12 items becomes 11.
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollOffset;
			// During a scroll, the item nearest the centre gets the large dark style, even if it
			// is a neighbour of currentItem.
			boolean isCenter = Math.abs(y - centerY) < itemHeight / 2f;
			textPaint.setTextSize(sp(isCenter ? CENTER_TEXT_SP : TEXT_SP));
			textPaint.setColor(isCenter ? CENTER_TEXT_COLOR : TEXT_COLOR);
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			// Moves the baseline so that the glyphs are vertically centred on y.
			canvas.drawText(text, centerX, y - (fm.ascent + fm.descent) / 2, textPaint);
		}

		if (label != null) {
			String centerText = adapter.getItem(currentItem);
			textPaint.setTextSize(sp(CENTER_TEXT_SP));
			// The label starts just right of the centre item's text, measured at the large size,
			// plus a gap of itemHeight/8.
			float x = centerX + (centerText == null ? 0 : textPaint.measureText(centerText) / 2) + itemHeight / 8;
			textPaint.setTextSize(sp(LABEL_TEXT_SP));
			textPaint.setColor(CENTER_TEXT_COLOR);
			textPaint.setTextAlign(Paint.Align.LEFT);
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			canvas.drawText(label, x, centerY - (fm.ascent + fm.descent) / 2, textPaint);
			// CENTER alignment is restored because the item loop and onMeasure rely on it.
			textPaint.setTextAlign(Paint.Align.CENTER);
		}
	}
}
