package com.galmevo.airplug;

/**
 * The page of a camera with an IR remote (extras: handle): the camera's name, SN and state. Its
 * video stream is the device's and is not shown here.
 */
public class Video003YTabActivity extends VideoActivity {
}
