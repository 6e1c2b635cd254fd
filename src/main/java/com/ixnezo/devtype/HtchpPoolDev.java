/*
 * Adapts a commercial pool heat pump, held as a TbCommercial record, to the HtchpDev interface
 * used by the device screens. Read paths turn its raw status words into list text and colour,
 * temperatures, mode and run-state strings, fault items, and measurement, work-state and parameter
 * rows, mostly by testing single bits. Write paths first change fields on that same TbCommercial
 * object and then hand it to CLib. addTemp and cutTemp move tmp locally and setTemp sends it,
 * setPower and setMode change on and mode before sending them, and setParam sends pool.config
 * after setParamItems has given each item the pool object.
 */
package com.ixnezo.devtype;

import android.content.Context;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.TbCommercial;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.R;
import com.galmevo.htchp.HtchpFaultItem;
import com.galmevo.htchp.TbDetailItem;
import com.galmevo.htchp.TbParamItem;

import java.util.ArrayList;

public class HtchpPoolDev extends HtchpDev{
	
	/**
	 * Both constructors only forward to HtchpDev; the second also passes exttypes.
	 */
	public HtchpPoolDev(int[] subtypes, ArrayList<String> snList) {
		super(subtypes, snList);
	}
	public HtchpPoolDev(int[] subtypes,int[][] exttypes, ArrayList<String> snList){
		super(subtypes,exttypes,snList);
	}
	

	
	@Override
	public int getDevIconRid() {
		return R.drawable.dev_tb_pool;
	}
	/**
	 * Fetches this device's sub-device record through getSubDevInfo; every caller in this class
	 * checks for a null result.
	 */
	private TbCommercial getPoolDev(DevInfo dev){
		TbCommercial pool =  (TbCommercial) getSubDevInfo(dev);
		if(pool!=null && pool instanceof TbCommercial)
			return pool;
		return null;
	}
	
	/**
	 * Null when there is no pool record; otherwise support_mode split into per-bit values, which
	 * getDevDescText indexes by mode number.
	 */
	private ArrayList<Integer> getSupportMode(DevInfo dev){
		ArrayList<Integer> supportMode = null;
		TbCommercial pool = getPoolDev(dev);
		if(pool==null) return supportMode;
		supportMode =  MyUtils.getSetBits(pool.status.support_mode);
		return supportMode;
	}
	@Override
	public String getDevDescText(Context ctx, DevInfo dev) {
		String txt = "";
		TbCommercial pool = getPoolDev(dev);
		// Only an online device with a loaded record gets pool-specific text; anything else uses
		// the parent's text.
		if(pool!=null && dev.is_online){
			String rtxt = "";
			String temp = "";
			if(isPowerOn(pool) == false){
				rtxt = ctx.getString(R.string.eq_air_btn_close);
			}else{
				ArrayList<Integer> supportMode = getSupportMode(dev);
				// A mode name is shown only for modes 0 to 3 whose support bit is 1; otherwise
				// rtxt stays empty and only the temperature is shown.
				if(pool.mode >=0 && pool.mode<=3){
					if(supportMode!=null && supportMode.get(pool.mode)==1){
						rtxt = ctx.getResources().getStringArray(R.array.tb_pool_mode)[pool.mode];
					}
				}
				// Unit suffix index 0 is used for Celsius and 1 for Fahrenheit; the raw setpoint
				// is used unconverted, so a setpoint of 28 gives "28" plus the unit string.
				if (pool.isCentigreed())
					temp = pool.tmp + MyUtils.getTempUintString(ctx, 0);
				else
					temp = pool.tmp + MyUtils.getTempUintString(ctx, 1);
			}
			// When the pump is off temp stays empty, so the text is the off label followed by a
			// space.
			txt = rtxt + " " + temp;
		}else{
			txt = super.getDevDescText(ctx, dev);
		}
		return txt;
	}
	@Override
	public int getDevDescColor(Context ctx, DevInfo dev) {
		int colorid = ctx.getResources().getColor(R.color.read_gray);
		int warncolorid = ctx.getResources().getColor(R.color.air_plug_list_statu_warn);
		int opencolorid = ctx.getResources().getColor(R.color.green);
		// A network state of -1 overrides the device state and always gives the warning colour.
		if(SystemInfo.getInstance().netState == -1)
			return warncolorid;

		
		// Codes 1 to 14 and negative codes give the warning colour. Code 0 or anything above 14
		// counts as no error, and then the colour is green only if the device is online, logged in
		// and on, otherwise gray.
		if(dev.last_err==0 || dev.last_err>14)
		{
			TbCommercial pool = getPoolDev(dev);
			if( dev.is_online && dev.is_login && pool!=null && pool.on){
				colorid =opencolorid;
			}
		}else
			colorid = warncolorid;
		
		return colorid;
	}
	@Override
	public int getScanDevDescRid() {
		return R.string.scan_tb_pool;
	}
	/**
	 * The scan list and the group title use the same string.
	 */
	@Override
	public int getGroupTitleRid() {
		return R.string.scan_tb_pool;
	}
	
