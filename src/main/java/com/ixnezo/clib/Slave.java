/*
 * Describes a device attached under a host, an Obj of type OT_SLAVE, with online state, versions
 * and capability flags. It also defines the dev_type codes and the per-family extended type codes.
 * getLastImgPath returns a stored last-image file for the slave only when external storage is
 * present and the file exists. getImage maps dev_type to a drawable resource for lists and detail
 * screens.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.FileUtils;
import com.galmevo.airplug.R;

public class Slave extends Obj {
	public static final int IJ_MAINTYE_UNKONWN = 0x2000;
	public static final int IJ_MAINTYE_SCAN = 0x1000;
	public static final int IJ_MAINTYE_IA = 0x3000;
	public int online; // 是否在线
	public String soft_version; // 软件版本
	public String upgrade_version; // 升级版本
	public int dev_type; // 设备分类
	public int uptime;
	public int conn_internet;
	public long other_master_sn; // 同发射端的主机SN
	public boolean is_master_dev; // 是否是发射端主机
	public boolean has_video_record;
	public boolean has_video_flip;
	public boolean has_roll_speed_ctrl;
	public boolean has_v4l2_color_setting;
	public String developer_id;
	public boolean has_electric_stat;
	public boolean has_current_detect;
	public boolean has_alarm;
	public boolean is_support_custom_la;

	public boolean has_ir;

	public int bind_error;
	public int area_handle;

	public boolean has_rf;

	/**
	 * Extended type codes reuse small numbers across families, for example 1 is both
	 * ETYPE_IJ_812_AH_5331P and ETYPE_IJ_824_HTC. An extended type is therefore only meaningful
	 * together with dev_type.
	 */
	public static final int ETYPE_IJ_101_EB = 1;
	public static final int ETYPE_IJ_812_AH_5331P = 1;
	public static final int ETYPE_IJ_812_AH_HT5C05P = 2;
	public static final int ETYPE_IJ_812_AH_9505R = 3;
	public static final int ETYPE_IJ_816_LCYT = 1;
	public static final int ETYPE_IJ_820_GX = 1;
	public static final int ETYPE_IJ_821_CH = 1;
	public static final int ETYPE_IJ_822_JNB = 1;
	public static final int ETYPE_IJ_823_YL = 1;
	public static final int ETYPE_IJ_824_HTC = 1;
	public static final int ETYPE_IJ_824_POOL = 2;
	public static final int ETYPE_IJ_824_COMM = 3;
	public static final int ETYPE_IJ_824_TB = 5;
	public static final int ETYPE_IJ_840_JCX = 1;
	public static final int ETYPE_IJ_830_LEDE = 1;
	public static final int ETYPE_IJ_EB_USB = 1;
	public static final int ETYPE_IJ_EB_NO_USB = 2;
	public static final int ETYPE_IJ_EB_JNB_GLOBAL = 3;
	public static final int ETYPE_IJ_EB_JNB_WATER_DROP = 4;
	public static final int ETYPE_IJ_EB_FOXCONN = 5;
	public static final int ETYPE_IJ_MAIN = 1;
	public static final int ETYPE_IJ_MAX = 255;
	public static final int intETYPE_IJ_813_HK = 1;
	public static final int ETYPE_IJ_813_NB = 2;

	/**
	 * 0xff (255) is the marker for an unknown sub type or extended type.
	 */
	public static final int IJ_SUBTYPE_UNKOWN = 0xff;
	public static final int IJ_EXTTYPE_UNKOWN = 0xff;

	/**
	 * IJ_007 is 0, so a Slave whose dev_type was never set matches IJ_007.
	 */
	public static final int IJ_007 = 0;
	/**
	 * IJ_001E and IJ_001 both equal ETYPE_IJ_MAIN (1), so they cannot be told apart, and a switch
	 * can use only one of them as a case label.
	 */
	public static final int IJ_001E = ETYPE_IJ_MAIN;
	public static final int IJ_001 = ETYPE_IJ_MAIN;
	public static final int IJ_002 = 2;
	public static final int IJ_003 = 3;
	public static final int IJ_006 = 6;
	public static final int IJ_008 = 8;
	public static final int IJ_LEDE = 26;// 灯光

	public static final int IJ_807 = 9;
	public static final int IJ_808 = 16;

	public static final int IJ_FANSBOX = 10;

	public static final int IJ_101 = 21; // 101_EB
	public static final int IJ_102 = 22;

	public static final int IJ_TMC_JNB = 24; // 温度监控
	public static final int IJ_TMC_YL = 25; // 温度监控

	public static final int IJ_HTC_HP = 28;

	public static final int IJ_PDC_JCX = 27;

	/**
	 * 0x20 is 32, which sits between the small type codes and the appliance codes.
	 */
	public static final int IJ_OPT = 0x20;

	public static final int IJ_803 = 55;

	/**
	 * The appliance sub types run from 0x30 to 0x34 (48 to 52), below IJ_BATHHEATER_AUPU (53) and
	 * IJ_803 (55).
	 */
	public static final int IJ_AIRCONDITION = 0x30; // sub_type

	public static final int IJ_WATERHEATER = 0x31; // sub_type

	public static final int IJ_AIRHEATER = 0x32; // sub_type
	public static final int IJ_AIRCLEANER = 0x33; // sub_type
	public static final int IJ_ELECTRICFAN = 0x34; // sub_type

	public static final int IJ_BATHHEATER_AUPU = 53;

	public static String getLastImgPath(Context c, int handle, long sn) {
		String file_name = null;
		FileUtils fu = new FileUtils(c);

		// Returns null when there is no SD card, when the generated name is null or empty, or when
		// the file does not exist, so callers must handle null.
		if (fu.hasSD()) {
			file_name = fu.filenaleForSlaveLastImage(handle, sn);
			if (file_name == null || file_name.equals("") || !fu.FileExists(file_name)) {
				file_name = null;
			}
		}
		return file_name;
	}

	public int getImage() {
		// This initial value is always overwritten, because the default branch assigns too.
		int rid = R.drawable.device_007;
		switch (this.dev_type) {
		case Slave.IJ_001:
			rid = R.drawable.device_001e;
			break;
		case Slave.IJ_003:
			rid = R.drawable.device_003;
			break;
		case Slave.IJ_007:
			rid = R.drawable.device_007;
			break;
		case Slave.IJ_006:
			rid = R.drawable.device_006;
			break;
		case Slave.IJ_008:
			rid = R.drawable.device_008;
			break;
		case Slave.IJ_808:
			rid = R.drawable.device_808;
			break;
		case Slave.IJ_807:
			// IJ_807 reuses the device_007 image.
			rid = R.drawable.device_007;
			break;
		case Slave.IJ_FANSBOX:
			rid = R.drawable.device_fansbox;
			break;

		default:
			// Types without an image, such as IJ_LEDE (26) or the appliance sub types, get the
			// help icon.
			rid = R.drawable.com_action_help;
			break;

		}
		return rid;

	}
}
