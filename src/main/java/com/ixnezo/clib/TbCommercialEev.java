/*
 * Holds three short valve settings; clone copies them field by field, and returns null only if
 * cloning throws.
 */
package com.ixnezo.clib;

import com.ixnezo.utils.Log;

/**
 * Electronic expansion valve settings.
 */
public class TbCommercialEev implements Cloneable {
	public short hand_ctrl_step;
	public short cool_ele_valve;
	public short limit_day;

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