	/**
	 * Returns its input unchanged; getEnvTemp passes its converted reading through it.
	 */
	public int getTempByType(int tmp,TbCommercial pool){
		return tmp;
	}
	
	/**
	 * Picks the setpoint limits for the current mode from the Celsius or the Fahrenheit set,
	 * according to the pool's unit flag; addTemp and cutTemp read its min and max.
	 */
	public TempValues getTempRange(TbCommercial pool){
		TempValues tk = null;
		// Yields null for a mode outside 0..3; addTemp and cutTemp then return -3.
		if(pool.isCentigreed()){
			switch(pool.mode){
			case 0:
				tk = TempValues.POOL_AUTO;
				break;
			case 1:
				tk = TempValues.POOL_COLD;
				break;
			case 2:
				tk = TempValues.POOL_HEAT;
				break;
			case 3:
				tk = TempValues.POOL_WARM;
				break;
			}
		}
		else{
			switch(pool.mode){
			case 0:
				tk = TempValues.POOL_AUTO_FAH;
				break;
			case 1:
				tk = TempValues.POOL_COLD_FAH;
				break;
			case 2:
				tk = TempValues.POOL_HEAT_FAH;
				break;
			case 3:
				tk = TempValues.POOL_WARM_FAH;
				break;
			}
		}
		return tk;
	}
	
	@Override
	public boolean isPowerOn(Object tbDev) {
		// Anything that is not a TbCommercial, including null, counts as off.
		TbCommercial pool = tbDev instanceof TbCommercial? (TbCommercial) tbDev:null;
		return pool==null?false:pool.on;
	}

	@Override
	public int getSetTemp(Object tbDev) {
		TbCommercial pool = tbDev instanceof TbCommercial? (TbCommercial) tbDev:null;
		// Returns the stored setpoint as is, without the tenths conversion applied to sensor
		// readings, and 0 for a non-pool object.
		int tmp = pool==null?0:pool.tmp;
		if(pool!=null)
			Log.Activity.d("xxxddd get set tmp "+pool.tmp);
		return tmp;
	}

	@Override
	public int getEnvTemp(Object tbDev) {
		TbCommercial pool = tbDev instanceof TbCommercial? (TbCommercial) tbDev:null;
		// Reports the inlet water reading, converted from tenths and clamped to -99..99. For
		// example, raw 1234 becomes 123 and is then clamped to 99.
		int tmp = pool==null?0:getTempByType(tempConvert(pool.status.in_water_tmp),pool);
		int realTmp = tmp;
		if(tmp<-99)realTmp = -99;
		else if(tmp>99) realTmp = 99;
		return realTmp;
	}

