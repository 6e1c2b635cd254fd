/*
 * Holds a snapshot of a slave's statistics: image and software versions, server and address data,
 * current and voltage readings with their calibration values, delay timings, and WiFi, Ethernet
 * and client details. Native code fills it and screens read it. getDevInfoTitle maps a dev type to
 * an info page title, and is_gateway_title checks whether a given title is one of those titles.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

public class SlaveStatInfo {
	public static final int STATE_INFO_TYPE_WIRELESS = 1;
	public static final int STATE_INFO_TYPE_INTERFER = 2;
	public static final int STATE_INFO_TYPE_CLIENTS = 3;

	public long sn;
	public int slaveHandle;
	public int devSvnVersion;
	public int kernel_image_svn;
	public int user_image_svn;
	public String kernel_image_version;
	public String user_image_version;
	public String dev_img_compile_data; // 设备主镜像描述
	public String dev_img_compile_time; // 设备主镜像描述
	public String dev_domain;
	public String stm_32_dbg_info; // 设备stm描述
	public String softVersion;
	public String hardVersion;
	// 升级使用的版本
	public String upgradeVersion;
	public String wifi_version;
	public String ssidString;
	public String wifiPasswdString;
	public boolean is_stat_valid;
	public short cpu;
	public short mem;
	public int dispatch_ip;
	public int dev_server_ip;
	public int dev_to_server_stat;
	public int wired_wan_ip;
	public int uptime;
	public int onlinetime;
	public int today;
	public int yesterday;
	/**
	 * Starts as a 24-entry array, so readers can index it before native data arrives.
	 */
	public int[] sample = new int[24];
	public int dev_cur;
	public int dev_cur_phone_num;
	public int dev_vol;
	public int dev_cur_k;
	public int dev_cur_b;
	public int dev_vol_k;
	public int dev_vol_b;
	public int dev_light_ad;
	public int dev_cur_time; // 电流刷新时间
	// 红外信息
	public int ir_lib_id;

	public int dev_vol_ad;
	public int avg_ad;
	public int max_ad;
	public int dev_cur_ad;
	public int no_load_ad;
	public DiskInfo disk_info;
	public int delay_power_off_time;
	public int hot_delay_pn_time;
	public int hot_delay_pf_time;
	public int cold_delay_pn_time;
	public int cold_delay_pf_time;
	public int delay_power_on_time;
	public byte wifi_rssi;
	public byte wifi_phy_mode;
	public byte[] wifi_mac;
	public LanClient[] clients;
	public EthInfo eth_info;
	public NinterfaceInfo wanInfo;
	public NinterfaceInfo lanInfo;
	public int wifi_conn_time;
	public int connInterntTime;

	public int smt_hard_ver;
	public int smt_soft_ver;

	public static String getDevInfoTitle(Context con, int sub_type) {
		// Any sub type not listed keeps this control_center title; the IJ_007 case only repeats
		// it.
		String title = con.getString(R.string.control_center);
		switch (sub_type) {
		case Slave.IJ_007:
			title = con.getString(R.string.control_center);
			break;

		case Slave.IJ_008:
			title = con.getString(R.string.devinfo_title_008);
			break;
		// IJ_101 and IJ_102 share the same title.
		case Slave.IJ_101:
		case Slave.IJ_102:
			title = con.getString(R.string.e_plug_control_center);
			break;
		// Because IJ_001 and IJ_001E are both 1, both types get devinfo_title_001.
		case Slave.IJ_001:
			title = con.getString(R.string.devinfo_title_001);
			break;
		case Slave.IJ_003:
			title = con.getString(R.string.devinfo_title_003);
			break;
		case Slave.IJ_808:
			title = con.getString(R.string.devinfo_title_808);
			break;
		// All five appliance sub types share one title.
		case Slave.IJ_AIRCLEANER:
		case Slave.IJ_AIRCONDITION:
		case Slave.IJ_AIRHEATER:
		case Slave.IJ_ELECTRICFAN:
		case Slave.IJ_WATERHEATER:
			title = con.getString(R.string.devinfo_title_appli);
			break;
		default:
			break;
		}
		return title;
	}

	public static boolean is_gateway_title(Context con, CharSequence title) {
		// The seven strings checked are exactly the titles getDevInfoTitle can return, so a title
		// from that method passes for every sub type. Each call looks the strings up again through
		// the Context.
		return (title.equals(con.getString(R.string.control_center))
				|| title.equals(con.getString(R.string.devinfo_title_001))
				|| title.equals(con.getString(R.string.devinfo_title_003))
				|| title.equals(con.getString(R.string.devinfo_title_008))
				|| title.equals(con.getString(R.string.devinfo_title_808))
				|| title.equals(con.getString(R.string.devinfo_title_appli)) || title
					.equals(con.getString(R.string.e_plug_control_center)));
	}
}
