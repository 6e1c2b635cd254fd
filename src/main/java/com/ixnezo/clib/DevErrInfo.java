package com.ixnezo.clib;

/**
 * Faults a UDP device reports (event 2001), newest first.
 */
public class DevErrInfo {
	public DevErrItem[] err_items;
}