	@Override
	public String getModeString(Context ctx, Object tbDev) {
		String modeString = "";
		TbCommercial pool = tbDev instanceof TbCommercial? (TbCommercial) tbDev:null;
		if(pool!=null){
			// Unlike getDevDescText, this reads support_mode directly from the status word.
			ArrayList<Integer> supportMode =  MyUtils.getSetBits(pool.status.support_mode);
			if(pool.mode >=0 && pool.mode<=3 && supportMode.get(pool.mode)==1){
				modeString += ctx.getResources().getStringArray(R.array.tb_pool_mode)[pool.mode];
			}
			// Only run states 4, 5 and 6 are appended. When getSetBit returns 5, entry 5 of
			// htchp_run_states follows the mode name with no separator; any other value adds
			// nothing.
			int all_stat[] = {4,5,6};
			int stat = MyUtils.getSetBit(pool.status.slave_status);
			for(int i:all_stat){
				if(i == stat){
					modeString += ctx.getResources().getStringArray(R.array.htchp_run_states)[i];
					break;
				}
			}
		}
		return modeString;
	}
	@Override
	public boolean isFault(Object tbDev){
		TbCommercial pool = tbDev instanceof TbCommercial? (TbCommercial) tbDev:null;
		// True when any bit under the three masks is set; getFault lists the individual faults.
		return pool != null && ((pool.status.fault1 & 0xF0F7)!=0 
				|| (pool.status.fault2 &0x7FE)!=0
				|| (pool.status.fault3 &0xDE01)!=0);
	}
	@Override
	public ArrayList<HtchpFaultItem> getFault(Object tbDev){
		
		ArrayList<HtchpFaultItem>items = new ArrayList<HtchpFaultItem>();
		HtchpFaultItem item ;
		TbCommercial pool = tbDev instanceof TbCommercial? (TbCommercial) tbDev:null;
		if(pool==null)return items;
		
		// The system count decides how many per-system bits are scanned; values below 1 are raised
		// to 1, so system 0 is always checked.
		int sysnum =getSysnum(tbDev);
		if(sysnum<1)sysnum =1;
		
		//故障1
		if((pool.status.fault1 & 1)>0){
			// Bits 0, 1 and 2 of fault1 are single faults, for the ambient, inlet and outlet
			// sensors in that order.
			item = new HtchpFaultItem(FAULT_ID.AMBIENT_TEMP_SENSOR_FAULT);
			items.add(item);
		}
		if((pool.status.fault1 &2)>0){
			item = new HtchpFaultItem(FAULT_ID.INLET_WATER_TEMP_SENSOR_FAULT);
			items.add(item);
		}
		if((pool.status.fault1 &4)>0){
			item = new HtchpFaultItem(FAULT_ID.OUTLET_WATER_TEMP_SENSOR_FAULT);
			items.add(item);
		}
		// From bit 4, fault1 holds one coil-sensor bit per system. add(0, i) prepends, so the
		// indices end up descending; for example, two systems with bits 4 and 5 set give [1, 0].
		ArrayList<Integer> typeitems = new ArrayList<Integer>();
		for(int i = 0; i < sysnum; i++ ){
			if((pool.status.fault1 & (1<<(i+4))) > 0 )
				typeitems.add(0,i);
		}
		if(typeitems.size()>0){
			// With a single system the item is plain; with more systems it carries the list of
			// failing system indices.
			if(sysnum == 1){
				item = new HtchpFaultItem(FAULT_ID.COIL_TEMP_SENSOR_FAULT);
				items.add(item);
			}else{
				item = new HtchpFaultItem(FAULT_ID.COIL_TEMP_SENSOR_FAULT,typeitems);
				items.add(item);
			}
		}
		// Return-gas sensor faults use one bit per system from bit 12 of fault1, built the same
		// way.
		typeitems = new ArrayList<Integer>();
		for(int i = 0; i < sysnum; i++ )
			if((pool.status.fault1 & (1<<(i+12))) > 0) 
				typeitems.add(0,i);
		if(typeitems.size()>0){
			if(sysnum == 1){
				item = new HtchpFaultItem(FAULT_ID.RETURN_GAS_TEMP_SENSOR_FAULT);
				items.add(item);
			}else{
				item = new HtchpFaultItem(FAULT_ID.RETURN_GAS_TEMP_SENSOR_FAULT,typeitems);
				items.add(item);
			}
		}
		
		// 故障2
		if((pool.status.fault2 & (1<<1))>0){
			// fault2 bit 1 is phase order and bit 2 is water flow; getWorkItems reads the same two
			// bits for its phase and flow switch rows.
			item = new HtchpFaultItem(FAULT_ID.ORDER_OF_PHASES_FAULT);
			items.add(item);
		}
		if((pool.status.fault2 &(1<<2))>0){
			item = new HtchpFaultItem(FAULT_ID.WATER_FLOW_FAULT);
			items.add(item);
		}
		// High-pressure bits start at bit 3 of fault2 and low-pressure bits at bit 7, one per
		// system. getWorkItems reads these same bits as the high- and low-current switch states.
		typeitems = new ArrayList<Integer>();
		for(int i = 0; i < sysnum; i++ )
			if((pool.status.fault2 &(1<<(i+3)))>0) 
				typeitems.add(0,i);
		if(typeitems.size()>0){
			if(sysnum == 1){
				item = new HtchpFaultItem(FAULT_ID.HIGH_PRESSURE_PRO);
				items.add(item);
			}
			else
			{
				item = new HtchpFaultItem(FAULT_ID.HIGH_PRESSURE_PRO,typeitems);
				items.add(item);
			}
		}
		
		typeitems = new ArrayList<Integer>();
		for(int i = 0; i < sysnum; i++ )
			if((pool.status.fault2 &(1<<(i+7)))>0) 
				typeitems.add(0,i);
		if(typeitems.size()>0){
			if(sysnum == 1){
				item = new HtchpFaultItem(FAULT_ID.LOW_PRESSURE_PRO);
				items.add(item);
			}
			else{
				item = new HtchpFaultItem(FAULT_ID.LOW_PRESSURE_PRO,typeitems);
				items.add(item);
			}
		}
		// 故障3
		if((pool.status.fault3 & 1 )>0){
			// fault3 bits 0, 9, 10, 11, 12, 14 and 15 each map to one fault and are tested in that
			// order.
			item = new HtchpFaultItem(FAULT_ID.OUTLET_WATER_TEMP_SUBCOOL_PRO);
			items.add(item);
		}
		if((pool.status.fault3 & (1 <<9) )>0){
			item = new HtchpFaultItem(FAULT_ID.OUTLET_WATER_TEMP_SUPERHEAT_PRO);
			items.add(item);
		}
		if((pool.status.fault3 & (1 <<10) )>0){
			item = new HtchpFaultItem(FAULT_ID.WINTER_ANTI_FREEZE_PRO1);
			items.add(item);
		}
		if((pool.status.fault3 & (1 <<11) )>0){
			item = new HtchpFaultItem(FAULT_ID.WINTER_ANTI_FREEZE_PRO2);
			items.add(item);
		}
		if((pool.status.fault3 & (1 <<12) )>0){
			item = new HtchpFaultItem(FAULT_ID.EXCESSIVE_DIFF_TEMP_PRO);
			items.add(item);
		}
		if((pool.status.fault3 & (1 <<14) )>0){
			item = new HtchpFaultItem(FAULT_ID.OPERATING_PERIOD_EXPIRE_PRO);
			items.add(item);
		}
		if((pool.status.fault3 & (1 <<15) )>0){
			item = new HtchpFaultItem(FAULT_ID.COMMUNICATION_FAULT);
			items.add(item);
		}
		return items;
	}
	@Override
	public boolean isCentigree(Object tbDev) {
		TbCommercial pool = tbDev instanceof TbCommercial? (TbCommercial) tbDev:null;
		// Defaults to Celsius when the object is not a pool record.
		return pool==null?true:pool.isCentigreed();
	}
	@Override
	public int getSysnum(Object tbDev){
		TbCommercial pool = tbDev instanceof TbCommercial? (TbCommercial) tbDev:null;		
		// Defaults to one system. The raw sys_num is returned unclamped, so the loops in getFault
		// and in the item builders raise it to 1 themselves.
		return pool==null?1:pool.config.misc.sys_num;
	}
	@Override
	public String getBindSn(Object tbDev){
		TbCommercial pool = tbDev instanceof TbCommercial? (TbCommercial) tbDev:null;		
		// Null for a non-pool object.
		return pool==null?null:pool.bindinfo.tb_sn;
	}
	
