/*
 * Turns one heat pump setting into a zero-based picker model and writes the picked value back into
 * the device status object. The constructor reads the current value through setValueRange. That
 * step picks the bounds intMin and intMax, or a string array for list settings, and stores
 * valueIndex as an offset from intMin. Once the index is changed, setObjValue maps it back through
 * getValue and stores it in the same kind of object. On/off choices are packed into single bits of
 * sysfunc or misc.work. For pool and commercial temperatures, reading may convert between Celsius
 * and Fahrenheit, clamps the result and writes it back into the config, and setTempType then
 * records the local unit in org_type_tmp.
 */
package com.galmevo.htchp;

import com.ixnezo.clib.HtcHp;
import com.ixnezo.clib.TbCommercial;
import com.ixnezo.devtype.HtchpDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.TempValues;
import com.ixnezo.devtype.WuDev;
import com.galmevo.airplug.R;
import com.galmevo.htchp.TbDetailItem.DevType;

public class TbParamItem
{

    /**
     * Chooses the status class that dev must be: HtcHp for HOUSE_HOLD, TbCommercial for POOL and
     * COMMERCIAL. For any other value, the readers and writers below leave the object alone.
     */
    public DevType devType = null;
    /**
     * Selects which device field is read in the constructor and written in setObjValue. Range and
     * string setters match on it only inside the branch that type selects.
     */
    public ParamId id = null;
    /**
     * Picks the range setter used by setValueRange, and whether getValue adds intMin. Only
     * TYPE_STR returns the raw index.
     */
    public ParamType type = null;

    /**
     * Zero-based picker position. For every type except TYPE_STR it is the device value minus
     * intMin, so a stored -5 with intMin -19 gives 14.
     */
    public int valueIndex = 0;
    /**
     * Inclusive bounds in the unit being shown. Both stay 0 when no range branch matches the id
     * and devType, and setValueIndexDef then forces valueIndex to 0.
     */
    public int intMin = 0;
    public int intMax = 0;
    /**
     * Android array resource holding the display strings. It is set only by setStrValue, so it
     * stays 0 for number, time and temperature settings.
     */
    public int strValuesRid = 0;

    /**
     * Absolute conversion with no rounding, e.g. 100°C gives 212°F.
     */
    public static float centi2fah(float centi)
    {
        return centi * 1.8f + 32;
    }

    /**
     * Rounds to the nearest degree, halves upward. For example, 25°C gives 77°F and -30°C gives
     * -22°F.
     */
    public static short centi2fah(int centi)
    {
        return (short) Math.round(centi * 1.8f + 32);
    }

    /**
     * Exact inverse of centi2fah(float), e.g. 212°F gives 100°C.
     */
    public static float fah2centi(float fah)
    {
        return (fah - 32) / 1.8f;
    }

    /**
     * Math.round works on the float result, so an exact .5 rounds toward positive infinity before
     * the value is narrowed to short.
     */
    public static short fah2centi(int fah)
    {
        // For example, 77°F gives 45 / 1.8 = 25, which rounds to 25°C; -22°F rounds to -30°C.
        return (short) Math.round((fah - 32) / 1.8f);
    }

    /**
     * Converts a temperature difference, not a point on the scale, so there is no 32 offset. For
     * example, 10°C gives 18°F and -15°C gives -27°F, each rounded to the nearest degree.
     */
    public static short centi2fahV2(int centi)
    {
        return (short) Math.round(centi * 1.8f);
    }

    /**
     * Difference conversion, the inverse of centi2fahV2. For example, 18°F gives 10°C and -27°F
     * gives -15°C, rounded to the nearest degree.
     */
    public static short fah2centiV2(int fah)
    {
        return (short) Math.round(fah / 1.8f);
    }

    /**
     * The name prefix only suggests the ParamType to pair with an id, because the constructor
     * takes the type separately. A TEMP_ id passed with TYPE_NUM matches no case in setNumRange
     * and ends with a 0..0 range. Not every id is handled for every device type: STR_FAN_MODE is
     * read and written only for HOUSE_HOLD, and NUM_DEFROST_PERIOD gets a range only for
     * COMMERCIAL.
     */
    public enum ParamId
    {
        STR_FAN_MODE, STR_MODE, TEMP_HEAT_WATER, TEMP_BACK_DIFF, MIN_HEAT_DEFROST_PERIOD, TEMP_HEAT_DEFROST_ENTRY, TEMP_HEAT_DEFROST_EXIT, MIN_HEAT_DEFROST_EXIT,
        STR_TEMP_COMPENSATE, // 温度补偿
        STR_POWER_PROTECT, // 功率保护
        STR_COLD_COAL_RECYCLE, // 回冷媒回路
        STR_WORK_STYLE, // PWM/T工作方式
        TEMP_ELEC_HEAT_ENGAGE, // 电辅热介入温度
        STR_TEMP_WORK_CONDITION, //模温/出水工况

