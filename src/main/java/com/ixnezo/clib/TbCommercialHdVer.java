package com.ixnezo.clib;

import com.ixnezo.utils.Log;

/**
 * Hardware version of a pool/commercial heat pump.
 */
public class TbCommercialHdVer implements Cloneable {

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
