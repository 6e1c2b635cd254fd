/*
 * Describes one learned infrared code as power, mode, temperature and fan values and turns it into
 * a display line separated by two spaces. The temperature is stored as an offset from JUST_TEMP
 * and is shown only for modes that set one.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

public class AirPlugMatchCodeInfo {
	
	//模式
	public int mode;
	//风向
	public int fan_dir;
	//温度
	public int temp;
	//风扇档位
	public int fan;
	//开关状态
	public boolean is_on;
	
	public int key;
	
	//红外码ID
	public int c_id;
	
	
	/**
	 * Offset added to the stored temp, so temp 10 is shown as 26.
	 */
	public static final int JUST_TEMP = 16;
	
	//获取码信息
	public String getCodeInfoString(final Context context){
		String fan_str = null;
		String mode_str = null;
		int temp_value = temp+JUST_TEMP;
		boolean ishasTemp = false;
		
		String split_str = "  ";
		
		StringBuffer sbuffer = new StringBuffer();
		sbuffer.append(is_on?context.getString(R.string.plug_power_on):context.getString(R.string.plug_rest)).append(split_str);
		
		// Auto, cold and hot modes show a temperature; dehumidify and fan do not, and an unknown
		// mode is labelled auto without a temperature.
		switch (mode) {
		case AirPlug.CL_AC_MODE_AUTO:
			mode_str = context.getString(R.string.appli_air_mode_auto);
			ishasTemp = true;
			break;
		case AirPlug.CL_AC_MODE_COLD:
			mode_str = context.getString(R.string.appli_air_mode_cold);
			ishasTemp = true;
			break;
		case AirPlug.CL_AC_MODE_AREFACTION:
			mode_str = context.getString(R.string.appli_air_mode_dedum);
			break;
		case AirPlug.CL_AC_MODE_WIND:
			mode_str = context.getString(R.string.appli_air_mode_wind);
			break;
		case AirPlug.CL_AC_MODE_HOT:
			mode_str = context.getString(R.string.appli_air_mode_hot);
			ishasTemp = true;
			break; 
		default:
			mode_str = context.getString(R.string.appli_air_mode_auto);
			break;
		}
		
		sbuffer.append(mode_str).append(split_str);
		
		if(ishasTemp){
			// A one-digit value from 0 to 9 gets an extra separator so it lines up with two-digit
			// values.
			if(temp_value < 10 && temp_value >= 0){
				sbuffer.append(split_str);//一位数温度补齐宽度
			}
			sbuffer.append(temp_value).append(context.getString(R.string.temp_unit_centi)).append(split_str);
		}
		
		// An unknown fan value falls back to the auto label.
		switch (fan) {
		case AirPlug.CL_AC_WIND_AUTO:
			fan_str = context.getString(R.string.appli_fan_gear_center_auto);
			break;
		case AirPlug.CL_AC_WIND_HIGH:
			fan_str = context.getString(R.string.appli_fan_gear_center_hi);
			break;
		case AirPlug.CL_AC_WIND_MIDD:
			fan_str = context.getString(R.string.appli_fan_gear_center_mid);
			break;
		case AirPlug.CL_AC_WIND_LOW:
			fan_str = context.getString(R.string.appli_fan_gear_center_low);
			break;
		default:
			fan_str = context.getString(R.string.appli_fan_gear_center_auto);
		}
		
		sbuffer.append(fan_str);
		return sbuffer.toString();
	}
}