        TEMP_HEAT_BACK_WATER, TEMP_COLD_BACK_WATER, TEMP_AUTO_BACK_WATER, NUM_SYS, // 系统数
        STR_MACHINE_TYPE, // 机型
        TEMP_REBOOT_BACK_DIFF, // 回差重启
        TEMP_TARGET_OVERHEAT, // 目标过热度
        NUM_MANUAL_ADJUST_VALVE_STEP, // 手调点数步长
        NUM_COLD_ELEC_VALVE_EXPAND, // 制冷调电子膨胀阀
        STR_ELEC_VALVE_STYLE, // 电子膨胀阀
        STR_FOUR_VALVE_DIRECTION, // 四通换向阀
        TEMP_ENV_ANTI_FREEZE, // 环境防冻
        TEMP_IN_WATER_ANTI_FREEZE, // 进水防冻
        TEMP_COLD_WATER_ANTI_OVERCOLD, // 出水防过制冷
        TEMP_INOUT_DIFF_PROTECT, // 进出水温差保护
        TEMP_HEAT_WATER_ANTI_OVERHEAT, // 出水防过制热
        SEC_START_ADVANCE, // 开机提前
        SEC_CLOSE_DELAY, // 关机延时
        TEMP_ELEC_BOTTOM_START, // 电辅热底部介入温度
        TEMP_WIND_CONVERT, // 风机转速转换温度
        STR_TEMP_UNIT, // 温度单位
        STR_REPLY_FACTORY, // 恢复出厂设置

        NUM_LIMIT_DAYS, // 规定天数
        NUM_DEFROST_PERIOD // 内部除霜周期
    }

    /**
     * Besides the meanings noted on each constant, the type decides the branch of setValueRange.
     * It also decides whether valueIndex is clamped afterwards, which happens for every type
     * except TYPE_STR.
     */
    public enum ParamType
    {
        TYPE_NUM, // 普通数字，从0+min开始
        TYPE_STR, // 字符串，从0开始，到array.length-1
        TYPE_MIN, // 时间，0+min,单位分
        TYPE_SEC, // 时间，0+min,单位秒
        TYPE_TEMP // 温度，0+min,按摄氏/华氏单位转换
    }

    /**
     * stat must be the status object matching dev_type. The three fields are assigned first
     * because every range setter switches on id, type and devType. For pool and commercial
     * temperatures, building an item also overwrites the stat field with the converted and clamped
     * value.
     */
    public TbParamItem(DevType dev_type, ParamId id, ParamType type, Object stat)
    {
        this.devType = dev_type;
        this.id = id;
        this.type = type;
        setValueRange(stat);
    }

    /**
     * Writes into w_config or u_config, and ids with no case here are ignored. Bit 0 of sysfunc
     * holds temperature compensation, bit 1 power protection, bit 2 work condition and bit 3 work
     * style. Each bit case expects valueIndex to be 0 or 1; a larger index would also set
     * neighbouring bits.
     */
    private void setHouseObjValue(HtcHp htchp)
    {
        switch (id)
        {
            case STR_FAN_MODE:
                // For TYPE_STR items getValue is the raw index, so the list position is stored as
                // the mode code.
                htchp.w_config.fan_mode = getValue();
                break;
            case STR_MODE:
                htchp.u_config.work_mode = getValue();
                break;
            case TEMP_HEAT_WATER:
                htchp.u_config.temp = getValue();
                break;
            case TEMP_BACK_DIFF:
                htchp.w_config.return_diff_temp = getValue();
                break;
            case MIN_HEAT_DEFROST_PERIOD:
                htchp.w_config.heat_defrost_circle = getValue();
                break;
            case TEMP_HEAT_DEFROST_ENTRY:
                // The byte cast holds the whole -19..0 range set in setTempRange.
                htchp.w_config.start_heat_defrost_temp = (byte) getValue();
                break;
            case TEMP_HEAT_DEFROST_EXIT:
                htchp.w_config.stop_heat_defrost_temp = getValue();
                break;
            case MIN_HEAT_DEFROST_EXIT:
                htchp.w_config.stop_heat_defrost_time = getValue();
                break;
            case STR_TEMP_COMPENSATE:
                // Clears bit 0 and ORs in the choice; e.g. sysfunc 7 with index 0 becomes 6.
                htchp.w_config.sysfunc = (htchp.w_config.sysfunc & ~0x00000001) | (getValue() << 0);
                break;
            case STR_POWER_PROTECT:
                // Clears bit 1 and ORs in index << 1; e.g. sysfunc 5 with index 1 becomes (5 & ~2)
                // | 2 = 7.
                htchp.w_config.sysfunc = (htchp.w_config.sysfunc & ~0x00000002) | (getValue() << 1);
                break;
            case STR_COLD_COAL_RECYCLE:
                // Only index 1 turns the switch on; any other index turns it off.
                htchp.w_config.return_cold_switch = getValue() == 1;
                break;
            case STR_WORK_STYLE:
                // Bit 3 holds the work style, matching the read in setStrValue.
                htchp.w_config.sysfunc = (htchp.w_config.sysfunc & ~0x00000008) | (getValue() << 3);
                break;
            case TEMP_ELEC_HEAT_ENGAGE:
                // The -5..30 range set in setTempRange fits a byte.
                htchp.w_config.eheat_value = (byte) getValue();
                break;
            case STR_TEMP_WORK_CONDITION:
                // Bit 2 holds the work condition; it is not stored next to the field order of the
                // enum.
                htchp.w_config.sysfunc = (htchp.w_config.sysfunc & ~0x00000004) | (getValue() << 2);
                break;
        }
    }

