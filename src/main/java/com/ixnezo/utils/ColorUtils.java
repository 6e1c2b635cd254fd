/*
 * Colours text views from colour resources through one lazily created shared instance, which holds
 * the application context.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.widget.TextView;

public class ColorUtils {

	private static ColorUtils _instance = null;

	private Context context;

	public static synchronized ColorUtils getInstance(Context context) {
		if (_instance == null)
			_instance = new ColorUtils(context.getApplicationContext());
		return _instance;
	}

	private ColorUtils(Context context) {
		this.context = context;
	}

	/**
	 * Sets the text colour of tv to the colour resource colorRes.
	 */
	public void SetTextColor(TextView tv, int colorRes) {
		// A colour state list keeps a selector resource's per-state colours, such as pressed or
		// disabled.
		tv.setTextColor(context.getResources().getColorStateList(colorRes));
	}
}
