package com.ixnezo.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;
import java.util.List;

/**
 * The phone's Wi-Fi as the setup pages use it: state, the joined network's SSID and band, the
 * capabilities of a scanned network, and the phone hotspot used by the phone-discovery setup
 * (switched through WifiManager's hidden setWifiApEnabled, where the system still offers it).
 */
public class WifiConnect {

	private WifiManager wifiManager;
	/** Network joined before the hotspot was turned on; -1 when none was saved. */
	private int savedNetworkId = -1;

	public WifiConnect(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * One of WifiManager.WIFI_STATE_*.
	 */
	public int checkState() {
		return wifiManager.getWifiState();
	}

	public boolean isWifiEnabled() {
		return wifiManager.isWifiEnabled();
	}

	/**
	 * The SSID of the joined network without quotes, or null when no network is joined.
	 */
	public String getSSID() {
		WifiInfo info = wifiManager.getConnectionInfo();
		if (info == null) {
			return null;
		}
		String ssid = info.getSSID();
		if (ssid == null || ssid.length() == 0 || WifiManager.UNKNOWN_SSID.equals(ssid) || "0x".equals(ssid)) {
			return null;
		}
		if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/**
	 * True when the network with this SSID is reached on the 5 GHz band, which the devices do not
	 * support: the joined network's frequency, else the scan results of that SSID.
	 */
	public boolean isIn5GFreq(String ssid) {
		if (ssid == null) {
			return false;
		}
		WifiInfo info = wifiManager.getConnectionInfo();
		if (info != null && ssid.equals(getSSID()) && info.getFrequency() > 0) {
			return is5GFreq(info.getFrequency());
		}
		List<ScanResult> results = wifiManager.getScanResults();
		if (results != null) {
			for (ScanResult result : results) {
				if (ssid.equals(result.SSID)) {
					return is5GFreq(result.frequency);
				}
			}
		}
		return false;
	}

	private static boolean is5GFreq(int freq) {
		return freq > 4900 && freq < 5900;
	}

	/**
	 * The scan capabilities ("[WPA2-PSK-CCMP][ESS]"...) of the network with this SSID, or null
	 * when it is not in the scan results.
	 */
	public String getCurwifiConfigInfo(String ssid) {
		List<ScanResult> results = wifiManager.getScanResults();
		if (ssid != null && results != null) {
			for (ScanResult result : results) {
				if (ssid.equals(result.SSID)) {
					return result.capabilities;
				}
			}
		}
		return null;
	}

	/**
	 * Remembers the joined network so openWifi can join it again after the hotspot.
	 */
	public void saveCurwificonfig() {
		WifiInfo info = wifiManager.getConnectionInfo();
		if (info != null && info.getNetworkId() != -1) {
			savedNetworkId = info.getNetworkId();
		}
	}

	/**
	 * Turns Wi-Fi off and the phone hotspot on with this SSID and WPA2 password.
	 */
	public void stratWifiAp(String ssid, String pwd) {
		wifiManager.setWifiEnabled(false);
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = ssid;
		config.preSharedKey = pwd;
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		setWifiApEnabled(config, true);
	}

	public void closeWifiAp() {
		setWifiApEnabled(null, false);
	}

	/**
	 * Turns Wi-Fi on and joins the network saved by saveCurwificonfig.
	 */
	public void openWifi() {
		wifiManager.setWifiEnabled(true);
		if (savedNetworkId != -1) {
			wifiManager.enableNetwork(savedNetworkId, true);
		}
	}

	private void setWifiApEnabled(WifiConfiguration config, boolean enabled) {
		try {
			Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			method.invoke(wifiManager, config, enabled);
		} catch (Exception e) {
			Log.Activity.e("setWifiApEnabled not available: " + e);
		}
	}
}
