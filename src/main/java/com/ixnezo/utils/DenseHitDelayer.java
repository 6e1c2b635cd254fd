package com.ixnezo.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Folds a burst of hits into one action: each delayAct() restarts the wait, and when the wait ends
 * without a new hit doAct() runs on the UI thread. Every hit superseded by a later one gets one
 * doIdle() call instead.
 */
public abstract class DenseHitDelayer {

	private static final long DEFAULT_DELAY = 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private long delay = DEFAULT_DELAY;
	private boolean pending = false;

	private final Runnable actRunnable = new Runnable() {
		@Override
		public void run() {
			pending = false;
			doAct();
		}
	};

	public DenseHitDelayer() {
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	/**
	 * A new hit: the waiting one, if any, is superseded and the wait starts again.
	 */
	public void delayAct() {
		handler.removeCallbacks(actRunnable);
		if (pending)
			doIdle();
		pending = true;
		handler.postDelayed(actRunnable, delay);
	}

	/**
	 * Drops the waiting action; nothing runs afterwards.
	 */
	public void release() {
		handler.removeCallbacks(actRunnable);
		pending = false;
	}

	public abstract void doAct();

	/**
	 * Called once for each hit superseded by a later one.
	 */
	public void doIdle() {
	}
}
