/*
 * One shared instance holds fields that initConstantInfo fills in a single pass: screen height and
 * density, then network state and SSID. The network fields are reset first and stay at no network
 * unless a connection is found. Readers see the values of the last call.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * Facts about the phone the screens read: network state, Wi-Fi SSID and display metrics.
 */
public class SystemInfo {

	private static SystemInfo _instance = null;

	/**
	 * -1 no network, 1 Wi-Fi, 2/3/4 mobile 2G/3G/4G.
	 */
	public int netState = -1;
	/**
	 * SSID of the connected Wi-Fi without quotes, "" when not on Wi-Fi.
	 */
	public String wifiSSID = "";
	public int heightPx;
	public float density;

	public static synchronized SystemInfo getInstance() {
		if (_instance == null)
			_instance = new SystemInfo();
		return _instance;
	}

	private SystemInfo() {
	}

	public void initConstantInfo(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		heightPx = dm.heightPixels;
		density = dm.density;

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null manager or no active network counts as no network.
		NetworkInfo ni = (cm == null) ? null : cm.getActiveNetworkInfo();
		netState = -1;
		wifiSSID = "";
		if (ni != null && ni.isConnected()) {
			if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
				netState = 1;
				WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				WifiInfo wi = (wm == null) ? null : wm.getConnectionInfo();
				if (wi != null && wi.getSSID() != null) {
					wifiSSID = wi.getSSID();
					// The platform wraps a UTF-8 SSID in double quotes, so "Home" becomes Home; an
					// unquoted value, such as a hex SSID, is kept.
					if (wifiSSID.length() >= 2 && wifiSSID.startsWith("\"") && wifiSSID.endsWith("\""))
						wifiSSID = wifiSSID.substring(1, wifiSSID.length() - 1);
				}
			} else {
				// Every connected network other than Wi-Fi is ranked by its subtype as a mobile
				// generation.
				netState = mobileGeneration(ni.getSubtype());
			}
		}
	}

	/**
	 * 2, 3 or 4 for the generation of a mobile network subtype.
	 */
	private static int mobileGeneration(int subtype) {
		switch (subtype) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return 2;
		case TelephonyManager.NETWORK_TYPE_LTE:
		// NR is 5G but is reported as 4, the highest value netState uses.
		case TelephonyManager.NETWORK_TYPE_NR:
			return 4;
		// Unlisted subtypes, including UMTS, HSPA and unknown ones, count as 3G.
		default:
			return 3;
		}
	}
}
