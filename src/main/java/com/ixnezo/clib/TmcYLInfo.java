package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

/**
 * State of a fan coil thermostat (CommUdpInfo.device_info).
 */
public class TmcYLInfo {
	public boolean onoff;
	public int work_mode;		// 0 fan, 1 cool, 2 heat
	public int temp;			// set temperature, degrees Celsius
	public int cur_scene;		// fan speed: 0 auto, 1 low, 2 middle, 3 high

	/**
	 * Text of a fan speed; values outside 0 to 3 read as auto.
	 */
	public static String setSceneDesp(Context context, int cur_scene) {
		switch (cur_scene) {
		case 1:
			return context.getString(R.string.tmc_yl_gear_low);
		case 2:
			return context.getString(R.string.tmc_yl_gear_mid);
		case 3:
			return context.getString(R.string.tmc_yl_gear_hi);
		}
		return context.getString(R.string.tmc_yl_gear_auto);
	}
}
