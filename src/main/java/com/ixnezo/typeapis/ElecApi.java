package com.ixnezo.typeapis;

import android.app.Activity;

import com.ixnezo.clib.ElecDaysStatInfo;
import com.ixnezo.clib.ElecStatInfo;
import com.ixnezo.clib.ElectItemInfo;

/**
 * Shared electricity access for a device: readings, monthly statistics and the peak/valley
 * tariff settings. The setters take the device handle and return 0 when the request was sent.
 */
public interface ElecApi
{
	public int getCurPower();
	public ElectItemInfo getTotalElec();
	public ElectItemInfo getPeriodElec();
	public ElectItemInfo getLastOnElec();
	public ElecStatInfo getElecStatInfo();
	public ElecDaysStatInfo getElecDaysInfo();
	public int getElecValueByMonth(int kind, int month);
	public int setPeakTime(int handle, int beginTime, int duration);
	public int setValleyTime(int handle, int beginTime, int duration);
	public int setPeakPrice(int handle, int price);
	public int setValleyPrice(int handle, int price);
	public int setFlatPrice(int handle, int price);
	public int refreshElecInfo(int handle);
	public int clearElecInfo(int handle, int kind);
	public void gotoElecMonthPage(Activity curActivity, int handle, int year, int month);
}
