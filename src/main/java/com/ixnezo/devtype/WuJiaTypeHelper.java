package com.ixnezo.devtype;

import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.CLibApplication;

import java.util.ArrayList;

/**
 * Device types of the generic app: every type the tree has a WuDev for. Lookups take the first
 * match, so the unknown type comes last.
 */
public class WuJiaTypeHelper extends DevTypeHelper {

    public WuJiaTypeHelper() {
        // heat pumps: household, pool and commercial share sub type 28 and differ by ext type
        int[] htcHp = { Slave.IJ_HTC_HP };
        int[][] htcHpExt = { { Slave.ETYPE_IJ_824_HTC } };
        wuDevs.add(new HtchpDev(htcHp, htcHpExt, new ArrayList<String>()));

        int[] pool = { Slave.IJ_HTC_HP };
        int[][] poolExt = { { Slave.ETYPE_IJ_824_POOL } };
        wuDevs.add(new HtchpPoolDev(pool, poolExt, new ArrayList<String>()));

        int[] comm = { Slave.IJ_HTC_HP };
        int[][] commExt = { { Slave.ETYPE_IJ_824_COMM } };
        wuDevs.add(new HtchpCommDev(comm, commExt, new ArrayList<String>()));

        int[] lede = { Slave.IJ_LEDE };
        wuDevs.add(new LedeLightDev(lede, new ArrayList<String>()));

        int[] tmcJnb = { Slave.IJ_TMC_JNB };
        wuDevs.add(new TMCJnbDev(tmcJnb, new ArrayList<String>()));

        int[] tmcYl = { Slave.IJ_TMC_YL };
        wuDevs.add(new TMCYilinDev(tmcYl, new ArrayList<String>()));

        int[] pdc = { Slave.IJ_PDC_JCX };
        wuDevs.add(new PDCJcxDev(pdc, new ArrayList<String>()));

        int[] camera = { Slave.IJ_003, Slave.IJ_803 };
        wuDevs.add(new CameraDev(camera, new ArrayList<String>()));

        // the plug family, one entry per kind so each keeps its own group, icon and page
        int[] irGateway = { Slave.IJ_001 };
        wuDevs.add(new WunengDev(irGateway, new ArrayList<String>()));

        int[] airPlug = { Slave.IJ_808 };
        wuDevs.add(new WunengDev(airPlug, new ArrayList<String>()));

        int[] ePlug = { Slave.IJ_101, Slave.IJ_102 };
        wuDevs.add(new WunengDev(ePlug, new ArrayList<String>()));

        addUnkownDev();
    }

    @Override
    public void setConfig() {
        Config.getInstance(CLibApplication.getAppContext()).use_local_about = true;
        Config.getInstance(CLibApplication.getAppContext()).is_support_phone = true;
        Config.getInstance(CLibApplication.getAppContext()).setOEMAppVendor(Config.VENDORID_GALAXY);
    }
}
