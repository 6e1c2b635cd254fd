/*
 * Holds one device's UDP status snapshot as public fields and serves it through the ElecApi and
 * TimerApi interfaces. Electricity getters return data only when is_suppport_elec_stat is set.
 * Setters and refresh calls pass the handle straight to CLib native methods and return what they
 * return. Most timer methods first check whether device_info is a LedeLampInfo and delegate to it.
 * Otherwise they fall back to timer_info and is_support_period_timer, which also picks the edit
 * activity and the timer class created.
 */
package com.ixnezo.clib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.PeriodTimerEditActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketAddTimerActivity;
import com.galmevo.eplug.JnbInterElecMonthActivity;

public class CommUdpInfo implements ElecApi, TimerApi{
	public byte temp_humidity;			/* 湿度，百分比数值1~100,-1 表示无效 */
	public byte room_temp;				/* 房间环境温度 */
	public byte child_lock_value;
	public CommApConfig ap_config;
	public CommWanConfig wan_config;
	public int ext_type;
	public boolean has_recv_flag_pkt;
	public int is_all_data_update ;//标志增量式数据更新
	public CommDhcpConfig dhcp_Config;
	public int sub_type;
	public AcTempCtrl tac;
	public int cur_milli_power;			/* mW */
	public int current_power;			/* w, 功率 */
	public boolean has_utc_temp_ctrl_data;
	public boolean has_utc_temp_curve_data;
	public TimerInfo timer_info;
	public int temp_curve_len;
	public AcTempCurve[] temp_curve;
	public Line24Hour humi_line;		/* 湿度24小时折线图，最小单元30分钟 */
	public Line24Hour room_temp_line;	/* 环境温度折线图 */
	public short env_room_temp_low;
	public short env_room_temp_high;
	public boolean is_support_la;
	public boolean is_support_ap_config;
	public boolean is_support_dhcp_server;
	public boolean is_support_elec_ajust;
	public boolean is_support_utc_temp_curve;
	public boolean is_support_public_child_lock;
	public boolean is_support_public_smart_on;
	public boolean is_support_public_utc_temp_ac_ctrl;
	public boolean is_support_room_temp_ajust;
	public boolean is_support_public_shortcuts_onoff;
	public boolean is_support_wan_config;
	public boolean is_support_custom_la;
	public boolean is_support_rc;
	public boolean is_support_dev_restory_factory;
	/**
	 * For non-lamp devices this flag chooses period_timers over timers, the period editor over the
	 * socket timer screen, and UdpPeriodTimer over UdpTimer.
	 */
	public boolean is_support_period_timer;
	public boolean is_suppport_elec_stat;
	public boolean is_stat_info_valid;
	public boolean is_support_dev_set_wifi_param;
	public short env_temp_ajust_value;	/* 环境温度校准值 */
	public short elec_ajust_value;		/* 电量校准值,单位mWh */
	public int is_lan_connect;		//0=非独立局域网，>1表示独立局域网链接成功
	public CommTimerInfo comm_timer;
	public ElectItemInfo total_elec;
	public ElectItemInfo period_elec;		/* 周期用电量 */
	public ElectItemInfo last_on_elec;		/* 最近一次开启间用电量 */
	public ElecStatInfo elec_stat_info;
	public ElecDaysStatInfo elec_days_info;
	public ShortcutPower shortcuts_onoff;
	/**
	 * Checked by instanceof. LedeLampInfo takes over timer handling, and HtcHp or TbCommercial
	 * supply the on/off state for getTimerNextAction.
	 */
	public Object device_info;
	public boolean smart_on;
	public DevErrInfo dev_err_info;
	public boolean is_support_dev_err_info;
	public boolean is_system_info_valid;
	
	public int refreshData(int handle){
		return CLib.ClCommUdpRefreshDevAllInfo(handle);
	}
	
	@Override
	public int getCurPower() {
		// Result is in milliwatts. It is cur_milli_power when non-zero, else current_power
		// converted from watts; for example 15 W gives 15000. When both are zero the result is 0.
		return cur_milli_power != 0?cur_milli_power:(current_power*1000) ;
	}

	@Override
	public ElectItemInfo getTotalElec() {
		// Total, period and last-on figures come back as null unless the device reports
		// electricity statistics, so callers must handle null.
		return is_suppport_elec_stat ? total_elec:null;
	}

	@Override
	public ElectItemInfo getPeriodElec() {
		return is_suppport_elec_stat ? period_elec:null;
	}

