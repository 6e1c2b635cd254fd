package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.R;

/**
 * One timer of a device: at hour:minute on the days of week, turn the device on (onoff true) or
 * off. Subclasses send modify/del to the device through their own native calls; both return 0
 * when the request was sent, and the outcome arrives as an event.
 */
public class DevTimer implements Comparable<DevTimer> {
	/**
	 * Timer id on the device; 0 for a timer not added yet.
	 */
	public int id;
	public int hour;
	public int minute;
	/**
	 * Repeat days: bit0 Sunday ... bit6 Saturday; 0 runs once.
	 */
	public int week;
	public boolean enable;
	public boolean onoff;

	public int del(int devHandle) {
		return -1;
	}

	public int modify(int devHandle) {
		return -1;
	}

	public String getTimerDesc(Context context) {
		return String.format("%02d:%02d", hour, minute);
	}

	public String getOnDesc(Context context) {
		// The leading space separates the label from the preceding time text.
		return " " + context.getString(R.string.timer_poweron);
	}

	public String getOffDesc(Context context) {
		return " " + context.getString(R.string.timer_poweroff);
	}

	public String getRepeatDesc(Context context) {
		return TimeUtils.getWeek(week, context);
	}

	/**
	 * Earlier time of day first; the same time by id.
	 */
	@Override
	public int compareTo(DevTimer other) {
		int ret = (hour * 60 + minute) - (other.hour * 60 + other.minute);
		if (ret == 0)
			ret = id - other.id;
		return ret;
	}
}
