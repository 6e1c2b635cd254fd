package com.ixnezo.clib;

/**
 * A login known to the SDK: a device login (username = SN) or a phone account with its devices.
 * The native side fills the first group of fields; the local_* fields are kept by the app for
 * saved users whose device has not been seen yet.
 */
public class UserInfo {
	public static final int USER_TYPE_DEV = 0;
	public static final int USER_TYPE_PHONE = 1;

	public int UserHandle;
	public String username;
	public String password;
	public String vendor_id;
	public boolean is_login;
	public boolean is_phone_user;	// a phone account rather than a device login
	public int last_err;			// error of the last login
	public int num_dev;
	public DevInfo[] dev;			// a device login has just one

	// Kept by the app (saved users); 255 = unknown type
	public String local_nickname;
	public int local_devtype = Slave.IJ_SUBTYPE_UNKOWN;
	public int local_devExtType = Slave.IJ_EXTTYPE_UNKOWN;
	public long local_devsn;

	/**
	 * The first device of the user, or null while it has none.
	 */
	public DevInfo getMasterDeviceInfo() {
		if (dev != null && dev.length > 0)
			return dev[0];
		return null;
	}

	/**
	 * The kind of user saved with it: USER_TYPE_PHONE or USER_TYPE_DEV.
	 */
	public int getUserType() {
		return is_phone_user ? USER_TYPE_PHONE : USER_TYPE_DEV;
	}

	/**
	 * Points every device's objects back to their device.
	 */
	public void resetAllSubObjectInfo() {
		if (dev == null)
			return;
		for (int i = 0; i < dev.length; i++) {
			if (dev[i] != null)
				dev[i].resetAllSubObjectInfo();
		}
	}
}
