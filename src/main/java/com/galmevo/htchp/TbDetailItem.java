/*
 * Models one heat-pump detail reading: the device kind, which reading it is, its category, and
 * index-matched lists of statuses, values and allowed bounds. Both constructors fill stats and
 * values first, then call setValueRange. setValueRange dispatches on type, and for temperatures on
 * id and devType, to append bounds into fresh mins/maxs lists. It converts temperature bounds with
 * MyUtils.centi2fah when the caller did not ask for Celsius. Bounds are built from values.size(),
 * so values must be filled before setValueRange runs.
 */
package com.galmevo.htchp;

import com.ixnezo.utils.MyUtils;

import java.util.ArrayList;

public class TbDetailItem {
    public enum DevType {
        HOUSE_HOLD,
        POOL,
        COMMERCIAL,
    };
    public enum DetailType {
        TYPE_TEMP,
        TYPE_ONOFF,
        TYPE_CONNECT,
        TYPE_NUM,
    };
    /**
     * Only the TEMP_ ids get bounds in setTempRange; an item whose type is TYPE_TEMP but whose id
     * is an ONOFF_, CONN_ or NUM_ id ends up with empty mins/maxs.
     */
    public enum DetailId {
        // 贮水箱水温（温度传感器）
        // 加热管出水温度（温度传感器）
        // 热泵出水温度（温度传感器）
        // 回水温度（温度传感器）
        // 环境温度（温度传感器）
        // 回气温度（温度传感器）
        // 主排气口温度（温度传感器）
        // 盘管温度（温度传感器）

        TEMP_BOX,

        TEMP_IN_WATER,
        TEMP_OUT_WATER,

        TEMP_BACK_WATER,

        TEMP_ENV,

        TEMP_BACK_AIR,
        TEMP_EXPORT_AIR,

        TEMP_COIL,

        // 电子膨胀阀开度（数值，阀开度档次）
        NUM_VALVE_EXPLOSION,

        // 压缩机开（1）/关（0）
        ONOFF_COMPACT,

        // 四通阀开（1）/关（0）
        ONOFF_FOUR_VALVE,

        // 高风档开（1）/ 关（0）
        ONOFF_HIGH_WIND,

        // 低风档开（1）/ 关（0）
        ONOFF_LOW_WIND,

        // 水泵开（1）/ 关（0）
        ONOFF_WATER_PUMP,

        // 回油阀开（1）/ 关（0）
        ONOFF_RECYCLE_VALVE,

        // 电加热开（1）/ 关（0）
        ONOFF_ELEC_HEAT,

        // 底盘（盘管）电加热开（1）/ 关（0）
        ONOFF_ELEC_HEAT_BOTTOM,

        // 盘管电加热开（1）/ 关（0）
        ONOFF_COIL_ELEC_HEAT,

        // 变流热水循环泵开（1）/ 关（0）
        ONOFF_ZLBP_WATER_PUMP,

        // 应急状态：开（1）/ 关（0）
        CONN_EMERGENCY,

        // 水流：有（1）/ 无（0）
        CONN_FLOW,

        // 低水位：有（1）/ 无（0）
        CONN_LOW_VOL,

        // 高水位：有（1）/ 无（0）
        CONN_HIGH_VOL,

        // 断相/错相状态：有（1）/ 无（0）
        CONN_PHASE,

        // 空调请求信号：有（1）/ 无（0）
        CONN_AIRCON_REQ,

    };

    public enum DetailStat {
        // 有效状态（开机正常、低压待机等）
        STAT_VALID,

        // 无效状态（关机、关闭待机等）
        STAT_INVALID,

        // 故障状态（水箱超温、相序错误等）
        STAT_FAULT,
    };


    /**
     * id and type are set separately: the bounds branch is chosen by type first, and only
     * temperatures then look at id.
     */
    public DetailId id;
    public DetailType type;
    public DevType devType;

    /**
     * stats and values are matched by index; the second constructor sizes values from
     * stats.size().
     */
    public ArrayList<DetailStat> stats;
    public ArrayList<Integer> values;
    /**
     * mins/maxs are rebuilt by setValueRange and may be shorter than values. For example, a
     * HOUSE_HOLD TEMP_COIL item with three values still gets one -99..99 pair, and COMMERCIAL
     * temperatures get none.
     */
    public ArrayList<Integer> mins;
    public ArrayList<Integer> maxs;

    /**
     * Single-reading form; bounds are always left in Celsius because setValueRange gets true.
     */
    public TbDetailItem(DevType devType, DetailId id, DetailType type, DetailStat stat, int value) {
        this.devType = devType;
        this.id = id;
        this.type = type;
        this.stats = new ArrayList<DetailStat>(1);
        stats.add(stat);
        this.values = new ArrayList<Integer>(1);
        values.add(value);
        setValueRange(true);
    }

    /**
     * Precondition: values.length must be at least stat.size(), or the loop throws
     * ArrayIndexOutOfBoundsException; extra array entries are ignored. A null stat list fails at
     * stats.size(). The list itself is kept, not copied, so later changes by the caller show up in
     * stats.
     */
    public TbDetailItem(DevType devType, DetailId id, DetailType type, ArrayList<DetailStat> stat, int[] values, boolean centigreed) {
        this.devType = devType;
        this.id = id;
        this.type = type;
        this.stats = stat;
        this.values = new ArrayList<Integer>();
        for (int i = 0; i<stats.size(); i++) {
            this.values.add(values[i]);
        }
        setValueRange(centigreed);
    }

