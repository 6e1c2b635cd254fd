package com.galmevo.tmc.yilin;

import android.os.Bundle;

import com.galmevo.airplug.PlainInfoActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SystemSettingsActivity;

/**
 * A YL fan coil thermostat's page (extras: handle): its name, SN and its state (mode, set
 * temperature and fan speed from TmcYLInfo) as TMCYilinDev words it. The tree has no control call
 * for it.
 */
public class TmcYLControl extends PlainInfoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDevMenu(SystemSettingsActivity.SET_TYPE_TMC_YILIN);
	}

	@Override
	protected String getPageTitle() {
		return getString(R.string.slave_tmc_yl);
	}
}
