package com.ixnezo.clib;

/**
 * Single timer of the air plug, changed and deleted through native calls on the given device
 * handle.
 */
public class AirplugTimer extends DevTimer {

	@Override
	public int del(int devHandle) {
		// The id is narrowed to a byte for the native call.
		return CLib.ClSaAirDeleteTimer(devHandle, (byte)id);
	}

	@Override
	public int modify(int devHandle) {
		return CLib.ClSaAirModifyTimer(devHandle, this);
	}
}
