/*
 * Holds a minimum, maximum and default temperature for each working mode, as shared constants in
 * Celsius and, under the _FAH names, in Fahrenheit.
 */
package com.ixnezo.devtype;

public class TempValues
{

    /**
     * The fields are public and not final, so writing to one of the shared constants changes it
     * for every user.
     */
    public int min;
    public int max;
    public int def;
    public static final TempValues TEMP_LOW = new TempValues(28, 75, 70);
    public static final TempValues TEMP_HIGH = new TempValues(28, 55, 50);
    public static final TempValues POOL_AUTO = new TempValues(8, 40, 40);
    public static final TempValues POOL_COLD = new TempValues(8, 37, 12);
    public static final TempValues POOL_HEAT = new TempValues(8, 40, 40);
    public static final TempValues POOL_WARM = new TempValues(20, 50, 40);
    /**
     * Each Fahrenheit entry is its Celsius twin converted and rounded, e.g. POOL_COLD's 8, 37 and
     * 12 become 46, 99 and 54.
     */
    public static final TempValues POOL_AUTO_FAH = new TempValues(46, 104, 104);
    public static final TempValues POOL_COLD_FAH = new TempValues(46, 99, 54);
    public static final TempValues POOL_HEAT_FAH = new TempValues(46, 104, 104);
    public static final TempValues POOL_WARM_FAH = new TempValues(68, 122, 104);
    public static final TempValues COMM_AUTO = new TempValues(8, 40, 40);
    public static final TempValues COMM_COLD = new TempValues(10, 25, 12);
    public static final TempValues COMM_HEAT = new TempValues(20, 60, 40);
    public static final TempValues COMM_WARM = new TempValues(20, 50, 40);
    public static final TempValues COMM_AUTO_FAH = new TempValues(46, 104, 104);
    public static final TempValues COMM_COLD_FAH = new TempValues(50, 77, 54);
    public static final TempValues COMM_HEAT_FAH = new TempValues(68, 140, 104);
    public static final TempValues COMM_WARM_FAH = new TempValues(68, 122, 104);

    /**
     * Values are stored as given. Every constant here keeps def between min and max, sometimes
     * equal to max, as in POOL_AUTO.
     */
    public TempValues(int min, int max, int def)
    {
    
        this.min = min;
        this.max = max;
        this.def = def;
    }
}
