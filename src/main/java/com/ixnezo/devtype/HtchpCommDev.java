/*
 * Specialises HtchpPoolDev for TbCommercial devices. It supplies its own icon and uses one string
 * for both its LAN-scan description and its group title. getTempRange maps the unit's mode and
 * temperature scale to a predefined TempValues range. getParamItems turns a TbCommercial into a
 * fixed list of 30 parameter items, each tagged COMMERCIAL and bound to that same object.
 */
package com.ixnezo.devtype;

import com.ixnezo.clib.TbCommercial;
import com.galmevo.airplug.R;
import com.galmevo.htchp.TbDetailItem.DevType;
import com.galmevo.htchp.TbParamItem;
import com.galmevo.htchp.TbParamItem.ParamId;
import com.galmevo.htchp.TbParamItem.ParamType;

import java.util.ArrayList;

public class HtchpCommDev extends HtchpPoolDev
{
    public HtchpCommDev(int[] subtypes, ArrayList<String> snList) {
        super(subtypes, snList);
    }

    public HtchpCommDev(int[] subtypes, int[][] exttypes, ArrayList<String> snList) {
        super(subtypes, exttypes, snList);
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.dev_tb_comm;
    }

    @Override
    public int getScanDevDescRid() {
        return R.string.scan_tb_comm;
    }

    /**
     * Shares its string with getScanDevDescRid, so a group-title lookup finds this handler unless
     * an earlier handler uses the same text.
     */
    @Override
    public int getGroupTitleRid() {
        return R.string.scan_tb_comm;
    }


    @Override
    public TempValues getTempRange(TbCommercial commercial) {
        // commercial must be non-null. A mode outside 0 to 3 matches no case and leaves values
        // null, which is what the caller then receives. Example: mode 2 with isCentigreed false
        // gives COMM_HEAT_FAH.
        TempValues values = null;
        if (commercial.isCentigreed()) {// 摄氏度
            switch (commercial.mode) {
                case 0:
                    values = TempValues.COMM_AUTO;
                    break;
                case 1:
                    values = TempValues.COMM_COLD;
                    break;
                case 2:
                    values = TempValues.COMM_HEAT;
                    break;
                case 3:
                    values = TempValues.COMM_WARM;
                    break;
            }
        } else {
            // The non-Celsius branch maps each mode to the _FAH counterpart of the Celsius range
            // above.
            switch (commercial.mode) {
                case 0:
                    values = TempValues.COMM_AUTO_FAH;
                    break;
                case 1:
                    values = TempValues.COMM_COLD_FAH;
                    break;
                case 2:
                    values = TempValues.COMM_HEAT_FAH;
                    break;
                case 3:
                    values = TempValues.COMM_WARM_FAH;
                    break;
            }
        }
        return values;
    }

    @Override
    public ArrayList<TbParamItem> getParamItems(Object dev) {
        ArrayList<TbParamItem> items = null;
        TbCommercial commercial = null;
        // instanceof is false for null, so both null and objects of any other type return null
        // rather than an empty list.
        if (dev instanceof TbCommercial) {
            commercial = (TbCommercial) dev;
        }
        if (commercial == null) {
            return items;
        }
        items = new ArrayList<TbParamItem>();
        // ids and types are parallel arrays: entry i of types gives the value kind of entry i of
        // ids, and each id's prefix matches its type, e.g. MIN_HEAT_DEFROST_PERIOD at index 3 with
        // TYPE_MIN. Both hold 30 entries. The loop indexes types by the length of ids, so adding
        // an id without its type throws ArrayIndexOutOfBoundsException.
        ParamId[] ids = new ParamId[]{
                ParamId.TEMP_COLD_BACK_WATER,
                ParamId.TEMP_HEAT_BACK_WATER,
                ParamId.TEMP_AUTO_BACK_WATER,
                ParamId.MIN_HEAT_DEFROST_PERIOD,
                ParamId.TEMP_HEAT_DEFROST_ENTRY,
                ParamId.TEMP_HEAT_DEFROST_EXIT,
                ParamId.MIN_HEAT_DEFROST_EXIT,
                ParamId.NUM_DEFROST_PERIOD,
                ParamId.NUM_SYS,
                ParamId.STR_POWER_PROTECT,
                ParamId.STR_MACHINE_TYPE,
                ParamId.STR_WORK_STYLE,
                ParamId.TEMP_REBOOT_BACK_DIFF,
                ParamId.TEMP_TARGET_OVERHEAT,
                ParamId.NUM_MANUAL_ADJUST_VALVE_STEP,
                ParamId.NUM_COLD_ELEC_VALVE_EXPAND,
                ParamId.STR_ELEC_VALVE_STYLE,
                ParamId.STR_FOUR_VALVE_DIRECTION,
                ParamId.TEMP_ENV_ANTI_FREEZE,
                ParamId.TEMP_IN_WATER_ANTI_FREEZE,
                ParamId.TEMP_COLD_WATER_ANTI_OVERCOLD,
                ParamId.TEMP_INOUT_DIFF_PROTECT,
                ParamId.TEMP_HEAT_WATER_ANTI_OVERHEAT,
                ParamId.SEC_START_ADVANCE,
                ParamId.SEC_CLOSE_DELAY,
                ParamId.TEMP_ELEC_BOTTOM_START,
                ParamId.TEMP_WIND_CONVERT,
                ParamId.STR_TEMP_UNIT,
                ParamId.STR_REPLY_FACTORY,
                ParamId.NUM_LIMIT_DAYS,
        };
        ParamType[] types = new ParamType[]{
                ParamType.TYPE_TEMP,
                ParamType.TYPE_TEMP,
                ParamType.TYPE_TEMP,
                ParamType.TYPE_MIN,
                ParamType.TYPE_TEMP,
                ParamType.TYPE_TEMP,
                ParamType.TYPE_MIN,
                ParamType.TYPE_NUM,
                ParamType.TYPE_NUM,
                ParamType.TYPE_STR,
                ParamType.TYPE_STR,
                ParamType.TYPE_STR,
                ParamType.TYPE_TEMP,
                ParamType.TYPE_TEMP,
                ParamType.TYPE_NUM,
                ParamType.TYPE_NUM,
                ParamType.TYPE_STR,
                ParamType.TYPE_STR,
                ParamType.TYPE_TEMP,
                ParamType.TYPE_TEMP,
                ParamType.TYPE_TEMP,
                ParamType.TYPE_TEMP,
                ParamType.TYPE_TEMP,
                ParamType.TYPE_SEC,
                ParamType.TYPE_SEC,
                ParamType.TYPE_TEMP,
                ParamType.TYPE_TEMP,
                ParamType.TYPE_STR,
                ParamType.TYPE_STR,
                ParamType.TYPE_NUM,
        };
        TbParamItem item = null;
        // Items come out in array order, and each one is handed the same dev reference along with
        // the fixed COMMERCIAL tag.
        for (int i = 0; i < ids.length; i++) {
            item = new TbParamItem(DevType.COMMERCIAL, ids[i], types[i], dev);
            items.add(item);
        }
        return items;
    }
}
