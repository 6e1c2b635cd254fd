/*
 * Working parameters of a heat pump, such as defrost timing and temperatures, heater, backlight
 * delay and fan mode, that HtcHp.setWorkConfig sends. Two fields are bytes, limited to -128 to
 * 127. The copy constructor and clone each make an independent copy.
 */
package com.ixnezo.clib;

import com.ixnezo.utils.Log;

public class HtchpWorkConfig  implements Cloneable
{
    public int cid;
    public boolean return_cold_switch;
    public int facility_state;
    public int sysfunc;
    public int return_diff_temp;
    public int heat_defrost_circle; // 化霜周期时间
    public int stop_heat_defrost_time; // 停止化霜时间
    public byte start_heat_defrost_temp;     // 蒸发器开始化霜温度
    public int stop_heat_defrost_temp;  // 蒸发器停止化霜温度
    public byte eheat_value;
    public int backlight_delay_time;
    public int fan_mode;

    public HtchpWorkConfig()
    {
    }
    @Override  
    public Object clone() 
    {  
        Object o=null;  
        try  
        {  
            o=(HtchpWorkConfig)super.clone();  
        }  
        catch(CloneNotSupportedException e)
        {  
            Log.CLib.e(e.toString());
        }  
        return o; 
    }  
    
    /**
     * Copies all twelve fields one by one. A field added to the class must be added here too, or
     * copies leave it at its default; the source must be non-null.
     */
    public HtchpWorkConfig(HtchpWorkConfig w_config)
    {
        this.cid = w_config.cid;
        this.return_cold_switch = w_config.return_cold_switch;
        this.facility_state = w_config.facility_state;
        this.sysfunc = w_config.sysfunc;
        this.return_diff_temp = w_config.return_diff_temp;
        this.heat_defrost_circle = w_config.heat_defrost_circle;
        this.start_heat_defrost_temp = w_config.start_heat_defrost_temp;
        this.stop_heat_defrost_temp = w_config.stop_heat_defrost_temp;
        this.stop_heat_defrost_time = w_config.stop_heat_defrost_time;
        this.eheat_value = w_config.eheat_value;
        this.backlight_delay_time = w_config.backlight_delay_time;
        this.fan_mode = w_config.fan_mode;
    }
}
