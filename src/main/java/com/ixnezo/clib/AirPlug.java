package com.ixnezo.clib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.PeriodTimerEditActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketAddTimerActivity;
import com.galmevo.eplug.JnbInterElecMonthActivity;

public class AirPlug implements ElecApi,TimerApi{
	
	//红外循环码相关信息
	public AirPlugMatchCodeInfo[] code_infos;
	public int timer_count;
	/**
	 * Returned by getTimers only when is_support_period_timer is false; otherwise period_timers is
	 * used instead.
	 */
	public AirplugTimer[] timers;
	/**
	 * Device handle passed to CLib by every instance method that has no handle parameter of its
	 * own.
	 */
	public int handle;
	
	
	
	//温度范围
	public static final byte AIRPLUG_TEMPER_MAX=30;
	/**
	 * Allowed set temperature is 16 to 30; AirPlugMatchCodeInfo.JUST_TEMP uses the same 16 as the
	 * offset for stored code temperatures.
	 */
	public static final byte AIRPLUG_TEMPER_LOW=16;
	
	// 空调模式
	// 自动
	public static final byte CL_AC_MODE_AUTO=0;
	// 制冷
	public static final byte CL_AC_MODE_COLD=1;
	// 除湿
	public static final byte CL_AC_MODE_AREFACTION=2;
	// 送风 
	public static final byte CL_AC_MODE_WIND=3;
	// 制热 	
	public static final byte CL_AC_MODE_HOT=4;

	
	// 风速
	// 自动
	public static final byte CL_AC_WIND_AUTO=0 ;
	// 强风
	public static final byte CL_AC_WIND_HIGH=1 ;
	// 中风
	public static final byte CL_AC_WIND_MIDD=2 ;
	// 弱风
	public static final byte CL_AC_WIND_LOW =3 ;

	
	// 具体风向
	// 自动
	public static final byte CL_AC_DIR_AUTO =0;	
	// 第一风档
	public static final byte CL_AC_DIR_1 =1;
	// 第二风档
	public static final byte CL_AC_DIR_2 =2;
	// 第三风档
	public static final byte CL_AC_DIR_3 =3;

	
	public static final byte AIR_LED_DEFAULT_COLOR=0;
	public static final byte AIR_LED_RED_COLOR=1;
	public static final byte AIR_LED_GREEN_COLOR=2;
	public static final byte AIR_LED_BLUE_COLOR=3;	
	public static final byte AIR_LED_YELLOW_COLOR=4;
	public static final byte AIR_LED_PURPLE_COLOR=5;
	public static final byte AIR_LED_LIGHT_BLUE_COLOR=6;
	public static final byte AIR_LED_WHITE_COLOR=7;
	
	/**
	 * These values match the i selector of get_price: 0 integer part, 1 remainder, 2 total, 3
	 * peak, 4 valley.
	 */
	public static final byte ELECTRIC_TOTAL_INT=0;
	public static final byte ELECTRIC_TOTAL_DECI=1;
	public static final byte ELECTRIC_TOTAL=2;
	public static final byte ELECTRIC_PEAK=3;
	public static final byte ELECTRIC_VALLEY=4;
	
	/**
	 * Event codes all fall between SAE_BEGIN and SAE_END; success codes run from 1201 to 1216 and
	 * failure codes from 1250 to 1262, so a code can be classed by range.
	 */
	public static final short  SAE_BEGIN = 1200;
	public static final short  SAE_INFO_MODIFY = 1201;
	public static final short  SAE_AIR_CTRL_OK = 1202;
	public static final short  SAE_MODIFY_TIMER_OK = 1203;
	public static final short  SAE_MODIFY_PRICE_OK = 1204;
	public static final short  SAE_MODIFY_PERIOD_OK = 1205;
	public static final short  SAE_CTRL_LED_OK = 1206;
	public static final short  SAE_DEL_TIMER_OK = 1207;
	public static final short  SAE_SMART_CTRL_OK = 1208;
	
