/*
 * Supplies a TMC JNB heater's row in the device list and its navigation. The text names the
 * working mode and its matching set temperature, the color marks a warning or a running heater,
 * and the control and module-info pages open with the caller's bundle. getDevDescTextAndColor
 * colors getDevDescText with getDevDescColor when the base class has no span. Heater state comes
 * from the TmcJNBInfo that getSubDevInfo returns.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.TmcJNBInfo;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.tmc.jnb.TmcJNBControl;

import java.util.ArrayList;

public class TMCJnbDev extends WuDev {

	public TMCJnbDev(int[] subtypes, ArrayList<String> snList) {	
		super(subtypes, snList);
	}
	 
    @Override
    public int getGroupTitleRid(){
    	return R.string.slave_tmc_jnb;
    }
    
    @Override
    public int getDevIconRid(){
    	return R.drawable.dev_tmc_jnb;
    }
    
    @Override
    public int getUpgradeTipRid(){
    	return R.string.v3_dev_upgrate_desc;
    }
    
    @Override
    public void gotoControlPage(BaseActivity curActivity, Bundle mBundle) {
    	Intent mIntent = new Intent();
    	mIntent.putExtras(mBundle);
    	mIntent.setClass(curActivity, TmcJNBControl.class);
    	curActivity.startActivity(mIntent);
    }
    
    @Override
    public void gotoSmartconfigNextPage(BaseActivity curActivity, Bundle mBundle) {
        // These puts change the caller's bundle before it is copied, naming the control page and
        // slave for the module info page.
        mBundle.putString("class_name", TmcJNBControl.class.getName());
        mBundle.putString("slave_dev_name", curActivity.getString(R.string.slave_tmc_jnb));
        Intent mIntent = new Intent(curActivity, EplugModInfoActivity.class);
        mIntent.putExtras(mBundle);
        curActivity.startActivity(mIntent);
    }
    
    @Override
    public boolean checkData(DevInfo dev)
    {
    	if(getSubDevInfo(dev) == null)
    	{
    		return false;
    	}
    	return true;    	
    }
    
    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context activity, DevInfo mDevInfo)
    {
    	SpannableStringBuilder buffer = super.getDevDescTextAndColor(activity, mDevInfo);
    	if(buffer == null)
    	{
    		StringBuffer sBuffer = new StringBuffer();
    		sBuffer.append(getDevDescText(activity, mDevInfo));
    		int end = sBuffer.length();
    		buffer = new SpannableStringBuilder(sBuffer);
    		// One span from 0 to end colors the whole text.
    		buffer.setSpan(new ForegroundColorSpan(getDevDescColor(activity, mDevInfo)), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	}
    	return buffer;
    }
    
    @Override
    public int getDevDescColor(Context activity, DevInfo dev)
    {
    	// Gray is the default, and the warning color for a lost network or last_err from 1 to 14
    	// or negative wins first. Green needs login, online state and a nonzero work_status, so an
    	// online heater at status 0 stays gray.
    	int colorId = activity.getResources().getColor(R.color.read_gray);
    	int colorWarn = activity.getResources().getColor(R.color.air_plug_list_statu_warn);
    	int colorRun = activity.getResources().getColor(R.color.green);
    	// no network, or a communication error on the device
    	if((SystemInfo.getInstance().netState == -1)
			    || ((dev.last_err != 0 ) && (dev.last_err <= 14)))
    	{
            colorId = colorWarn;
    	}
    	else if(dev.is_login && dev.is_online)
    	{
    		TmcJNBInfo tmc_jnb_dev = (TmcJNBInfo)getSubDevInfo(dev);
    		if(tmc_jnb_dev != null && tmc_jnb_dev.work_status != 0)
            {
                colorId = colorRun;
            }
    	}
        return colorId;
    }
    
    @Override
    public String getDevDescText(Context activity, DevInfo dev)
    {
    	TmcJNBInfo tmc_jnb_dev = null;
    	String display_text = null;
        // Only is_online is tested, so dev must not be null. An offline device gets the inherited
        // text.
        if(dev.is_online)
        {        	 
        	tmc_jnb_dev = (TmcJNBInfo)getSubDevInfo(dev);
        	if(tmc_jnb_dev != null)
        	{
        		// Status 1, 4 and 5 all show temp_temperature, 2 shows comfort_temperaute and 3
        		// shows economic_temperature, each after its mode label. Status 0 gives the
        		// power-down text and any other value the literal "Error".
        		switch(tmc_jnb_dev.work_status)
        		{
        		case 0:
        			display_text = activity.getResources().getString(R.string.v3_board_power_down);
        			break;
	        	case 1:
	        		display_text = getJnbTempString(activity, tmc_jnb_dev.temp_temperature, activity.getResources().getString(R.string.tmc_jnb_mode_deforst));
	        		break;
	        	case 2:
	        		display_text = getJnbTempString(activity, tmc_jnb_dev.comfort_temperaute, activity.getResources().getString(R.string.tmc_jnb_mode_comfort));
	        		break;
	        	case 3:
	        		display_text = getJnbTempString(activity, tmc_jnb_dev.economic_temperature, activity.getResources().getString(R.string.tmc_jnb_mode_economy));
	        		break;
	        	case 4:
	        		display_text = getJnbTempString(activity, tmc_jnb_dev.temp_temperature, activity.getResources().getString(R.string.tmc_jnb_mode_auto));
	        		break;
	        	case 5:
	        		display_text = getJnbTempString(activity, tmc_jnb_dev.temp_temperature, activity.getResources().getString(R.string.tmc_jnb_mode_holiday));
	        		break;
	        	default:
	        		display_text = "Error";
	        		break;
        		}
        	}
        	else
        	{
        		// An online heater whose info has not arrived shows as powered down, not with the
        		// inherited text.
        		display_text = activity.getString(R.string.v3_board_power_down);
        	}
        }else
        {
        	display_text = super.getDevDescText(activity, dev);
        }
        return display_text;
    }
    
    // temperatures are stored in half degrees Celsius
    private String getJnbTempString(Context activity, int temp, String mode)
    {
    	// The value is halved as a float. For example, temp 45 gives the mode label, a space, 22.5
    	// and the Celsius sign, and 44 prints 22.0.
    	StringBuffer sb = new StringBuffer(mode);
    	sb.append(" ").append(temp/2.0f).append("\u2103");
    	return sb.toString();
    }

    @Override
    public int getDevListTabColorRid() {
        
        return R.color.tab_color_tmc_jnb;
    }
    
}
