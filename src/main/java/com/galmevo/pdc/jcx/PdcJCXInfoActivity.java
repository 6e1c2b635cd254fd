package com.galmevo.pdc.jcx;

import com.galmevo.airplug.DevInfoActivity;

/**
 * Device information of a PDC meter: the same page and extras as DevInfoActivity.
 */
public class PdcJCXInfoActivity extends DevInfoActivity {
}
