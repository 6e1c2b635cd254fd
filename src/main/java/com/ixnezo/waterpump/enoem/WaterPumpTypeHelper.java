package com.ixnezo.waterpump.enoem;

import com.ixnezo.devtype.DevTypeHelper;
import com.ixnezo.devtype.HtchpCommDev;
import com.ixnezo.devtype.HtchpPoolDev;
import com.ixnezo.utils.Config;

public class WaterPumpTypeHelper extends DevTypeHelper {
    public static final String VENDORID_HTC = "htc_en";
    public WaterPumpTypeHelper() {
        // sub type 28, ext type 3: common heat pump
        int[] fat = {28};
        int[][] dumdev_sub = {{3}};
        HtchpCommDev hcdev = new HtchpCommDev(fat, dumdev_sub, null);
        wuDevs.add(hcdev);

        // sub type 28, ext type 2: pool heat pump
        int[] fct13 = {28};
        // This shares sub type 28 with the common pump, so only ext type 2 versus 3 tells the two
        // apart.
        int[][] pump_sub = {{2}};
        HtchpPoolDev whdevs = new HtchpPoolDev(fct13, pump_sub, null);
        wuDevs.add(whdevs);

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
