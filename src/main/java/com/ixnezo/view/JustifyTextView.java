package com.ixnezo.view;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose lines are justified: the words of each line but the last are spread to the
 * full width.
 */
public class JustifyTextView extends TextView {

	public JustifyTextView(Context context) {
		super(context);
		justify();
	}

	public JustifyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		justify();
	}

	public JustifyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		justify();
	}

	private void justify() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
		}
	}
}
