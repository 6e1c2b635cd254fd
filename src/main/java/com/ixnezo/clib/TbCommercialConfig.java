/*
 * Groups a device's configuration: the original temperature unit, a bottom heat temperature, and
 * nested defrost, misc, protect, eev and auto temperature records. clone copies the primitives and
 * then replaces each nested record with that record's own clone.
 */
package com.ixnezo.clib;

import com.ixnezo.utils.Log;

public class TbCommercialConfig implements Cloneable {
	public byte org_type_tmp;
	public TbCommercialDefrost defrost;
	public TbCommercialMisc misc;
	public short bottom_ele_heat_tmp;
	public TbCommercialProtect protect;
	public TbCommercialEev eev;
	public TbCommercialConfTemp auto_tmp;

	@Override
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
			TbCommercialConfig tmp_config = (TbCommercialConfig) o;
			tmp_config.defrost = (TbCommercialDefrost) this.defrost.clone();
			tmp_config.misc = (TbCommercialMisc) this.misc.clone();
			tmp_config.protect = (TbCommercialProtect) this.protect.clone();
			tmp_config.eev = (TbCommercialEev) this.eev.clone();
			// bottom_ele_heat_tmp and org_type_tmp are primitives, so super.clone has already
			// copied them.
			tmp_config.auto_tmp = (TbCommercialConfTemp) this.auto_tmp.clone();
		} catch (CloneNotSupportedException e) {
			Log.CLib.e(e.toString());
		}
		return o;
	}
}
