package com.ixnezo.clib;

import com.ixnezo.utils.Log;

public class TbCommercialMisc implements Cloneable {
	/**
	 * Bit 1 power protection, 3 work style, 8 valve style, 9 four-way valve, 10 temperature unit
	 * (1 = Fahrenheit), 15 factory reset.
	 */
	public short work;
	public byte sys_num;			// number of systems, 1 to 4
	public byte sys_select;		// machine type
	public short heat_pump_diff;	// restart difference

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