	public static final short SAE_CODE_MATCH_DEV_READY_OK = 1209;// 设备准备好，可以启动学习
	public static final short SAE_CODE_MATCH_DEV_RECV_CODE = 1210;// 设备收到红外码
	public static final short SAE_CODE_MATCH_STAT_MODIFY = 1211;// 红外码学习进行中，返回当前进度
	public static final short SAE_CODE_MATCH_STOP_OK = 1212;// 结束学习
	public static final short SAE_CODE_MATCH_OK = 1213;// 学习结束
	public static final short SAE_SET_NICK_NAME_OK = 1214;// 设置码后昵称
	public static final short SAE_DEV_POWER_NOTIFY = 1215;// 断电自动来电
	public static final short SAE_CRT_LED_COLOR_OK = 1216;// 开机颜色
	
	
	public static final short  SAE_MODIFY_TIMER_FAILED = 1250;
	public static final short  SAE_MODIFY_PRICE_FAILED = 1252;
	public static final short  SAE_MODIFY_PERIOD_FAILED = 1253;
	public static final short  SAE_CTRL_LED_FAILED = 1254;
	public static final short  SAE_AIR_CTRL_FAILED = 1251;
	public static final short  SAE_DEL_TIMER_FAILED = 1255;
	public static final short  SAE_SMART_CTRL_FAILED = 1256;
	
	public static final short SAE_CODE_MATCH_START_FAILED = 1257;//响应服务器发送的启动红外学习命令超时 
	public static final short SAE_CODE_MATCH_STOP_FAILED = 1258; // 响应服务器发送的停止红外学习命令超时 
	public static final short SAE_CODE_MATCH_FAILED = 1259;	  // 学习红外码出错，包括收到红外码错误，设备返回出错等 
	public static final short SAE_SET_NICK_NAME_FAILED = 1260; // 无法设置码 nick name 
	public static final short SAE_AIR_CTRL_NOT_MATCH = 1261;//=ac_err_match_per,//空调控制功能并没有设置最终方案
	public static final short SAE_CTRL_LED_COLOR_FAILED = 1262;
	
	
	public static final short SAE_END = 1299;
	
	/**
	 * Values for the int overload of SaAirCtrlLedPower, which passes them to CLib unchanged.
	 */
	public static final int AIRPLUG_LED_ON = 0;
	public static final int AIRPLUG_LED_OFF = 1;
	public static final int AIRPLUG_LED_SMART = 2;
	
	public static final byte AC_KEY_ID_UN_KNOWN =0x00;
	public static final byte AC_KEY_ID_POWER =0x01;
	public static final byte AC_KEY_ID_TEMP_ADD =0x02;
	public static final byte AC_KEY_ID_TEMP_DEC =0x03;
	public static final byte AC_KEY_ID_FAN_ADD =0x04; 
	public static final byte AC_KEY_ID_FAN_DEC =0x05;
	public static final byte AC_KEY_ID_MODE_COLD=0x06; 	//! 制冷
	public static final byte AC_KEY_ID_MODE_HOT=0x07; 		//! 制热
	public static final byte AC_KEY_ID_MODE_FAN=0x08; 		//! 送风
	public static final byte AC_KEY_ID_MODE_ENERGY_SAVE=0x09;   //! 节能

	public static final byte AC_PAN_CLOUD=0; 
	public static final byte AC_PAN_WINDOW=1;
	
	public ElecStatInfo elec_stat_info;
	public ElecDaysStatInfo elec_days_info;
	
	
	public ElectItemInfo total_elec;				//当前周次累计电量信息
	public ElectItemInfo period_elec;  	//当前时间段电量信息
	public ElectItemInfo last_on_elec;	//上次开机电量信息
	public byte current_pan_type;		//空调遥控器类型
	public AirPlugNoScreenKeyInfo keys[];				//空调遥控器按键数据
	public boolean is_support_switch_pan;	//是否支持切换不同的遥控界面
	public int current_code_id;			//当前使用的红外模式id：0为默认，1～255为用户学习的码。
	public boolean is_support_period_timer;	//是否支持周期性定时
	public AirplugPeriodTimer[] period_timers;	//周期性定时器信息
	/**
	 * Read together with off_effect and on_effect by getTimerNextAction; a day of 0 with negative
	 * hour and minute produces no text.
	 */
	public int next_off_day;              //下次定时开或关的天数，0表示当天，1表示明天
	public int next_off_hour;                            
	public int next_off_min;            
	public int next_on_day;              //下次定时开或关的天数，0表示当天，1表示明天
	public int next_on_hour;                   
	public int next_on_min;                              //下次定时开或关的分钟
	public boolean off_effect;		//下次是否定时关
	public boolean on_effect;		//下次是否定时开
	