    /**
     * Fresh lists here mean a repeat call replaces the bounds rather than appending to the old
     * ones.
     */
    private void setValueRange(boolean centigreed) {
        mins = new ArrayList<Integer>();
        maxs = new ArrayList<Integer>();

        switch (this.type) {
            case TYPE_TEMP:
                setTempRange(centigreed);
                // Conversion runs only after setTempRange has filled Celsius bounds. For example,
                // TEMP_EXPORT_AIR's -99 and 125 are each passed through centi2fah in place, and
                // min and max are handled by separate loops since their sizes are equal.
                if (!centigreed) {
                    // 转成华氏度
                    for (int i = 0; i<mins.size(); i++) {
                        int min = MyUtils.centi2fah(mins.get(i));
                        mins.set(i, min);
                    }
                    for (int i = 0; i<maxs.size(); i++) {
                        int max = MyUtils.centi2fah(maxs.get(i));
                        maxs.set(i, max);
                    }
                }
                break;
            case TYPE_ONOFF:
                setOnoffRange();
                break;
            case TYPE_CONNECT:
                setConnectRange();
                break;
            case TYPE_NUM:
                setNumRange();
                break;
            default:
                break;
        }
    }

    /**
     * Numeric readings get one 100..500 pair per value, whatever the devType.
     */
    private void setNumRange() {
        int i = 0;
        int num = this.values.size();
        for (i = 0; i<num; i++) {
            mins.add(100);
            maxs.add(500);
        }
    }

    private void setOnoffRange() {
        setBinaryRange();
    }

    private void setConnectRange() {
        setBinaryRange();
    }

    /**
     * Shared by on/off and connect types: one 0..1 pair per value, matching the 1/0 encoding noted
     * on the ids.
     */
    private void setBinaryRange() {
        int i = 0;
        int num = this.values.size();
        for (i = 0; i<num; i++) {
            mins.add(0);
            maxs.add(1);
        }
    }

    /**
     * The temperature helpers follow one pattern: the HOUSE_HOLD and POOL cases add bounds, and
     * the default case, reached by COMMERCIAL, adds nothing.
     */
    private void setTempBoxRange() {
        switch (devType) {
            case HOUSE_HOLD:
                mins.add(-99);
                maxs.add(99);
                break;

            case POOL:
                mins.add(-99);
                maxs.add(99);
                break;

            default:
                break;
        }
    }

    private void setTempInWaterRange() {
        switch (devType) {
            case HOUSE_HOLD:
                mins.add(-99);
                maxs.add(99);
                break;

            case POOL:
                mins.add(-99);
                maxs.add(99);
                break;

            default:
                break;
        }
    }

    private void setTempOutWaterRange() {
        switch (devType) {
            case HOUSE_HOLD:
                mins.add(-99);
                maxs.add(99);
                break;

            case POOL:
                mins.add(-99);
                maxs.add(99);
                break;

            default:
                break;
        }
    }

    private void setTempBackWaterRange() {
        switch (devType) {
            case HOUSE_HOLD:
                mins.add(-99);
                maxs.add(99);
                break;

            case POOL:
                mins.add(-99);
                maxs.add(99);
                break;

            default:
                break;
        }
    }

    private void setTempEnvRange() {
        switch (devType) {
            case HOUSE_HOLD:
                mins.add(-99);
                maxs.add(99);
                break;

            case POOL:
                mins.add(-99);
                maxs.add(99);
                break;

            default:
                break;
        }
    }

    /**
     * The POOL case adds one -99..99 pair per value, while HOUSE_HOLD adds a single pair however
     * many values exist.
     */
    private void setTempBackAirRange() {
        switch (devType) {
            case HOUSE_HOLD:
                mins.add(-99);
                maxs.add(99);
                break;

            case POOL:
                int i = 0;
                int num = this.values.size();
                for (i = 0; i<num; i++) {
                    mins.add(-99);
                    maxs.add(99);
                }

                break;

            default:
                break;
        }
    }

    /**
     * Same shape as the back-air helper, but the upper bound is 125 instead of 99 for both device
     * kinds.
     */
    private void setTempExportAirRange() {
        switch (devType) {
            case HOUSE_HOLD:
                mins.add(-99);
                maxs.add(125);
                break;

            case POOL:
                int i = 0;
                int num = this.values.size();
                for (i = 0; i<num; i++) {
                    mins.add(-99);
                    maxs.add(125);
                }

                break;

            default:
                break;
        }
    }

    /**
     * As with back air, POOL gets a pair per value and HOUSE_HOLD one pair.
     */
    private void setTempCoilRange() {
        switch (devType) {
            case HOUSE_HOLD:
                mins.add(-99);
                maxs.add(99);
                break;

            case POOL:
                int i = 0;
                int num = this.values.size();
                for (i = 0; i<num; i++) {
                    mins.add(-99);
                    maxs.add(99);
                }

                break;

            default:
                break;
        }
    }

    /**
     * Called only from setValueRange's TYPE_TEMP branch, which does the Fahrenheit conversion
     * itself after this returns.
     */
    private void setTempRange(boolean centigreed) {
        // 先都用摄氏度，不管当前显示单位
        switch (this.id) {
            case TEMP_BOX:
                setTempBoxRange();
                break;
            case TEMP_IN_WATER:
                setTempInWaterRange();
                break;
            case TEMP_OUT_WATER:
                setTempOutWaterRange();
                break;
            case TEMP_BACK_WATER:
                setTempBackWaterRange();
                break;
            case TEMP_ENV:
                setTempEnvRange();
                break;
            case TEMP_BACK_AIR:
                setTempBackAirRange();
                break;
            case TEMP_EXPORT_AIR:
                setTempExportAirRange();
                break;
            case TEMP_COIL:
                setTempCoilRange();
                break;
            default:
                break;
        }
    }

}