	@Override
	public ElectItemInfo getLastOnElec() {
		return is_suppport_elec_stat ? last_on_elec:null;
	}

	@Override
	public ElecStatInfo getElecStatInfo() {
		return is_suppport_elec_stat ? elec_stat_info:null;
	}

	@Override
	public ElecDaysStatInfo getElecDaysInfo() {
		// Needs the statistics flag, a non-null elec_days_info and its is_info_valid set; any
		// missing condition gives null.
		return is_suppport_elec_stat ? (elec_days_info != null && elec_days_info.is_info_valid ? elec_days_info:null):null;
	}

	@Override
	public int getElecValueByMonth(int kind, int month) {
		
		// month is used directly as an array index below; only values above 12 are turned away
		// here, returning 0.
		if(month > 12) 
			return 0;
		
		int ret = 0;
		// kind 1 reads month_peak, kind 2 reads month_valley, and any other kind reads
		// month_normal. elec_stat_info is read without a null check, so statistics must already be
		// present.
		switch(kind){
		case 1:
			ret = elec_stat_info.month_peak[month];
			break;
		case 2:
			ret = elec_stat_info.month_valley[month];
			break;
		default:
			ret = elec_stat_info.month_normal[month];
			break;
		}
		return ret;
	}
	@Override
	public int setPeakTime(int handle, int begin_time, int duration) {
		// Peak and valley windows and the three prices are forwarded unchanged to native CLib
		// calls, whose int result is returned as is.
		return CLib.ClCommUdpSetPeakTime(handle, begin_time, duration);
	}
	@Override
	public int setValleyTime(int handle, int begin_time, int duration) {
		return CLib.ClCommUdpSetValleyTimer(handle, begin_time, duration);
	}
	@Override
	public int setPeakPrice(int handle, int price) {
		return CLib.ClCommUdpSetPeakPrice(handle, price);
	}
	@Override
	public int setValleyPrice(int handle, int price) {
		return CLib.ClCommUdpSetValleyPrice(handle, price);
	}
	@Override
	public int setFlatPrice(int handle, int price) {
		return CLib.ClCommUdpSetFlatPrice(handle, price);
	}
	@Override
	public int refreshElecInfo(int handle) {
		return CLib.ClCommUdpRefreshElecInfo(handle);
	}
	
	@Override
	public int clearElecInfo(int handle, int kind) {
		return CLib.ClCommUdpClearElecStatInfo(handle, kind);
	}
	
	@Override
	public void gotoElecMonthPage(Activity curActivity, int handle,
			int year, int month) {
		// Opens the monthly detail screen only with statistics support and valid daily info;
		// otherwise nothing happens. elec_days_info must be non-null whenever the flag is set. The
		// target activity receives handle, month and year under those bundle keys.
		if(is_suppport_elec_stat && elec_days_info.is_info_valid){
			Intent it=new Intent();
			Bundle b = new Bundle();
			b.putInt("handle", handle);
			b.putInt("month", month);
			b.putInt("year", year);
			it.putExtras(b);
			it.setClass(curActivity, JnbInterElecMonthActivity.class);
			curActivity.startActivity(it);
		}
		
	}
	
	@Override
	public DevTimer[] getTimers() {
		DevTimer[] tim = null;
		// A lamp supplies its own timers. Otherwise period-capable devices return period_timers
		// through the DevTimer[] return type, and others return the plain timers. The result is
		// null when timer_info is null.
		if(device_info != null && device_info instanceof LedeLampInfo) {
			LedeLampInfo lamp = (LedeLampInfo) device_info;
			tim = lamp.getTimers();
		} else if(timer_info != null){
			if(is_support_period_timer) {
				tim = timer_info.period_timers;
			} else {
				tim = timer_info.timers;
			}
		}
		return tim;
	}

	@Override
	public PeriodTimer[] getPeriodTimers() {
		PeriodTimer[] tim = null;
		if(device_info != null && device_info instanceof LedeLampInfo) {
			LedeLampInfo lamp = (LedeLampInfo) device_info;
			tim = lamp.getPeriodTimers();
		}else if(timer_info != null && is_support_period_timer) {
			tim = timer_info.period_timers;
		}
		return tim;
	}

