package com.ixnezo.clib;

/**
 * Real-time readings of a power distribution meter (CommUdpInfo.device_info).
 */
public class PdcJCXInfo {
	public int elec;		// current, mA
	public int voltage;		// voltage, 1/100 V
}
