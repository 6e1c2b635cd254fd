package com.ixnezo.devtype;

/**
 * Holds the device-type registry the application chose at start (CLibApplication.OnSetAppDevType).
 */
public class ShareData {
    private static DevTypeHelper devTypeCallback;

    public static void setDevTypeCallback(DevTypeHelper helper) {
        devTypeCallback = helper;
    }

    public static DevTypeHelper getDevTypeCallback() {
        return devTypeCallback;
    }
}
