/*
 * Base record for an SDK object identified by handle and sn, whose type code decides which
 * subclass it must be. The capability checks downcast to Slave or Equipment on the strength of
 * type alone, so type has to agree with the runtime class or a ClassCastException follows.
 * getAreaName finds the area whose item handles include this object's handle. is_main tests
 * whether this is the first object of its host's list.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

public class Obj {
	public static final int OT_UNKNOW = 0;
	public static final int OT_SLAVE = 1;
	public static final int OT_USB_VIDEO = 2;
	public static final int OT_APPLIANCES = 3;

	public long sn; // 设备序列号
	public String name; // 设备名称
	public int handle; // 用于标识SDK中该设备的id，后续操作通过它标识该设备
	/**
	 * Methods below cast on this value: OT_SLAVE objects must be Slave instances and OT_APPLIANCES
	 * objects must be Equipment instances.
	 */
	public int type; // ObjectType | OT_SLAVE
	public DevInfo dev_info; // 主机信息，这里指向主机的devInfo
	public boolean is_type_last;

	public static final int BMS_UNBIND = 0;
	public static final int BMS_BINDING = 1; // 绑定中
	public static final int BMS_BIND_ONLINE = 2; // 绑定成功在线
	public static final int BMS_BIND_OFFLINE = 3; // 绑定成功不在线
	public static final int BMS_MAX = 4;

	public int status;

	Object priv;

	public boolean has_video() {
		boolean ret = false;
		if (this.type == OT_USB_VIDEO) {
			ret = true;
		} else if (this.type == OT_SLAVE) {
			Slave slave = (Slave) this;
			if(slave.dev_type == Slave.IJ_003){
				return true;
			}
		}
		return ret;
	}

	public boolean is_alarm() {
		// is_alarm is true only for appliances whose dev_type appears in this list; any other type
		// returns false.
		int[] alarms = {1, 2, 3, 4, 5, 6, 7};
		if (this.type == OT_APPLIANCES) {
			Equipment eq = (Equipment) this;
			int sub_type = eq.dev_type;
			for (int i = 0; i < alarms.length; i++) {
				if (sub_type == alarms[i]) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean has_plug() {
		boolean ret = false;
		if (this.type == OT_SLAVE) {
			Slave slave = (Slave) this;
			if (slave.dev_type == Slave.IJ_008) {
				ret = true;
			}
		}
		return ret;
	}

	public boolean has_appliances() {
		return (this.type == OT_APPLIANCES);
	}

	public static String getAreaName(Obj obj, Area[] area_list, Context cont) {
		String s_ret = "";
		if (area_list != null) {
			int i, j;
			for (i = 0; i < area_list.length; i++) {
				int[] obs_h = area_list[i].items;
				for (j = 0; j < obs_h.length; j++) {
					// The first area containing the handle wins, and setting i to the length also
					// ends the outer loop.
					if (obj.handle == obs_h[j]) {
						s_ret = area_list[i].area_name;
						i = area_list.length;
						break;
					}
				}
			}
		}
		// A null list, no matching area, or a matching area with an empty name all fall back to
		// the area_other string.
		if (s_ret.equals("")) {
			s_ret = cont.getString(R.string.area_other);
		}
		return s_ret;
	}

	public boolean is_main() {
		// Compares by identity, so dev_info and its objs array must be non-null and non-empty.
		return dev_info.objs[0] == this;
	}

}
