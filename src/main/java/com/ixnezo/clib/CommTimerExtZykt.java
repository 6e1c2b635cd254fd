package com.ixnezo.clib;

/**
 * Attached through CommTimer.extInfo. Because tmp is a byte, setting bit 7 (on) makes its Java
 * value negative.
 */
public class CommTimerExtZykt {
	/**
	 * Byte 0－15表示周一到周日是否启用定时，0-false, 1-true，bit4为单次运行, bit5为节电模式。
	 * 单次运行和节电模式只能选一个，不能同时选择，要么两个都不选。
	 * 节电模式会设置假亮指示灯， 并设置关闭指示灯功能。节电模式下会给mode增加0x40， 在控制uudp之前要去掉mode上的0x40。
	 * 给用户显示定时时去掉0x40， 不要在mode上显示出0x40.
	 * 在处理定时器时也去掉mode上的0x40, 如果有修改mode需要把它加上。
	 */
	public byte mode;
	/* bit0-6 表示温度模式，1 表示制冷，2表示制热，4表示发热，3表示送风
	 * bit7 表示开或者关，1为开，0表示关 */
	public byte tmp;
}
