package com.ixnezo.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {

	/**
	 * Vibrates the phone for the given milliseconds.
	 */
	public static void Vibrate(Context context, int milliseconds) {
		Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}
}
