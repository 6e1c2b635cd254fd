package com.ixnezo.clib;

/**
 * One alarm log of a device.
 */
public class AlarmMsg {
	public int alarm_uuid;
	public long dev_sn;
	public int alarm_type;		// type of the equipment that raised it
	public String alarm_name;
	public String alarm_msg;
	public int alarm_time;		// seconds since 1970
	public int alarm_duration;	// seconds
	public boolean is_read;
}
