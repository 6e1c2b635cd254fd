package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

/**
 * Period timer of the e-plug, changed and deleted through native calls on the given device
 * handle.
 */
public class EplugPeriodTimer extends PeriodTimer {

	@Override
	public int del(int devHandle) {
		// The id is narrowed to a byte for the native call.
		return CLib.ClEplugDelPeriodTimer(devHandle, (byte)id);
	}

	@Override
	public int modify(int devHandle) {
		return CLib.ClEplugModifyPeriodTimer(devHandle, this);
	}

	@Override
	public String getPeriodEditOnDesc(Context ctx) {
		return " "+ctx.getString(R.string.airplug_on_time);
	}

	@Override
	public String getPeriodEditOffDesc(Context ctx) {
		return " "+ctx.getString(R.string.airplug_off_time);
	}
}