	@Override
	public int setPower(int handler,Object tbDev) {
		int ret = -3;
		TbCommercial pool = tbDev instanceof TbCommercial? (TbCommercial) tbDev:null;
		if(pool!=null){
			// The local on flag is flipped before the call, so the command carries the new state.
			// The CLib result is returned, and -3 means the object was not a pool record.
			pool.on = !pool.on;
			return ret = CLib.ClTbCommCtrlPower(handler,pool.on);
		}
		return ret;
	}

	@Override
	public int setMode(int handler,Object tbDev) {
		TbCommercial pool = tbDev instanceof TbCommercial? (TbCommercial) tbDev:null;
		if(pool!=null){
			ArrayList<Integer> supportMode =  MyUtils.getSetBits(pool.status.support_mode);
			// Steps to the next mode, wrapping from 3 to 0 and skipping modes whose support bit is
			// 0. For example, from mode 1 with only modes 0 and 3 supported, it passes 2 and stops
			// at 3. count caps the walk at five steps, so it ends even when no mode is supported.
			int count=0;
			do {
				pool.mode ++;
				if(pool.mode > 3)
					pool.mode = 0;
				count++;
			} while (supportMode.get(pool.mode)==0 && count<=4);
			return CLib.ClTbCommCtrlMode(handler,pool.mode);
		}else
			return -3;
	}

	@Override
	public int setTemp(int handler,Object tbDev) {
		int ret = -3;
		TbCommercial pool = tbDev instanceof TbCommercial? (TbCommercial) tbDev:null;
		if(pool!=null){
			// Sends the locally stored setpoint, which is the value addTemp and cutTemp change.
			Log.CLib.d("xxxddd set temp to "+pool.tmp);
			return ret = CLib.ClTbCommCtrlTemp(handler,pool.tmp);
		}
		return ret;
	}

	@Override
	public int addTemp(int handler,Object tbDev) {
		int ret = -3;
		TbCommercial pool = tbDev instanceof TbCommercial? (TbCommercial) tbDev:null;
		if(pool!=null){
			// Only the local setpoint changes; setTemp sends it. The limits depend on mode and
			// unit; a mode with no limits returns -3. Returns 1 when already at the limit, otherwise
			// 0. A value above max is pulled back to max instead of being incremented.
			TempValues tk = getTempRange(pool);
			if (tk == null)
				return ret;
			ret = 0;
			// With a max of 40: 39 becomes 40 and returns 0, 40 stays and returns 1, and 42 drops
			// to 40 and returns 0.
			if (pool.tmp < tk.max)
				pool.tmp ++;
			else if(pool.tmp > tk.max)
				pool.tmp = (byte)tk.max;
			else
				ret = 1;
		}
		return ret;
	}

	@Override
	public int cutTemp(int handler,Object tbDev) {
		// Mirrors addTemp toward the minimum: a local change only, -3 for no pool or no limits for
		// the mode, 1 when already at min, and a value below min is raised to min.
		int ret = -3;
		TbCommercial pool = tbDev instanceof TbCommercial? (TbCommercial) tbDev:null;
		if(pool!=null){
			TempValues tk = getTempRange(pool);
			if (tk == null)
				return ret;
			ret = 0;
			if (pool.tmp > tk.min)
				pool.tmp --;
			else if (pool.tmp < tk.min)
				pool.tmp = (byte)tk.min;
			else
				ret = 1;
		}
		return ret;
	}

