package com.galmevo.airplug;

import com.ixnezo.clib.DevInfo;

/**
 * A camera's page (extras: handle): the camera's name, SN and state. Its video stream is the device's and
 * is not shown here.
 */
public class VideoActivity extends PlainInfoActivity {

	@Override
	protected String getPageTitle() {
		return getString(R.string.d4_camera_title);
	}

	@Override
	protected void fillRows(DevInfo dev) {
		addDevRows(dev);
		addRow(getString(R.string.d4_camera_no_stream), "");
	}
}
