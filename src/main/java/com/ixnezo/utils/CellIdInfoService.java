package com.ixnezo.utils;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Tracks the mobile cell the phone is in, while the CLib service runs: it listens to cell changes
 * from start to stop and keeps the latest cell location.
 */
public class CellIdInfoService {

	private static TelephonyManager telephonyManager;
	private static PhoneStateListener listener;
	private static CellLocation cellLocation;

	public static synchronized void startCellTrackService(Context context) {
		if (listener != null)
			return;
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		listener = new PhoneStateListener() {
			@Override
			public void onCellLocationChanged(CellLocation location) {
				cellLocation = location;
			}
		};
		telephonyManager.listen(listener, PhoneStateListener.LISTEN_CELL_LOCATION);
	}

	public static synchronized void stopCellTrackService() {
		if (listener == null)
			return;
		telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
		listener = null;
		telephonyManager = null;
	}
}
