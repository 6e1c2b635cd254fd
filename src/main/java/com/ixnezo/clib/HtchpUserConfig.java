/*
 * Power, mode and temperature settings that HtcHp.setUserConfig sends. The copy constructor and
 * clone both give an independent copy, and the constructor needs a non-null source.
 */
package com.ixnezo.clib;

import com.ixnezo.utils.Log;

public class HtchpUserConfig  implements Cloneable
{
	public int cid;
	public boolean onoff;
	public int work_mode;
	public int temp;
	
	public HtchpUserConfig()
	{
	}
	public HtchpUserConfig(HtchpUserConfig user_config)
	{
		this.cid = user_config.cid;
		this.onoff = user_config.onoff;
		this.work_mode = user_config.work_mode;
		this.temp = user_config.temp;
	}
	
	public Object clone() 
	{  
		Object o=null;  
		try  
		{  
			o=(HtchpUserConfig)super.clone();  
		}  
		catch(CloneNotSupportedException e)  
		{  
			Log.CLib.e(e.toString());
		}  
		return o; 
	}  
}
