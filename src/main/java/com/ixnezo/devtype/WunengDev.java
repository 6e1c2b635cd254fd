package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.AirPlugTabActivity;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.IRTabActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

/**
 * The plug family: IR gateway (1), air plug (16) and e-plug (21, 22). One instance is
 * registered per kind; its first sub type tells which, and picks the page SplashActivity and
 * PhoneSlaveListActivity open for that sub type.
 */
public class WunengDev extends WuDev {

    public WunengDev(int[] subtypes, ArrayList<String> snList) {
        super(subtypes, snList);
    }

    public WunengDev(int[] subtypes, int[][] exttypes, ArrayList<String> snList) {
        super(subtypes, exttypes, snList);
    }

    private int getKind() {
        return getMainType();
    }

    @Override
    public int getGroupTitleRid() {
        switch (getKind()) {
            case Slave.IJ_001:
                return R.string.slave_001;
            case Slave.IJ_808:
                return R.string.slave_808;
            default:
                return R.string.slave_101;
        }
    }

    @Override
    public int getDevIconRid() {
        return DevInfo.getDevImg(getKind());
    }

    @Override
    public void gotoControlPage(BaseActivity curActivity, Bundle b) {
        switch (getKind()) {
            case Slave.IJ_001: {
                Intent intent = new Intent(curActivity, IRTabActivity.class);
                intent.putExtras(b);
                curActivity.startActivity(intent);
                break;
            }
            case Slave.IJ_808: {
                Intent intent = new Intent(curActivity, AirPlugTabActivity.class);
                intent.putExtras(b);
                curActivity.startActivity(intent);
                break;
            }
            default:
                UIHelper.showEPlugControlPage(curActivity, b.getInt("handle", 0), curActivity.isPhoneUser);
                break;
        }
    }

    /** Switch image of the e-plug control page. */
    public int getSwitchImage(boolean onOff) {
        return onOff ? R.drawable.wuneng_switch_on : R.drawable.wuneng_switch_off;
    }

    @Override
    public boolean checkData(DevInfo dev) {
        return isSubDevInfoValid(dev);
    }

    /** The IR gateway keeps its state in the device's objects, so any device info will do. */
    @Override
    public boolean isSubDevInfoValid(DevInfo dev) {
        if (getKind() == Slave.IJ_001)
            return dev != null;
        return getSubDevInfo(dev) != null;
    }

    /** The plug's own state object: EPlug for e-plugs, AirPlug for air plugs (none for gateways). */
    @Override
    public Object getSubDevInfo(DevInfo dev) {
        if (dev == null)
            return null;
        if (dev.isEplug())
            return dev.eplug;
        return dev.airPlug;
    }

    private boolean isOn(DevInfo dev) {
        Object plug = getSubDevInfo(dev);
        if (dev.isEplug())
            return plug != null && dev.eplug.on_off;
        return plug != null && dev.airPlug.onoff;
    }

    @Override
    public String getDevDescText(Context ctx, DevInfo dev) {
        // Online plugs show whether they are switched on; other states come from WuDev.
        if (dev != null && dev.is_online && getSubDevInfo(dev) != null
                && SystemInfo.getInstance().netState != -1) {
            return ctx.getString(isOn(dev) ? R.string.a1_plug_on : R.string.a1_plug_off);
        }
        return super.getDevDescText(ctx, dev);
    }

    @Override
    public int getDevDescColor(Context ctx, DevInfo dev) {
        int color = super.getDevDescColor(ctx, dev);
        if (color == ctx.getResources().getColor(R.color.read_gray)
                && dev.is_online && dev.is_login && isOn(dev))
            color = ctx.getResources().getColor(R.color.green);
        return color;
    }

    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo dev) {
        SpannableStringBuilder buffer = super.getDevDescTextAndColor(ctx, dev);
        if (buffer == null) {
            String text = getDevDescText(ctx, dev);
            buffer = new SpannableStringBuilder(text);
            buffer.setSpan(new ForegroundColorSpan(getDevDescColor(ctx, dev)), 0, text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return buffer;
    }

    @Override
    public TimerApi getTimerApi(DevInfo dev) {
        if (dev == null)
            return null;
        if (dev.isEplug())
            return dev.eplug;
        return dev.airPlug;
    }

    @Override
    public ElecApi getElecApi(DevInfo dev) {
        if (dev == null)
            return null;
        // E-plugs count their energy in their UDP info; air plugs in the AirPlug.
        if (dev.isEplug())
            return dev.com_udp_info;
        return dev.airPlug;
    }
}
