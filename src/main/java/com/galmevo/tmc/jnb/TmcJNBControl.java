package com.galmevo.tmc.jnb;

import com.galmevo.airplug.PlainInfoActivity;
import com.galmevo.airplug.R;

/**
 * A JNB thermostat's page (extras: handle): its name, SN and its state (mode and set
 * temperature from TmcJNBInfo) as TMCJnbDev words it. The tree has no control call for it.
 */
public class TmcJNBControl extends PlainInfoActivity {

	@Override
	protected String getPageTitle() {
		return getString(R.string.slave_tmc_jnb);
	}
}
