package com.ixnezo.clib;

import com.galmevo.airplug.R;

/**
 * An appliance object of a gateway (OT_APPLIANCES); dev_type is its kind.
 */
public class Equipment extends Obj {
	public int dev_type;

	/**
	 * Icon of an equipment kind. Kinds 1 to 7 are alarm sensors (see Obj.is_alarm).
	 */
	public static int getEqImg(int dev_type) {
		if (dev_type >= 1 && dev_type <= 7)
			return R.drawable.dev_err;
		return R.drawable.device_unknown;
	}
}
