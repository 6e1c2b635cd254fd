/*
 * Adapts a heat-pump water heater's status (HtcHp) to the device list and to the TbInterface
 * detail and control screens. These methods describe list rows, read temperatures, faults and run
 * states, and edit settings. Most methods accept a device object, typically from getTbInfo or
 * getSubDevInfo, and return a neutral value when it is not an HtcHp. Edits change the HtcHp object
 * in place and are only sent later. addTemp or cutTemp moves u_config.temp inside the range
 * getDefSetTemp picks, and setTemp then sends u_config through CLib. In the same way,
 * setParamItems writes values into the object before setParam sends the user and work configs.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HtcHp;
import com.ixnezo.clib.HtchpFaultStat;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.htchp.HtcHpControlActivity;
import com.galmevo.htchp.HtchpFaultItem;
import com.galmevo.htchp.LastEnvTemp;
import com.galmevo.htchp.TbDetailItem;
import com.galmevo.htchp.TbDetailItem.DetailId;
import com.galmevo.htchp.TbDetailItem.DetailStat;
import com.galmevo.htchp.TbDetailItem.DetailType;
import com.galmevo.htchp.TbDetailItem.DevType;
import com.galmevo.htchp.TbParamItem;
import com.galmevo.htchp.TbParamItem.ParamId;
import com.galmevo.htchp.TbParamItem.ParamType;

import java.util.ArrayList;

// 空调热水器
public class HtchpDev extends WuDev implements TbInterface {


	public HtchpDev(int[] subtypes, ArrayList<String> snList) {
		super(subtypes, snList);
	}

	public HtchpDev(int[] subtypes,int[][] exttypes, ArrayList<String> snList) {
		super(subtypes,exttypes, snList);
	}

	@Override
	public boolean isSubDevInfoValid(DevInfo devInfo) {
		// Row data counts as usable only when the device is both online and logged in and its UDP
		// info carries a device_info object; a null at either level makes it invalid.
		if(devInfo.is_online && devInfo.is_login && devInfo.com_udp_info != null && devInfo.com_udp_info.device_info != null)
			return true;
		return false;
	}

	@Override
	public boolean checkData(DevInfo dev) {
		// Valid exactly when the parent's getSubDevInfo finds sub-device data for this DevInfo.
		if(getSubDevInfo(dev) != null)
			return true;
		return false;
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.slave_htc_hp;
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.warterpump_icon;
	}

	@Override
	public int getUpgradeTipRid() {
		return R.string.v3_dev_upgrate_desc;
	}

	@Override
	public String getDevDescText(Context ctx, DevInfo dev) {
		// Online devices with data show the mode description, two spaces, then the set temperature
		// converted by MyUtils plus its unit; otherwise the parent's text is used. The sub-device
		// info is cast to HtcHp without a type check.
		String modeDesc="";
		HtcHp subDev = (HtcHp) this.getSubDevInfo(dev);
		if(dev.is_online && subDev != null){
			modeDesc = subDev.getModeDesc() + "  ";
			modeDesc += MyUtils.getDisplayTemp(ctx, subDev.u_config.temp) + MyUtils.getTempUintString(ctx);
		}else
		{
			modeDesc = super.getDevDescText(ctx,dev);
		}
		return modeDesc;
	}

	@Override
	public int getDevDescColor(Context ctx, DevInfo dev) {
		// The chosen colour depends on network state, the last error code, and whether the heater
		// is switched on.
		int grayColor = ctx.getResources().getColor(R.color.read_gray);
		int warnColor = ctx.getResources().getColor(R.color.air_plug_list_statu_warn);
		int greenColor = ctx.getResources().getColor(R.color.green);
		int color = warnColor;
		// Warn colour when the network state is -1 or last_err is nonzero and at most 14 (negative
		// codes included). Otherwise it is green only if the device is online, logged in, has data
		// and u_config.onoff is set, else gray.
		if(SystemInfo.getInstance().netState == -1 || (dev.last_err != 0 && dev.last_err <= 14)){
			color = warnColor;
		}else{
			HtcHp subDev = (HtcHp) this.getSubDevInfo(dev);
			if(dev.is_online && dev.is_login && subDev != null && subDev.u_config.onoff){
				color = greenColor;
			}else{
				color = grayColor;
			}
		}
		return color;
	}

	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo dev) {
		// The parent's styled text wins when it returns one. Only on null is a new builder made,
		// with one colour span covering the whole description from index 0 to its length.
		SpannableStringBuilder ssb = super.getDevDescTextAndColor(ctx, dev);
		if(ssb == null){
			StringBuffer sb = new StringBuffer();
			sb.append(getDevDescText(ctx, dev));
			int end = sb.length();
			ssb = new SpannableStringBuilder(sb);
			ssb.setSpan(new ForegroundColorSpan(getDevDescColor(ctx, dev)), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
		}
		return ssb;
	}

	@Override
	public void gotoControlPage(BaseActivity curActivity, Bundle b) {
		// The caller's bundle is passed through unchanged as extras to the heat-pump control
		// screen.
		Intent intent = new Intent();
		intent.putExtras(b);
		intent.setClass(curActivity, HtcHpControlActivity.class);
		curActivity.startActivity(intent);
	}

	@Override
	public void gotoSmartconfigNextPage(BaseActivity curActivity, Bundle b) {
		// After smart configuration the flow continues to EplugModInfoActivity with the same
		// bundle.
		Intent intent = new Intent();
		intent.putExtras(b);
		intent.setClass(curActivity, EplugModInfoActivity.class);
		curActivity.startActivity(intent);
	}

	@Override
	public int getDevListTabColorRid() {
		return R.color.tab_color_htc_hp;
	}

	@Override
	public int getScanDevDescRid() {
		return R.string.scan_water_pump;
	}

	private HtcHp getHtchpInfo(DevInfo dev){
		// Returns the sub-device info only when it really is an HtcHp, otherwise null, so callers
		// need no cast check.
		Object tb = getSubDevInfo(dev);
		HtcHp htchpInfo = null;
		if(tb != null && (tb instanceof HtcHp)){
			htchpInfo = (HtcHp) tb;
		}
		return htchpInfo;
	}

	// 根据工作模式获得设定温度范围
	public TempValues getDefSetTemp(HtcHp htchpInfo){
		TempValues tempRange;
		if (htchpInfo == null) {
			tempRange = null;
		}else {
			// condSet is bit 2 of sysfunc, shifted down to 0 or 1; for example sysfunc 0x06 gives
			// 1.
			int condSet = (htchpInfo.w_config.sysfunc & 0x04) >> 2;
			int runMode = htchpInfo.u_config.work_mode;
			int envTemp = htchpInfo.temp_info.env_temp - HtcHp.TEMP_MINUS_VALUE;// 环境温度

			tempRange = null;
			// Mode 0 always uses the high range, and mode 1 uses the low range only when condSet
			// is 1. Any mode other than 0, 1 or 2 leaves tempRange null, which the temperature
			// methods below report as 0 or -3.
			switch (runMode) {
			case 0:
				tempRange = TempValues.TEMP_HIGH;				
				break;
			case 1:
				tempRange = (condSet == 0) ? TempValues.TEMP_HIGH : TempValues.TEMP_LOW;
				break;
			case 2: {
				if (condSet == 0) {
					tempRange = TempValues.TEMP_HIGH;
				}else {
					// In mode 2 with condSet 1 there is a dead band. An environment temperature of
					// 20 or more picks the high range, and 18 or less picks the low range. Exactly
					// 19 keeps the earlier decision from the last temperature LastEnvTemp stored
					// for this tb_sn. If that value is missing or also 19, the low range is used;
					// a stored 18 gives low and a stored 21 gives high.
					if (envTemp >= 20) {
						tempRange = TempValues.TEMP_HIGH;
					}else if (envTemp <= 18) {
						tempRange = TempValues.TEMP_LOW;
					}else {						
						LastEnvTemp etValue = LastEnvTemp.getInstance();
						int lastTemp = etValue.getLastTemp(htchpInfo.tb_sn);
						if (lastTemp == LastEnvTemp.INVALID_TEMP || lastTemp == 19) {
							tempRange = TempValues.TEMP_LOW;
						}else if (lastTemp <= 18) {
							tempRange = TempValues.TEMP_LOW;
						}else {
							tempRange = TempValues.TEMP_HIGH;
						}
					}
				}
			}
				break;
			}
		}	
		return tempRange;
	}

	@Override
	public Object getTbInfo(int handle) {
		// The device is looked up by handle; null is returned when it or its UDP info is missing.
		DevInfo devInfo = MyUtils.getDevByHandle(handle, false);
		Object tbInfo = null;
		if (devInfo != null && devInfo.com_udp_info != null) {
			tbInfo = devInfo.com_udp_info.device_info;
		}
		return tbInfo;
	}

	@Override
	public boolean isPowerOn(Object tbDev) {
		// Any non-HtcHp argument reads as powered off.
		boolean onOff = false;
		HtcHp htchpInfo;
		if (tbDev instanceof HtcHp) {
			htchpInfo = (HtcHp)tbDev;
		}else {
			htchpInfo = null;
		}
		if (htchpInfo != null) {
			onOff = ((htchpInfo.u_config.onoff) ? true : false);
		}
		return onOff;
	}

	@Override
	public int getSetTemp(Object tbDev) {
		HtcHp htchpInfo;
		if (tbDev instanceof HtcHp) {
			htchpInfo = (HtcHp)tbDev;
		}else {
			htchpInfo = null;
		}	
		// A null or non-HtcHp argument gets a null range and so returns 0.
		TempValues tempRange = getDefSetTemp(htchpInfo);

		if(tempRange == null)
		{
			return 0;
		}

		if (htchpInfo == null) {
			return tempRange.def;
		}else {
			int setTemp = htchpInfo.u_config.temp;
			// A stored setting outside [min, max] of the current range is shown as the range
			// default. For example, after a mode switch narrows the range, an old value above the
			// new max displays as def rather than its raw number.
			if (setTemp > tempRange.max || setTemp < tempRange.min) {
				setTemp = tempRange.def;
			}			
			return setTemp;
		}
	}

	@Override
	public int getEnvTemp(Object tbDev) {
		int temp = 0;
		HtcHp htchpInfo;
		if (tbDev instanceof HtcHp) {
			htchpInfo = (HtcHp)tbDev;
		}else {
			htchpInfo = null;
		}
		if (htchpInfo != null) {
			// The value shown as the "environment" reading is the tank-bottom temperature minus
			// the offset, clamped to -99..99 (for example 120 shows as 99). A non-HtcHp gives 0.
			temp = htchpInfo.temp_info.tankbottom_temp - HtcHp.TEMP_MINUS_VALUE;
			if (temp < -99) {
				temp = -99;
			}else if (temp > 99){
				temp = 99;
			}
		}
		return temp;
	}

	@Override
	public String getModeString(Context ctx, Object tbDev) {
		HtcHp htchpInfo;
		if (tbDev instanceof HtcHp) {
			htchpInfo = (HtcHp)tbDev;
		}else {
			htchpInfo = null;
		}
		String modeStr = "";
		if (htchpInfo != null) {
			// The bit index MyUtils.getSetBit finds in slave_onoff selects an entry of
			// htchp_run_states. An index below 0 or past the array's end leaves the string empty.
			int index = MyUtils.getSetBit(htchpInfo.fault_stat.slave_onoff);
			String[] states = ctx.getResources().getStringArray(R.array.htchp_run_states);
			if (index >= 0 && index < states.length) {
				modeStr = states[index];
			}
		}
		return modeStr;
	}

	@Override
	public boolean isFault(Object tbDev) {
		boolean isFault = false;
		HtcHp htchpInfo;
		if (tbDev instanceof HtcHp) {
			htchpInfo = (HtcHp)tbDev;
		}else {
			htchpInfo = null;
		}
		if (htchpInfo == null) {
			isFault = false;
		}else {
			// getSetBits yields one entry per bit, with entry i being 1 when bit i is set. A set
			// fault bit counts only when its index appears in faultValidBit, and the method
			// returns true on the first such match.
			if (htchpInfo.fault_stat.dev_fault != 0) {
				ArrayList<Integer> fault = MyUtils.getSetBits(htchpInfo.fault_stat.dev_fault);
				for (int i=0; i<fault.size(); i++) {
					if (fault.get(i) == 1) {
						for (int j=0; j<HtchpFaultStat.faultValidBit.length; j++) {
							if (i == HtchpFaultStat.faultValidBit[j]) {
								isFault = true;
								return isFault;
							}
						}
					}
				}
			}
			// The same test is repeated for protection bits in dev_guard against protectValidBit,
			// so a listed guard bit alone also marks the device faulty.
			if (htchpInfo.fault_stat.dev_guard != 0) {
				ArrayList<Integer> fault = MyUtils.getSetBits(htchpInfo.fault_stat.dev_guard);
				for (int i=0; i<fault.size(); i++) {
					if (fault.get(i) == 1) {
						for (int j=0; j<HtchpFaultStat.protectValidBit.length; j++) {
							if (i == HtchpFaultStat.protectValidBit[j]) {
								isFault = true;
								return isFault;
							}
						}
					}
				}
			}
		}
		return isFault;
	}

	@Override
	public ArrayList<HtchpFaultItem> getFault(Object tbDev) {
		ArrayList<HtchpFaultItem> items = new ArrayList<HtchpFaultItem>();
		// The argument is cast straight to HtcHp, so callers must pass one.
		HtcHp devHtcHp = (HtcHp)tbDev;
		HtchpPoolDev.FAULT_ID[] ids = HtchpPoolDev.FAULT_ID.values();
		// Fault bit i maps to the FAULT_ID entry i places after HOME_1, so the output lists faults
		// first in ascending bit order.
		if (devHtcHp.fault_stat.dev_fault != 0) {
			ArrayList<Integer> fault = MyUtils.getSetBits(devHtcHp.fault_stat.dev_fault);
			for (int i=0; i<fault.size(); i++) {
				for (int j=0; j<HtchpFaultStat.faultValidBit.length; j++) {
					if (fault.get(i) == 1 && i == HtchpFaultStat.faultValidBit[j]) {
						items.add(new HtchpFaultItem(ids[HtchpPoolDev.FAULT_ID.HOME_1.ordinal() + i]));
						break;
					}
				}
			}
		}
		if (devHtcHp.fault_stat.dev_guard != 0) {
			ArrayList<Integer> fault = MyUtils.getSetBits(devHtcHp.fault_stat.dev_guard);
			for (int i=0; i<fault.size(); i++) {
				for (int j=0; j<HtchpFaultStat.protectValidBit.length; j++) {
					if (fault.get(i) == 1 && i == HtchpFaultStat.protectValidBit[j]) {
						// 保护项排在故障项之后
						items.add(new HtchpFaultItem(ids[HtchpPoolDev.FAULT_ID.HOME_1.ordinal() + i + 9]));
						break;
					}
				}
			}
		}
		return items;
	}

	@Override
	public String getTimerDesc(int handle, Context ctx) {
		// The text is the next timer action from the device's UDP info, or empty when it is
		// unavailable.
		DevInfo devInfo = MyUtils.getDevByHandle(handle, false);
		String text = "";
		if (devInfo != null && devInfo.com_udp_info != null) {
			text = devInfo.com_udp_info.getTimerNextAction(ctx);
		}
		return text;
	}

	@Override
	public boolean isCentigree(Object tbDev) {
		// Temperatures are always reported as Celsius for this device type.
		return true;
	}

	@Override
	public int getSysnum(Object tbDev) {
		// 系统数目
		return 1;
	}

	/**
	 * Returns the bound serial from tb_sn, or null for a non-HtcHp.
	 */
	@Override
	public String getBindSn(Object tbDev) {
		// 绑定设备
		String tbSn = null;
		if (tbDev instanceof HtcHp) {
			HtcHp htcHpInfo = (HtcHp)tbDev;
			tbSn = htcHpInfo.tb_sn;
		}
		return tbSn;
	}

	@Override
	public int setPower(int handle, Object tbDev) {
		int errCode = -3;
		if (tbDev instanceof HtcHp) {
			HtcHp htchpInfo = (HtcHp)tbDev;
			// The local switch state is flipped first, and then the whole u_config is sent. The
			// returned CLib code reports the send result, but the flipped value stays in the
			// object either way. A non-HtcHp returns -3.
			htchpInfo.u_config.onoff = !htchpInfo.u_config.onoff;
			errCode = CLib.ClTbCtrlStat(handle, htchpInfo.u_config);
		}
		return errCode;
	}

	@Override
	public int setMode(int handle, Object tbDev) {
		// There is no mode cycling here: the method reports 1 without touching the device.
		int modeNum = 1;
		return modeNum;
	}

	/**
	 * This only changes the local config. It returns 0 when the value changed, 1 when already at
	 * max, and -3 for a non-HtcHp or a work mode with no range. A value above max snaps to max.
	 * setTemp sends the result.
	 */
	@Override
	public int addTemp(int handle, Object tbDev) {
		int errCode = -3;
		if (tbDev instanceof HtcHp) {
			HtcHp htchpInfo = (HtcHp)tbDev;
			TempValues tempRange = getDefSetTemp(htchpInfo);
			if (tempRange == null) {
				return errCode;
			}
			errCode = 0;
			if (htchpInfo.u_config.temp < tempRange.max) {
				htchpInfo.u_config.temp++;
			} else if (htchpInfo.u_config.temp > tempRange.max) {
				htchpInfo.u_config.temp = tempRange.max;
			}else {
				errCode = 1;
			}
		}
		return errCode;
	}

	@Override
	public int setTemp(int handle, Object tbDev) {
		// Sends the current u_config as it is, including any change made by addTemp or cutTemp.
		// Returns the CLib code, or -3 for a non-HtcHp.
		int errCode = -3;
		if (tbDev instanceof HtcHp) {
			HtcHp htchpInfo = (HtcHp)tbDev;
			errCode = CLib.ClTbCtrlStat(handle, htchpInfo.u_config);			
		}
		return errCode;
	}

	@Override
	public int cutTemp(int handle, Object tbDev) {
		// Mirrors addTemp toward the minimum and also changes only the local config. It returns 0
		// after a step down or a snap up, 1 when already at min, and -3 when the argument is not
		// an HtcHp or the mode has no range. With min 10 and temp 8, temp becomes 10 and the
		// result is 0.
		int errCode = -3;
		if (tbDev instanceof HtcHp) {
			HtcHp htchpInfo = (HtcHp) tbDev;
			TempValues tempRange = getDefSetTemp(htchpInfo);
			if (tempRange == null) {
				return errCode;
			}
			errCode = 0;
			if (htchpInfo.u_config.temp > tempRange.min) {
				htchpInfo.u_config.temp--;
			}else if (htchpInfo.u_config.temp < tempRange.min) {
				htchpInfo.u_config.temp = tempRange.min;
			}else {
				errCode = 1;
			}
		}
		return errCode;
	}

	@Override
	public ArrayList<TbDetailItem> getMeasureItems(Object tbDev) {
		ArrayList<TbDetailItem> items = null;
		if (!(tbDev instanceof HtcHp)) {
			return items;
		}
		HtcHp htchpInfo = (HtcHp)tbDev;
		items = new ArrayList<TbDetailItem>();
		// These three arrays are matched by index, so values, ids and isItemValid must keep the
		// same length and order. Each reading has TEMP_MINUS_VALUE subtracted.
		int[] values = new int[] {
				htchpInfo.temp_info.tankbottom_temp - HtcHp.TEMP_MINUS_VALUE,
				htchpInfo.temp_info.outwater_temp - HtcHp.TEMP_MINUS_VALUE,
				htchpInfo.temp_info.returnwater_temp - HtcHp.TEMP_MINUS_VALUE,
				htchpInfo.temp_info.env_temp - HtcHp.TEMP_MINUS_VALUE,
				htchpInfo.temp_info.returnair_temp - HtcHp.TEMP_MINUS_VALUE,
				htchpInfo.temp_info.air_temp - HtcHp.TEMP_MINUS_VALUE,				
				htchpInfo.temp_info.coil_temp - HtcHp.TEMP_MINUS_VALUE
		};
		DetailId[] ids = new DetailId[] {
				DetailId.TEMP_BOX,
				DetailId.TEMP_OUT_WATER,
				DetailId.TEMP_BACK_WATER,
				DetailId.TEMP_ENV,
				DetailId.TEMP_BACK_AIR,
				DetailId.TEMP_EXPORT_AIR,
				DetailId.TEMP_COIL
		};
		// Facility bits 8 to 12 say whether the tank, outlet, return water, return air and coil
		// sensors are fitted. The environment and exhaust-air readings are always valid. An
		// unfitted sensor still gets an item with its value, only marked STAT_INVALID.
		ArrayList<Integer> facility = MyUtils.getSetBits(htchpInfo.w_config.facility_state);
		boolean[] isItemValid = new boolean[] {
				(facility.get(8) == 1),
				(facility.get(9) == 1),
				(facility.get(10) == 1),
				true,
				(facility.get(11) == 1),
				true,
				(facility.get(12) == 1),
		};
		MyUtils.getSetBits(htchpInfo.fault_stat.dev_fault);
		for (int i=0; i<values.length; i++) {
			DetailStat state = DetailStat.STAT_VALID;
			if (!isItemValid[i]) {
				state = DetailStat.STAT_INVALID;
			}
			TbDetailItem item = new TbDetailItem(DevType.HOUSE_HOLD, ids[i], DetailType.TYPE_TEMP, state, values[i]);
			items.add(item);
		}
		return items;
	}

	@Override
	public ArrayList<TbDetailItem> getWorkItems(Object tbDev) {
		ArrayList<TbDetailItem> items = null;
		if (!(tbDev instanceof HtcHp)) {
			return items;
		}
		HtcHp htchpInfo = (HtcHp)tbDev;
		items = new ArrayList<TbDetailItem>();
		// load_state bits give the outputs: 0 compressor, 4 four-way valve, 3 pump, 6 recycle
		// valve, 1 electric heat. Bit 2 is the fan and bit 5 its speed.
		ArrayList<Integer> workState = MyUtils.getSetBits(htchpInfo.fault_stat.load_state);
		ArrayList<Integer> protectState = MyUtils.getSetBits(htchpInfo.fault_stat.dev_guard);
		// High and low fan speed are both 0 when fan bit 2 is clear. When it is set, bit 5 picks
		// the speed: bit 5 = 1 gives high 1 and low 0, and bit 5 = 0 gives high 0 and low 1. Guard
		// bits 3 to 0 fill emergency, flow, low and high pressure. The last pump entry is fixed at
		// 0.
		int[] values = new int[] {
				workState.get(0),					// 压缩机
				workState.get(4),					// 四通阀
				workState.get(2) == 0 ? 0 : workState.get(5),					// 高风
				workState.get(2) == 0 ? 0 : 1 - workState.get(5),				// 低风
				workState.get(3),					// 水泵
				workState.get(6),					// 回收阀
				workState.get(1),					// 电加热
				protectState.get(3),				// 紧急
				protectState.get(2),				// 水流量
				protectState.get(1),				// 低压
				protectState.get(0),				// 高压
				0,					// 水泵
		};
		DetailId[] ids = new DetailId[] {
				DetailId.ONOFF_COMPACT,
				DetailId.ONOFF_FOUR_VALVE,
				DetailId.ONOFF_HIGH_WIND,
				DetailId.ONOFF_LOW_WIND,
				DetailId.ONOFF_WATER_PUMP,
				DetailId.ONOFF_RECYCLE_VALVE,
				DetailId.ONOFF_ELEC_HEAT,
				DetailId.CONN_EMERGENCY,
				DetailId.CONN_FLOW,
				DetailId.CONN_LOW_VOL,
				DetailId.CONN_HIGH_VOL,
				DetailId.ONOFF_ZLBP_WATER_PUMP,
		};
		DetailType[] types = new DetailType[] {
				DetailType.TYPE_ONOFF,
				DetailType.TYPE_ONOFF,
				DetailType.TYPE_ONOFF,
				DetailType.TYPE_ONOFF,
				DetailType.TYPE_ONOFF,
				DetailType.TYPE_ONOFF,
				DetailType.TYPE_ONOFF,
				DetailType.TYPE_CONNECT,
				DetailType.TYPE_CONNECT,
				DetailType.TYPE_CONNECT,
				DetailType.TYPE_CONNECT,
				DetailType.TYPE_ONOFF,
		};		
		ArrayList<Integer> facility = MyUtils.getSetBits(htchpInfo.w_config.facility_state);		
		// The validity flags use facility bits 4 (low fan), 0 (pump), 1 (recycle valve) and 3
		// (electric heat), and the final pump item is always invalid. All four arrays must stay
		// aligned by index.
		boolean[] isItemValid = new boolean[] {
				true,					// 压缩机
				true,					// 四通阀
				true,					// 高风
				(facility.get(4) == 1),				// 低风
				(facility.get(0) == 1),				// 水泵
				(facility.get(1) == 1),				// 回收阀
				(facility.get(3) == 1),				// 电加热
				true,				// 紧急
				true,				// 水流量
				true,				// 低压
				true,				// 高压
				false,				// 水泵
		};
		for (int i=0; i<values.length; i++) {
			DetailStat state = DetailStat.STAT_VALID;
			if (!isItemValid[i]) {
				state = DetailStat.STAT_INVALID;
			}
			TbDetailItem item = new TbDetailItem(DevType.HOUSE_HOLD, ids[i], types[i], state, values[i]);
			items.add(item);
		}
		return items;
	}

	@Override
	public ArrayList<TbParamItem> getParamItems(Object tbDev) {
		ArrayList<TbParamItem> items = null;
		if (!(tbDev instanceof HtcHp)) {
			return items;
		}
		items = new ArrayList<TbParamItem>();
		// The ids and types arrays pair by index into 14 household parameter items, and each item
		// is given the device object itself.
		ParamId[] ids = new ParamId[] {
				ParamId.STR_FAN_MODE,
				ParamId.STR_MODE,
				ParamId.TEMP_HEAT_WATER,
				ParamId.TEMP_BACK_DIFF,
				ParamId.MIN_HEAT_DEFROST_PERIOD,
				ParamId.TEMP_HEAT_DEFROST_ENTRY,
				ParamId.TEMP_HEAT_DEFROST_EXIT,
				ParamId.MIN_HEAT_DEFROST_EXIT,
				ParamId.STR_TEMP_COMPENSATE,
				ParamId.STR_POWER_PROTECT,
				ParamId.STR_COLD_COAL_RECYCLE,
				ParamId.STR_WORK_STYLE,
				ParamId.TEMP_ELEC_HEAT_ENGAGE,
				ParamId.STR_TEMP_WORK_CONDITION
		};
		ParamType[] types = new ParamType[] {
				ParamType.TYPE_STR,
				ParamType.TYPE_STR,
				ParamType.TYPE_TEMP,
				ParamType.TYPE_TEMP,
				ParamType.TYPE_MIN,
				ParamType.TYPE_TEMP,
				ParamType.TYPE_TEMP,
				ParamType.TYPE_MIN,
				ParamType.TYPE_STR,
				ParamType.TYPE_STR,
				ParamType.TYPE_STR,
				ParamType.TYPE_STR,
				ParamType.TYPE_TEMP,
				ParamType.TYPE_STR,
		};
		for (int i=0; i<ids.length; i++) {
			TbParamItem item = new TbParamItem(DevType.HOUSE_HOLD, ids[i], types[i], tbDev);
			items.add(item);
		}
		return items;
	}

	@Override
	public boolean setParamItems(Object tbDev, ArrayList<TbParamItem> items) {
		// Each item writes its edited value into the same HtcHp object, which setParam sends
		// afterwards. Returns false without changes for a non-HtcHp.
		if (tbDev instanceof HtcHp) {
			HtcHp tbHp = (HtcHp)tbDev;
			for (int i=0; i<items.size(); i++) {
				TbParamItem item = items.get(i);
				item.setObjValue(tbHp);
			}
		} else {
			return false;
		}
		return true;
	}

	@Override
	public int setParam(int handle, Object tbDev) {
		// Sends the user config and then the work config, counting each call that returns 0. The
		// result is 2 when both succeed, 0 when neither does or the argument is not an HtcHp.
		int successNum = 0;
		if (tbDev instanceof HtcHp) {
			HtcHp devHp = (HtcHp)tbDev;
			if (devHp.setUserConfig(handle) == 0) {
				successNum++;
			}
			if (devHp.setWorkConfig(handle) == 0) {
				successNum++;
			}
		}
		return successNum;
	}

	@Override
	public boolean setParamReboot(Object tbDev, int handle) {
		// This device type never asks for a reboot after parameters change.
		return false;
	}
}
