package com.galmevo.airplug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixnezo.utils.SystemInfo;

/**
 * Network and screen changes (registered by CLibService): brings SystemInfo.netState (-1 none,
 * 1 Wi-Fi, 2-4 mobile) and wifiSSID up to date and tells the callback with message 65537,
 * whose data holds "net_state".
 */
public class SystemInfoBroadcast extends BroadcastReceiver {
    public static final int WHAT_NET_STATE = 65537;
    private Handler callback;

    public void setCallback(Handler handler) {
        callback = handler;
    }

    public void resetCallback() {
        callback = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SystemInfo info = SystemInfo.getInstance();
        info.initConstantInfo(context);
        if (callback != null) {
            Message msg = callback.obtainMessage(WHAT_NET_STATE);
            Bundle data = new Bundle();
            data.putInt("net_state", info.netState);
            msg.setData(data);
            callback.sendMessage(msg);
        }
    }
}
