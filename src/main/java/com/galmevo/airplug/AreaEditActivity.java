package com.galmevo.airplug;

import com.ixnezo.clib.DevInfo;

/**
 * Add-area page of the IR gateway: shows the gateway the extras name ("user_handle").
 */
public class AreaEditActivity extends IrPageBaseActivity {

	@Override
	protected String getHandleKey() {
		return "user_handle";
	}

	@Override
	protected String getPageTitle() {
		return getString(R.string.tab_area);
	}

	@Override
	protected void fillRows(DevInfo dev) {
		addDevRows(dev);
	}
}
