/*
 * Period timer for the air plug: delete and modify pass this timer to CLib with the device handle
 * given by the caller, and the four descriptions are resource labels with a leading space.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

public class AirplugPeriodTimer extends PeriodTimer {

	@Override
	public int del(int devHandle) {
		// The id is narrowed to a byte, so ids above 127 reach CLib as negative values.
		return CLib.ClSaAirDelPeriodTimer(devHandle, (byte)id);
	}

	@Override
	public int modify(int devHandle) {
		return CLib.ClSaAirModifyPeriodTimer(devHandle, this);
	}

	@Override
	public String getOnDesc(Context ctx) {
		return " "+ctx.getString(R.string.timer_poweron);
	}

	@Override
	public String getOffDesc(Context ctx) {
		return " "+ctx.getString(R.string.timer_poweroff);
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