	@Override
	public ArrayList<TbDetailItem> getMeasureItems(Object tbDev) {
		TbCommercial pool = tbDev instanceof TbCommercial? (TbCommercial) tbDev:null;
		if(pool==null)return null;
		
		// Per-system rows hold one entry per system, so sys_num below 1 is raised to 1 before the
		// arrays are sized.
		int sysnum = pool.config.misc.sys_num;
		if(sysnum<1)sysnum =1;
		ArrayList<TbDetailItem> items = new ArrayList<TbDetailItem>();
		
		// ids, types, valids and values are parallel arrays indexed by row; they must keep the
		// same order and length.
		TbDetailItem.DetailId ids[] = {TbDetailItem.DetailId.TEMP_IN_WATER, //进水温度
				TbDetailItem.DetailId.TEMP_OUT_WATER, //出水温度
				TbDetailItem.DetailId.TEMP_COIL, //盘管温度
				TbDetailItem.DetailId.TEMP_ENV,  //环境温度
				TbDetailItem.DetailId.TEMP_BACK_AIR,  //回气温度
				TbDetailItem.DetailId.NUM_VALVE_EXPLOSION,  //电子阀步数
		};
		TbDetailItem.DetailType types[] = {TbDetailItem.DetailType.TYPE_TEMP,
				TbDetailItem.DetailType.TYPE_TEMP,
				TbDetailItem.DetailType.TYPE_TEMP,
				TbDetailItem.DetailType.TYPE_TEMP,
				TbDetailItem.DetailType.TYPE_TEMP,
				TbDetailItem.DetailType.TYPE_NUM,
		};
		// Element n of these lists is read as the 0/1 state of bit n. set_on1 gates the
		// single-value rows and set_on2 gates the per-system rows.
		ArrayList<Integer> la = MyUtils.getSetBits(pool.status.set_on1);
		ArrayList<Integer> lb = MyUtils.getSetBits(pool.status.set_on2);
		//盘管温度
		boolean coil[] = new boolean[sysnum];
		// set_on2 gives each system four bits, so system i uses bits 4i to 4i+3; for example, the
		// coil flag of system 1 is bit 5.
		for(int i = 0;i<coil.length;i++)
		{
			coil[i] = lb.get(i*4+1)==1?true:false;
		}
		//新风温度，出气温度
		boolean fadj[] = new boolean[sysnum];
		for(int i = 0;i<fadj.length;i++)
		{
			fadj[i] = lb.get(i*4+2)==1?true:false;
		}
		//回气温度
		boolean fanAdj[] = new boolean[sysnum];
		for(int i = 0;i<fanAdj.length;i++)
		{
			fanAdj[i] = lb.get(i*4+3)==1?true:false;
		}
		//电子膨胀阀
		boolean comepres[] = new boolean[sysnum];
		for(int i = 0;i<comepres.length;i++)
		{
			comepres[i] = lb.get(i*4)==1?true:false;
		}
		boolean valids[][]={
				{la.get(8)==1},  //进水温度
				{la.get(9)==1},  //出水温度
				coil,
				{la.get(12)==1},  //环境温度
				fanAdj,
				comepres,		
		};
		
		int temp[] = new int[sysnum];
		int tmpNewFanAdj[] = new int[sysnum];
		int tmpFanAdj[] = new int[sysnum];
		int comepressorSteps[] = new int[sysnum];
		// The scroll_tmp readings are in tenths and are converted; valve step counts are copied
		// unconverted.
		for(int i=0;i<sysnum;i++){
			temp[i] = tempConvert(pool.status.scroll_tmp[i].scroll_tmp);
			tmpNewFanAdj[i] = tempConvert(pool.status.scroll_tmp[i].out_air_tmp);
			tmpFanAdj[i] = tempConvert(pool.status.scroll_tmp[i].back_air_tmp);
			comepressorSteps[i] =pool.status.ele_valve[i];
		}
		
		int values[][] = {{tempConvert(pool.status.in_water_tmp)},
				{tempConvert(pool.status.out_water_tmp)},
				temp,
				{tempConvert(pool.status.env_tmp)},
				tmpFanAdj,
				comepressorSteps,
		};
		// A row is added only if at least one of its flags is set. statList gets one STAT_VALID
		// per set flag, while the full values row is passed, so two systems with only system 1
		// valid give one status and two values.
		for(int i = 0;i<ids.length;i++){
			ArrayList<TbDetailItem.DetailStat> statList  = new ArrayList<TbDetailItem.DetailStat>();
			for(int j = 0;j<valids[i].length;j++){
				if(valids[i][j])
					statList.add(TbDetailItem.DetailStat.STAT_VALID);
			}
			if(statList.size()>0){
				TbDetailItem item = new TbDetailItem(TbDetailItem.DevType.POOL, ids[i], types[i], statList,values[i],pool.isCentigreed());
				items.add(item);
			}
		}
		return items;
	}

	// Raw values are in tenths of a degree; rounded to whole degrees
	private int tempConvert(int orgtmp){
		// Adding 0.5 before the cast rounds halves up for positive input, so 235 gives 24. The
		// cast truncates toward zero, so -25 gives -2 and -26 also gives -2.
		return (int)(orgtmp/10.0f+0.5f);
	}
	
