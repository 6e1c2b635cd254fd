/*
 * Shows and edits the air plug's smart power-on, smart power-off and sleep functions. refreshData
 * reloads the device by handle and fills three checkboxes and four detail texts. A checkbox click
 * sends the box's new checked state. A detail click opens a number dialog through editDetail, and
 * its OK button hands the number to sendDetail, which builds the matching detail object and sends
 * it. A rejected checkbox command or SAE_SMART_CTRL_FAILED rereads the state, so the boxes go back
 * to what the plug holds.
 */
package com.galmevo.airplug;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.AirPlugSmartOff;
import com.ixnezo.clib.AirPlugSmartOn;
import com.ixnezo.clib.AirPlugSmartSleep;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;

/**
 * Air-plug tab 3: smart power-on, smart power-off and sleep. Each is switched on or off and its
 * details are set through AirPlug; the page is read again when the device reports.
 */
public class AirPlugIntelligentActivity extends BaseActivity {

	/**
	 * Which value editDetail asks for; passed back to sendDetail to choose the object to build and
	 * the field to set.
	 */
	private static final int DETAIL_ON_HIGH = 0;
	private static final int DETAIL_ON_LOW = 1;
	private static final int DETAIL_OFF = 2;
	private static final int DETAIL_SLEEP = 3;

	private int handle;
	/* true: handle is the user handle of the local list; false: a device handle */
	private boolean isFromList;
	private DevInfo dev;
	private AirPlug airPlug;

