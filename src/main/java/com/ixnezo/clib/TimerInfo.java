package com.ixnezo.clib;

/**
 * Timers of a UDP device (CommUdpInfo.timer_info) and its next on/off action. A next_*_day of 0
 * is today, 1 tomorrow.
 */
public class TimerInfo {
	public UdpTimer[] timers;
	public UdpPeriodTimer[] period_timers;
	public boolean on_effect;		// an on action is pending
	public int next_on_day;
	public int next_on_hour;
	public int next_on_min;
	public boolean off_effect;		// an off action is pending
	public int next_off_day;
	public int next_off_hour;
	public int next_off_min;
}
