package com.galmevo.tmc.yilin;

import com.galmevo.airplug.PlainInfoActivity;
import com.galmevo.airplug.R;

/**
 * A YL fan coil thermostat's page (extras: handle): its name, SN and its state (mode, set
 * temperature and fan speed from TmcYLInfo) as TMCYilinDev words it. The tree has no control call
 * for it.
 */
public class TmcYLControl extends PlainInfoActivity {

	@Override
	protected String getPageTitle() {
		return getString(R.string.slave_tmc_yl);
	}
}
