/*
 * Holds a smart plug's reported state (power, next scheduled on and off, timers and electricity
 * info) and implements TimerApi over it. Whether it uses plain EPlugTimer or multi-segment
 * EplugPeriodTimer objects depends on is_support_period_timer, which selects the array returned,
 * the timer class generated and the editor page opened. getNextTimeStr turns the pending action
 * into localised text.
 */
package com.ixnezo.clib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.typeapis.TimerApi;
import com.galmevo.airplug.PeriodTimerEditActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketAddTimerActivity;

public class EPlug implements TimerApi
{
    /**
     * The EBE_* codes lie in order, with EBE_BEGIN and EBE_END bracketing the rest.
     */
    public static final short EBE_BEGIN             = 0x708;
    
    public static final short EBE_SET_WORK_OK       = 0x709;
    public static final short EBE_SET_WORK_FAULT          = 0x70A;
    public static final short EBE_SET_TIMER_OK      = 0x70B;
    public static final short EBE_SET_TIMER_FAULT   = 0x70C;
    
    public static final short EBE_END               = 0x76B;
	public boolean on_off;
    public boolean on_effect;
    public int next_on_day;
    public int next_on_hour;
    public int next_on_min;
    public boolean off_effect;
    public int next_off_day;
    public int next_off_hour;
    public int next_off_min;
    public int timer_count;
    public EPlugTimer timers[];
    public boolean is_support_period_timer;
    public EplugPeriodTimer[] period_timers;	          //用于支持多段定时的设备
    public CommElecInfo elec_info;
    public String getNextTimeStr(Context ctx)
    {
        String time_str = "";
        // With neither action in effect, the text is the "no task" string.
        if(off_effect==false && on_effect==false) {
            time_str = ctx.getString(R.string.e_plug_no_task);
        } else {
            // Only the action that changes the current state is shown: off while on, on while off.
            // Example: on with only on_effect set yields an empty string.
            if(on_off==true && off_effect==true) {
                time_str = setStr(next_off_day, next_off_hour, next_off_min, false, ctx);
            } else if(on_off==false && on_effect==true){
                time_str = setStr(next_on_day, next_on_hour, next_on_min, true, ctx);
            }
        }
        
        return time_str;
    }
    
    /**
     * Day 0 gives the time only, day 1 gives the "tomorrow" label before it, and any other day
     * gives the count and the "days later" label. Example: day 3, 7:05 becomes prefix + "3" +
     * label + "07:05 ", with a trailing space.
     */
    private String setStr(int day, int hour, int min, boolean is_open, Context ctx)
    {
        String state = is_open?ctx.getString(R.string.eplug_power_on):ctx.getString(R.string.eplug_power_off);
        String outcome = String.format(ctx.getString(R.string.e_plug_task_pre_format), state);
        if(day == 0) {
            outcome += String.format("%02d:%02d ", hour, min);
        } else if (day == 1) {
            outcome += ctx.getString(R.string.e_plug_task_tomorrow) + String.format("%02d:%02d ", hour, min);
        } else {
            outcome += day+ctx.getString(R.string.e_plug_task_day_later)+ String.format("%02d:%02d ", hour, min);
        }
        return outcome;
    }
    @Override
    public DevTimer[] getTimers() {
        // Only one of the two arrays is in use, and the flag picks which.
        return this.is_support_period_timer ? this.period_timers : this.timers;
    }
	@Override
	public PeriodTimer[] getPeriodTimers() {
		// Null when the plug has no period timers.
		return is_support_period_timer ? this.period_timers : null;
	}    
    @Override
    public boolean isPeriodTimer() {
        return is_support_period_timer;
    }
    @Override
    public boolean isLedTimer() {
        return false;
    }
    @Override
    public void gotoTimerEditPage(Activity curActivity, int handle, int id) {
        Intent intent = new Intent();  
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        bundle.putInt("id", id);
        intent.putExtras(bundle);
        if(isPeriodTimer()) {
            intent.setClass(curActivity, PeriodTimerEditActivity.class);
        } else {
            intent.setClass(curActivity, SmartSocketAddTimerActivity.class);
        }
        curActivity.startActivityForResult(intent, 0xFF);  
    } 
    
    @Override
    public DevTimer generateTimer(){
        if(isPeriodTimer()) {
            return new EplugPeriodTimer();
        } else {
            return new EPlugTimer();
        }
    }
    @Override
    public PeriodTimer generatePeriodTimer(){
        if(isPeriodTimer()) {
            return new EplugPeriodTimer();
        } else {
            return null;
        }
    }
    @Override
    public String getTimerNextAction(Context ctx){
        return getNextTimeStr(ctx);
    }
    @Override
    public int refreshTimer(int obj_handle){
    	return 0;
    }
    
}
