package com.ixnezo.utils;

/**
 * The app's countdown: the platform CountDownTimer (onTick every interval, then onFinish, on the
 * creating thread; start and cancel).
 */
public abstract class CountDownTimer extends android.os.CountDownTimer {

	public CountDownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}
}
