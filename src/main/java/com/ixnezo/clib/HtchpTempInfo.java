/*
 * Integer temperature, heat, energy and time readings of a heat pump. clone copies them field by
 * field, and the copy is independent because all fields are ints.
 */
package com.ixnezo.clib;

import com.ixnezo.utils.Log;

public class HtchpTempInfo  implements Cloneable
{
    public int cid;
    public int env_temp;
    public int tanktop_temp;
    public int tankbottom_temp;
    public int inwater_temp;
    public int outwater_temp;
    public int returnwater_temp;
    public int air_temp;
    public int coil_temp;
    public int returnair_temp;
    public int heat_capacity;
    public int saving_power;
    public int consumption_power;
    public int heat_time;	
	
	public Object clone() 
	{  
		Object o=null;  
		try  
		{  
		    o=(HtchpTempInfo)super.clone();
		}
		catch(CloneNotSupportedException e)  
		{  
		    Log.CLib.e(e.toString());
		}  
		return o;   
	}  
}
