/*
 * Adds a red rounded badge with white text to an existing view. The constructor swaps the target
 * for a FrameLayout that holds the target filling it and the badge in the top right corner.
 * show(), toggle() and isShown() keep a flag in step with the badge's visibility.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small text badge ("New") drawn over the top right corner of a target view. The target is
 * put into a FrameLayout in its place, with the badge on top of it; the badge starts hidden.
 */
public class BadgeView extends TextView {

	private boolean isShown = false;

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
				getResources().getDisplayMetrics());
		setPadding(pad, 0, pad, 0);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(pad * 2);
		setBackgroundDrawable(bg);
		setVisibility(View.GONE);
		// If the target has no parent yet, applyTo returns early and the badge is never placed in
		// any layout.
		applyTo(context, target);
	}

	private void applyTo(Context context, View target) {
		ViewGroup parent = (ViewGroup) target.getParent();
		if (parent == null) {
			return;
		}
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		int index = parent.indexOfChild(target);
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		// The container takes the target's index and layout params, so the parent lays it out
		// where the target was.
		parent.addView(container, index, lp);
		container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public void show() {
		setVisibility(View.VISIBLE);
		isShown = true;
	}

	private void hide() {
		setVisibility(View.GONE);
		isShown = false;
	}

	public void toggle() {
		if (isShown) {
			hide();
		} else {
			show();
		}
	}

	/**
	 * This reports the flag set by show and hide, not View's check of the whole parent chain.
	 */
	@Override
	public boolean isShown() {
		return isShown;
	}
}
