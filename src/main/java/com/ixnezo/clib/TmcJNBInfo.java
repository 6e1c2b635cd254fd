package com.ixnezo.clib;

/**
 * State of a heating thermostat (CommUdpInfo.device_info). Temperatures are in half degrees.
 */
public class TmcJNBInfo {
	/**
	 * 0 off, 1 defrost, 2 comfort, 3 economy, 4 auto, 5 holiday.
	 */
	public int work_status;
	public int temp_temperature;		// set temperature of the defrost, auto and holiday modes
	public int comfort_temperaute;
	public int economic_temperature;
}
