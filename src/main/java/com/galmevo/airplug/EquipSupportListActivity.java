package com.galmevo.airplug;

/**
 * Add-equipment page of the IR gateway: shows the gateway the extras name.
 */
public class EquipSupportListActivity extends PlainInfoActivity {

	@Override
	protected String getPageTitle() {
		return getString(R.string.tab_equipment);
	}
}
