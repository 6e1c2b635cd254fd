package com.ixnezo.clib;

/**
 * One key of an air plug's learned remote panel; has_code tells whether the plug has learned the
 * key's IR code.
 */
public class AirPlugNoScreenKeyInfo {
	public byte key_id;
	public String name;
	public boolean has_code;
}
