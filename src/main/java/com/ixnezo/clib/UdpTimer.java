package com.ixnezo.clib;

/**
 * Single timer of the UDP device, changed and deleted through native calls on the given device
 * handle.
 */
public class UdpTimer extends DevTimer {

	@Override
	public int del(int devHandle) {
		// The id is narrowed to a byte for the native call.
		return CLib.ClCommUdpDelTimer(devHandle, (byte)id);
	}

	@Override
	public int modify(int devHandle) {
		return CLib.ClCommUdpModifyTimer(devHandle, this);
	}
}