    /**
     * Temperatures are written in the unit they were shown in, because setTempRange converted them
     * when they were read. Calling setTempType marks that unit. Bit fields of misc.work use
     * valueIndex directly, which for TYPE_STR items equals getValue: bit 1 power protection, bit 3
     * work style, bit 8 valve style, bit 9 four-way valve direction, bit 10 temperature unit and
     * bit 15 factory reset.
     */
    private void setPoolObjValue(TbCommercial poolMisc)
    {
        switch (id)
        {
            case MIN_HEAT_DEFROST_PERIOD:
                poolMisc.config.defrost.in_defrost_time = (short) getValue();
                break;
            case TEMP_HEAT_DEFROST_ENTRY:
                poolMisc.config.defrost.in_defrost_tmp = (short) getValue();
                break;
            case TEMP_HEAT_DEFROST_EXIT:
                poolMisc.config.defrost.out_defrost_tmp = (short) getValue();
                break;
            case MIN_HEAT_DEFROST_EXIT:
                poolMisc.config.defrost.out_defrost_time = (short) getValue();
                break;
            case STR_POWER_PROTECT:
                // work is promoted to int, masked to its low 16 bits with bit 1 cleared, then
                // narrowed back to short; e.g. work 0 with index 1 gives 0x0002.
                poolMisc.config.misc.work = (short) ((poolMisc.config.misc.work & 0xFFFD) | (valueIndex << 1));
                break;
            case NUM_DEFROST_PERIOD:
                // defrost_continue_time is written here for POOL as well, though setNumRange reads
                // its range only for COMMERCIAL.
                poolMisc.config.defrost.defrost_continue_time = (short) getValue();
                break;
            case STR_WORK_STYLE:
                poolMisc.config.misc.work = (short) ((poolMisc.config.misc.work & 0xFFF7) | (valueIndex << 3));
                break;
            case TEMP_HEAT_BACK_WATER:
                poolMisc.config.auto_tmp.heat_tmp = (short) getValue();
                break;
            case TEMP_COLD_BACK_WATER:
                poolMisc.config.auto_tmp.cool_tmp = (short) getValue();
                break;
            case TEMP_AUTO_BACK_WATER:
                poolMisc.config.auto_tmp.auto_tmp = (short) getValue();
                break;
            case NUM_SYS:
                // sys_num is kept in 1..4 by setNumRange, so the byte cast loses nothing.
                poolMisc.config.misc.sys_num = (byte) getValue();
                break;
            case STR_MACHINE_TYPE:
                // The list index is stored as the machine type code.
                poolMisc.config.misc.sys_select = (byte) getValue();
                break;
            case TEMP_REBOOT_BACK_DIFF:
                poolMisc.config.misc.heat_pump_diff = (short) getValue();
                break;
            case TEMP_TARGET_OVERHEAT:
                poolMisc.config.protect.dst_tmp_pro = (short) getValue();
                break;
            case NUM_MANUAL_ADJUST_VALVE_STEP:
                poolMisc.config.eev.hand_ctrl_step = (short) getValue();
                break;
            case NUM_COLD_ELEC_VALVE_EXPAND:
                poolMisc.config.eev.cool_ele_valve = (short) getValue();
                break;
            case STR_ELEC_VALVE_STYLE:
                // E.g. work 0x0002 with index 1 becomes (0x0002 & 0xFEFF) | 0x0100 = 0x0102.
                poolMisc.config.misc.work = (short) ((poolMisc.config.misc.work & 0xFEFF) | (valueIndex << 8));
                break;
            case STR_FOUR_VALVE_DIRECTION:
                poolMisc.config.misc.work = (short) ((poolMisc.config.misc.work & 0xFDFF) | (valueIndex << 9));
                break;
            case TEMP_ENV_ANTI_FREEZE:
                poolMisc.config.protect.env_tmp = (short) getValue();
                break;
            case TEMP_IN_WATER_ANTI_FREEZE:
                poolMisc.config.protect.in_water_tmp = (short) getValue();
                break;
            case TEMP_COLD_WATER_ANTI_OVERCOLD:
                poolMisc.config.protect.cool_out_water = (short) getValue();
                break;
            case TEMP_INOUT_DIFF_PROTECT:
                poolMisc.config.protect.in_out_tmp = (short) getValue();
                break;
            case TEMP_HEAT_WATER_ANTI_OVERHEAT:
                poolMisc.config.protect.heat_out_water = (short) getValue();
                break;
            case SEC_START_ADVANCE:
                poolMisc.config.protect.pump_begin_time = (short) getValue();
                break;
            case SEC_CLOSE_DELAY:
                poolMisc.config.protect.pump_delay_time = (short) getValue();
                break;
            case TEMP_ELEC_BOTTOM_START:
                poolMisc.config.bottom_ele_heat_tmp = (short) getValue();
                break;
            case TEMP_WIND_CONVERT:
                poolMisc.config.protect.wind_ordor_tmp = (short) getValue();
                break;
            case STR_TEMP_UNIT:
                poolMisc.config.misc.work = (short) ((poolMisc.config.misc.work & 0xFBFF) | (valueIndex << 10));
                break;
            case STR_REPLY_FACTORY:
                // Setting bit 15 makes the short negative, e.g. 0x8000 becomes -32768. Reading it
                // back with & 0x8000 >> 15 still gives 1.
                poolMisc.config.misc.work = (short) ((poolMisc.config.misc.work & 0x7FFF) | (valueIndex << 15));
                break;
            case NUM_LIMIT_DAYS:
                poolMisc.config.eev.limit_day = (short) getValue();
                break;
        }
    }

    /**
     * Public entry for saving the edited value. dev must be the class that matches devType, or the
     * cast throws ClassCastException. Any other devType does nothing.
     */
    public void setObjValue(Object dev)
    {
        if (devType == DevType.HOUSE_HOLD)
        {
            HtcHp htcHp = (HtcHp) dev;
            setHouseObjValue(htcHp);
        }
        else if (devType == DevType.POOL || devType == DevType.COMMERCIAL)
        {
            TbCommercial poolMisc = (TbCommercial) dev;
            setPoolObjValue(poolMisc);
        }
    }

