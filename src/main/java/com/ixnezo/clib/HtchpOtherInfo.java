/*
 * Version, model and upgrade-status values of a heat pump; clone gives an independent field copy,
 * as every field is a primitive.
 */
package com.ixnezo.clib;

import com.ixnezo.utils.Log;

public class HtchpOtherInfo implements Cloneable
{
    /**
     * A Java byte holds -128 to 127, so comparing a byte such as stm_up_stat with 128 to 132 needs
     * & 0xFF first.
     */
    public static final int UP_ERR_NONE  =  0;
    public static final int UP_ERR_OK    =  127;
    public static final int UP_ERR_NET   =  128;
    public static final int UP_ERR_DOWN  =  129;  // 下载文件失败，检查参数
    public static final int UP_ERR_IMG   =  130;  // 校验文件失败，重新下载
    public static final int UP_ERR_MCU0  =  131;  // 写入AP失败
    public static final int UP_ERR_MCU1  =  132;  //  写入NRF失败，AP版本可以运行
    
    public int cid;
    public int dev_mode;
    public int fw_version;
    public int mb_version;
    public int svn_version;
    public int dev_info;
    public byte stm_up_stat;
    public Object clone() 
    {  
        Object o=null;  
        try  
        {  
            o=(HtchpOtherInfo)super.clone();  
        }  
        catch(CloneNotSupportedException e)  
        {  
            Log.CLib.e(e.toString());
        }  
        return o; 
    }  
}
