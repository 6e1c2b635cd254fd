package com.galmevo.airplug;

/**
 * Add-scene page of the IR gateway: shows the gateway the extras name.
 */
public class SceneEditActivity extends PlainInfoActivity {

	@Override
	protected String getPageTitle() {
		return getString(R.string.tab_scene);
	}
}