    /**
     * Turns the picker position back into a device value. For example, a TYPE_TEMP item with
     * intMin -30 and valueIndex 25 returns -5, while TYPE_STR returns the index unchanged.
     */
    private int getValue()
    {
        int ret;
        switch (type)
        {
            case TYPE_STR:
                ret = valueIndex;
                break;
            default:
                ret = valueIndex + intMin;
                break;
        }
        return ret;
    }


    /**
     * Sets strValuesRid for the id whatever the device type, but reads the current choice only for
     * the device types listed in each case. Otherwise valueIndex keeps its initial 0. The result
     * is not clamped, so a device code outside the string array passes through as is.
     */
    private void setStrValue(Object dev)
    {
        switch (id)
        {
            case STR_FAN_MODE:
                strValuesRid = R.array.tb_house_fan_mode;
                if (devType == DevType.HOUSE_HOLD)
                {
                    HtcHp htcHp = (HtcHp) dev;
                    // The stored fan mode code is used directly as the list position.
                    valueIndex = htcHp.w_config.fan_mode;
                }
                break;

            case STR_MODE:
                strValuesRid = R.array.tb_house_mode;
                if (devType == DevType.HOUSE_HOLD)
                {
                    HtcHp htcHp = (HtcHp) dev;
                    valueIndex = htcHp.u_config.work_mode;
                }
                break;

            case STR_TEMP_COMPENSATE:
                strValuesRid = R.array.tb_yes_no;
                if (devType == DevType.HOUSE_HOLD)
                {
                    HtcHp htcHp = (HtcHp) dev;
                    // Masking and shifting each bit read yields only 0 or 1, matching the two
                    // writes in the setters.
                    valueIndex = (htcHp.w_config.sysfunc & 0x00000001) >> 0;
                }
                break;

            case STR_POWER_PROTECT:
                strValuesRid = R.array.tb_yes_no;
                if (devType == DevType.HOUSE_HOLD)
                {
                    HtcHp htcHp = (HtcHp) dev;
                    valueIndex = (htcHp.w_config.sysfunc & 0x00000002) >> 1;
                }
                else if (devType == DevType.POOL || devType == DevType.COMMERCIAL)
                {
                    TbCommercial poolMisc = (TbCommercial) dev;
                    // Reads bit 1 of misc.work, the same bit setPoolObjValue writes for this id.
                    valueIndex = (poolMisc.config.misc.work & 0x00000002) >> 1;
                }
                break;

            case STR_COLD_COAL_RECYCLE:
                strValuesRid = R.array.tb_yes_no;
                if (devType == DevType.HOUSE_HOLD)
                {
                    HtcHp htcHp = (HtcHp) dev;
                    valueIndex = htcHp.w_config.return_cold_switch ? 1 : 0;
                }
                break;

            case STR_WORK_STYLE:
                strValuesRid = R.array.tb_work_style;
                if (devType == DevType.HOUSE_HOLD)
                {
                    HtcHp htcHp = (HtcHp) dev;
                    valueIndex = (htcHp.w_config.sysfunc & 0x00000008) >> 3;
                }
                else if (devType == DevType.POOL || devType == DevType.COMMERCIAL)
                {
                    TbCommercial poolMisc = (TbCommercial) dev;
                    valueIndex = (poolMisc.config.misc.work & 0x00000008) >> 3;
                }
                break;

            case STR_TEMP_WORK_CONDITION:
                strValuesRid = R.array.tb_work_condition;
                if (devType == DevType.HOUSE_HOLD)
                {
                    HtcHp htcHp = (HtcHp) dev;
                    valueIndex = (htcHp.w_config.sysfunc & 0x00000004) >> 2;
                }
                break;

            case STR_MACHINE_TYPE:
                strValuesRid = R.array.tb_pool_machine_type;
                if (devType == DevType.POOL || devType == DevType.COMMERCIAL)
                {
                    TbCommercial poolMisc = (TbCommercial) dev;
                    // sys_select is taken as the list position without checking it against the
                    // array length.
                    valueIndex = poolMisc.config.misc.sys_select;
                }
                break;

            case STR_ELEC_VALVE_STYLE:
                strValuesRid = R.array.tb_elec_valve_style;
                if (devType == DevType.POOL || devType == DevType.COMMERCIAL)
                {
                    TbCommercial poolMisc = (TbCommercial) dev;
                    valueIndex = (poolMisc.config.misc.work & 0x0000100) >> 8;
                }
                break;

            case STR_FOUR_VALVE_DIRECTION:
                strValuesRid = R.array.tb_four_valve_direction;
                if (devType == DevType.POOL || devType == DevType.COMMERCIAL)
                {
                    TbCommercial poolMisc = (TbCommercial) dev;
                    valueIndex = (poolMisc.config.misc.work & 0x00000200) >> 9;
                }
                break;

            case STR_TEMP_UNIT:
                strValuesRid = R.array.tb_temp_unit;
                if (devType == DevType.POOL || devType == DevType.COMMERCIAL)
                {
                    TbCommercial poolMisc = (TbCommercial) dev;
                    valueIndex = (poolMisc.config.misc.work & 0x00000400) >> 10;
                }
                break;

            case STR_REPLY_FACTORY:
                strValuesRid = R.array.tb_reply_factory;
                if (devType == DevType.POOL || devType == DevType.COMMERCIAL)
                {
                    TbCommercial poolMisc = (TbCommercial) dev;
                    // work is sign-extended when promoted to int, but the 0x8000 mask keeps only
                    // bit 15, so the result is still 0 or 1.
                    valueIndex = (poolMisc.config.misc.work & 0x00008000) >> 15;
                }
                break;
        }
    }

