package com.ixnezo.clib;

import com.ixnezo.utils.Log;

/**
 * Defrost settings; times in minutes, temperatures in the local unit.
 */
public class TbCommercialDefrost implements Cloneable {
	public short in_defrost_time;		// minutes between defrosts
	public short in_defrost_tmp;		// coil temperature that starts a defrost
	public short out_defrost_tmp;		// coil temperature that ends it
	public short out_defrost_time;		// longest defrost, minutes
	public short defrost_continue_time;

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
