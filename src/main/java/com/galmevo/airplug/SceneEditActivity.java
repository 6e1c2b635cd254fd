package com.galmevo.airplug;

import com.ixnezo.clib.DevInfo;

/**
 * Add-scene page of the IR gateway: shows the gateway the extras name.
 */
public class SceneEditActivity extends IrPageBaseActivity {

	@Override
	protected String getPageTitle() {
		return getString(R.string.tab_scene);
	}

	@Override
	protected void fillRows(DevInfo dev) {
		addDevRows(dev);
	}
}
