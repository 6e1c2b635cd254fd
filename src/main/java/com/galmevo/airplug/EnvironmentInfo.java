/*
 * Lists the weather for the "handle" extra as four rows, each a label string joined to its value,
 * with an empty second line.
 */
package com.galmevo.airplug;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EnvMonitorInfo;
import com.ixnezo.utils.MyUtils;

/**
 * The weather of the user of the "handle" extra (CLib.ClEnvMonitorGetInfo): city, weather, air
 * quality and temperature.
 */
public class EnvironmentInfo extends PlainInfoActivity {

	@Override
	protected String getPageTitle() {
		return getString(R.string.d5_env_title);
	}

	@Override
	protected void fillRows(DevInfo dev) {
		EnvMonitorInfo info = CLib.ClEnvMonitorGetInfo(handle);
		// With no info the page has no rows, so the list's empty view is shown.
		if (info == null)
			return;
		addRow(getString(R.string.d5_env_city) + info.city, "");
		addRow(getString(R.string.d5_env_weather) + info.weather, "");
		addRow(getString(R.string.d5_env_air) + info.air_quality, "");
		// The temperature is converted by getDisplayTemp, and the unit string from
		// getTempUintString is appended.
		addRow(getString(R.string.d5_env_temp) + MyUtils.getDisplayTemp(this, info.temperature)
				+ MyUtils.getTempUintString(this), "");
	}
}