	@Override
	public ArrayList<TbDetailItem> getWorkItems(Object tbDev) {
		TbCommercial pool = tbDev instanceof TbCommercial? (TbCommercial) tbDev:null;
		if(pool==null)return null;
		
		int sysnum = pool.config.misc.sys_num;
		if(sysnum<1)sysnum =1;
		ArrayList<TbDetailItem> items = new ArrayList<TbDetailItem>();		
		TbDetailItem.DetailId ids[] = { TbDetailItem.DetailId.ONOFF_COMPACT,
				TbDetailItem.DetailId.ONOFF_FOUR_VALVE,
				TbDetailItem.DetailId.ONOFF_HIGH_WIND,
				TbDetailItem.DetailId.ONOFF_LOW_WIND,
				TbDetailItem.DetailId.ONOFF_WATER_PUMP,
				TbDetailItem.DetailId.ONOFF_ELEC_HEAT,
				TbDetailItem.DetailId.ONOFF_ELEC_HEAT_BOTTOM,
				TbDetailItem.DetailId.CONN_LOW_VOL,
				TbDetailItem.DetailId.CONN_HIGH_VOL,
				TbDetailItem.DetailId.CONN_EMERGENCY,
				TbDetailItem.DetailId.CONN_FLOW,
				TbDetailItem.DetailId.CONN_PHASE,	
		};
		TbDetailItem.DetailType types[] = {
				TbDetailItem.DetailType.TYPE_ONOFF,
				TbDetailItem.DetailType.TYPE_ONOFF,
				TbDetailItem.DetailType.TYPE_ONOFF,
				TbDetailItem.DetailType.TYPE_ONOFF,
				TbDetailItem.DetailType.TYPE_ONOFF,
				TbDetailItem.DetailType.TYPE_ONOFF,
				TbDetailItem.DetailType.TYPE_ONOFF,
				TbDetailItem.DetailType.TYPE_CONNECT,
				TbDetailItem.DetailType.TYPE_CONNECT,
				TbDetailItem.DetailType.TYPE_CONNECT,
				TbDetailItem.DetailType.TYPE_CONNECT,
				TbDetailItem.DetailType.TYPE_CONNECT,
		};
		
		// set_on gives each system two bits: bit 2i for the high-current switch and bit 2i+1 for
		// the low-current one. Bits 8, 9 and 10 gate the flow, emergency and phase rows.
		ArrayList<Integer> lb = MyUtils.getSetBits(pool.status.set_on);
		ArrayList<Integer> la = MyUtils.getSetBits(pool.status.set_on1);
		//小电流开关
		boolean lowCurrSwitch[] = new boolean[sysnum];
		for(int i = 0;i<lowCurrSwitch.length;i++)
		{
			lowCurrSwitch[i] = lb.get(i*2+1)==1?true:false;
		}
	
		//大电流开关
		boolean hightCurrSwitch[] = new boolean[sysnum];
		for(int i = 0;i<hightCurrSwitch.length;i++)
		{
			hightCurrSwitch[i] = lb.get(i*2)==1?true:false;
		}
		// The compressor and four-way valve rows are always shown, with one entry per system.
		boolean compSwitch[] = new boolean[sysnum];						
		for(int i = 0;i<compSwitch.length;i++)
		{
			compSwitch[i] = true;
		}
		//四通阀开尖
		boolean fourValveSwitch[] = new boolean[sysnum];
		for(int i = 0;i<fourValveSwitch.length;i++)
		{
			fourValveSwitch[i] = true;
		}
		
		
		// The high and low fan rows share the gate bit 4 of set_on1.
		boolean valids[][]={
				compSwitch, //压缩机开关
				fourValveSwitch,  //四通阀
				{la.get(4)==1},  //高风扇
				{la.get(4)==1},  //低风扇
				{la.get(0)==1},  //水満
				{la.get(3)==1},  //电子加热
				{la.get(6)==1},  //底盘加热
				lowCurrSwitch,  //小电流
				hightCurrSwitch,  //大电流
				{lb.get(9)==1},  //急停开关
				{lb.get(8)==1},  //流量开关
				{lb.get(10)==1},  //相序开关
		};
		// In pump_info, bit i is the compressor of system i and bit i+11 its four-way valve. The
		// switch states come from fault2, in the same bits that getFault reports as pressure
		// faults.
		ArrayList<Integer> ma = MyUtils.getSetBits(pool.status.pump_info);
		ArrayList<Integer> mb = MyUtils.getSetBits(pool.status.fault2);
		//	小电流开关状态
		int lowCurrSwitchState[] = new int[sysnum];	
		for(int i = 0;i<sysnum;i++)
		{
			lowCurrSwitchState[i] = mb.get(i+7);
		}
		//	大电流开关状态
		int hightCurrSwitchState[] = new int[sysnum];	
		for(int i = 0;i<sysnum;i++)
		{
			hightCurrSwitchState[i] = mb.get(i+3);
		}
		//压缩机开关
		int compSwitchState[] = new int[sysnum];	
		for(int i = 0;i<sysnum;i++)
		{
			compSwitchState[i] = ma.get(i);
		}
		
		//四通阀
		int fourValveState[] = new int[sysnum];	
		for(int i = 0;i<sysnum;i++)
		{
			fourValveState[i] = ma.get(i+11);
		}
		
		// Fan speed comes from pump_info bits 9 and 10. Bit 10 alone means low, both bits mean
		// high, and with bit 10 clear both rows are 0.
		int values[][] = {compSwitchState,	
				fourValveState,
				{	(ma.get(9)==1)&&(ma.get(10)==1)?1:0 }, //高风扇
				{	(ma.get(9)==0)&&(ma.get(10)==1)?1:0 }, //低风扇
				{	ma.get(7) }, 		//出水満
				{	ma.get(4) }, 		//电加热
				{	ma.get(5) }, 		//底盘加热
				lowCurrSwitchState,		//小电流
				hightCurrSwitchState, //大电流
				{	mb.get(0) },		//急停开关
				{	mb.get(2) },
				{	mb.get(1) },
		};
		// Same filtering as in getMeasureItems: rows with no set flag are left out.
		for(int i = 0;i<ids.length;i++){
			ArrayList<TbDetailItem.DetailStat> statList  = new ArrayList<TbDetailItem.DetailStat>();
			for(int j = 0;j<valids[i].length;j++){
				if(valids[i][j])
					statList.add(TbDetailItem.DetailStat.STAT_VALID);
			}
			if(statList.size()>0){
				TbDetailItem item = new TbDetailItem(TbDetailItem.DevType.POOL, ids[i], types[i], statList,values[i],pool.isCentigreed());
				items.add(item);
			}
		}
		return items;
	}
	

