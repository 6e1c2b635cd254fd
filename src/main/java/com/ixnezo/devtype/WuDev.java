package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.DevErrInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;

import java.util.ArrayList;

/**
 * One device type of the registry (DevTypeHelper): the sub types (and, index-aligned, the ext
 * types) it claims, the saved users the local list put in it, and what the list and the pages
 * need to know about it. Subclasses give the texts, icons and pages of their type.
 */
public abstract class WuDev {
    public int[] subTypes;
    public int[][] extTypes;
    protected ArrayList<String> snList;
    protected ArrayList<UserInfo> localUsers;

    public WuDev(int[] subTypes, ArrayList<String> snList) {
        this(subTypes, null, snList);
    }

    public WuDev(int[] subTypes, int[][] extTypes, ArrayList<String> snList) {
        this.subTypes = subTypes;
        this.extTypes = extTypes;
        this.snList = snList;
    }

    /**
     * A device is of this type when its sub type is listed and its ext type is listed for that
     * sub type (no ext list, or an empty one, takes every ext type), or when its serial number is
     * one of this type's serial numbers.
     */
    public boolean isMyDev(int subType, int extType, String sn) {
        for (int i = 0; subTypes != null && i < subTypes.length; i++) {
            if (subTypes[i] != subType)
                continue;
            if (extTypes == null || extTypes.length <= i || extTypes[i] == null || extTypes[i].length == 0)
                return true;
            for (int ext : extTypes[i]) {
                if (ext == extType)
                    return true;
            }
        }
        return sn != null && snList != null && snList.contains(sn);
    }

    public void clearDev() {
        localUsers = null;
    }

    public void addDev(UserInfo user) {
        if (localUsers == null)
            localUsers = new ArrayList<UserInfo>();
        localUsers.add(user);
    }

    /**
     * Null while no saved user is of this type, so DevTypeHelper.AddLocalDev takes the group
     * title from a type that has users.
     */
    public ArrayList<UserInfo> getLocalUsers() {
        return localUsers;
    }

    /**
     * The parent type that groups the lists: the first sub type, so the ext variants of one sub
     * type share a group.
     */
    public int getMainType() {
        if (subTypes != null && subTypes.length > 0)
            return subTypes[0];
        return 0xFFFF;
    }

    public abstract int getGroupTitleRid();

    public abstract int getDevIconRid();

    /** Type text of a not-yet-added device found on the LAN; the group title by default. */
    public int getScanDevDescRid() {
        return getGroupTitleRid();
    }

    public int getUpgradeTipRid() {
        return R.string.v3_dev_upgrate_desc;
    }

    public int getDevListTabColorRid() {
        return R.color.main_color;
    }

    public abstract void gotoControlPage(BaseActivity curActivity, Bundle b);

    /**
     * After a Wi-Fi setup the new device gets its first-time info page; without a "class_name"
     * extra that page opens the type's control page through DevTypeHelper.
     */
    public void gotoSmartconfigNextPage(BaseActivity curActivity, Bundle b) {
        Intent intent = new Intent(curActivity, EplugModInfoActivity.class);
        intent.putExtras(b);
        curActivity.startActivity(intent);
    }

    public boolean checkData(DevInfo dev) {
        return getSubDevInfo(dev) != null;
    }

    public boolean isSubDevInfoValid(DevInfo dev) {
        return getSubDevInfo(dev) != null;
    }

    public Object getSubDevInfo(DevInfo dev) {
        if (dev == null || dev.com_udp_info == null)
            return null;
        return dev.com_udp_info.device_info;
    }

    /**
     * State text shared by every type: no network, wrong password, offline, or online.
     */
    public String getDevDescText(Context ctx, DevInfo dev) {
        if (SystemInfo.getInstance().netState != -1 && dev != null && dev.is_online)
            return ctx.getString(R.string.a1_dev_online);
        return baseDescText(ctx, dev);
    }

    /**
     * Non-null only when there is no network or the device is offline; subclasses build their
     * own coloured text when this returns null.
     */
    public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo dev) {
        if (SystemInfo.getInstance().netState != -1 && dev != null && dev.is_online)
            return null;
        String text = baseDescText(ctx, dev);
        SpannableStringBuilder buffer = new SpannableStringBuilder(text);
        int color = ctx.getResources().getColor(R.color.read_gray);
        if (SystemInfo.getInstance().netState == -1 || dev == null
                || (dev.last_err != 0 && dev.last_err <= 14))
            color = ctx.getResources().getColor(R.color.air_plug_list_statu_warn);
        buffer.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return buffer;
    }

    private String baseDescText(Context ctx, DevInfo dev) {
        if (SystemInfo.getInstance().netState == -1)
            return ctx.getString(R.string.sys_net_err);
        if (dev != null && dev.last_err == 3)
            return ctx.getString(R.string.sys_dev_err_pwd);
        return ctx.getString(R.string.sys_dev_offline);
    }

    public int getDevDescColor(Context ctx, DevInfo dev) {
        if (SystemInfo.getInstance().netState == -1 || dev == null
                || (dev.last_err != 0 && dev.last_err <= 14))
            return ctx.getResources().getColor(R.color.air_plug_list_statu_warn);
        return ctx.getResources().getColor(R.color.read_gray);
    }

    /** Timers of a UDP device (heat pumps, LED...), or of an air plug or e-plug. */
    public TimerApi getTimerApi(DevInfo dev) {
        if (dev == null)
            return null;
        if (dev.com_udp_info != null)
            return dev.com_udp_info;
        if (dev.airPlug != null)
            return dev.airPlug;
        return dev.eplug;
    }

    public ElecApi getElecApi(DevInfo dev) {
        if (dev == null)
            return null;
        // A UDP device has electricity statistics only when it says so.
        if (dev.com_udp_info != null)
            return dev.com_udp_info.is_suppport_elec_stat ? dev.com_udp_info : null;
        return dev.airPlug;
    }

    /** The error items a UDP device reports (event 2001). */
    public DevErrInfo getErrApi(DevInfo dev) {
        if (dev == null || dev.com_udp_info == null)
            return null;
        return dev.com_udp_info.dev_err_info;
    }
}
