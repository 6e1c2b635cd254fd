package com.galmevo.tmc.jnb;

import android.os.Bundle;

import com.galmevo.airplug.PlainInfoActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SystemSettingsActivity;

/**
 * A JNB thermostat's page (extras: handle): its name, SN and its state (mode and set
 * temperature from TmcJNBInfo) as TMCJnbDev words it, and the device menu. The tree has no
 * control call for it.
 */
public class TmcJNBControl extends PlainInfoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDevMenu(SystemSettingsActivity.SET_TYPE_TMC_JNB);
	}

	@Override
	protected String getPageTitle() {
		return getString(R.string.slave_tmc_jnb);
	}
}
