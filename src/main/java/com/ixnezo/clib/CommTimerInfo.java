/*
 * Holds a device's common-timer state: next-run slots for on, off, temperature start and
 * temperature finish, plus the timer array. It also turns the next on or off slot into a display
 * string. getTimerNextAction reads only next_on and next_off; the temperature slots appear only in
 * toString.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.R;

import java.util.Arrays;

public class CommTimerInfo {
	public static final int SF_MAX_COMMTIMERS = 32;
	public CommTimerExec next_on;			/* 下次开定时器 */
	public CommTimerExec next_off;			/* 下次关定时器 */
	public CommTimerExec next_temp_start;	/* 周期恒温 下次开定时器 */
	public CommTimerExec next_temp_finish;	/* 下次关定时器 */
	public CommTimer[] timer;



	/**
	 * Picks next_off when on is true and next_on when it is false, and returns an empty string if
	 * that slot's next_valid is false. The result is day text, then " HH:MM", then the state word.
	 * next_day 0 gives no day text, 1 gives the tomorrow string, and any other value goes to
	 * TimeUtils.getWeekDay. Example: on is true and next_off is valid with day 1 at 7:05, giving
	 * the tomorrow text + " 07:05" + the off text. The slot picked by on must be non-null.
	 */
	public String getTimerNextAction(Context ctx, boolean on){
		String nextT="";
		String dur = "";
		String onOff = "";
		if ((on == true) &&(next_off.next_valid == true) ) {
			nextT = String.format(" %02d:%02d", next_off.next_hour, next_off.next_min);
			if(next_off.next_day == 0){
				dur="";
			}else if(next_off.next_day == 1){
				dur=ctx.getString(R.string.e_plug_task_tomorrow);
			}else{
				dur=TimeUtils.getWeekDay(ctx, next_off.next_day);
			}
			onOff = ctx.getString(R.string.state_off);
		} else if((on == false) && (next_on.next_valid == true)){
			nextT = String.format(" %02d:%02d", next_on.next_hour, next_on.next_min);
			if(next_on.next_day == 0){
				dur="";
			}else if(next_on.next_day == 1){
				dur=ctx.getString(R.string.e_plug_task_tomorrow);
			}else{
				dur=TimeUtils.getWeekDay(ctx, next_on.next_day);
			}
			onOff = ctx.getString(R.string.state_on);
		}
		return dur+nextT+onOff;
	}
	@Override
	public String toString() {
		return "CommTimerInfo [next_on=" + next_on + ", next_off=" + next_off
				+ ", next_temp_start=" + next_temp_start
				+ ", next_temp_finish=" + next_temp_finish + ", timer="
				+ Arrays.toString(timer) + "]";
	}
	

}
