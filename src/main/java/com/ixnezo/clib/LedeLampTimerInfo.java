package com.ixnezo.clib;

/**
 * Timer of an LED lamp: besides on/off it carries the light to switch on with, in the fields of
 * LedeLampInfo (r, g, b 0-255, l brightness 0-100, cold 0-100, action 1 = white light, modeId
 * scene 1-9 or 0).
 */
public class LedeLampTimerInfo extends DevTimer {
	public int r;
	public int g;
	public int b;
	public int l;
	public int cold;
	public int action;
	public int modeId;

	@Override
	public int del(int devHandle) {
		// The id is narrowed to a byte for the native call.
		return CLib.ClLEDEDelTimer(devHandle, (byte)id);
	}

	@Override
	public int modify(int devHandle) {
		return CLib.ClLEDEModifyTimer(devHandle, this);
	}
}
