package com.ixnezo.waterpump.enoem;

import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.DevTypeHelper;
import com.ixnezo.devtype.HtchpCommDev;
import com.ixnezo.devtype.HtchpPoolDev;
import com.ixnezo.utils.Config;

public class WaterPumpTypeHelper extends DevTypeHelper {
    public static final String VENDORID_HTC = "htc_en";
    public WaterPumpTypeHelper() {
        // sub type 28, ext type 3: commercial heat pump
        int[] comm = {Slave.IJ_HTC_HP};
        int[][] commExt = {{Slave.ETYPE_IJ_824_COMM}};
        HtchpCommDev commDev = new HtchpCommDev(comm, commExt, null);
        wuDevs.add(commDev);

        // sub type 28, ext type 2: pool heat pump
        int[] pool = {Slave.IJ_HTC_HP};
        // This shares sub type 28 with the commercial pump, so only ext type 2 versus 3 tells the
        // two apart.
        int[][] poolExt = {{Slave.ETYPE_IJ_824_POOL}};
        HtchpPoolDev poolDev = new HtchpPoolDev(pool, poolExt, null);
        wuDevs.add(poolDev);

        // This is called only after both known device types are in wuDevs.
        addUnkownDev();
    }
    @Override
    public void setConfig(){
        Config.getInstance(WaterPumpApplication.getAppContext()).use_local_about = true;
        Config.getInstance(WaterPumpApplication.getAppContext()).is_support_phone = false;
        Config.getInstance(WaterPumpApplication.getAppContext()).setOEMAppVendor(VENDORID_HTC);
    }
}
