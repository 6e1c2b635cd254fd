/*
 * Holds a device's on/off state, mode and temperature along with nested upgrade, status, hardware
 * version, bind and configuration records. clone copies the object and then replaces each nested
 * reference with that record's own clone, so changing a nested record on the copy does not reach
 * the original through a shared reference.
 */
package com.ixnezo.clib;

import com.ixnezo.utils.Log;

public class TbCommercial implements Cloneable {
	public static final int MODE_AUTO = 0;
	public static final int MODE_COLD = 1;
	public static final int MODE_HEAT = 2;
	public static final int MODE_WARM = 3;

	public static final int TEMP_UNIT_CENTI = 0;
	public static final int TEMP_UNIT_FAH = 1;

	public static final int UP_ERR_NONE = 0;
	public static final int UP_ERR_OK = 127;
	public static final int UP_ERR_NET = 128;
	public static final int UP_ERR_DOWN = 129;
	public static final int UP_ERR_IMG = 130;
	public static final int UP_ERR_MCU0 = 131;
	public static final int UP_ERR_MCU1 = 132;

	public boolean on;
	public byte mode;
	public short tmp;
	public TbCommercialUpgrade upgrade_info;
	public TbCommercialStat status;
	public TbCommercialHdVer hd_ver;
	public TbCommercialBind bindinfo;
	public TbCommercialConfig config;

	public boolean isCentigreed() {
		// An org_type_tmp of 0 means TEMP_UNIT_CENTI, and config must be non-null.
		return config.org_type_tmp == TEMP_UNIT_CENTI;
	}

	public boolean isLocalCentigreed() {
		int work = config.misc.work;
		// Bit 10 of config.misc.work selects the local unit; for example work = 0x400 gives 1,
		// which is TEMP_UNIT_FAH.
		int ret = (work & (0x01 << 10)) >> 10;
		return ret == TEMP_UNIT_CENTI;
	}

	@Override
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
			TbCommercial copy = (TbCommercial) o;
			// Every nested field must be non-null here, or a NullPointerException escapes, since
			// only CloneNotSupportedException is caught.
			copy.upgrade_info = (TbCommercialUpgrade) this.upgrade_info.clone();
			copy.status = (TbCommercialStat) this.status.clone();
			copy.hd_ver = (TbCommercialHdVer) this.hd_ver.clone();
			copy.bindinfo = (TbCommercialBind) this.bindinfo.clone();
			copy.config = (TbCommercialConfig) this.config.clone();
		} catch (CloneNotSupportedException e) {
			// If super.clone fails, null is returned; if a nested clone throws, the partly copied
			// object is returned.
			Log.CLib.e(e.toString());
		}
		return o;
	}
}
