/*
 * Supplies a PDC JCX device's row in the device list, with current and voltage read from its
 * PdcJCXInfo. It opens the tab page for control and, after smart configuration, the module info
 * page, which is told which page comes next. getDevDescTextAndColor builds its span from
 * getDevDescText and getDevDescColor only when the inherited span is null. checkData accepts a
 * device only once getSubDevInfo returns info for it.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.PdcJCXInfo;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.pdc.jcx.PdcJCXTabActivity;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PDCJcxDev extends WuDev{
	
	public PDCJcxDev(int[] subtypes, ArrayList<String> snList) {
		super(subtypes, snList);
	}
     
    @Override
    public int getGroupTitleRid(){
    	return R.string.slave_pdc_jcx;
    }
    
    @Override
    public int getDevIconRid(){
    	return R.drawable.dev_pdc_jcx;
    }
    
    @Override
    public int getUpgradeTipRid(){
    	return R.string.v3_dev_upgrate_desc;
    }
    
    @Override
    public void gotoControlPage(BaseActivity curActivity, Bundle mBundle) {
    	// The caller's bundle goes unchanged to the tab page.
    	Intent mIntent = new Intent();
    	mIntent.putExtras(mBundle);
    	mIntent.setClass(curActivity, PdcJCXTabActivity.class);
    	curActivity.startActivity(mIntent);
    }
    
    @Override
    public void gotoSmartconfigNextPage(BaseActivity curActivity, Bundle mBundle) {
        // These puts change the caller's bundle itself before it is copied into the intent.
        mBundle.putString("class_name", PdcJCXTabActivity.class.getName());
        mBundle.putString("slave_dev_name", curActivity.getString(R.string.slave_pdc_jcx));
        Intent mIntent = new Intent(curActivity, EplugModInfoActivity.class);
        mIntent.putExtras(mBundle);
        curActivity.startActivity(mIntent);
    }
    
    @Override
    public boolean checkData(DevInfo dev){
    	if(getSubDevInfo(dev) == null)
    		return false;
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
    		// A single span from 0 to end colors the whole text, and SPAN_EXCLUSIVE_EXCLUSIVE
    		// leaves edge insertions uncolored.
    		buffer.setSpan(new ForegroundColorSpan(getDevDescColor(activity, mDevInfo)), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	}
    	return buffer;
    }
    @Override
    public int getDevDescColor(Context activity, DevInfo dev)
    {
    	// Gray is the default, and warning wins when the network is gone or last_err is from 1 to
    	// 14 or negative. Green needs only login, online state and present info, with no running
    	// or on/off test.
    	int colorId = activity.getResources().getColor(R.color.read_gray);
    	int colorWarn = activity.getResources().getColor(R.color.air_plug_list_statu_warn);
    	int colorRun = activity.getResources().getColor(R.color.green);
    	// no network, or a communication error on the device
    	if((SystemInfo.getInstance().netState == -1)
			    || ((dev.last_err != 0 ) && (dev.last_err <= 14)))
    			colorId = colorWarn;
    	else if(dev.is_login && dev.is_online)
    	{
    		PdcJCXInfo pdc_jcx_dev = (PdcJCXInfo)getSubDevInfo(dev);
    		if(pdc_jcx_dev != null)
    			colorId = colorRun;
    	}    
        return colorId;
    }
    
    @Override
    public String getDevDescText(Context activity, DevInfo dev)
    {
    	PdcJCXInfo pdc_jcx_dev = null;
    	// Text reads com_udp_info.device_info directly, not getSubDevInfo. A null dev, a missing
    	// com_udp_info or info, or an offline device gets the inherited text.
    	if(dev != null && dev.com_udp_info != null)
    		pdc_jcx_dev = (PdcJCXInfo)dev.com_udp_info.device_info;  	
    	String display_text = null;
        if(dev != null && dev.is_online && pdc_jcx_dev != null)
        {
        	// elec is divided by 1000 and voltage by 100, each rounded half-up to one decimal,
        	// e.g. elec 1250 gives 1.3, elec 1050 gives 1.1 and voltage 22049 gives 220.5. The
        	// division is exact in decimal, so no binary error moves a half step.
        	BigDecimal bd_a = BigDecimal.valueOf(pdc_jcx_dev.elec, 3);
        	bd_a = bd_a.setScale(1, BigDecimal.ROUND_HALF_UP);
        	BigDecimal bd_v = BigDecimal.valueOf(pdc_jcx_dev.voltage, 2);
        	bd_v = bd_v.setScale(1, BigDecimal.ROUND_HALF_UP);
        	// The row reads: current label, value and unit, two spaces, then voltage label, value
        	// and unit. For example, elec 1250 and voltage 22049 put 1.3 and 220.5 between their
        	// labels and units.
        	StringBuffer sb = new StringBuffer(activity.getResources().getString(R.string.pdc_jcx_ele_a));
        	sb.append(" ").append(bd_a + activity.getResources().getString(R.string.ele_units_a));
        	sb.append("  ").append(activity.getResources().getString(R.string.pdc_jcx_ele_v));
        	sb.append(" ").append(bd_v + activity.getResources().getString(R.string.ele_units_v));
        	display_text = sb.toString();
        }
        else
        	display_text = super.getDevDescText(activity, dev);  
        return display_text;
    }

    @Override
    public int getDevListTabColorRid() {
        
        return R.color.tab_color_pdc_jcx;
    }
    
}
