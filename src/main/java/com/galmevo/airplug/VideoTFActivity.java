package com.galmevo.airplug;

/**
 * Recorded video of a camera (extras: handle of the camera's slave, may be absent): the camera's
 * name, SN and state. The recordings are the device's and are not shown here.
 */
public class VideoTFActivity extends DevStateActivity {

	@Override
	protected int getTitleRid() {
		return R.string.watch_video;
	}

	@Override
	protected int getNoteRid() {
		return R.string.d4_camera_no_stream;
	}
}
