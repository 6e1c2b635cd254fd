package com.ixnezo.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.galmevo.airplug.R;

import java.util.ArrayList;

/**
 * A dialog at the bottom of the screen with one wheel of strings or of numbers from min to max.
 * OK hands the chosen position (0-based: for numbers the offset from min, not the value) to the
 * callback's setDialogRet; Cancel returns nothing.
 */
public class WheelSlideDialog extends Dialog {

	private DialogActivityCallback callback;
	private View root;
	private WheelView wheel;

	public WheelSlideDialog(Activity context, DialogActivityCallback callback) {
		super(context, R.style.CustomDialogStyle);
		this.callback = callback;
		root = context.getLayoutInflater().inflate(R.layout.wheel_slide_dialog, null);
		wheel = (WheelView) root.findViewById(R.id.wheel_slide_wheel);
		Button ok = (Button) root.findViewById(R.id.wheel_slide_ok);
		Button cancel = (Button) root.findViewById(R.id.wheel_slide_cancel);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				WheelSlideDialog.this.callback.setDialogRet(wheel.getCurrentItems());
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(root);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setBackgroud(Drawable drawable) {
		root.setBackgroundDrawable(drawable);
	}

	public void setWheelStrings(ArrayList<String> strings) {
		wheel.setAdapter(new StringWheelAdapter(strings, 0));
	}

	public void setWheelRange(int min, int max) {
		wheel.setAdapter(new NumericWheelAdapter(min, max));
	}

	public void setCurItem(int index) {
		wheel.setCurrentItem(index);
	}
}
