package com.ixnezo.clib;

/**
 * When a timer runs next; next_day 0 is today, 1 tomorrow.
 */
public class CommTimerExec {
	public boolean next_valid;
	public int next_day;
	public int next_hour;
	public int next_min;
}
