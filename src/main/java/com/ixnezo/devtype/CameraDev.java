/*
 * Describes one device type to the shared type registry. It returns the resource ids for its group
 * title, list icon, upgrade hint and list tab color, opens VideoActivity as the control page, and
 * sends the smart-config flow through EplugModInfoActivity. Its list description reuses the
 * parent's styled text when that is non-null; otherwise it colors the plain description red or
 * gray from the network state and the device's last error code.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.VideoActivity;
import com.galmevo.eplug.EplugModInfoActivity;

import java.util.ArrayList;

public class CameraDev extends WuDev {

    public CameraDev(int[] subtypes, ArrayList<String> snList) {
        super(subtypes, snList);
    }

    public CameraDev(int[] subtypes, int[][] exttypes, ArrayList<String> snList) {
        super(subtypes, exttypes, snList);
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.slave_003;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.device_camera;
    }

    @Override
    public int getUpgradeTipRid() {
        return R.string.v3_dev_upgrate_desc;
    }


    @Override
    public void gotoControlPage(BaseActivity curActivity, Bundle b) {
        Intent intent = new Intent();
        // Copies every extra from the caller's bundle into the intent, so VideoActivity receives
        // whatever the caller packed.
        intent.putExtras(b);
        intent.setClass(curActivity, VideoActivity.class);
        curActivity.startActivity(intent);
    }

    @Override
    public void gotoSmartconfigNextPage(BaseActivity curActivity, Bundle b) {
        // These puts go into the caller's own bundle, so both keys stay in b after the call as
        // well as travelling with the intent.
        b.putString("class_name", VideoActivity.class.getName());
        b.putString("slave_dev_name", curActivity.getString(R.string.slave_003));
        Intent intent = new Intent(curActivity, EplugModInfoActivity.class);
        intent.putExtras(b);
        curActivity.startActivity(intent);
    }

    @Override
    public boolean checkData(DevInfo dev) {
        // Any non-null record passes; none of its fields are checked.
        if (dev == null)
            return false;

        return true;
    }

    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo dev) {
        // A non-null result from the parent is returned unchanged; only when it is null is a
        // single-color span built here.
        SpannableStringBuilder buffer = super.getDevDescTextAndColor(ctx, dev);
        if (buffer == null) {
            StringBuffer sBuffer = new StringBuffer();
            sBuffer.append(getDevDescText(ctx, dev));
            int end = sBuffer.length();
            buffer = new SpannableStringBuilder(sBuffer);
            // The color covers the whole text from 0 to end; with SPAN_INCLUSIVE_EXCLUSIVE, text
            // later inserted at the start takes the color and text appended at the end does not.
            buffer.setSpan(new ForegroundColorSpan(getDevDescColor(ctx, dev)), 0, end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return buffer;
    }

    @Override
    public int getDevDescColor(Context ctx, DevInfo dev) {
        int grayColor = ctx.getResources().getColor(R.color.read_gray);
        int redColor = ctx.getResources().getColor(R.color.air_plug_list_statu_warn);

        // The network check comes first, so with netState -1 even a device with no error shows
        // red.
        if (SystemInfo.getInstance().netState == -1) { // 未连接网络
            return redColor;
        }
        if (dev == null) // 无设备信息则显示为警告色
            return redColor;
        // Any nonzero code up to 14 counts, negatives included: last_err 3 or -1 gives red, 20
        // gives gray.
        if (dev.last_err != 0 && dev.last_err <= 14) // 若存在错误则显示为警告色
            return redColor;

        return grayColor;
    }

    @Override
    public boolean isSubDevInfoValid(DevInfo dev) {
        return dev != null;
    }

    @Override
    public String getDevDescText(Context ctx, DevInfo dev) {
        return super.getDevDescText(ctx, dev);
    }

    @Override
    public int getDevListTabColorRid() {
        return R.color.tab_color_tmc_yl;
    }

}
