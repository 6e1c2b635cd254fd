/*
 * Registers a WaterPumpTypeHelper as the shared device-type callback, then applies that callback's
 * configuration.
 */
package com.ixnezo.waterpump.enoem;

import com.ixnezo.devtype.ShareData;
import com.galmevo.airplug.CLibApplication;

public class WaterPumpApplication extends CLibApplication {
    @Override
    protected void OnSetAppDevType() {
        ShareData.setDevTypeCallback(new WaterPumpTypeHelper());
        // Must follow the set call, since setConfig runs on the callback just registered.
        ShareData.getDevTypeCallback().setConfig();
    }
}
