package com.ixnezo.clib;

/**
 * Progress of an IR code match (AirPlug.StartCodeMatch): step cur_step of max_step.
 */
public class CodeMatchState {
	public int cur_step;
	public int max_step;
}
