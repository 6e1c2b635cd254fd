package com.ixnezo.clib;

/**
 * Upgrade state of a device: whether newer firmware exists for the device (release_url) and for
 * its controller board (stm_*).
 */
public class DevStateInfo {
	public boolean can_update;
	public String release_url;
	public boolean stm_can_update;
	public String stm_cur_version;
	public String stm_newest_version;
}
