package com.ixnezo.clib;

import com.ixnezo.utils.Log;

/**
 * Measured state of a pool/commercial heat pump.
 */
public class TbCommercialStat implements Cloneable {
	public int support_mode;		// bits 0-3: auto, cold, heat, warm
	public int slave_status;		// run state bits
	public short in_water_tmp;		// tenths of a degree
	public short out_water_tmp;
	public short env_tmp;
	public int fault1;
	public int fault2;
	public int fault3;
	public int set_on;				// which switches are fitted
	public int set_on1;				// which parts and sensors are fitted
	public int set_on2;				// per system: bit i*4 valve, +1 coil, +2 out air, +3 back air sensor
	public int pump_info;			// which parts are running
	public int[] ele_valve;			// expansion valve steps per system
	public SysTmp[] scroll_tmp;		// temperatures per system

	/**
	 * Temperatures of one system, in tenths of a degree.
	 */
	public static class SysTmp {
		public short scroll_tmp;	// coil
		public short out_air_tmp;
		public short back_air_tmp;
	}

	@Override
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			Log.CLib.e(e.toString());
		}
		return o;
	}
}
