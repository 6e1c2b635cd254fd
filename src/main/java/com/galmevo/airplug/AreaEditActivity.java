package com.galmevo.airplug;

/**
 * Add-area page of the IR gateway: shows the gateway the extras name ("user_handle").
 */
public class AreaEditActivity extends PlainInfoActivity {

	@Override
	protected String getHandleKey() {
		return "user_handle";
	}

	@Override
	protected String getPageTitle() {
		return getString(R.string.tab_area);
	}
}
