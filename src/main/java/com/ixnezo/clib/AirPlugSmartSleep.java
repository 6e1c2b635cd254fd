package com.ixnezo.clib;

/**
 * Sleep details of an air plug: sleep mode lasts sleep_minutes, then the plug switches the air
 * conditioner off.
 */
public class AirPlugSmartSleep {
	public int sleep_minutes;
}
