package com.ixnezo.clib;

/**
 * Weather of the city the device is in.
 */
public class EnvMonitorInfo {
	public String city;
	public String weather;
	public int temperature;		// degrees Celsius
	public String air_quality;
}