    /**
     * Pump lead and delay times are 5..99 seconds for pool and commercial units; e.g.
     * pump_begin_time 30 gives index 25. Household units keep a 0..0 range, so the index is forced
     * to 0.
     */
    private void setSecRange(Object dev)
    {
        switch (id)
        {
            case SEC_START_ADVANCE:
                if (devType == DevType.POOL || devType == DevType.COMMERCIAL)
                {
                    TbCommercial poolMisc = (TbCommercial) dev;
                    intMin = 5;
                    intMax = 99;
                    valueIndex = poolMisc.config.protect.pump_begin_time - intMin;
                }
                break;
            case SEC_CLOSE_DELAY:
                if (devType == DevType.POOL || devType == DevType.COMMERCIAL)
                {
                    TbCommercial poolMisc = (TbCommercial) dev;
                    intMin = 5;
                    intMax = 99;
                    valueIndex = poolMisc.config.protect.pump_delay_time - intMin;
                }
                break;
        }
    }

    /**
     * Both device families use 1..12 minutes; e.g. an exit time of 3 gives index 2.
     */
    private void setHeatDefrostExit(Object dev)
    {
        if (devType == DevType.HOUSE_HOLD)
        {
            HtcHp htcHp = (HtcHp) dev;
            intMin = 1;
            intMax = 12;
            valueIndex = htcHp.w_config.stop_heat_defrost_time - intMin;
        }
        else if (devType == DevType.POOL || devType == DevType.COMMERCIAL)
        {
            TbCommercial poolMisc = (TbCommercial) dev;
            intMin = 1;
            intMax = 12;
            valueIndex = poolMisc.config.defrost.out_defrost_time - intMin;
        }
    }

    /**
     * Both device families use 10..90 minutes; e.g. a period of 45 gives index 35.
     */
    private void setHeatDefrostPeriod(Object dev)
    {
        if (devType == DevType.HOUSE_HOLD)
        {
            HtcHp htcHp = (HtcHp) dev;
            intMin = 10;
            intMax = 90;
            valueIndex = htcHp.w_config.heat_defrost_circle - intMin;
        }
        else if (devType == DevType.POOL || devType == DevType.COMMERCIAL)
        {
            TbCommercial poolMisc = (TbCommercial) dev;
            intMin = 10;
            intMax = 90;
            valueIndex = poolMisc.config.defrost.in_defrost_time - intMin;
        }
    }

    /**
     * Minute ids other than these two leave the range at 0..0.
     */
    private void setMinuteRange(Object dev)
    {
        switch (id)
        {
            case MIN_HEAT_DEFROST_PERIOD: // 除霜周期
                setHeatDefrostPeriod(dev);
                break;
            case MIN_HEAT_DEFROST_EXIT: // 退出时间
                setHeatDefrostExit(dev);
                break;
        }
    }

    /**
     * Reads the bounds and the current count for counted settings; any other id keeps the default
     * range.
     */
    private void setNumRange(Object dev)
    {
        switch (id)
        {
            case NUM_SYS:
                if (devType == DevType.POOL || devType == DevType.COMMERCIAL)
                {
                    TbCommercial poolMisc = (TbCommercial) dev;
                    intMin = 1;
                    intMax = 4;
                    valueIndex = poolMisc.config.misc.sys_num - intMin;
                }
                break;
            case NUM_MANUAL_ADJUST_VALVE_STEP:
                if (devType == DevType.POOL || devType == DevType.COMMERCIAL)
                {
                    TbCommercial poolMisc = (TbCommercial) dev;
                    intMin = 10;
                    intMax = 50;
                    valueIndex = poolMisc.config.eev.hand_ctrl_step - intMin;
                }
                break;
            case NUM_COLD_ELEC_VALVE_EXPAND:
                if (devType == DevType.POOL || devType == DevType.COMMERCIAL)
                {
                    TbCommercial poolMisc = (TbCommercial) dev;
                    intMin = 10;
                    intMax = 50;
                    valueIndex = poolMisc.config.eev.cool_ele_valve - intMin;
                }
                break;
            case NUM_LIMIT_DAYS: // 规定天数
                if (devType == DevType.POOL || devType == DevType.COMMERCIAL)
                {
                    TbCommercial poolMisc = (TbCommercial) dev;
                    // With intMin 0 the index equals the day count itself.
                    intMin = 0;
                    intMax = 999;
                    valueIndex = poolMisc.config.eev.limit_day - intMin;
                }
                break;
            case NUM_DEFROST_PERIOD: // 内部除霜周期
                // Only COMMERCIAL gets this range; POOL keeps 0..0.
                if (devType == DevType.COMMERCIAL)
                {
                    TbCommercial poolMisc = (TbCommercial) dev;
                    intMin = 1;
                    intMax = 30;
                    valueIndex = poolMisc.config.defrost.defrost_continue_time - intMin;
                }
                break;
        }
    }

