/*
 * Plain state holder with running flags and set and current temperatures. The constants describe 7
 * days of 8 sections each, 56 in all, but timer_info is not sized by them here.
 */
package com.ixnezo.clib;

public class ChiffoWall {
	public static final int CHIFFO_TIMER_DAYS_CNT = 7;
	public static final int CHIFFO_TIMER_SECTION_PER_DAY = 8;
	
	public boolean is_on;
	public int cur_water_pressure;
	public boolean is_fan_working;
	public boolean is_pump_working;
	public boolean is_fire_working;
	public boolean is_radiator_working;
	public boolean is_heater_mode_on;
	public boolean is_water_mode_on;
	public boolean is_floor_heat_working;
	public int heater_setting_temp;
	public int water_setting_temp;
	public boolean is_water_working;
	public int heater_current_temp;
	public int water_current_temp;
	
	public int next_heat_time;			//下次供暖时间
	
	public ChiffoDayTimer[] timer_info;
}
