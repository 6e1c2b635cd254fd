package com.ixnezo.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ViewUtils {

	/**
	 * After delayMs, gives v the focus and opens the soft keyboard for it.
	 */
	public static void tryShowSoftInput(final View v, int delayMs) {
		if (v == null)
			return;
		v.postDelayed(new Runnable() {
			@Override
			public void run() {
				v.requestFocus();
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null)
					imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
			}
		}, delayMs);
	}

	/**
	 * Closes the soft keyboard of the focused view v, or of the activity's window when v is null.
	 */
	public static void tryHideSoftInput(Activity activity, View v) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null)
			return;
		if (v == null)
			v = activity.getWindow().getDecorView();
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * A circle filled with fillColor and ringed with strokeColor, strokeWidth px wide.
	 */
	public static Drawable buildShapStrokeCircleDrawable(int strokeColor, int fillColor, int strokeWidth) {
		GradientDrawable d = new GradientDrawable();
		d.setShape(GradientDrawable.OVAL);
		d.setColor(fillColor);
		d.setStroke(strokeWidth, strokeColor);
		return d;
	}
}
