package com.ixnezo.clib;

import com.ixnezo.utils.Log;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Daily consumption. elec_data[0] is the day of nearest_data_time, and higher indexes go back one
 * day each.
 */
public class ElecDaysStatInfo
{
    public static final int MONTH_PER_YEAR = 12;
    public static final int WEEK_PER_MONTH = 4;
    public static final int MAX_DAY_PER_MONTH = 31;
    public static final int DAY_PER_WEEK = 7;

    public int days_count;        
    public short elec_data[];
    public boolean is_info_valid;
    public int nearest_data_time;
    
    /**
     * Shared table of days per 0-based month. Each changeFebDayCount call rewrites February for
     * the year passed.
     */
    private static int dayCount [] = {31,28,31,30,31,30,31,31,30,31,30,31};
    public static int getDayByMonth(int year, int month) {
    	changeFebDayCount(year);
    	return dayCount[month];
    }
    public static boolean isLeapYear(int year) { 
    	return( year % 4 ==0 && year % 100 !=0 ) || year%400 ==0 ; 
    }
    public static void changeFebDayCount(int year){
    	if(isLeapYear(year)) {
    		dayCount[1] = 29;
    	} else { 
    		dayCount[1] = 28;
    	}
    }
    /**
     * Divides by 100 and rounds half up to one decimal, e.g. 1234 becomes 12.3.
     */
    public static float powerToKvh(int power) {  	
    	return BigDecimal.valueOf(power, 2).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();		
	}   
    
    public int getElecTotal ()
    {
    	int total = 0;
    	if(elec_data!=null) {
			for (int i = 0; i < days_count; i ++) {
				total += elec_data[i];
			}
		}
		return total;
    }
    
    public int getLastRecordYear(){
    	// nearest_data_time is in seconds and is read in the local time zone. The day is returned
    	// 0-based.
    	Date date = new Date(this.nearest_data_time * 1000l);
    	return date.getYear() + 1900;
    }
    
    public int getLastRecordMonth(){
    	Date date = new Date(this.nearest_data_time * 1000l);
    	return date.getMonth();
    }
    
    public int getLastRecordDay(){
    	Date date = new Date(this.nearest_data_time * 1000l);
    	return date.getDate() - 1;
    }
    
    public int[] getMonthPower(int year, int month, int day){
    	// 最近月份数据
    	int ly = getLastRecordYear();
    	int lm =getLastRecordMonth();
    	int ld = getLastRecordDay();
    	// 目标月份数据
    	changeFebDayCount(year);
    	int[] eles = new int[dayCount[month]];
    	Log.Activity.d("xxxddd dest date " + year +":"+ month +":" +day );
    	Log.Activity.d("xxxddd record last date " + ly +":"+lm +":"+ld );
    	for(int i=0; i< eles.length; i++)
    		eles[i] = 0;
    	// The keys are only for ordering. With 31 days per month, any later date always gets a
    	// larger key.
    	int destValue = year*MONTH_PER_YEAR*MAX_DAY_PER_MONTH + month*MAX_DAY_PER_MONTH + day;
    	int lastValue = ly*MONTH_PER_YEAR*MAX_DAY_PER_MONTH + lm*MAX_DAY_PER_MONTH + ld;
    	// A target after the last record fills data only when it falls in the same month.
    	// Otherwise all days stay zero. A target in the month of the last record, on whatever day,
    	// fills that month up to the last record's day.
    	if(destValue > lastValue){
    		if(lm == month && ly == year){
    			for(int i=ld, j=0; i>=0 && j < days_count; i--, j++){
    				eles[i] = elec_data[j];
    			}
    		}
    	} 
    	else if(destValue == lastValue || (lm == month && ly == year)){
			for(int i=ld, j=0; i>=0 && j < days_count; i--,j++){
				eles[i] = elec_data[j];
			}
    	}
    	else{
    		// targetIndex becomes the elec_data index of the target day. Example: last record Mar 5,
    		// target Feb 10 in a non-leap year gives 18 + 5 = 23.
    		int targetIndex = 0;	// 计算从最新日期到目标数据日期的跨度
    		if(ly == year){
    			for(int i=month+1; i < lm; i++)
    				targetIndex += dayCount[i];
    			targetIndex += dayCount[month] - day - 1;	// 目标月剩余天数 + 最近月天数
    			targetIndex += ld + 1;
    		}
    		else if(month > lm || (month == lm && day > ld)){
    			for(int i=month+1; i < MONTH_PER_YEAR; i++)
    				targetIndex += dayCount[i];
    			for(int y=year+1; y < ly; y++)	// whole years between the two
    				targetIndex += isLeapYear(y) ? 366 : 365;
    			for(int i=0; i < lm; i++)
    				targetIndex += dayCount[i];
    			targetIndex += dayCount[month] - day - 1;	// 目标月剩余天数 + 最近月天数
    			targetIndex += ld + 1;
    			// dayCount holds February for the target year, so February of the record year, when
    			// it is in the span, is set right by the difference of the two years' Februaries.
    			if(lm>1)
    			{
    				targetIndex += (isLeapYear(ly) ? 29 : 28) - dayCount[1];
    			}
    		}
    		else{
				// Puts the start index past the stored days, so the month stays all zero.
				targetIndex = 0xFFFF;
			}

    		// Starts at the month's last day, e.g. index 5 for Feb 28 in the example above, and
    		// fills backwards.
    		for(int i=(targetIndex - (dayCount[month] - 1 - day)), j = dayCount[month]-1; j>=0 && i <days_count; i++, j--){
    			eles[j] = elec_data[i];
    		}
    	}
    	return eles;
    }
    
    /**
     * Four 7-day buckets. Days 29 to 31 are added to the last one, so in a 31-day month week 4
     * covers days 22 to 31.
     */
    public int[] getWeekPower(int year, int month, int day){
    	int[] eles = new int[WEEK_PER_MONTH];
    	int[] dailyEles = getMonthPower(year, month, day);
    	for(int i=0; i< WEEK_PER_MONTH; i++){
    		for(int j=0; j<DAY_PER_WEEK; j++)
    			eles[i] += dailyEles[i*DAY_PER_WEEK+j];
    	}
    	for(int i=WEEK_PER_MONTH*DAY_PER_WEEK; i<dailyEles.length; i++)
    		eles[WEEK_PER_MONTH-1] += dailyEles[i];
		return eles;
    }
}
