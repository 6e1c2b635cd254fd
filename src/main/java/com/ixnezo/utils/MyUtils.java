/*
 * Static helpers for bit tests on int bitmaps, checks and spaced display of 12-digit serial
 * numbers, phone-number and blank-string checks, dp/px conversion, click debouncing, digit
 * splitting, float formatting, and Celsius/Fahrenheit conversion that follows the unit stored in
 * Config. The only shared state is the static DecimalFormat behind FormatSn and the static time of
 * the last accepted click.
 */
package com.ixnezo.utils;

import android.content.Context;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.galmevo.airplug.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 
 * 类功能描述 工具类
 *
 */
public class MyUtils 
{
	
	/**
	 * Returns the index of the lowest set bit: 12 (binary 1100) gives 2, 0 gives -1, and a
	 * negative value can reach 31 because 1 << 31 is the sign bit.
	 */
	public static int getSetBit(int src)
	{
		int bit = -1;
		for (int i = 0; i < 32; i++) 
		{
			if ((src & (1 << i)) != 0) 
			{
				bit = i;
				break;
			}
		}
		return bit; 
	}
	
	/**
	 * opi 版本位图转换 每位按照二进制形式显示 0/1
	 * @param src
	 * @return 0/1二进制形式
	 */
	public static ArrayList<Integer> getSetBits(int src)
	{
		// Index i holds bit i, lowest first, so 5 yields 1, 0, 1 followed by 29 zeros.
		ArrayList<Integer> setBits = new ArrayList<Integer>();
		for (int i = 0; i < 32; i++) 
		{
			if ((src & (1 << i)) != 0) 
				setBits.add(1);
			else
				setBits.add(0);
		}
		return setBits; 
	}
	
	public static boolean isPhoneNumber(String Phone)
	{
		if (Phone == null || Phone.length() != 11)
			return false;
		if (Phone.charAt(0) != '1')
			return false;
		for (int index = 0; index < Phone.length(); index++) 
		{
			char c = Phone.charAt(index);
			if (c < '0' || c > '9')
				return false;
		}
		return true;
	}  
	/**
	 * 根据序列号前缀 101 判断是否是插座
	 * @param snStr
	 * @return
	 */
	public static boolean isEPlug(String snStr)
	{
		if(snStr != null && snStr.length() ==12)
		{
			try 
			{
				// Only the parse success matters here; non-numeric text is rejected before the
				// prefix is compared.
				Long.valueOf(snStr);
			}
			catch (NumberFormatException e) 
			{
				return false;
			}
			String pre_compare = snStr.substring(0, 3);
			return pre_compare.equals("101");
		}
		return false;
	}
	/**
	 * 根据序列号前缀 6 或 808 判断设备
	 * @param snStr
	 * @return
	 */
	public static boolean isAirPlug(String snStr)
	{
		if(snStr != null && snStr.length()==12)
		{
			try 
			{
				Long.valueOf(snStr);
			}
			catch (NumberFormatException e) 
			{
				return false;
			}
			// A 12-digit numeric serial matches on a leading "6" or, failing that, on a leading
			// "808".
			String pre_compare = snStr.substring(0, 1);
			if(pre_compare.equals("6"))
				return true;
			
			pre_compare = snStr.substring(0, 3);
			if(pre_compare.equals("808"))
				return true;
			
		}
		return false;
	} 
	
	public static boolean containPhoneNumber(String phone_number, String[] phone_list)
	{
		 
		if(phone_list != null)
		{
			for(int i= 0; i<phone_list.length; i++)
			{
				if(phone_list[i].trim().equals(phone_number.trim()))
					return true;
			}
		}
		return false;
	}

	/**
	 * Pads to at least 12 digits with leading zeros, so 101 becomes "000000000101"; one static
	 * instance serves every FormatSn call.
	 */
	static DecimalFormat nf = new DecimalFormat("000000000000"); 
	public static String FormatSn(long sn)
	{
		return nf.format(sn);
	}
	public static String formatSnShow(Long long_sn)
	{
		String sn = FormatSn(long_sn);
		String formatSn = new String();
		// The group count rounds up for a partial tail, so 12 digits give "0000 0000 0101" and 13
		// digits give a fourth group of one digit.
		int cnt = sn.length() / 4;
		if (0 < sn.length() % 4) {
			cnt++;
		}
		for (int i = 0; i < cnt; i++) {
			if ((i + 1) < cnt) {
				formatSn += sn.substring(i*4, i*4 + 4) + " ";
			} else {
				formatSn += sn.substring(i*4);
			}
		}
		return formatSn;
	}
	
