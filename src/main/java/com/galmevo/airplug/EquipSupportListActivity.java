package com.galmevo.airplug;

import com.ixnezo.clib.DevInfo;

/**
 * Add-equipment page of the IR gateway: shows the gateway the extras name.
 */
public class EquipSupportListActivity extends IrPageBaseActivity {

	@Override
	protected String getPageTitle() {
		return getString(R.string.tab_equipment);
	}

	@Override
	protected void fillRows(DevInfo dev) {
		addDevRows(dev);
	}
}