	@Override
	public ArrayList<TbParamItem> getParamItems(Object tbDev) {		
		TbCommercial pool = tbDev instanceof TbCommercial? (TbCommercial) tbDev:null;
		if(pool==null)return null;
		ArrayList<TbParamItem> items = new ArrayList<TbParamItem>();
		// ids and types are paired by index, and every pair becomes one row with no filtering;
		// each row gets the device object so it can read its own value.
		TbParamItem.ParamId ids[] = {
				TbParamItem.ParamId.TEMP_COLD_BACK_WATER ,
				TbParamItem.ParamId.TEMP_HEAT_BACK_WATER ,
				TbParamItem.ParamId.MIN_HEAT_DEFROST_PERIOD ,
				TbParamItem.ParamId.TEMP_HEAT_DEFROST_ENTRY ,
				TbParamItem.ParamId.TEMP_HEAT_DEFROST_EXIT ,
				TbParamItem.ParamId.MIN_HEAT_DEFROST_EXIT ,
				TbParamItem.ParamId.NUM_SYS ,
				TbParamItem.ParamId.STR_POWER_PROTECT ,
				TbParamItem.ParamId.STR_MACHINE_TYPE ,
				TbParamItem.ParamId.STR_WORK_STYLE ,
				TbParamItem.ParamId.TEMP_AUTO_BACK_WATER ,
				TbParamItem.ParamId.TEMP_REBOOT_BACK_DIFF ,
				TbParamItem.ParamId.TEMP_TARGET_OVERHEAT ,
				TbParamItem.ParamId.NUM_MANUAL_ADJUST_VALVE_STEP ,
				TbParamItem.ParamId.NUM_COLD_ELEC_VALVE_EXPAND ,
				TbParamItem.ParamId.STR_ELEC_VALVE_STYLE,
				TbParamItem.ParamId.STR_FOUR_VALVE_DIRECTION ,
				TbParamItem.ParamId.TEMP_ENV_ANTI_FREEZE ,
				TbParamItem.ParamId.TEMP_IN_WATER_ANTI_FREEZE ,
				TbParamItem.ParamId.TEMP_COLD_WATER_ANTI_OVERCOLD ,
				TbParamItem.ParamId.TEMP_INOUT_DIFF_PROTECT ,
				TbParamItem.ParamId.TEMP_HEAT_WATER_ANTI_OVERHEAT ,
				TbParamItem.ParamId.SEC_START_ADVANCE ,
				TbParamItem.ParamId.SEC_CLOSE_DELAY ,
				TbParamItem.ParamId.TEMP_ELEC_BOTTOM_START ,
				TbParamItem.ParamId.TEMP_WIND_CONVERT,
				TbParamItem.ParamId.STR_TEMP_UNIT,
				TbParamItem.ParamId.STR_REPLY_FACTORY,
		};
		
		
		TbParamItem.ParamType types[] = {
				TbParamItem.ParamType.TYPE_TEMP ,
				TbParamItem.ParamType.TYPE_TEMP ,
				TbParamItem.ParamType.TYPE_MIN ,
				TbParamItem.ParamType.TYPE_TEMP ,
				TbParamItem.ParamType.TYPE_TEMP ,
				TbParamItem.ParamType.TYPE_MIN ,
				TbParamItem.ParamType.TYPE_NUM ,
				TbParamItem.ParamType.TYPE_STR ,
				TbParamItem.ParamType.TYPE_STR ,
				TbParamItem.ParamType.TYPE_STR ,
				TbParamItem.ParamType.TYPE_TEMP ,
				TbParamItem.ParamType.TYPE_TEMP ,
				TbParamItem.ParamType.TYPE_TEMP ,
				TbParamItem.ParamType.TYPE_NUM ,
				TbParamItem.ParamType.TYPE_NUM ,
				TbParamItem.ParamType.TYPE_STR ,
				TbParamItem.ParamType.TYPE_STR ,
				TbParamItem.ParamType.TYPE_TEMP ,
				TbParamItem.ParamType.TYPE_TEMP ,
				TbParamItem.ParamType.TYPE_TEMP ,
				TbParamItem.ParamType.TYPE_TEMP ,
				TbParamItem.ParamType.TYPE_TEMP ,
				TbParamItem.ParamType.TYPE_SEC ,
				TbParamItem.ParamType.TYPE_SEC ,
				TbParamItem.ParamType.TYPE_TEMP ,
				TbParamItem.ParamType.TYPE_TEMP,
				TbParamItem.ParamType.TYPE_STR,
				TbParamItem.ParamType.TYPE_STR,
		};
			
		for(int i=0;i<ids.length;i++){
			TbParamItem item = new TbParamItem(TbDetailItem.DevType.POOL,ids[i], types[i], tbDev);
			items.add(item);
		}
		return items;
	}