	public static boolean isEmpty(String input)
	{
	    if (input == null || "".equals(input))
	    {
	    	return true;
	    }
	     
	    for (int i = 0; i < input.length(); i++) {
	        char c = input.charAt(i);
	        // Only space, tab, CR and LF count as blank; any other character makes the string
	        // non-empty.
	        if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
	            return false;
	        }
	    }
	    return true;
	}
	  
	public static int dip2px(Context context, float dpValue) 
	{  
        final float scale = context.getResources().getDisplayMetrics().density;  
        // Adding 0.5 before the int cast rounds to nearest, so 10 dp at density 2.75 gives 27.5 +
        // 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);  
    }  
	   
    public static int px2dip(Context context, float pxValue)
    {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (pxValue / scale + 0.5f);  
    }  
    
    private static long lastClickTime;  
    public static boolean isFastDoubleClick() 
    {  
        long time = System.currentTimeMillis();  
        long timeD = time - lastClickTime;  
        // lastClickTime changes only when false is returned, so the window runs from the last
        // accepted click, shared by all callers; the first call sees a huge gap and passes, and a
        // non-positive gap after a clock change also passes.
        if ( 0 < timeD && timeD < Config.FASTCLICK_TIME) 
        {   
            return true;     
        }     
        lastClickTime = time; 
        return false;     
    } 
    
    public static int[] getIntArry(int total, int number)
    {
    	int[] arry = new int[number];
    	for(int i=0; i< arry.length; i++)
    	{
    		// Fills from the right so the least significant digit lands last: total 345 with
    		// number 5 gives [0, 0, 3, 4, 5], while 12345 with number 3 gives [3, 4, 5] and leaves
    		// 12 in total.
    		int j = number-i-1;
    		arry[j] = total%10;
    		total = total/10; 
    	}
    	if(total > 1)
    	{
    		Log.File.e("超出显示范围");
    	}
    	return arry;
    	
    }
    
    
    /**
	 * 格式化float数字
	 * @param value 需要格式化的数字
	 * @param mark 精确标记，1：1位，2：2位，3：3位，依此类推...
	 * @return 格式化后的数字
	 */
    public static String formatFloatAccuracy(float value, int mark)
    {
    	if (mark < 0 || mark > 7)
		{
			throw new IllegalArgumentException("精确位数不能小于0");
		}
    	
    	// 样式
		// mark = 0: "##0"
		// mark >= 1: "##0.00...."
		StringBuffer buffer = new StringBuffer("##0");
		if (mark >= 1)
		{
			buffer.append(".");
		}
		for (int i=1; i<=mark; i++)
		{
			buffer.append("0");
		}
		
		// Mark 2 builds "##0.00", so 3.14159 formats as "3.14" and 0.5 as "0.50", using
		// DecimalFormat's default half-even rounding.
		DecimalFormat fnum = new DecimalFormat(buffer.toString());
		
		return fnum.format(value);
    }
    
    /**
     * 摄氏度转华氏度 返回值四舍五入
     * @param centi
     * @return
     */
    public static int centi2fah(int centi)
    {
    	// 37 °C is 98.6 °F and rounds to 99; in the other direction fah2centi turns 100 °F (37.78
    	// °C) into 38.
    	double fah = centi *1.8 + 32;
    	return (int) Math.round(fah);
    }
    public static int fah2centi(int fah)
    {
    	double centi = (fah-32.0)/1.8;
    	return (int) Math.round(centi);
    }
    public static float centi2fah(float centi)
    {
    	// The float overloads skip rounding and keep fractional degrees.
    	return (float) (centi *1.8 + 32);
    }
    public static float fah2centi(float fah)
    {
    	float centi = (float) ((fah-32.0)/1.8);
    	return centi;
    }
	
    public static float getDisplayTemp(Context ctx,float centi)
    {
    	// The input is Celsius and is converted only when the configured unit is not
    	// TEMP_UINT_CENTI.
    	if (Config.getInstance(ctx).getTempUnit() == Config.TEMP_UINT_CENTI) 
    		return centi;
    	else
    		return centi2fah(centi);
    }
    public static int getDisplayTemp(Context ctx,int centi)
    {
    	if (Config.getInstance(ctx).getTempUnit() == Config.TEMP_UINT_CENTI) 
    		return centi;
    	else
    		return centi2fah(centi);
    }
    public static String getTempUintString(Context ctx,int type)
    {
    	// Type 0 selects the Celsius label and every other value the Fahrenheit one.
    	if(type == 0)
    		return ctx.getString(R.string.temp_unit_centi);
    	else
    		return ctx.getString(R.string.temp_unit_fah);
    }
    public static String getTempUintString(Context ctx)
    {
    	if(Config.getInstance(ctx).getTempUnit() == Config.TEMP_UINT_CENTI)
    		return ctx.getString(R.string.temp_unit_centi);
    	else
    		return ctx.getString(R.string.temp_unit_fah);
    }
    
    /**
     * 手机用户直接按句柄查找设备，否则按句柄查找用户并返回其主设备
     * @param handle
     * @return
     */
    public static DevInfo getDevByHandle(int handle, boolean isPhoneUser)
    {
    	DevInfo dev = null;
    	if(isPhoneUser)
    		dev = CLib.DevLookup(handle);
    	else
    	{
    		// dev stays null when no user owns the handle.
    		UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle(handle);
    		if(userInfo != null)
    			dev =userInfo.getMasterDeviceInfo();
    	}
    	
    	return dev;
    }
    public static BigDecimal getFormat(float src,int digits)
	{
		// Rounds half-up to one decimal on the float's exact binary value, so 2.25f gives 2.3
		// while 2.35f, stored just below 2.35, also gives 2.3.
		return new BigDecimal(src).setScale(1, BigDecimal.ROUND_HALF_UP);
	}
}
