/*
 * Holds a lamp's on/off, colour and mode state together with its timers, and exposes them to the
 * timer screens through TimerApi. It reports only plain LED timers and no period timers. It opens
 * the timer edit page for a given device handle and timer index, and forwards control and timer
 * refresh to CLib by that handle.
 */
package com.ixnezo.clib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.typeapis.TimerApi;
import com.galmevo.airplug.PeriodTimerEditActivity;
import com.galmevo.airplug.SmartSocketAddTimerActivity;

public class LedeLampInfo implements TimerApi {
	public boolean onoff;
	public int cold;
	public int modeId;
	public int r;
	public int g;
	public int b;
	public int l;
	public LedeLampTimerInfo[] lampTimers;
	public int action;
	
	public int LEDECtrState(int dev_handle) {
		// Sends this whole object to the native side with the handle, so the fields must be set
		// before the call.
		return CLib.ClLEDECtrState(dev_handle, this);
	}

	@Override
	public DevTimer[] getTimers() {
		// The LedeLampTimerInfo array is returned as DevTimer[] and may be null if native code
		// never filled it.
		return lampTimers;
	}

	@Override
	public PeriodTimer[] getPeriodTimers() {
		return null;
	}

	@Override
	public boolean isPeriodTimer() {
		return false;
	}

	@Override
	public boolean isLedTimer() {
		return true;
	}

	@Override
	public void gotoTimerEditPage(Activity activity, int dev_handle, int index_of_timer) {
        Intent infoIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("handle", dev_handle);
		bundle.putInt("id", index_of_timer);
		infoIntent.putExtras(bundle);

		// isPeriodTimer always returns false in this class, so the add/edit timer page is always
		// the one chosen.
		if (isPeriodTimer()) {
			// 时段类型的定时器
			infoIntent.setClass(activity, PeriodTimerEditActivity.class);
		} else {
			infoIntent.setClass(activity, SmartSocketAddTimerActivity.class);
		}
		// The edit page's result comes back to the activity's onActivityResult under request code
		// 255.
		activity.startActivityForResult(infoIntent, 255);
	}

	@Override
	public DevTimer generateTimer() {
		LedeLampTimerInfo timer = new LedeLampTimerInfo();
		// A new timer starts with r set to 0xff (255), while every other field keeps its default.
		timer.r = 0xff;
		return timer;
	}

	@Override
	public PeriodTimer generatePeriodTimer() {
		return null;
	}

	@Override
	public String getTimerNextAction(Context cont) {
		return "";
	}

	@Override
	public int refreshTimer(int dev_handle) {
		return CLib.ClCommUdpRefreshTimer(dev_handle);
	}
}
