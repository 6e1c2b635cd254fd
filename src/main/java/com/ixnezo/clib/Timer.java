package com.ixnezo.clib;

import java.util.TimeZone;

public class Timer {
	/**
	 * The phone's time zone as hours east of UTC, as ClInit takes it.
	 */
	public static int getZone() {
		return TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000);
	}
}
