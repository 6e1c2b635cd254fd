package com.ixnezo.clib;

/**
 * Newest version of the app offered by the server.
 */
public class SoftNewestVersionInfo {
	public int android_newest_version;
	public String desc_android_ch;
}