	private CheckBox cbSmartOn;
	private CheckBox cbSmartOff;
	private CheckBox cbSleep;
	private TextView txtvOnHigh;
	private TextView txtvOnLow;
	private TextView txtvOff;
	private TextView txtvSleep;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_air_plug_intelligent);
		setStatusErrFullScreenEnabled(true);
		Bundle Extras = getIntent().getExtras();
		isFromList = !isPhoneUser;
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
			isFromList = Extras.getBoolean("is_from_list", isFromList);
		}
		setTitleVisibility(Extras == null || Extras.getBoolean("ShowTitle", true));
		setTitle(getString(R.string.v3_tab_intell));
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		cbSmartOn = (CheckBox) findViewById(R.id.cb_airplug_smart_on);
		cbSmartOff = (CheckBox) findViewById(R.id.cb_airplug_smart_off);
		cbSleep = (CheckBox) findViewById(R.id.cb_airplug_smart_sleep);
		txtvOnHigh = (TextView) findViewById(R.id.txtv_airplug_smart_on_high);
		txtvOnLow = (TextView) findViewById(R.id.txtv_airplug_smart_on_low);
		txtvOff = (TextView) findViewById(R.id.txtv_airplug_smart_off_time);
		txtvSleep = (TextView) findViewById(R.id.txtv_airplug_smart_sleep_time);
		setSubViewOnClickListener(cbSmartOn);
		setSubViewOnClickListener(cbSmartOff);
		setSubViewOnClickListener(cbSleep);
		setSubViewOnClickListener(txtvOnHigh);
		setSubViewOnClickListener(txtvOnLow);
		setSubViewOnClickListener(txtvOff);
		setSubViewOnClickListener(txtvSleep);
	}

	@Override
	protected void onStart() {
		super.onStart();
		refreshData();
		checkStatus(0, dev);
	}

	private void refreshData() {
		dev = MyUtils.getDevByHandle(handle, !isFromList);
		airPlug = (dev != null) ? dev.airPlug : null;
		if (airPlug == null)
			return;
		// The boxes mirror the plug, which also undoes a local toggle the plug hasn't taken on.
		cbSmartOn.setChecked(airPlug.smart_on_enable);
		cbSmartOff.setChecked(airPlug.smart_off_enable);
		cbSleep.setChecked(airPlug.smart_sleep_enable);
		String unit = MyUtils.getTempUintString(this);
		// Each info object may be null; its texts then keep whatever they showed before.
		if (airPlug.smart_on_info != null) {
			txtvOnHigh.setText(String.format(getString(R.string.airplug_smart_on_high),
					MyUtils.getDisplayTemp(this, airPlug.smart_on_info.on_temp_high) + unit));
			txtvOnLow.setText(String.format(getString(R.string.airplug_smart_on_low),
					MyUtils.getDisplayTemp(this, airPlug.smart_on_info.on_temp_low) + unit));
		}
		if (airPlug.smart_off_info != null)
			txtvOff.setText(String.format(getString(R.string.airplug_smart_off_time),
					airPlug.smart_off_info.off_minutes));
		if (airPlug.smart_sleep_info != null)
			txtvSleep.setText(String.format(getString(R.string.airplug_smart_sleep_time),
					airPlug.smart_sleep_info.sleep_minutes));
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		// Also covers a missing device; refreshData is called here because a checkbox click has
		// already toggled the box locally.
		if (airPlug == null || !dev.is_online) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			refreshData();
			return;
		}
		int id = v.getId();
		int ret = 0;
		if (id == R.id.cb_airplug_smart_on) {
			// isChecked is already the new state, since a CheckBox toggles itself before its click
			// listener runs.
			ret = airPlug.SaAirSetSmartPowerON(cbSmartOn.isChecked());
		} else if (id == R.id.cb_airplug_smart_off) {
			ret = airPlug.SaAirSetSmartPowerOFF(cbSmartOff.isChecked());
		} else if (id == R.id.cb_airplug_smart_sleep) {
			ret = airPlug.SaAirSetSmartSleep(cbSleep.isChecked());
		} else if (id == R.id.txtv_airplug_smart_on_high) {
			// Temperatures are offered in the display unit, and 0 is offered when no smart-on info
			// has arrived yet.
			editDetail(DETAIL_ON_HIGH, getString(R.string.airplug_smart_on_high_title),
					airPlug.smart_on_info == null ? 0 : MyUtils.getDisplayTemp(this, airPlug.smart_on_info.on_temp_high));
		} else if (id == R.id.txtv_airplug_smart_on_low) {
			editDetail(DETAIL_ON_LOW, getString(R.string.airplug_smart_on_low_title),
					airPlug.smart_on_info == null ? 0 : MyUtils.getDisplayTemp(this, airPlug.smart_on_info.on_temp_low));
		} else if (id == R.id.txtv_airplug_smart_off_time) {
			editDetail(DETAIL_OFF, getString(R.string.airplug_smart_off_title),
					airPlug.smart_off_info == null ? 0 : airPlug.smart_off_info.off_minutes);
		} else if (id == R.id.txtv_airplug_smart_sleep_time) {
			editDetail(DETAIL_SLEEP, getString(R.string.airplug_smart_sleep_title),
					airPlug.smart_sleep_info == null ? 0 : airPlug.smart_sleep_info.sleep_minutes);
		}
		// Only checkbox clicks can set ret here, because the detail dialogs send later from
		// sendDetail; the refresh puts the rejected box back.
		if (ret != 0) {
			CLib.showRSErro(this, ret);
			refreshData();
		}
	}

	/**
	 * Asks for one number of the details and sends the details with it. Temperatures are typed in
	 * the unit the app shows.
	 */
	private void editDetail(final int which, String title, int value) {
		final CustomSlidDialog dialog = CustomSlidDialog.editDialog(getHostActivity());
		dialog.setTitle(title);
		// Number-only input, prefilled with the current value.
		dialog.getEdit().setInputType(InputType.TYPE_CLASS_NUMBER);
		dialog.setEditText(String.valueOf(value));
		dialog.setCancelable(true);
		dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int number;
				try {
					// Empty or non-numeric input, or a number too large for an int, keeps the
					// dialog open and shows a hint.
					number = Integer.parseInt(dialog.getTypeString());
				} catch (NumberFormatException e) {
					AlertToast.showAlert(AirPlugIntelligentActivity.this, getString(R.string.airplug_input_number));
					return;
				}
				// Dismissed before sending, so an error from sendDetail appears over the page and
				// not over the dialog.
				dialog.dismiss();
				sendDetail(which, number);
			}
		});
		dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void sendDetail(int which, int number) {
		// The dialog can outlive a refresh that lost the device.
		if (airPlug == null)
			return;
		int ret;
		// The two smart-on thresholds are typed in the display unit and sent in Celsius.
		if (which == DETAIL_ON_HIGH || which == DETAIL_ON_LOW) {
			// 1 is Celsius; anything else shows Fahrenheit
			if (ConfigUtils.getTempUnit() != Config.TEMP_UINT_CENTI)
				number = MyUtils.fah2centi(number);
			// Both thresholds are sent together, so the one not being edited is copied from the
			// current info; with no info it keeps AirPlugSmartOn's default.
			AirPlugSmartOn on = new AirPlugSmartOn();
			if (airPlug.smart_on_info != null) {
				on.on_temp_high = airPlug.smart_on_info.on_temp_high;
				on.on_temp_low = airPlug.smart_on_info.on_temp_low;
			}
			if (which == DETAIL_ON_HIGH)
				on.on_temp_high = number;
			else
				on.on_temp_low = number;
			ret = airPlug.SaAirSetSmartPowerONDetail(on);
		} else if (which == DETAIL_OFF) {
			AirPlugSmartOff off = new AirPlugSmartOff();
			// The typed minutes are sent as they are, with no range check on this side.
			off.off_minutes = number;
			ret = airPlug.SaAirSetSmartPowerOFFDetail(off);
		} else {
			AirPlugSmartSleep sleep = new AirPlugSmartSleep();
			sleep.sleep_minutes = number;
			ret = airPlug.SaAirSetSmartSleepDetail(sleep);
		}
		// Unlike the checkbox path, a rejected detail command doesn't refresh; the texts were
		// never changed locally.
		if (ret != 0)
			CLib.showRSErro(this, ret);
	}

	/**
	 * The tab host when this page is shown in one (its dialogs belong to the host's window),
	 * else the page itself.
	 */
	private Activity getHostActivity() {
		return (getParent() != null) ? getParent() : this;
	}

	@Override
	public void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		switch (event) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
		case AirPlug.SAE_INFO_MODIFY:
		case AirPlug.SAE_SMART_CTRL_OK:
			refreshData();
			checkStatus(event, dev);
			break;
		// The refresh puts the page back to the plug's own state after a smart command failed on
		// the device.
		case AirPlug.SAE_SMART_CTRL_FAILED:
			AlertToast.showAlert(this, getString(R.string.v3_board_control_unsuccessfully));
			refreshData();
			break;
		default:
			break;
		}
	}
}
