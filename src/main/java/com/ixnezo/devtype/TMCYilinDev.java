/*
 * Supplies a TMC YL device's row in the device list and its navigation. When the device is on, the
 * text shows its mode with set temperature and scene. The color marks a warning or a running
 * device, and the control and module-info pages open with the caller's bundle.
 * getDevDescTextAndColor colors the whole getDevDescText string with getDevDescColor when the base
 * class gives no span. State comes from a TmcYLInfo, through getSubDevInfo for the color and
 * checkData but straight from com_udp_info.device_info for the text.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.TmcYLInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.tmc.yilin.TmcYLControl;

import java.util.ArrayList;

public class TMCYilinDev extends WuDev
{

    public TMCYilinDev(int[] subtypes, ArrayList<String> snList)
    {
    
        super(subtypes, snList);
    }

    @Override
    public int getGroupTitleRid(){
    
        return R.string.slave_tmc_yl;
    }

    @Override
    public int getDevIconRid(){
    
        return R.drawable.dev_tmc_yl;
    }

    @Override
    public int getUpgradeTipRid()
    {
    
        return R.string.v3_dev_upgrate_desc;
    }

    @Override
    public void gotoControlPage(BaseActivity curActivity, Bundle mBundle)
    {
    
        // The caller's bundle goes unchanged to the control page.
        Intent mIntent = new Intent();
        mIntent.putExtras(mBundle);
        mIntent.setClass(curActivity, TmcYLControl.class);
        curActivity.startActivity(mIntent);
    }

    @Override
    public void gotoSmartconfigNextPage(BaseActivity curActivity, Bundle mBundle)
    {
    
        // These puts change the caller's bundle itself before it is copied into the intent for the
        // module info page.
        mBundle.putString("class_name", TmcYLControl.class.getName());
        mBundle.putString("slave_dev_name", curActivity.getString(R.string.slave_tmc_yl));
        Intent mIntent = new Intent(curActivity, EplugModInfoActivity.class);
        mIntent.putExtras(mBundle);
        curActivity.startActivity(mIntent);
    }

    @Override
    public boolean checkData(DevInfo dev)
    {
    
        if(getSubDevInfo(dev) == null)
            return false;
        return true;
    }

    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context activity,
            DevInfo mDevInfo)
    {
    
        // The inherited span is kept when present; otherwise one color spans the whole text.
        SpannableStringBuilder buffer = super.getDevDescTextAndColor(activity, mDevInfo);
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
    
        int colorId = activity.getResources().getColor(R.color.read_gray);
        int colorWarn = activity.getResources().getColor(R.color.air_plug_list_statu_warn);
        int colorRun = activity.getResources().getColor(R.color.green);
        // no network, no device, or a communication error on the device
        if((SystemInfo.getInstance().netState == -1)
                || (dev == null)
                || ((dev.last_err != 0) && (dev.last_err <= 14)))
        {
            colorId = colorWarn;
        }
        else
        {
            if(dev.is_login && dev.is_online)
            {
                TmcYLInfo tmc_yl_dev = (TmcYLInfo)getSubDevInfo(dev);
                // Green needs onoff as well as login and online state, so an online device that is
                // off stays gray.
                if(tmc_yl_dev != null && tmc_yl_dev.onoff == true)
                {
                    colorId = colorRun;
                }
            }
        }
        return colorId;
    }

    @Override
    public String getDevDescText(Context activity, DevInfo dev)
    {
    
        TmcYLInfo tmc_yl_dev = null;
        // A null dev, missing info or an offline device falls through to the inherited text.
        if(dev != null && dev.com_udp_info != null)
            tmc_yl_dev = (TmcYLInfo)dev.com_udp_info.device_info;
        String display_text = null;
        if(dev != null && dev.is_online && tmc_yl_dev != null)
        {
            if(tmc_yl_dev.onoff == true)
            {
                // Mode 0 shows the wind label alone. Modes 1 and 2 show the cold or hot label, a
                // space, the display temperature and its unit, a space and the scene description.
                // Any other mode shows "Error".
                switch(tmc_yl_dev.work_mode)
                {
                case 0:
                    StringBuffer sb = new StringBuffer(activity.getResources()
                            .getString(R.string.eq_air_btn_wind));
                    display_text = sb.toString();
                    break;
                case 1:
                    StringBuffer sb_c = new StringBuffer(activity.getResources()
                            .getString(R.string.eq_air_btn_cold));
                    sb_c.append(" ").append(MyUtils.getDisplayTemp(activity, tmc_yl_dev.temp))
                            .append(MyUtils.getTempUintString(activity));
                    sb_c.append(" ").append(TmcYLInfo.setSceneDesp(activity, tmc_yl_dev.cur_scene));
                    display_text = sb_c.toString();
                    break;
                case 2:
                    StringBuffer sb_h = new StringBuffer(activity.getResources()
                            .getString(R.string.eq_air_btn_hot));
                    sb_h.append(" ").append(MyUtils.getDisplayTemp(activity, tmc_yl_dev.temp))
                            .append(MyUtils.getTempUintString(activity));
                    sb_h.append(" ").append(TmcYLInfo.setSceneDesp(activity, tmc_yl_dev.cur_scene));
                    display_text = sb_h.toString();
                    break;
                default:
                    display_text = "Error";
                    break;
                }
            }
            else
            {
                // An online device that is off shows only the power-down text, whatever its
                // work_mode.
                display_text = activity.getString(R.string.v3_board_power_down);
            }
        }
        else
        {
            display_text = super.getDevDescText(activity, dev);
        }
        return display_text;
    }

    @Override
    public int getDevListTabColorRid() {
        
        return R.color.tab_color_tmc_yl;
    }

}
