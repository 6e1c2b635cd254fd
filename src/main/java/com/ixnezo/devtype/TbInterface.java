/*
 * Declares what a controller for this device family offers. Its commands act on a device by int
 * handle and return an int. Its readers pull power state, temperatures, mode text, and parameter,
 * detail and fault lists out of an info object.
 */
package com.ixnezo.devtype;

import android.content.Context;

import com.galmevo.htchp.HtchpFaultItem;
import com.galmevo.htchp.TbDetailItem;
import com.galmevo.htchp.TbParamItem;

import java.util.ArrayList;

public interface TbInterface {
	
	int		setPower(int handle, Object obj);
	int		setTemp(int handle, Object obj);
	int		addTemp(int handle, Object obj);
	int		cutTemp(int handle, Object obj);
	boolean		isPowerOn(Object obj);
	int		setMode(int handle, Object obj);
	/**
	 * Info travels as a plain Object, so each implementation casts it to its own type and the
	 * compiler checks no match.
	 */
	Object	getTbInfo(int handle);
	boolean		setParamItems(Object obj, ArrayList<TbParamItem> items);
	boolean		setParamReboot(Object obj, int handle);
	int		getSysnum(Object tbinfo);
	String	getBindSn(Object obj);
	int		getEnvTemp(Object tbinfo);
	String getModeString(Context ctx, Object tbinfo);
	boolean isCentigree(Object tbinfo);
	int		getSetTemp(Object tbinfo);
	int		setParam(int handle, Object tbinfo);
	ArrayList<TbDetailItem> getMeasureItems(Object tbinfo);		//测量参数
	ArrayList<TbDetailItem> getWorkItems(Object tbinfo);		//运行状态
	ArrayList<HtchpFaultItem> getFault(Object tbinfo);			//故障
	boolean isFault(Object tbinfo);
	ArrayList<TbParamItem> getParamItems(Object tbinfo);
	String getTimerDesc(int handle,Context ctx);
}
