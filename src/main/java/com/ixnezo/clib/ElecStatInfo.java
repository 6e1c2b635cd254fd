package com.ixnezo.clib;

/**
 * Electricity statistics of a device: use per month (index 0-11, 12 = the current period) split
 * into peak, valley and normal time, the tariff prices and the peak and valley windows.
 */
public class ElecStatInfo {
	public int[] month_peak;
	public int[] month_valley;
	public int[] month_normal;
	public int peak_price;
	public int valley_price;
	public ElecTime peak_time;
	public ElecTime valley_time;

	/**
	 * A daily window: begins begin_minute after midnight and lasts last_minute minutes.
	 */
	public static class ElecTime {
		public int begin_minute;
		public int last_minute;
	}
}
