/*
 * Fault, protection and load status of a heat pump; clone gives a field copy, which is independent
 * since every field is a primitive.
 */
package com.ixnezo.clib;

import com.ixnezo.utils.Log;

public class HtchpFaultStat  implements Cloneable
{
	public int dev_fault;
	public int dev_guard;
	public int cid;
	public int load_state;
	public boolean valve_expansion;
	public int slave_onoff;
	
	public Object clone() 
	{  
		Object o=null;  
		try {
			o=(HtchpFaultStat)super.clone();  
		} catch (CloneNotSupportedException e) {
			Log.CLib.e(e.toString());
		}  
		return o;  
	}  
	
	public static int faultValidBit[] = {0, 1, 3, 4, 6};
	public static int protectValidBit[] = {0, 1, 2, 4, 6};
}
