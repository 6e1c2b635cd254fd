package com.ixnezo.clib;

/**
 * Smart power-on details of an air plug: the plug switches the air conditioner on by itself
 * when the room temperature (Celsius) rises above on_temp_high or falls below on_temp_low.
 */
public class AirPlugSmartOn {
	public int on_temp_high;
	public int on_temp_low;
}
