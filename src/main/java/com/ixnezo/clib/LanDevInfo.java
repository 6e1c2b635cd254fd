/*
 * Holds one device found by LAN probing and offers static helpers that filter probe results and
 * start or stop the different network-provisioning modes through native CLib calls.
 * lookupAllSameTypeLanDevice filters an array the caller already has. getCurrLanDeviceBySubtype
 * fetches a fresh list from CLib.ClGetProbeList and filters it by type.
 * GetNewDeviceWithOldListAndSubType builds on it to compare a list captured earlier with the
 * current one and return a device that was not there before.
 */
package com.ixnezo.clib;

import com.ixnezo.common.UserManager;

import java.util.ArrayList;

public class LanDevInfo {
	public static final int DR_MODE_SLAVE = 0;
	public static final int DR_MODE_MASTER = 1;
	public static final int DR_MODE_INDPD = 2;

	public long dev_sn; /* 设备SN */
	public int dev_type; /* 设备类型 */
	public String developer_id; /* 开发者ID */
	public short factory_type;
	public boolean factory_type_valid;
	public LinkageLanInfo la_info;
	public int dev_run_mode;
	public int ext_type;
	public int last_alive_time;
	public int sm_success_time;

	/* 根据子类进行设备搜索，sub_type 小于0时不限类型，exclude_exist 为 true 时排除已添加的设备 */
	public static ArrayList<LanDevInfo> lookupAllSameTypeLanDevice(LanDevInfo[] src, int sub_type, boolean exclude_exist) {
		// The result is never null: it is empty when src is null, empty or has no match; 32 is
		// only the initial capacity.
		ArrayList<LanDevInfo> destArrayList = new ArrayList<LanDevInfo>(32);
		if (src != null) {
			int cnt = src.length;
			if (cnt > 0) {
				for (int i = 0; i < cnt; i++) {
					// A negative sub_type matches any type; with exclude_exist, a device is kept
					// only when UserManager finds no user for its SN. Array elements are
					// dereferenced, so none may be null.
					if ((sub_type < 0 || sub_type == src[i].dev_type) && (!exclude_exist || UserManager.sharedUserManager().findUserBySn(src[i].dev_sn) == null)) {
						destArrayList.add(src[i]);
					}
				}
			}
		}
		return destArrayList;
	}

	/* 开启smart config 配网 */
	public static int startSmartConfig(String ssid, String pwd) {
		return CLib.ClStartSmartConfig(ssid, pwd);
	}

	/* 开启6621 配网 */
	public static int start6621SmartConfig(String ssid, String pwd) {
		return CLib.ClStartSmartSocketConfig(ssid, pwd);
	}

	/* 开启组播配网 */
	public static int startMutilBroadCastConfig(String ssid, String pwd) {
		return CLib.ClStartSmartMboardcastConfig(ssid, pwd);
	}

	/* 开启手机wlan 配网 */
	public static int startPhoneWlanconfig(String ssid, String pwd, int authmode) {
		return CLib.ClStartSmartPhoneWlanConfig(ssid, pwd, authmode);
	}

	/* AirKiss配网接口，使用固定的时间参数 */
	public static int startAirKissConfig(String ssid, String pwd) {
		return CLib.ClStartSmartConfigByAirKiss(ssid, pwd, (byte)20, (byte)0, (byte)30, (byte)0);
	}

	/* 停止smart config */
	public static void stopSmartConfig() {
		CLib.ClStopSmartConfig();
	}

	/* 获取当前局域网内同型设备列表 */
	public static ArrayList<LanDevInfo> getCurrLanDeviceBySubtype(int sub_type) {
		ArrayList<LanDevInfo> destArrayList = new ArrayList<LanDevInfo>(32);
		LanDevInfo[] srcInfo = CLib.ClGetProbeList();
		if (srcInfo != null) {
			if (srcInfo.length != 0) {
				for (int j = 0; j < srcInfo.length; j++) {
					// Unlike lookupAllSameTypeLanDevice, a negative sub_type matches nothing here,
					// because the type is only compared for equality.
					if (sub_type == srcInfo[j].dev_type) {
						destArrayList.add(srcInfo[j]);
					}
				}
			}
		}
		return destArrayList;
	}

	/* 在新的设备列表中得到一个老列表中不存在的 */
	public static LanDevInfo GetNewDeviceWithOldListAndSubType(ArrayList<LanDevInfo> old_list, int sub_type) {
		LanDevInfo destDevInfo = null;
		ArrayList<LanDevInfo> newDevInfo = getCurrLanDeviceBySubtype(sub_type);
		if (newDevInfo == null || newDevInfo.size() == 0) {
			return destDevInfo;
		}
		// With no old list to compare against, the first current device counts as new.
		if (old_list == null || old_list.size() == 0) {
			destDevInfo = newDevInfo.get(0);
			return destDevInfo;
		}
		// Each current device is compared by SN against every old one, and the first without a
		// match is returned. For example, old {A, B} and current {B, C} gives C.
		for (LanDevInfo nli : newDevInfo) {
			destDevInfo = nli;
			for (LanDevInfo oli : old_list) {
				if (nli.dev_sn == oli.dev_sn) {
					destDevInfo = null;
					break;
				}
			}
			if (destDevInfo != null) {
				return destDevInfo;
			}
		}
		// Reaching here means every current SN was in the old list, so destDevInfo is null.
		return destDevInfo;
	}

}
