package com.ixnezo.clib;

/**
 * A room of a gateway and the objects in it.
 */
public class Area {
	public String area_name;
	public int[] items;		// object handles
}
