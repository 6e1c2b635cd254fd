/*
 * Turns a fault item into localized text. getErrTypeDesp names the category from the item's type
 * alone. getErrDesp picks the message from the type and err_id together. Both fall back to a
 * generic unknown string for any value they do not match.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

/**
 * Texts for the faults of a metering device (DevErrItem).
 */
public class Get6621ErrDesp {

	/**
	 * What the fault is about: voltage, current or the device itself.
	 */
	public static String getErrTypeDesp(Context context, DevErrItem item) {
		switch (item.type) {
		case DevErrItem.ERR_TYPE_VOLTAGE:
			return context.getString(R.string.dev_err_type_voltage);
		case DevErrItem.ERR_TYPE_CURRENT:
			return context.getString(R.string.dev_err_type_current);
		case DevErrItem.ERR_TYPE_DEV:
			return context.getString(R.string.dev_err_type_dev);
		}
		// Reached for any type other than the voltage, current and device constants.
		return context.getString(R.string.dev_err_type_unknown);
	}

	/**
	 * What went wrong, e.g. "Voltage too high".
	 */
	public static String getErrDesp(Context context, DevErrItem item) {
		int resid;
		switch (item.type) {
		case DevErrItem.ERR_TYPE_VOLTAGE:
			// Voltage and current faults each single out HIGH, LOW and LOST; any other err_id
			// gives the generic unknown message.
			if (item.err_id == DevErrItem.ERR_ID_HIGH)
				resid = R.string.dev_err_voltage_high;
			else if (item.err_id == DevErrItem.ERR_ID_LOW)
				resid = R.string.dev_err_voltage_low;
			else if (item.err_id == DevErrItem.ERR_ID_LOST)
				resid = R.string.dev_err_voltage_lost;
			else
				resid = R.string.dev_err_unknown;
			break;
		case DevErrItem.ERR_TYPE_CURRENT:
			if (item.err_id == DevErrItem.ERR_ID_HIGH)
				resid = R.string.dev_err_current_high;
			else if (item.err_id == DevErrItem.ERR_ID_LOW)
				resid = R.string.dev_err_current_low;
			else if (item.err_id == DevErrItem.ERR_ID_LOST)
				resid = R.string.dev_err_current_lost;
			else
				resid = R.string.dev_err_unknown;
			break;
		case DevErrItem.ERR_TYPE_DEV:
			// For device faults only LOST has its own text; every other err_id, HIGH and LOW
			// included, reads as a generic device fault.
			if (item.err_id == DevErrItem.ERR_ID_LOST)
				resid = R.string.dev_err_dev_lost;
			else
				resid = R.string.dev_err_dev_fault;
			break;
		default:
			resid = R.string.dev_err_unknown;
			break;
		}
		return context.getString(resid);
	}
}
