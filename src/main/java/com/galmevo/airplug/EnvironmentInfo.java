package com.galmevo.airplug;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.EnvMonitorInfo;
import com.ixnezo.utils.MyUtils;

import java.util.ArrayList;

/**
 * The weather of the user of the "handle" extra (CLib.ClEnvMonitorGetInfo): city, weather, air
 * quality and temperature.
 */
public class EnvironmentInfo extends PlainInfoActivity {

	@Override
	protected String getLines(ArrayList<String> lines) {
		EnvMonitorInfo info = CLib.ClEnvMonitorGetInfo(handle);
		if (info == null) {
			lines.add(getString(R.string.common_err_getdata));
		} else {
			lines.add(getString(R.string.d5_env_city) + info.city);
			lines.add(getString(R.string.d5_env_weather) + info.weather);
			lines.add(getString(R.string.d5_env_air) + info.air_quality);
			lines.add(getString(R.string.d5_env_temp) + MyUtils.getDisplayTemp(this, info.temperature)
					+ MyUtils.getTempUintString(this));
		}
		return getString(R.string.d5_env_title);
	}
}