    /**
     * Converts only when the two unit checks differ; when they agree, value passes through. The
     * result is then clamped to intMin..intMax, so callers must set the local-unit bounds before
     * calling. For example, with local Celsius and a device in Fahrenheit, in_defrost_tmp 14
     * becomes fah2centi(14) = -10, which lies inside -30..0.
     */
    private short getTempValueByTempType(Object dev, short value)
    {
        short ret = value;
        if (devType == DevType.POOL || devType == DevType.COMMERCIAL)
        {
            TbCommercial pool = (TbCommercial) dev;

            if (pool.isLocalCentigreed() && !pool.isCentigreed())
            {
                // Return difference, target overheat and in/out difference are temperature
                // differences, so they use the V2 conversions, which have no 32 offset. For
                // example, a 9°F difference becomes 9 / 1.8 = 5°C, not the -12.8°C an absolute
                // conversion would give.
                if (id == ParamId.TEMP_REBOOT_BACK_DIFF || id == ParamId.TEMP_TARGET_OVERHEAT || id == ParamId.TEMP_INOUT_DIFF_PROTECT)
                {
                    ret = (fah2centiV2(value));
                }
                else
                {
                    ret = (fah2centi(value));
                }
            }
            else if (!pool.isLocalCentigreed() && pool.isCentigreed())
            {
                if (id == ParamId.TEMP_REBOOT_BACK_DIFF || id == ParamId.TEMP_TARGET_OVERHEAT || id == ParamId.TEMP_INOUT_DIFF_PROTECT)
                {
                    // For example, a 5°C difference gives 5 * 1.8 = 9°F. An absolute 27°C through
                    // centi2fah(int) gives 48.6 + 32 = 80.6, which rounds to 81°F.
                    ret = (centi2fahV2(value));
                }
                else
                {
                    ret = (centi2fah(value));
                }
            }

        }
        // Clamping happens after conversion, so a value that converts to 45 against a bound of 40
        // becomes 40. The caller writes that clamped value back into the config.
        if (ret > intMax)
            ret = (short) intMax;
        else if (ret < intMin)
            ret = (short) intMin;
        return ret;
    }

    /**
     * After setTempRange has run, the temperature fields it handled hold values in the local unit.
     * This stores 0 for a local Celsius unit and 1 otherwise, so the device config says which unit
     * those values are in. It does nothing for household units.
     */
    public void setTempType(Object dev)
    {
        if (devType == DevType.POOL || devType == DevType.COMMERCIAL)
        {
            TbCommercial pool = (TbCommercial) dev;
            if (pool.isLocalCentigreed())
                pool.config.org_type_tmp = 0;
            else
                pool.config.org_type_tmp = 1;

        }
    }

