package com.galmevo.airplug;

/**
 * The page of a host camera (extras: handle, isHostCamera): the camera's name, SN and state. Its video
 * stream is the device's and is not shown here.
 */
public class CameraListActivity extends DevStateActivity {

	@Override
	protected int getTitleRid() {
		return R.string.d4_camera_title;
	}

	@Override
	protected int getNoteRid() {
		return R.string.d4_camera_no_stream;
	}
}
