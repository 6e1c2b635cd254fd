package com.ixnezo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnezo.clib.DevInfo;

/**
 * Keeps the type (sub type, ext type) of each device seen, by SN. A device whose type comes as
 * unknown (0xFF, e.g. while it is offline) gets the type last saved for it.
 */
public class DevLocalInfoUtil {

	private static final String PREF_NAME = "dev_local_info";
	private static final int TYPE_UNKNOWN = 0xFF;

	private static DevLocalInfoUtil _instance = null;

	private SharedPreferences pref;

	public static synchronized DevLocalInfoUtil getInstance(Context context) {
		if (_instance == null)
			_instance = new DevLocalInfoUtil(context.getApplicationContext());
		return _instance;
	}

	private DevLocalInfoUtil(Context context) {
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Saves a known type of dev, or fills an unknown one from what was saved.
	 */
	public void setDevType(DevInfo dev) {
		String subKey = "sub_type_" + dev.sn;
		String extKey = "ext_type_" + dev.sn;
		SharedPreferences.Editor editor = pref.edit();
		if (dev.sub_type != TYPE_UNKNOWN)
			editor.putInt(subKey, dev.sub_type);
		else
			dev.sub_type = pref.getInt(subKey, TYPE_UNKNOWN);
		if (dev.ext_type != TYPE_UNKNOWN)
			editor.putInt(extKey, dev.ext_type);
		else
			dev.ext_type = pref.getInt(extKey, TYPE_UNKNOWN);
		editor.apply();
	}
}