	public AirPlugSmartOn smart_on_info;
	public AirPlugSmartOff smart_off_info;
	public AirPlugSmartSleep smart_sleep_info;
	
	
	public int air_led_smart_on_off;	//智能关灯
	public boolean air_led_on_off;		//开关灯
	
	public int on_minute;
	public int off_minute;

	public int room_temp ;		//环境温度
	public int mode;//当前模式
	public int temp;//当前温度
	public int wind;//风量
	public int wind_direct;//风向
	public boolean onoff;//开关状态
	public int cur_power;//当前实时功率
	public int cur_milli_power;//当前实时功率（毫瓦）
	
	public boolean is_support_led_color;	// 是否支持更改颜色
	public int led_color_on;//开灯颜色
	public int led_color_off;//关灯颜色
	
	public boolean smart_on_enable;
	public boolean smart_off_enable;
	public boolean smart_sleep_enable;
	
	//实时功率
	@Override
	public int getCurPower(){
		// A nonzero milliwatt reading wins; otherwise the watt value is scaled, so cur_power 15
		// with cur_milli_power 0 returns 15000.
		return  cur_milli_power!=0?cur_milli_power:cur_power*1000;
	}
	
	//获取指定月份的存储电量
	@Override
	public int getElecValueByMonth(int flag,int position) {
		// flag 1 reads the peak array, 2 the valley array, and any other value the normal array.
		if(position > 12) return 0;
		int ret_v=0;
		if(flag==1){
			ret_v=elec_stat_info.month_peak[position];
		}else if(flag==2){
			ret_v=elec_stat_info.month_valley[position];
		}else{
			ret_v=elec_stat_info.month_normal[position];
		}
		return ret_v;
	}
	
	@Override
	public ElectItemInfo getTotalElec(){
		return total_elec;
	}
	
	@Override
	public ElectItemInfo getPeriodElec(){
		return period_elec;
	}
	
	@Override
	public ElectItemInfo getLastOnElec(){
		return last_on_elec;
	}
	@Override
	public ElecStatInfo getElecStatInfo(){
		return elec_stat_info;
	}
	
	@Override
	public ElecDaysStatInfo getElecDaysInfo(){
		// Gives null rather than an object whose is_info_valid is false, so callers only need a
		// null check; gotoElecMonthPage tests the same condition.
		return (elec_days_info!=null&&elec_days_info.is_info_valid)?elec_days_info:null;
	}
	
	@Override
	public int setPeakTime(int handle,int beginTime,int duration) {
		// The int arguments are narrowed to short, so values outside -32768..32767 wrap before
		// reaching CLib.
		return CLib.ClSaAirSetPeakTime(handle, (short)beginTime, (short)duration);
	}

	@Override
	public int setValleyTime(int handle,int beginTime,int duration) {
		return CLib.ClSaAirSetValleyTime(handle, (short)beginTime, (short)duration);
	}

	@Override
	public int setPeakPrice(int handle,int price) {
		return CLib.ClSaAirSetPeakPrice(handle, price);
	}

	@Override
	public int setValleyPrice(int handle,int price) {
		return CLib.ClSaAirSetValleyPrice(handle, price);
	}
	
	@Override
	public int setFlatPrice(int handle,int price) {
		return CLib.ClSaAirSetNormalPrice(handle, price);
	}
	
	@Override
	public int refreshElecInfo(int handle){
		return CLib.ClRefreshElecInfo(handle);
	}
	
	@Override
	public int clearElecInfo(int handle,int type){
		return CLib.ClElecClear(handle,type);
	}
	
	@Override
	public void gotoElecMonthPage(Activity curActivity, int handle, int year,int month){
		// With no valid daily data the call does nothing and no page opens.
		if(elec_days_info!=null&&elec_days_info.is_info_valid){
			Intent it= new Intent();
			Bundle b=new Bundle();
			b.putInt("handle", handle);
			b.putInt("month", month);
			b.putInt("year", year);
			it.putExtras(b);
			it.setClass(curActivity, JnbInterElecMonthActivity.class);
	        curActivity.startActivity(it);
		}
	}
	
