package com.ixnezo.clib;

/**
 * Plain timer record. type holds the TYPE_* values. The UT_TYPE_* local numbering overlaps them:
 * 1, 2 and 3 mean the same, but 4 is the advanced timer here versus constant temperature in
 * TYPE_*.
 */
public class CommTimer {

	/**定时类型 - 定时开
	 * */
	public static final int TYPE_ON = 1;
	/**定时类型 - 定时关
	 * */
	public static final int TYPE_OFF = 2;
	/** 插座周期动作定时*/
	public static final int TYPE_PERIOD_ONOFF = 3;
	/** 柴油加热器周期恒温定时 */
	public static final int TYPE_PERIOD_CONSTANT_TEMP = 4;
	/** 阶段恒温*/ 
	public static final int TYPE_PERIOD_TEMP_CURVE = 5;

	
	
	/** 本地类型: 定时开 **/
    public static final byte UT_TYPE_ON=1;  
    /** 本地类型: 定时关 **/
    public static final byte UT_TYPE_OFF=2;
    /** 本地类型: 高级定时 **/
    public static final byte UT_TYPE_ADVANCE_TIMER=4;  
    /** 本地类型: 高级定时开 **/
    public static final byte UT_TYPE_ON_ADVANCE_TIMER=5;
    /** 本地类型: 周期定时 **/
    public static final byte UT_TYPE_PERIOD_ONOFF=3;
	
    /**
     * 定时器id, 值为255时表示要增加定时器
     */
    public byte id;                                                                                      
    /**
     * 是否启用
     */
    public boolean enable;
    /**
     * 类型 TYPE_ON/TYPE_OFF/TYPE_PERIOD_ONOFF/TYPE_PERIOD_CONSTANT_TEMP
     */
    public byte type;		//See: T_TIMER_TYPE_*
    /**
     * 周几
     */
    public byte week;
    /**
     * 小时
     */
    public byte hour;
    /**
     * 分钟
     */
    public byte min;
    /**
     * 定时关时才需要设置时长，定时开时无视这个字段
     */
    public short duration;		

    /**
     * Typed as Object, so callers must check the runtime class before casting, for example to
     * CommTimerExtZykt.
     */
    public Object extInfo;		//可能为CommTimerExtZykt
}