    /**
     * For pool and commercial ids each case does three steps in a fixed order: pick bounds for the
     * local unit, convert and clamp the stored field, then write it back and derive the index.
     * Reversing the first two would clamp against stale bounds. Fahrenheit bounds follow the
     * Celsius ones; e.g. 8..40°C gives 46..104°F, since 8 * 1.8 + 32 = 46.4. Household values are
     * used without conversion.
     */
    private void setTempRange(Object dev)
    {
        switch (id)
        {
            case TEMP_HEAT_WATER:
                if (devType == DevType.HOUSE_HOLD)
                {
                    // Household water temperature bounds come from the device type object, not
                    // fixed numbers.
                    setHouseModeTempRange(dev);
                }
                break;

            case TEMP_BACK_DIFF:
                if (devType == DevType.HOUSE_HOLD)
                {
                    intMin = 3;
                    intMax = 15;
                    HtcHp htcHp = (HtcHp) dev;
                    valueIndex = htcHp.w_config.return_diff_temp - intMin;
                }
                break;

            case TEMP_HEAT_DEFROST_ENTRY:
                if (devType == DevType.HOUSE_HOLD)
                {
                    HtcHp htcHp = (HtcHp) dev;
                    // Household entry temperature is -19..0; e.g. a stored -5 gives index 14.
                    intMin = -19;
                    intMax = 0;
                    valueIndex = htcHp.w_config.start_heat_defrost_temp - intMin;
                }
                else if (devType == DevType.POOL || devType == DevType.COMMERCIAL)
                {
                    TbCommercial poolMisc = (TbCommercial) dev;
                    if (poolMisc.isLocalCentigreed())
                    {
                        intMin = -30;
                        intMax = 0;
                    }
                    else
                    {
                        intMin = -22;
                        intMax = 32;
                    }

                    // Assigning the result back means constructing the item changes poolMisc even
                    // if setObjValue is never called.
                    poolMisc.config.defrost.in_defrost_tmp = getTempValueByTempType(dev, poolMisc.config.defrost.in_defrost_tmp);

                    valueIndex = poolMisc.config.defrost.in_defrost_tmp - intMin;
                }
                break;

            case TEMP_HEAT_DEFROST_EXIT:
                if (devType == DevType.HOUSE_HOLD)
                {
                    HtcHp htcHp = (HtcHp) dev;
                    intMin = 2;
                    intMax = 30;
                    valueIndex = htcHp.w_config.stop_heat_defrost_temp - intMin;
                }
                else if (devType == DevType.POOL || devType == DevType.COMMERCIAL)
                {
                    TbCommercial poolMisc = (TbCommercial) dev;
                    if (poolMisc.isLocalCentigreed())
                    {
                        intMin = 2;
                        intMax = 30;
                    }
                    else
                    {
                        intMin = 36;
                        intMax = 86;
                    }
                    poolMisc.config.defrost.out_defrost_tmp = getTempValueByTempType(dev, poolMisc.config.defrost.out_defrost_tmp);

                    valueIndex = poolMisc.config.defrost.out_defrost_tmp - intMin;
                }
                break;

            case TEMP_ELEC_HEAT_ENGAGE:
                if (devType == DevType.HOUSE_HOLD)
                {
                    HtcHp htcHp = (HtcHp) dev;
                    intMin = -5;
                    intMax = 30;
                    valueIndex = htcHp.w_config.eheat_value - intMin;
                }
                break;

            // Heating return water bounds differ by device type: 8..40°C for POOL and 20..60°C for
            // COMMERCIAL.
            case TEMP_HEAT_BACK_WATER:
                if (devType == DevType.POOL)
                {
                    TbCommercial poolMisc = (TbCommercial) dev;
                    if (poolMisc.isLocalCentigreed())
                    {
                        intMin = 8;
                        intMax = 40;
                    }
                    else
                    {
                        intMin = 46;
                        intMax = 104;
                    }
                    poolMisc.config.auto_tmp.heat_tmp = getTempValueByTempType(dev, poolMisc.config.auto_tmp.heat_tmp);

                    valueIndex = poolMisc.config.auto_tmp.heat_tmp - intMin;
                }
                else if (devType == DevType.COMMERCIAL)
                {
                    TbCommercial poolMisc = (TbCommercial) dev;
                    if (poolMisc.isLocalCentigreed())
                    {
                        intMin = 20;
                        intMax = 60;
                    }
                    else
                    {
                        intMin = 68;
                        intMax = 140;
                    }
                    poolMisc.config.auto_tmp.heat_tmp = getTempValueByTempType(dev, poolMisc.config.auto_tmp.heat_tmp);

                    valueIndex = poolMisc.config.auto_tmp.heat_tmp - intMin;
                }
                break;

            // Cooling bounds also differ by device type: 8..37°C for POOL and 10..25°C for
            // COMMERCIAL.
            case TEMP_COLD_BACK_WATER:
                if (devType == DevType.POOL)
                {
                    TbCommercial poolMisc = (TbCommercial) dev;
                    if (poolMisc.isLocalCentigreed())
                    {
                        intMin = 8;
                        intMax = 37;
                    }
                    else
                    {
                        intMin = 46;
                        intMax = 99;
                    }
                    poolMisc.config.auto_tmp.cool_tmp = getTempValueByTempType(dev, poolMisc.config.auto_tmp.cool_tmp);

                    valueIndex = poolMisc.config.auto_tmp.cool_tmp - intMin;
                }
                else if (devType == DevType.COMMERCIAL)
                {
                    TbCommercial poolMisc = (TbCommercial) dev;
                    if (poolMisc.isLocalCentigreed())
                    {
                        intMin = 10;
                        intMax = 25;
                    }
                    else
                    {
                        intMin = 50;
                        intMax = 77;
                    }
                    poolMisc.config.auto_tmp.cool_tmp = getTempValueByTempType(dev, poolMisc.config.auto_tmp.cool_tmp);

                    valueIndex = poolMisc.config.auto_tmp.cool_tmp - intMin;
                }
                break;

            case TEMP_AUTO_BACK_WATER:
                if (devType == DevType.POOL || devType == DevType.COMMERCIAL)
                {
                    TbCommercial poolMisc = (TbCommercial) dev;
                    if (poolMisc.isLocalCentigreed())
                    {
                        intMin = 8;
                        intMax = 40;
                    }
                    else
                    {
                        intMin = 46;
                        intMax = 104;
                    }
                    poolMisc.config.auto_tmp.auto_tmp = getTempValueByTempType(dev, poolMisc.config.auto_tmp.auto_tmp);

                    valueIndex = poolMisc.config.auto_tmp.auto_tmp - intMin;
                }
                break;

            // A difference, so the Fahrenheit bounds scale without the offset: 1 * 1.8 rounds to 2
            // and 20 * 1.8 = 36.
            case TEMP_REBOOT_BACK_DIFF:
                if (devType == DevType.POOL || devType == DevType.COMMERCIAL)
                {
                    TbCommercial poolMisc = (TbCommercial) dev;
                    if (poolMisc.isLocalCentigreed())
                    {
                        intMin = 1;
                        intMax = 20;
                    }
                    else
                    {
                        intMin = 2;
                        intMax = 36;
                    }
                    poolMisc.config.misc.heat_pump_diff = getTempValueByTempType(dev, poolMisc.config.misc.heat_pump_diff);

                    valueIndex = poolMisc.config.misc.heat_pump_diff - intMin;
                }
                break;

            // The only pool range that spans zero. -15..15°C maps to -27..27°F through the V2
            // factor, since 15 * 1.8 = 27.
            case TEMP_TARGET_OVERHEAT:
                if (devType == DevType.POOL || devType == DevType.COMMERCIAL)
                {
                    TbCommercial poolMisc = (TbCommercial) dev;
                    if (poolMisc.isLocalCentigreed())
                    {
                        intMin = -15;
                        intMax = 15;
                    }
                    else
                    {
                        intMin = -27;
                        intMax = 27;
                    }
                    poolMisc.config.protect.dst_tmp_pro = getTempValueByTempType(dev, poolMisc.config.protect.dst_tmp_pro);

                    valueIndex = poolMisc.config.protect.dst_tmp_pro - intMin;
                }
                break;

            case TEMP_ENV_ANTI_FREEZE:
                if (devType == DevType.POOL || devType == DevType.COMMERCIAL)
                {
                    TbCommercial poolMisc = (TbCommercial) dev;
                    if (poolMisc.isLocalCentigreed())
                    {
                        intMin = 0;
                        intMax = 15;
                    }
                    else
                    {
                        intMin = 32;
                        intMax = 59;
                    }
                    poolMisc.config.protect.env_tmp = getTempValueByTempType(dev, poolMisc.config.protect.env_tmp);

                    valueIndex = poolMisc.config.protect.env_tmp - intMin;
                }
                break;

            case TEMP_IN_WATER_ANTI_FREEZE:
                if (devType == DevType.POOL || devType == DevType.COMMERCIAL)
                {
                    TbCommercial poolMisc = (TbCommercial) dev;
                    if (poolMisc.isLocalCentigreed())
                    {
                        intMin = 2;
                        intMax = 14;
                    }
                    else
                    {
                        intMin = 36;
                        intMax = 57;
                    }
                    poolMisc.config.protect.in_water_tmp = getTempValueByTempType(dev, poolMisc.config.protect.in_water_tmp);

                    valueIndex = poolMisc.config.protect.in_water_tmp - intMin;
                }
                break;

            case TEMP_COLD_WATER_ANTI_OVERCOLD:
                if (devType == DevType.POOL || devType == DevType.COMMERCIAL)
                {
                    TbCommercial poolMisc = (TbCommercial) dev;
                    if (poolMisc.isLocalCentigreed())
                    {
                        intMin = 3;
                        intMax = 20;
                    }
                    else
                    {
                        intMin = 37;
                        intMax = 68;
                    }
                    poolMisc.config.protect.cool_out_water = getTempValueByTempType(dev, poolMisc.config.protect.cool_out_water);

                    valueIndex = poolMisc.config.protect.cool_out_water - intMin;
                }
                break;

            // Also a difference: 5..20°C becomes 9..36°F, as 5 * 1.8 = 9 and 20 * 1.8 = 36.
            case TEMP_INOUT_DIFF_PROTECT:
                if (devType == DevType.POOL || devType == DevType.COMMERCIAL)
                {
                    TbCommercial poolMisc = (TbCommercial) dev;
                    if (poolMisc.isLocalCentigreed())
                    {
                        intMin = 5;
                        intMax = 20;
                    }
                    else
                    {
                        intMin = 9;
                        intMax = 36;
                    }
                    poolMisc.config.protect.in_out_tmp = getTempValueByTempType(dev, poolMisc.config.protect.in_out_tmp);

                    valueIndex = poolMisc.config.protect.in_out_tmp - intMin;
                }
                break;

            case TEMP_HEAT_WATER_ANTI_OVERHEAT:
                if (devType == DevType.POOL || devType == DevType.COMMERCIAL)
                {
                    TbCommercial poolMisc = (TbCommercial) dev;
                    if (poolMisc.isLocalCentigreed())
                    {
                        intMin = 20;
                        intMax = 90;
                    }
                    else
                    {
                        intMin = 68;
                        intMax = 194;
                    }
                    poolMisc.config.protect.heat_out_water = getTempValueByTempType(dev, poolMisc.config.protect.heat_out_water);

                    valueIndex = poolMisc.config.protect.heat_out_water - intMin;
                }
                break;

            case TEMP_ELEC_BOTTOM_START:
                if (devType == DevType.POOL || devType == DevType.COMMERCIAL)
                {
                    TbCommercial poolMisc = (TbCommercial) dev;
                    if (poolMisc.isLocalCentigreed())
                    {
                        intMin = 0;
                        intMax = 20;
                    }
                    else
                    {
                        intMin = 32;
                        intMax = 68;
                    }
                    poolMisc.config.bottom_ele_heat_tmp = getTempValueByTempType(dev, poolMisc.config.bottom_ele_heat_tmp);

                    valueIndex = poolMisc.config.bottom_ele_heat_tmp - intMin;
                }
                break;
            case TEMP_WIND_CONVERT:
                if (devType == DevType.POOL || devType == DevType.COMMERCIAL)
                {
                    TbCommercial poolMisc = (TbCommercial) dev;
                    if (poolMisc.isLocalCentigreed())
                    {
                        intMin = 5;
                        intMax = 40;
                    }
                    else
                    {
                        intMin = 41;
                        intMax = 104;
                    }
                    poolMisc.config.protect.wind_ordor_tmp = getTempValueByTempType(dev, poolMisc.config.protect.wind_ordor_tmp);

                    valueIndex = poolMisc.config.protect.wind_ordor_tmp - intMin;
                }
                break;
        }
    }

