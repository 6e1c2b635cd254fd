/*
 * Holds a heat pump's state in five sub-objects, with the user and work settings kept apart. clone
 * deep-copies every sub-object so that a copy can be edited without changing the live one.
 * getModeDesc turns the state into a status label, and the two set methods send one settings
 * object to CLib for a handle and return its int result.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

public class HtcHp  implements Cloneable{
    
    public String tb_sn;
    public HtchpUserConfig u_config;             //  用户设置
    public HtchpWorkConfig w_config;            // 某些工作时不能设置
    public HtchpTempInfo temp_info;             //  温度信息
    public HtchpFaultStat fault_stat;
    public HtchpOtherInfo other_info;
    public int bind_state;
    public static final int WORK_MODE_SUMMER = 0;
    public static final int WORK_MODE_WINTER = 1;
    public static final int WORK_MODE_SMART = 2;
    public static final int WORK_CONDITION_LOW = 0;
    public static final int WORK_CONDITION_HIGH = 1;

    public static final int TEMP_MINUS_VALUE = 30;
    public static final int BAR_CODE_LENGTH = 17;
    public static final String SHARKEY = "YOUR_SHARE_KEY";

    /**
     * Each sub-object is copied through its own clone, so every one of them must be non-null. If
     * cloning fails, the error is logged and null is returned.
     */
    public Object clone() 
    {  
        Object o=null;  
        try  
        {  
            o=super.clone();
            HtcHp copy = (HtcHp) o;  
            copy.u_config = (HtchpUserConfig)this.u_config.clone();
            copy.w_config = (HtchpWorkConfig)this.w_config.clone();
            copy.temp_info = (HtchpTempInfo)this.temp_info.clone();
            copy.fault_stat = (HtchpFaultStat)this.fault_stat.clone();
            copy.other_info = (HtchpOtherInfo)this.other_info.clone();
        }
        catch(CloneNotSupportedException e)  
        {  
            Log.CLib.e(e.toString());
        }  
        return o;          
    }
    /**
     * Uses the application context rather than a caller's.
     */
    public String getModeDesc() {
        String status = "";
        Context ctx = CLibApplication.getAppContext();
        if (!this.u_config.onoff) {
            status = ctx.getString(R.string.eq_air_btn_close);
        } else {
            String run_states[] = ctx.getResources().getStringArray(R.array.htchp_run_states);
            // The index from MyUtils.getSetBit on slave_onoff picks a run-state label; an index
            // outside the array leaves the status empty.
            int index = MyUtils.getSetBit(this.fault_stat.slave_onoff);
            if (index >= 0 && index < run_states.length) {
                status = run_states[index];
            }
        }

        return status;
    }
    public int setUserConfig(int handle) {
        return CLib.ClTbCtrlStat(handle, this.u_config);
    }
    public int setWorkConfig(int handle) {
        return CLib.ClTbSetWorkParam(handle, this.w_config);
    }
}
