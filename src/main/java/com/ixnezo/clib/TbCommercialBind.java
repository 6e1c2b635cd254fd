package com.ixnezo.clib;

import com.ixnezo.utils.Log;

/**
 * Bar code bound to a pool/commercial heat pump.
 */
public class TbCommercialBind implements Cloneable {
	public String tb_sn;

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
