package com.galmevo.airplug;

/**
 * Recorded video of a camera (extras: handle of the camera's slave, may be absent): the camera's
 * name, SN and state. The recordings are the device's and are not shown here.
 */
public class VideoTFActivity extends VideoActivity {

	@Override
	protected String getPageTitle() {
		return getString(R.string.watch_video);
	}
}
