package com.ixnezo.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.DevInfoActivity;
import com.galmevo.airplug.DeviceWifiChangeActivity;
import com.galmevo.airplug.SmartSocketTimerListActivity;
import com.galmevo.airplug.SystemSettingsActivity;
import com.galmevo.eplug.JnbInterTabActivity;

/**
 * Opens the pages several screens share, with the extras those pages read.
 */
public class UIHelper {

    /**
     * @param setType which rows SystemSettingsActivity shows (1 app, 2 air plug, 3 e-plug,
     *                6 PDC, 7 LED, 8 heat pump)
     */
    public static void showSystemSettingPage(Activity a, int handle, int setType) {
        Intent it = new Intent(a, SystemSettingsActivity.class);
        it.putExtra("handle", handle);
        it.putExtra(SystemSettingsActivity.SET_TYPE, setType);
        a.startActivity(it);
    }

    public static void showEPlugDevAboutPage(Activity a, int handle) {
        Intent it = new Intent(a, AppAboutActivity.class);
        it.putExtra("handle", handle);
        a.startActivity(it);
    }

    public static void showResetDevWifiPage(Activity a, int handle) {
        Intent it = new Intent(a, DeviceWifiChangeActivity.class);
        it.putExtra("handle", handle);
        a.startActivity(it);
    }

    public static void showEPlugTimerListPage(Activity a, int handle) {
        Intent it = new Intent(a, SmartSocketTimerListActivity.class);
        it.putExtra("handle", handle);
        a.startActivity(it);
    }

    /**
     * The e-plug tabs (switch, electricity, timers). The page finds its device by handle itself
     * (a user handle in local mode, a device handle for phone users), so the flag is not passed.
     */
    public static void showEPlugControlPage(Activity a, int handle, boolean isPhoneUser) {
        Intent it = new Intent(a, JnbInterTabActivity.class);
        it.putExtra("handle", handle);
        a.startActivity(it);
    }

    public static void showEPlugDevInfoPage(Activity a, DevInfo dev) {
        Intent it = new Intent(a, DevInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("slave_name", dev.getShowNickorName());
        bundle.putInt("slave_handle", dev.handle);
        bundle.putLong("slave_sn", dev.sn);
        bundle.putInt("slave_type", dev.sub_type);
        it.putExtras(bundle);
        a.startActivity(it);
    }

    /** Opens the activity named by its full class name. */
    public static void showPage(Activity a, String cls, Bundle b) {
        Intent it = new Intent();
        it.setClassName(a, cls);
        if (b != null)
            it.putExtras(b);
        a.startActivity(it);
    }
}
