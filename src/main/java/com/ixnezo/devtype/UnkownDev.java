package com.ixnezo.devtype;

import android.os.Bundle;

import com.ixnezo.clib.Slave;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

/**
 * Devices of no known type (sub and ext type 0xFF). They are listed in their own group, but have
 * no page: the lists answer a tap with the unknown-type text.
 */
public class UnkownDev extends WuDev {

    public UnkownDev(int[] subtypes, int[][] exttypes, ArrayList<String> snList) {
        super(subtypes, exttypes, snList);
    }

    @Override
    public int getMainType() {
        return Slave.IJ_MAINTYE_UNKONWN;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.slave_unkown_type;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.device_unknown;
    }

    @Override
    public void gotoControlPage(BaseActivity curActivity, Bundle b) {
    }
}
