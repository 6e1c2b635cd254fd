package com.ixnezo.clib;

import com.ixnezo.utils.Log;

/**
 * Controller-board upgrade progress of a pool/commercial heat pump: up_state is the percent done,
 * upgrade_state a TbCommercial.UP_ERR_* value.
 */
public class TbCommercialUpgrade implements Cloneable {
	public int up_state;
	public int upgrade_state;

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
