package com.ixnezo.clib;

/**
 * The alarm logs of one device, oldest first.
 */
public class AlarmMsgList {
	public long dev_sn;
	public AlarmMsg[] msg;
}
