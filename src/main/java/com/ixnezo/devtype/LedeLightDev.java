/*
 * Describes how the device list and navigation treat a lamp device: the row's text, color, icon
 * and title resources, the pages opened for control and after smart configuration, and the timer
 * interface. getDevDescTextAndColor keeps the inherited span when there is one; otherwise it
 * colors the whole getDevDescText string with getDevDescColor, so those two methods decide the
 * row's look. Lamp state comes from the LedeLampInfo held as sub info or as
 * com_udp_info.device_info.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.ledelight.LedeTabActivity;

import java.util.ArrayList;

public class LedeLightDev extends WuDev{

	public LedeLightDev(int[] subtypes, ArrayList<String> snList) {
		super(subtypes, snList);
	}
	
	@Override
	public String getDevDescText(Context activity, DevInfo dev)
	{
	    String display_text = null;
		
		// Only an online device whose lamp info has come shows its on/off text; a null or offline
		// device, or one whose lamp info has not come yet, gets the inherited text.
		if (null != dev && dev.is_online && getSubDevInfo(dev) != null) 
		{
		    LedeLampInfo ledeDev = (LedeLampInfo)getSubDevInfo(dev); 
	   
			if (ledeDev.onoff) 
			{
			    display_text = activity.getResources().getString(R.string.lede_timer_set_power_on);
			}
			else 
			{
			    display_text = activity.getResources().getString(R.string.lede_timer_set_power_off);
			}
		}
		else 
		{
		    display_text = super.getDevDescText(activity, dev);
		}
		
		return display_text;
	}
	
	@Override
	public android.text.SpannableStringBuilder getDevDescTextAndColor(Context activity, DevInfo mDevInfo)
	{
		SpannableStringBuilder buffer = super.getDevDescTextAndColor(activity, mDevInfo);
		// A span is built here only when the base class gives none. It covers the text from 0 to
		// its length in one color, and SPAN_EXCLUSIVE_EXCLUSIVE leaves text inserted at either
		// edge uncolored.
		if(buffer == null)
		{
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append(getDevDescText(activity, mDevInfo));
			int end = sBuffer.length();
			buffer = new SpannableStringBuilder(sBuffer);
			buffer.setSpan(new ForegroundColorSpan(getDevDescColor(activity, mDevInfo)), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return buffer;
	}

	@Override
	public int getDevDescColor(Context activity, DevInfo dev)
	{
		// Gray is the default. The warning color wins first, and green needs a logged-in, online
		// lamp that is switched on, so an online lamp that is off stays gray.
		int colorId = activity.getResources().getColor(R.color.read_gray);
		int colorWarn = activity.getResources().getColor(R.color.air_plug_list_statu_warn);
		int colorRun = activity.getResources().getColor(R.color.green);
		
		// no network, or a communication error on the device
		if((SystemInfo.getInstance().netState == -1)
			    || ((dev.last_err != 0 ) && (dev.last_err <= 14)))
		{
			// Any nonzero last_err up to 14 counts, negative codes included: -1 or 14 warn, but 15
			// falls through to the online test.
			colorId = colorWarn;
		}
		else if(dev.is_login && dev.is_online)
		{
		    LedeLampInfo ledeDev = (LedeLampInfo)getSubDevInfo(dev);
			
			if(ledeDev != null && ledeDev.onoff)
			    colorId = colorRun;
		}
		
		return colorId;
	}

    @Override
    public boolean checkData(DevInfo dev)
    {
        // False when com_udp_info or its device_info is null.
        if (dev.com_udp_info == null || dev.com_udp_info.device_info == null)
        {
            return false;
        }
        
        return true;  
    }

    @Override
    public int getGroupTitleRid(){
    
        return R.string.lede_panel_title;
    }

    @Override
    public int getDevIconRid(){
    
        return R.drawable.img_lede_list_icon;
    }

    @Override
    public int getUpgradeTipRid()
    {
    
        return R.string.v3_dev_upgrate_desc;
    }

    @Override
    public void gotoControlPage(BaseActivity curActivity, Bundle mBundle)
    {
        // The caller's bundle is passed on as is to the lamp tab page.
        Intent mIntent = new Intent(curActivity, LedeTabActivity.class);
        mIntent.putExtras(mBundle);
        curActivity.startActivity(mIntent);
    }

    @Override
    public void gotoSmartconfigNextPage(BaseActivity curActivity, Bundle mBundle)
    {
        // These puts change the caller's bundle before it is copied into the intent, telling the
        // module info page which page and slave name come next.
        mBundle.putString("class_name", LedeTabActivity.class.getName());
        mBundle.putString("slave_dev_name", curActivity.getString(R.string.slave_001));
        Intent mIntent = new Intent(curActivity, EplugModInfoActivity.class);
        mIntent.putExtras(mBundle);
        curActivity.startActivity(mIntent);
    }

    @Override
    public TimerApi getTimerApi(DevInfo devInfo)
    {
        // The instanceof test means a device with info of another type gets null, as does one with
        // no info. The lamp info is itself the TimerApi, so timer calls act on it directly.
        if (devInfo.com_udp_info != null && devInfo.com_udp_info.device_info != null
                && devInfo.com_udp_info.device_info instanceof LedeLampInfo)
        {
            return ((LedeLampInfo) devInfo.com_udp_info.device_info);
        }
        return null;
    }

    @Override
    public int getDevListTabColorRid() {
        
        return R.color.tab_color_lede;
    }
}
