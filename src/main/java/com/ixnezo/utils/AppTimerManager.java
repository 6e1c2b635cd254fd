package com.ixnezo.utils;

import android.os.SystemClock;

/**
 * Rate limiting by time: each check answers whether the previous accepted call of its kind was less
 * than ms milliseconds ago. A call answered false is accepted and starts a new period.
 */
public class AppTimerManager {

	private static long lastAppear = 0;
	private static long lastClick = 0;

	/**
	 * True while within ms of the last accepted appearance (the caller skips sending then).
	 */
	public static synchronized boolean appearInTime(int ms) {
		long now = SystemClock.elapsedRealtime();
		if (lastAppear != 0 && now - lastAppear < ms)
			return true;
		lastAppear = now;
		return false;
	}

	/**
	 * True while within ms of the last accepted click (the caller ignores the click then).
	 */
	public static synchronized boolean clickInTime(int ms) {
		long now = SystemClock.elapsedRealtime();
		if (lastClick != 0 && now - lastClick < ms)
			return true;
		lastClick = now;
		return false;
	}
}
