package com.ixnezo.clib;

/**
 * One fault of a device: what was measured (type), what went wrong with it (err_id), and when.
 */
public class DevErrItem {
	public static final int ERR_TYPE_VOLTAGE = 1;
	public static final int ERR_TYPE_CURRENT = 2;
	public static final int ERR_TYPE_DEV = 3;

	public static final int ERR_ID_HIGH = 1;	// over the limit
	public static final int ERR_ID_LOW = 2;		// under the limit
	public static final int ERR_ID_LOST = 3;	// gone (no voltage / open circuit / no answer)

	public int type;
	public int err_id;
	public int time;		// seconds since 1970
}
