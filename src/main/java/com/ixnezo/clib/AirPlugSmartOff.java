package com.ixnezo.clib;

/**
 * Smart power-off details of an air plug: the plug switches a running air conditioner off after
 * off_minutes.
 */
public class AirPlugSmartOff {
	public int off_minutes;
}