	@Override
	public DevTimer[] getTimers(){
		return this.is_support_period_timer?this.period_timers:this.timers;
	}
	
	@Override
	public PeriodTimer[] getPeriodTimers(){
		
		// Null when period timers are not supported, unlike getTimers, which then falls back to
		// the one-shot timers array.
		return this.is_support_period_timer?this.period_timers:null;
	}
	
	@Override
	public boolean isPeriodTimer(){
		return this.is_support_period_timer;
	}
	@Override
	public boolean isLedTimer(){
		return false;
	}
	
	@Override
	public void gotoTimerEditPage(Activity curActivity, int handle,int id){
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putInt("handle", handle);
		b.putInt("id", id);
		intent.putExtras(b);
		if(this.isPeriodTimer()) intent.setClass(curActivity, PeriodTimerEditActivity.class);
		else intent.setClass(curActivity, SmartSocketAddTimerActivity.class);
		// Request code 0xff comes back to the calling activity's onActivityResult; the editor
		// class was chosen above by isPeriodTimer.
		curActivity.startActivityForResult(intent, 0xff);
	}
	@Override
	public  DevTimer generateTimer(){
		// Creates the same timer kind that getTimers returns, so a new timer matches the array it
		// is edited alongside.
		return isPeriodTimer()?new AirplugPeriodTimer():new AirplugTimer();
	}
	
	@Override
	public  PeriodTimer generatePeriodTimer(){
		return isPeriodTimer()?new AirplugPeriodTimer():null;
	}
	
	@Override
	public  String getTimerNextAction(Context ctx){
		// The template holds the placeholders X (when) and Y (on or off verb), which the branches
		// below replace.
		String next_act=ctx.getString(R.string.v3_board_timer_format);
		// A pending off is described in preference to a pending on; if neither flag is set, the
		// template is returned with X and Y still in it.
		if(off_effect){
			String verb=ctx.getString(R.string.v3_timer_desp_off);
			
			if(next_off_day>0){
				String sday;
				// Day 1 uses the tomorrow label; day 3, for example, gives "3" followed by the
				// days-after label.
				if(next_off_day==1)
					sday=ctx.getString(R.string.v3_board_timer_tomorrow);	
				else
					sday=next_off_day+ctx.getString(R.string.v3_board_timer_days_after);
				next_act=next_act.replace("X", sday);
				next_act=next_act.replace("Y", verb);
			}else   if(next_off_hour<0&&next_off_min<0){
				next_act="";
			}else{
				String sday=ctx.getString(R.string.v3_board_timer_preposition);
				// Same-day time is zero-padded, so hour 7 and minute 5 become the preposition
				// followed by "07:05".
				sday+=String.format("%02d:%02d", this.next_off_hour,this.next_off_min);
				next_act=next_act.replace("X", sday);
				next_act=next_act.replace("Y", verb);
			}
		}else if(on_effect){
			String verb=ctx.getString(R.string.v3_timer_desp_on);
			if(next_on_day>0){
				String sday;
				if(next_on_day==1)
					sday=ctx.getString(R.string.v3_board_timer_tomorrow);	
				else
					sday=next_on_day+ctx.getString(R.string.v3_board_timer_days_after);
				next_act=next_act.replace("X", sday);
				next_act=next_act.replace("Y", verb);
			}else if(next_on_hour<0&&next_on_min<0){
				next_act="";
			}else{
			
				String sday=ctx.getString(R.string.v3_board_timer_preposition);
				sday+=String.format("%02d:%02d", next_on_hour,next_on_min);
				next_act=next_act.replace("X", sday);
				next_act=next_act.replace("Y", verb);
			}
		}
		return next_act;
	}
	
	@Override
	public int refreshTimer(int handle) {
		return 0;
	}
	
	
	/**
	 * Code matching uses the handle field; GetCodeMatchState reads the progress and StopCodeMatch
	 * ends it.
	 */
	public  int StartCodeMatch( boolean isAllMatch , int timeOut){
		return  CLib.ClStartCodeMatch(this.handle, isAllMatch, timeOut);
	}
	
	public int StopCodeMatch(){
		return CLib.ClStopCodeMatch(this.handle);
	}
	
	public CodeMatchState GetCodeMatchState(){
		return CLib.ClGetCodeMatchState(this.handle);
	}
	