	@Override
	public boolean setParamItems(Object tbDev, ArrayList<TbParamItem> items) {
		// Returns true for any pool object, even with an empty list; each item writes its own
		// value into the pool through setObjValue.
		boolean ret = false;
		if(tbDev instanceof TbCommercial){
			TbCommercial pool = (TbCommercial) tbDev;
			for(int i=0;i<items.size();i++){
				TbParamItem item = items.get(i);
				item.setObjValue(pool);
			}
			ret = true;
		}
		return ret;
	}

	@Override
	public int setParam(int handler,Object tbDev) {
		// Sends pool.config as it stands at call time. The result is a count of successful sends:
		// 1 when CLib returns 0, and 0 otherwise, including for a non-pool object.
		int err = -3;
		int cnt = 0;
		if(tbDev instanceof TbCommercial){
			TbCommercial pool = (TbCommercial)tbDev;
			err = CLib.ClTbCommConfig(handler, pool.config);
			if(err == 0)
				cnt ++;
		}
		return cnt;
	}
	/**
	 * Copies the preset from config.auto_tmp that matches mode 0, 1 or 2 into the setpoint; any
	 * other mode leaves tmp unchanged.
	 */
	private void setTempByMode(TbCommercial pool) {
		switch (pool.mode){
		case 0:
			pool.tmp = pool.config.auto_tmp.auto_tmp;
			break;
		case 1:
			pool.tmp = pool.config.auto_tmp.cool_tmp;
			break;
		case 2:
			pool.tmp = pool.config.auto_tmp.heat_tmp;
			break;
		}
	}

	@Override
	public boolean setParamReboot(Object tbDev, int handler) {
		// Compares the edited object with the current record from getTbInfo and returns true if
		// bit 15 or the bits from 10 upward of misc.work differ. For example, work 0x0400 against
		// 0x0000 gives 1 against 0 after the shift by 10.
		if(tbDev instanceof TbCommercial && this instanceof HtchpPoolDev){
			TbCommercial sa = (TbCommercial)tbDev;
			TbCommercial sb = (TbCommercial)getTbInfo(handler);
			int issa = sa.config.misc.work;
			issa >>>= 15;
			int isb = sb.config.misc.work;
			isb >>>= 15;
			
			int unita = sa.config.misc.work;
			unita >>>= 10;
			int unitb = sb.config.misc.work;
			unitb >>>= 10;
			if(issa!=isb || unita!=unitb){
				return true;
			}
		}
		return false;
	}

	/**
	 * Fault kinds that getFault attaches to each HtchpFaultItem, optionally with a list of system
	 * indices.
	 */
	public enum FAULT_ID {
		INLET_WATER_TEMP_SENSOR_FAULT,			//进水温度传感器故障
		OUTLET_WATER_TEMP_SENSOR_FAULT,			//出水温度传感器故障
		COIL_TEMP_SENSOR_FAULT,	//盘管温度传感器故障 	
		RETURN_GAS_TEMP_SENSOR_FAULT,			//回气温度传感器故障
		AMBIENT_TEMP_SENSOR_FAULT, //环境温度传感器故障
		WINTER_ANTI_FREEZE_PRO1,			//进水口冬季防冻保护1 
		WINTER_ANTI_FREEZE_PRO2,			//进水口冬季防冻保护2
		HIGH_PRESSURE_PRO,	//高压保护
		LOW_PRESSURE_PRO, //低压保护
		WATER_FLOW_FAULT,			//水流故障 
		ORDER_OF_PHASES_FAULT,			//电源相序错故障
		OUTLET_WATER_TEMP_SUPERHEAT_PRO,	//出水口过热保护
		OUTLET_WATER_TEMP_SUBCOOL_PRO,			//出水口过冷保护 
		EXCESSIVE_DIFF_TEMP_PRO,			//水管进出水压差过大保护
		COMMUNICATION_FAULT,			//通讯故障
		OPERATING_PERIOD_EXPIRE_PRO, //使用年限到保护
		HOME_1,  //一些HOME保留故障
		HOME_2,  
		HOME_3, 
		HOME_4, 
		HOME_5, 
		HOME_6,
		HOME_7,
		HOME_8,
		HOME_9,
		HOME_10,
		HOME_11,
		HOME_12,
		HOME_13,
		HOME_14,
		HOME_15,
		HOME_16,
		HOME_17,
		HOME_18,
	}

}
