/*
 * Shows nine scene tiles for one lamp. Tapping a tile stores its position, 1 to 9, in
 * lampInfo.modeId, turns the lamp on and sends the state with LEDECtrState(handle). The lamp
 * object is looked up from the handle in onStart and again on each event that CallbackHandler
 * handles. While the device is unknown or offline, a tap only shows a toast.
 */
package com.galmevo.ledelight;

import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class LedeScenceActivity extends BaseActivity {

    /** 情景设置的值 */
    private final int[][] scences = {
            {},
            {132,193,255,50},
            {236,124,0,30},
            {255,0,0,100},
            {255,0,255,100},
            {1,255,0,50},
            {255,255,128,80},
            {125,207,200,50},
            {255,128,0,80}
    };
    private int handle;
    private SoundUtls soundUtls;
    private DevInfo devInfo;
    private LedeLampInfo lampInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lede_scence);
        setStatusErrFullScreenEnabled(false);
        setTitle(getString(R.string.lede_panel_title));
        // 获取参数handle，有可能是dev的，也有可能是loc或者user的
        Bundle extras = getIntent().getExtras();
        // A missing extra leaves handle at 0, and lookups then use 0.
        handle = extras.getInt("handle", 0);
        setTitleVisibility(extras.getBoolean("ShowTitle", true));
        soundUtls = new SoundUtls();
        soundUtls.initEplugSoundPool(this);
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The lamp is looked up in onStart, so returning to the screen picks up a device that has
        // changed meanwhile.
        refreshDevInfo();
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        checkStatus(0, devInfo);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        soundUtls.release();
    }

    /**
     * Same lookup as the control panel: phone users resolve a device, others use the master device
     * of the matching user. Old devInfo and lampInfo values are kept when a lookup finds nothing.
     */
    private void refreshDevInfo(){
        if (isPhoneUser) {
            devInfo = CLib.DevLookup(handle);
        } else { // 获取子网关的LedeLampInfo
            UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
            if (user != null) {
                devInfo = user.getMasterDeviceInfo();
            }
        }
        if (devInfo != null) {
            if (devInfo.com_udp_info != null
                    && devInfo.com_udp_info.device_info != null
                    && devInfo.com_udp_info.device_info instanceof LedeLampInfo) {
                lampInfo = (LedeLampInfo) devInfo.com_udp_info.device_info;
            }
        }
    }
    
    @Override
    protected void initSubView() {
        super.initSubView();
        setSubViewOnClickListener(findViewById(R.id.rel_lede_scence_1));
        setSubViewOnClickListener(findViewById(R.id.rel_lede_scence_2));
        setSubViewOnClickListener(findViewById(R.id.rel_lede_scence_3));
        setSubViewOnClickListener(findViewById(R.id.rel_lede_scence_4));
        setSubViewOnClickListener(findViewById(R.id.rel_lede_scence_5));
        setSubViewOnClickListener(findViewById(R.id.rel_lede_scence_6));
        setSubViewOnClickListener(findViewById(R.id.rel_lede_scence_7));
        setSubViewOnClickListener(findViewById(R.id.rel_lede_scence_8));
        setSubViewOnClickListener(findViewById(R.id.rel_lede_scence_9));
        
        // Tapping the error status bar closes the screen.
        setErrStausClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int viewId = v.getId();
        // Sends only when lamp info exists and the device is found and reports online. Otherwise
        // an offline toast is shown.
        if (lampInfo != null && devInfo != null && devInfo.is_online) {
            // A view that matches none of the nine tiles leaves id at 0, and 0 is still sent.
            int id = 0;
            if (viewId == R.id.rel_lede_scence_1) {
                id = 1;
            }else if (viewId == R.id.rel_lede_scence_2) {
                id = 2;
            }else if (viewId == R.id.rel_lede_scence_3) {
                id = 3;
            }else if (viewId == R.id.rel_lede_scence_4) {
                id = 4;
            }else if (viewId == R.id.rel_lede_scence_5) {
                id = 5;
            }else if (viewId == R.id.rel_lede_scence_6) {
                id = 6;
            }else if (viewId == R.id.rel_lede_scence_7) {
                id = 7;
            }else if (viewId == R.id.rel_lede_scence_8) {
                id = 8;
            }else if (viewId == R.id.rel_lede_scence_9) {
                id = 9;
            }
            sendCom(id);
        }else{
            AlertToast.showAlert(getBaseContext(), getString(R.string.sys_dev_offline));
        }
    }

    private void sendCom(int index) {
        if(lampInfo != null){
            // Setting onoff to true means choosing a scene also switches the lamp on.
            lampInfo.modeId = index;
            lampInfo.onoff = true;
            int ret = lampInfo.LEDECtrState(handle);
            // The press sound plays only after a successful send; a failure shows the error for
            // the returned code instead.
            if (ret != 0) {
                CLib.showRSErro(getBaseContext(), ret);
            } else {
                soundUtls.playSound(SoundUtls.NORMAL_PRESS);
            }
        }
    }
    
    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 11:{
                // Each of these events reloads the lamp object and updates the status display;
                // nothing on this screen shows lamp values, so no other repaint is needed.
                refreshDevInfo();
                checkStatus(event, devInfo);
                break;
            }
            case 4: {
                refreshDevInfo();
                checkStatus(event, devInfo);
                break;
            }
        }
    }
}
