package com.ixnezo.clib;

import com.ixnezo.utils.Log;

/**
 * Protection settings; temperatures in the local unit, times in seconds.
 */
public class TbCommercialProtect implements Cloneable {
	public short dst_tmp_pro;		// target overheat
	public short env_tmp;			// ambient anti-freeze
	public short in_water_tmp;		// inlet water anti-freeze
	public short cool_out_water;	// cooling outlet anti-overcool
	public short in_out_tmp;		// inlet/outlet difference
	public short heat_out_water;	// heating outlet anti-overheat
	public short pump_begin_time;
	public short pump_delay_time;
	public short wind_ordor_tmp;	// fan speed change temperature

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
