/*
 * Fills the page with one row per scene of the device, showing its name with an empty second
 * field; a missing device or scene list leaves no rows.
 */
package com.galmevo.airplug;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Scene;

/**
 * IR gateway tab: the scenes of the gateway.
 */
public class SceneListActivity extends PlainInfoActivity {

	@Override
	protected String getPageTitle() {
		return getString(R.string.tab_scene);
	}

	@Override
	protected void fillRows(DevInfo dev) {
		if (dev == null || dev.scenes == null)
			return;
		for (Scene scene : dev.scenes)
			addRow(scene.scene_name, "");
	}
}