	@Override
	public boolean isPeriodTimer() {
		boolean periodTimer = false;
		// Non-lamp devices take the support flag directly. That answer also decides the edit page
		// and the timer class chosen below.
		if(device_info != null && device_info instanceof LedeLampInfo) {
			LedeLampInfo lamp = (LedeLampInfo) device_info;
			periodTimer = lamp.isPeriodTimer();
		}else {
			periodTimer = is_support_period_timer;
		}
		
		return periodTimer;
	}
	
	@Override
	public boolean isLedTimer() {
		boolean ledTimer = false;
		// Only a LedeLampInfo can report LED timers; every other device, including a null
		// device_info, gets false.
		if (device_info != null && device_info instanceof LedeLampInfo) {
			LedeLampInfo lamp = (LedeLampInfo)device_info;
			ledTimer = lamp.isLedTimer();
		}
		return ledTimer;
	}

	@Override
	public void gotoTimerEditPage(Activity curActivity, int handle, int index) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putInt("handle", handle);
		b.putInt("id", index);
		intent.putExtras(b);
		// The period editor and the socket timer screen both receive handle and the index under
		// the key id. Request code 255 is what the caller's onActivityResult will see.
		if(isPeriodTimer()) {
			intent.setClass(curActivity, PeriodTimerEditActivity.class);
		}
		else {
			intent.setClass(curActivity, SmartSocketAddTimerActivity.class);
		}
		curActivity.startActivityForResult(intent, 255);
	}

	@Override
	public DevTimer generateTimer() {
		DevTimer timer = null;
		if(device_info != null && device_info instanceof LedeLampInfo) {
			LedeLampInfo lamp = (LedeLampInfo) device_info;
			timer = lamp.generateTimer();
		} else {
			// For non-lamp devices the class follows isPeriodTimer, so a new timer matches the
			// kind of list getTimers returns.
			timer = isPeriodTimer() ? new UdpPeriodTimer() : new UdpTimer();
		}
		return timer;
	}

	@Override
	public PeriodTimer generatePeriodTimer() {
		PeriodTimer timer = null;
		
		if(device_info != null && device_info instanceof LedeLampInfo) {
			LedeLampInfo lamp = (LedeLampInfo) device_info;
			timer = lamp.generatePeriodTimer();
		}else {
			// Devices without period support get null, so callers must check the result before
			// use.
			timer = isPeriodTimer() ? new UdpPeriodTimer() : null;
		}
		
		return timer;
	}
	
	@Override
	public String getTimerNextAction(Context ctx) {
		if(timer_info == null) return "";
		boolean ison;
		
		// The current on/off state comes from HtcHp's u_config.onoff or TbCommercial's on. Any
		// other device_info, including null, fails both instanceof tests and yields an empty
		// string.
		if(device_info instanceof HtcHp){
			HtcHp info = (HtcHp)device_info;
			ison = info.u_config.onoff;
		}else if(device_info instanceof TbCommercial){
			TbCommercial info = (TbCommercial)device_info;
			ison = info.on;
		}else{
			return ""; //未识别设备的类型
		}
		
	    String nextT = "";
		String action = "";
		// 日期文字会被计算，但不放进返回结果
		String dur = "";
		// When the device is on, the next off time is shown if off_effect is set. When it is off,
		// the next on time is shown if on_effect is set; otherwise the result is empty. The result
		// is "HH:MM" followed by the action word; for example, off at 22:30 gives "22:30" plus the
		// power-off text.
		if ((ison == true) && (timer_info.off_effect == true)) {
			nextT = String.format("%02d:%02d", timer_info.next_off_hour,
					timer_info.next_off_min);
			if(timer_info.next_off_day != 0){
				if(timer_info.next_off_day == 1){
					dur = ctx.getString(R.string.e_plug_task_tomorrow);
				} else{
				    dur = TimeUtils.getWeekDay(ctx, timer_info.next_off_day);
				}
			}
			action = ctx.getString(R.string.timer_poweroff);
		} else if ((ison == false) && (timer_info.on_effect)) {
			nextT = String.format("%02d:%02d", timer_info.next_on_hour,
					timer_info.next_on_min);
			if(timer_info.next_on_day != 0){
				if(timer_info.next_on_day == 1){
					dur = ctx.getString(R.string.e_plug_task_tomorrow);
				} else{
				    dur = TimeUtils.getWeekDay(ctx, timer_info.next_on_day);
				}
			}
			action = ctx.getString(R.string.timer_poweron);
		}else{
			return "";
		}
		return nextT + action;
	}

	@Override
	public int refreshTimer(int handle) {
		return CLib.ClCommUdpRefreshTimer(handle);
	}
}
