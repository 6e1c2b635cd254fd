package com.ixnezo.clib;

/**
 * Result of an SDK call that hands back a value: ret is 0 on success, int_out the value (for
 * example the handle of a device just added).
 */
public class OperResult {
	public int ret;
	public int int_out;
}