	public int SaAirResetMatchCode( int codeID ){
		return CLib.ClSaAirRestIrCodeId(handle, codeID);
	}
	
	public int SaAirCtrlPower(Context context,boolean onoff){
		return CLib.ClSaAirCtrlPower(this.handle, onoff);
	}
	
	public int SaAirCtrlMode(Context context,byte mode){
		return CLib.ClSaAirCtrlMode(this.handle, mode);
	}
	
	public int SaAirCtrlTemp(Context context,byte temp){
		return CLib.ClSaAirCtrlTemp(this.handle, temp);
	}
	
	public int SaAirCtrlWind(Context context,byte wind){
		return CLib.ClSaAirCtrlWind(this.handle, wind);
	}
	
	public int SaAirCtrlWindDirect(Context context,byte wind_direct){
		return CLib.ClSaAirCtrlWindDirect(this.handle, wind_direct);
	}
	
	@Deprecated
	public int SaAirCtrlLedPower(boolean onoff){
		// Maps true to 1 and false to 0; the int overload below takes the value directly.
		return CLib.ClSaAirCtrlLedPower(this.handle, onoff?1:0);
	}
	
	public int SaAirCtrlLedPower( int onoff ){
		return CLib.ClSaAirCtrlLedPower(this.handle, onoff);
	}
	
	public int SaAirSetPeakTime(short begin_time,short last_minu){
		return CLib.ClSaAirSetPeakTime(this.handle, begin_time, last_minu);
	}
	
	
	public int SaAirSetValleyTime(short begin_time,short last_minu){
		return CLib.ClSaAirSetValleyTime(this.handle, begin_time, last_minu);
	}
	
	public int SaAirSetPeakPrice(int price){
		return CLib.ClSaAirSetPeakPrice(this.handle, price);
	}
	
	public int SaAirSetValleyPrice(int price){
		return CLib.ClSaAirSetValleyPrice(this.handle, price);
	}
	
	public int SaAirSetNormalPrice(int price){
		return CLib.ClSaAirSetNormalPrice(this.handle, price);
	}
	
	public int SaAirModifyTimer(AirplugTimer ptimer){
		return CLib.ClSaAirModifyTimer(this.handle, ptimer);
	}
		
	public int SaAirDeleteTimer(byte  timerID){
		return CLib.ClSaAirDeleteTimer(this.handle, timerID);
	}
	
	public int SaAirSetSmartPowerON(boolean set){
		return CLib.ClSaAirSetSmartPowerON(this.handle, set);
	}
	
	public int SaAirSetSmartPowerOFF(boolean set){
		return CLib.ClSaAirSetSmartPowerOFF(this.handle, set);
	}
	
	public int SaAirSetSmartSleep(boolean set){
		return CLib.ClSaAirSetSmartSleep(this.handle, set);
	}
	
	public int SaAirSetSmartPowerONDetail( AirPlugSmartOn airplug_smart_on ){
		return CLib.ClSaAirSetSmartOnDetail(this.handle, airplug_smart_on);
	}
	
	public int SaAirSetSmartPowerOFFDetail( AirPlugSmartOff airplug_smart_off_detail ){
		return CLib.ClSaAirSetSmartPowerOFFDetail(this.handle, airplug_smart_off_detail);
	}
	
	public int SaAirSetSmartSleepDetail( AirPlugSmartSleep airplug_smart_sleep ){
		return CLib.ClSaAirSetSmartSleepDetail(this.handle, airplug_smart_sleep);
	}
	
	public int RefreshAirPlugTimer(){
		return CLib.ClRefreshAirPlugTimer(this.handle);
	}
	
	public int ElecClear(){
		// Same native clear as clearElecInfo, with the type fixed at 0 and the handle field.
		return CLib.ClElecClear(this.handle, 0);
	}
	
	public int RefreshAirPlugElecInfo(){
		return CLib.ClRefreshElecInfo(this.handle);
	}
	
	public int SaAirSetLedColor(int color_on,int color_off){
		return CLib.ClSaAirSetLedColor(this.handle, color_on, color_off);
	}
	
	public int AcSetPanelType( byte panel_type){
		return CLib.ClAcSetPanelType(handle, panel_type);
	}
	
