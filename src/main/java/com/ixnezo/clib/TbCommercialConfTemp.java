package com.ixnezo.clib;

import com.ixnezo.utils.Log;

/**
 * Set temperatures of the auto, cooling and heating modes.
 */
public class TbCommercialConfTemp implements Cloneable {
	public short auto_tmp;
	public short cool_tmp;
	public short heat_tmp;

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
