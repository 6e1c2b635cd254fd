package com.ixnezo.clib;

//温度时间段定义
public class ChiffoSectionTimer {
	  /**
	   * This flag is an int, unlike the boolean flags in ChiffoWall.
	   */
	  public  int is_enable;				//该段时间是否有效
      public  int temp;					//该段时间的温度
}