    /**
     * Routes by type to the matching setter. Every type except TYPE_STR is then clamped by
     * setValueIndexDef, so string indexes keep whatever the device reported.
     */
    private void setValueRange(Object dev)
    {
        switch (type)
        {
            case TYPE_NUM:
                setNumRange(dev);
                setValueIndexDef(); // 数值检查
                break;
            case TYPE_STR:
                setStrValue(dev);
                break;
            case TYPE_MIN:
                setMinuteRange(dev);
                setValueIndexDef();
                break;
            case TYPE_SEC:
                setSecRange(dev);
                setValueIndexDef(); // 数值检查
                break;
            case TYPE_TEMP:
                setTempRange(dev);
                setValueIndexDef(); // 数值检查
                break;
        }
    }

    /**
     * Asks the ShareData callback for a device type object and takes the bounds from its
     * getDefSetTemp for this status. If the lookup returns null, returns another class, or stat is
     * not an HtcHp, the bounds stay 0 and valueIndex is later forced to 0.
     */
    private void setHouseModeTempRange(Object stat)
    {
        WuDev dev;
        dev = ShareData.getDevTypeCallback().getDevTypeClass(28, 1);
        if (dev != null && dev instanceof HtchpDev && stat instanceof HtcHp)
        {
            HtchpDev htchpDev = (HtchpDev) dev;
            HtcHp htchp = (HtcHp) stat;
            TempValues tvs = htchpDev.getDefSetTemp(htchp);
            intMin = tvs.min;
            intMax = tvs.max;
            valueIndex = htchp.u_config.temp - intMin;
        }
    }

    /**
     * Keeps valueIndex in 0..intMax - intMin. For example, intMin 10, intMax 90 and index 95 give
     * 80, and index -3 gives 0. With both bounds left at 0, the only valid index is 0.
     */
    private void setValueIndexDef()
    {
        // 数值检查
        if (valueIndex > intMax - intMin)
            valueIndex = intMax - intMin;
        else if (valueIndex < 0)
            valueIndex = 0;
    }


}
