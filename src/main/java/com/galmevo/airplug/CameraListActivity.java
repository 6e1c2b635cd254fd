package com.galmevo.airplug;

/**
 * The page of a host camera (extras: handle, isHostCamera): the camera's name, SN and state. Its video
 * stream is the device's and is not shown here.
 */
public class CameraListActivity extends VideoActivity {
}
