/*
 * Maps each wheel position to a display label and reports how many positions the wheel has and how
 * wide its widest label is. The item count and labels both depend on minValue, maxValue and type,
 * all fixed at construction. getItem first turns a position into value = minValue + index, then
 * picks a formatting rule by type. The rules cover plain numbers, hours, half steps, timers,
 * temperatures, day counts and gear names. Types that read string resources need the constructor
 * taking a Context; the other constructors leave it null.
 */
package com.ixnezo.utils.wheel;

import android.content.Context;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter implements WheelAdapter {
	
	/** The default min value */
	private static final int DEFAULT_MIN_VALUE = 0;
    
    /** The default max value */
    public static final int DEFAULT_MAX_VALUE = 9;
    /**
     * Type codes handled by getItem next to the small literal codes 1, 2 and 4 to 7; getType
     * returns whichever was given.
     */
    public static final int WHEEL_TEMPER	= 31;
    public static final int WHEEL_HALF_TEMPER	= 30;
    public static final int WHEEL_DAY	= 32;
    public static final int WHEEL_GEAR_4 = 33;
    
    // Values
    private int minValue;
    private int maxValue;
    
    private int type = 0;
    private Context context;

    // format
    private String format;
    
    /**
     * Default constructor
     */
    public NumericWheelAdapter() {
        this(DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
    }

    /**
     * Constructor
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     */
    public NumericWheelAdapter(int minValue, int maxValue) {
        this(minValue, maxValue, null);
    }

    /**
     * Constructor
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     * @param format the format string
     */
    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    /**
     * For type 2, maxValue becomes an item index, not a label. With maxValue 5 it becomes 7, so
     * positions 0..7 end on the label "5.0".
     */
    public NumericWheelAdapter(Context context, int minValue, int maxValue, int type) {
		super();
		this.minValue = minValue;
		if (type == 2) {
			if (maxValue > 1 && maxValue < 7) {
				this.maxValue = (maxValue + 4) - 2;
			} else if (maxValue > 7) {
				this.maxValue = (maxValue + 9) - 8;
			} else {
				this.maxValue = maxValue*2;
			}
		}else {
			this.maxValue = maxValue;
		}
		this.type = type;
		this.context = context;
	}

    @Override
    public String getItem(int index) {
        // Any position outside 0..count-1 falls through to the null return.
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + index;
            if (type == 1) {
            	String re;
                re = format != null ? String.format(format, value) : Integer.toString(value);
                // Type 1 adds ":00" to the number, so value 7 gives "7:00".
                return re+":00";
			}else if (type == 2) {
				// Values 0..3 are half steps (3 gives "1.5"). Values 4..8 are whole steps offset
				// by 2 (7 gives "5.0"). Values from 9 are offset by 1 (9 gives "8.0").
				if (value < 4) {
					if (value%2 != 0) {
						return Integer.toString(value/2)+".5";
					}else {
						return Integer.toString(value/2)+".0";
					}
				}else if (value >= 9){
					return Integer.toString(value-1)+".0";
				}else {
					return Integer.toString(value-2)+".0";
				}
			}else if (type == 4) {
				// Without a format each step counts as 5, so value 3 gives "15".
				return format != null ? String.format(format, value) :  Integer.toString(value*5);
			}else if (type == 5) {
				// Position 0 is the cancel entry. Odd values are half hours, so 3 gives "1.5   "
				// plus the hour string.
				if (value == 0) {
					return this.context.getString(R.string.appli_timer_cancle);
				}else if(value%2 != 0){
					return Integer.toString(value/2)+".5"+"   "+this.context.getString(R.string.appli_timer_hour);
				}else {
					return Integer.toString(value/2)+"   "+this.context.getString(R.string.appli_timer_hour);
				}
			}else if (type == 6) {
				if (value == 0) {
					return this.context.getString(R.string.appli_timer_cancle);
				}else {
					return Integer.toString(value)+"   "+this.context.getString(R.string.appli_timer_hour);
				}
			}else if (type == 7) {
				if (value == 0) {
					return this.context.getString(R.string.appli_timer_cancle);
				}else {
					return Integer.toString(value)+"   "+this.context.getString(R.string.appli_timer_min);
				}
			}else if (type == WHEEL_HALF_TEMPER) {
				// Each value is half a degree: 45 gives "22.5 ℃" and 44 gives "22.0 ℃".
				if (value%2 != 0) {
					return Integer.toString(value/2)+".5"+" ℃";
				}else {
					return Integer.toString(value/2)+".0"+" ℃";
				}
			}else if (type == WHEEL_TEMPER) {
				return MyUtils.getDisplayTemp(this.context, value)+" "+MyUtils.getTempUintString(this.context);
			}else if (type == WHEEL_DAY) {
				// Only exactly 1 takes the singular day string; 0 and every other count use the
				// plural.
				if (value==1) {
					return Integer.toString(value)+" "+this.context.getString(R.string.tmc_jnb_holiday_day);
				}else {
					return Integer.toString(value)+" "+this.context.getString(R.string.tmc_jnb_holiday_days);
				}
			}else if (type == WHEEL_GEAR_4) {
				switch (value) {
				case 0:
					return this.context.getString(R.string.tmc_yl_gear_auto);
				case 1:
					return this.context.getString(R.string.tmc_yl_gear_low);
				case 2:
					return this.context.getString(R.string.tmc_yl_gear_mid);
				case 3:
					return this.context.getString(R.string.tmc_yl_gear_hi);
				default:
					break;
				}
				// Values outside 0..3 fall back to the auto gear label.
				return this.context.getString(R.string.tmc_yl_gear_auto);
			}else {
				return format != null ? String.format(format, value) : Integer.toString(value);
			}
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // Both ends are inclusive, so min 0 and max 9 give 10 items.
        return maxValue - minValue + 1;
    }
    
    @Override
    public int getMaximumLength() {
        // Adds one character for a minus sign. Min -5 and max 30 give "30".length() + 1 = 3.
        int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
        int maxLen = Integer.toString(max).length();
        return minValue < 0 ? maxLen + 1 : maxLen;
    }

	@Override
	public int getType() {
		return type;
	}
}
