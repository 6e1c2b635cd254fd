package com.ixnezo.clib;

/**
 * Single timer of the e-plug, changed and deleted through native calls on the given device
 * handle.
 */
public class EPlugTimer extends DevTimer {

	@Override
	public int del(int devHandle) {
		// The id is narrowed to a byte for the native call.
		return CLib.ClEplugDelTimer(devHandle, (byte)id);
	}

	@Override
	public int modify(int devHandle) {
		return CLib.ClEplugModifyTimer(devHandle, this);
	}
}