	public int AcRefreshKeyInfo(){
		return CLib.ClAcRefreshKeyInfo(this.handle);
	}
	
	public int AcSetKeyInfo( String key_str,  byte key_id ){
		// CLib takes the key id before the key string, the reverse of this method's parameter
		// order.
		return CLib.ClAcSetKeyInfo(this.handle, key_id, key_str);
	}
	
	public int AcDeleteKey( byte key_id ){
		return CLib.ClAcDeleteKey(this.handle, key_id);
	}
	
	public int AcStartLearnKey( byte key_id ){
		return CLib.ClAcStartLearnKey(this.handle, key_id);
	}
	
	public int AcStopLearnKey( byte key_id ){
		return CLib.ClAcStopLearnKey(this.handle, key_id);
	}
	
	public int AcCtrKey( byte key_id ){
		return CLib.ClAcCtrKey(this.handle, key_id);
	}

	public float get_price(int position, int i) {
		// position 为月份下标，i 选择返回的金额：0 整数部分，1 百分位余数，2 合计，3 峰时，4 谷时
		//返回金额
		float price=0f;
		// Positions below 0 or from month_peak.length on return 0. Normal-time usage is not included
		// in the amount.
		if(position <0 ||position >= elec_stat_info.month_peak.length)return price;
		// Usage is divided by 100 and price times usage by 10, in integer steps; month_peak 12345
		// and peak_price 55 give 123, then 55*123/10 = 676.
		int peak_num =elec_stat_info.month_peak[position]/100;
		int valley_num =elec_stat_info.month_valley[position]/100;
		int money_peak =elec_stat_info.peak_price*peak_num/10;
		int money_valley =elec_stat_info.valley_price*valley_num/10;
		if(0==i){
			// Integer division runs before conversion to float, so a sum of 1234 gives 12.0 here,
			// 34.0 for i 1 and 12.34 for i 2.
			price= (((money_peak)+money_valley))/100;
		}else if(1==i){
			price=(((money_peak)+money_valley))%100;
		}else if(2==i){
			price=(((money_peak)+money_valley))/100f;
		}else if(3==i){
			price=(((money_peak))/100f);
		}else if(4==i){
			price=(((money_valley)/100f));
		}
		
		return price;
	}
	/**
	 * peak true formats the peak window and false formats the valley window. Hours are not
	 * zero-padded; minutes are.
	 */
	public String get_time_str(boolean peak) {
		int bm,lm;
		if(peak){
			bm=elec_stat_info.peak_time.begin_minute;
			lm=elec_stat_info.peak_time.last_minute;
		}else{
			bm=elec_stat_info.valley_time.begin_minute;
			lm=elec_stat_info.valley_time.last_minute;
		}
		
		// Begin and end are minutes from midnight; begin 1320 with length 480 gives end 1800, that
		// is hour 30 and minute 0.
		int hour =(bm)/60;
		int min  =(bm)%60;
		int hour2=(bm+lm)/60;
		int min2 =(bm+lm)%60;
		String str_min0="";
		String str_min1="";
		// An end past midnight wraps once, so hour 30 becomes 6 and the result reads "22:00~6:00".
		if(hour2>=24){hour2-=24;}
		if(hour>=24){hour-=24;}
		if(min<10){
			str_min0+="0"+min;
		}else{
			str_min0+=""+min;
		}
		if(min2<10){
			str_min1+="0"+min2;
		}else{
			str_min1+=""+min2;
			
		}
		return hour+":"+str_min0+"~"+hour2+":"+str_min1;
	}
	
	public static void  AirPlugLogin(long sn,String passwd,boolean relogin ){
		// An unknown serial number gets a fresh login, and the user is registered only when the
		// login returns 0.
		UserInfo user=CLib.UserLookupBySn(sn);
		if(user==null){
			user=new UserInfo();
			int ret=CLib.ClUserLogin(user, MyUtils.FormatSn(sn), passwd, 1);
			if(0==ret)
 				CLib.AddUser(user);
		}else if(relogin){
			// A known user is logged in again only on request, and only when its first device
			// exists and is offline.
			if(user.dev!=null&&user.dev[0]!=null&&!user.dev[0].is_online){
				CLib.ClUserRelogin(user.UserHandle);
 			}
		}
	}
	
}
