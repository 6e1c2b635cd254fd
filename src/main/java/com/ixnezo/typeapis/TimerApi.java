/*
 * Contract for a device's timers: refresh by handle, read or create one-shot and periodic timers,
 * describe the next action, and open the timer edit screen.
 */
package com.ixnezo.typeapis;

import android.app.Activity;
import android.content.Context;

import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.PeriodTimer;

public interface TimerApi
{
	int refreshTimer(int handle);
	public boolean isPeriodTimer();
	public boolean isLedTimer();
	public DevTimer[] getTimers();
	public PeriodTimer[] getPeriodTimers();
	public PeriodTimer generatePeriodTimer();
	public DevTimer generateTimer();
	public String getTimerNextAction(Context context);
	public void gotoTimerEditPage(Activity activity, int handle, int timerId);
}
