/*
 * Shows and drives the air conditioner behind an air plug. onCreate reads the handle and its kind,
 * and initSubView binds the controls. refreshData looks the device up by handle again on start, on
 * each click and on each handled callback, so every action works on the latest AirPlug snapshot.
 * Each button works out the next value from the current one and sends it, and the page is redrawn
 * when CallbackHandler gets a status or control event. Asking for the key panel sets
 * switchRequested; the next refresh that sees the window panel type opens AirPlugPanelTabActivity
 * and closes this page or its tab host.
 */
package com.galmevo.airplug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;

/**
 * Air-plug tab 1: the air conditioner behind the plug (power, mode, temperature, wind, wind
 * direction) and the plug's power reading. Each control is sent through AirPlug and the page is
 * read again when the device reports (event 4).
 */
public class AirPlugControlActivity extends BaseActivity {

	/**
	 * Taken from the "handle" extra, 0 when there are no extras; only the handle is kept, and
	 * refreshData turns it back into a device each time.
	 */
	private int handle;
	/* true: handle is the user handle of the local list; false: a device handle */
	private boolean isFromList;
	/**
	 * Both snapshots are replaced by every refreshData; airPlug is null when the device or its
	 * air-plug data is missing, and the click handler returns early on that.
	 */
	private DevInfo dev;
	private AirPlug airPlug;

	private TextView txtvRoomTemp;
	private TextView txtvPower;
	private TextView txtvTemp;
	private TextView txtvTimer;
	private Button btnPower;
	private Button btnMode;
	private Button btnWind;
	private Button btnWindDirect;
	private Button btnSwitch;
	/* set once the key panel has been asked for */
	private boolean switchRequested = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_air_plug_control);
		setStatusErrFullScreenEnabled(true);
		Bundle Extras = getIntent().getExtras();
		// With no is_from_list extra, a phone user gets a device handle and any other user a list
		// handle.
		isFromList = !isPhoneUser;
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
			isFromList = Extras.getBoolean("is_from_list", isFromList);
		}
		// The title bar shows when there are no extras or when ShowTitle is missing or true.
		setTitleVisibility(Extras == null || Extras.getBoolean("ShowTitle", true));
		setTitle(getString(R.string.v3_tab_control));
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		txtvRoomTemp = (TextView) findViewById(R.id.txtv_airplug_ctrl_room_temp);
		txtvPower = (TextView) findViewById(R.id.txtv_airplug_ctrl_power);
		txtvTemp = (TextView) findViewById(R.id.txtv_airplug_ctrl_temp);
		txtvTimer = (TextView) findViewById(R.id.txtv_airplug_ctrl_timer);
		btnPower = (Button) findViewById(R.id.btn_airplug_ctrl_power);
		btnMode = (Button) findViewById(R.id.btn_airplug_ctrl_mode);
		btnWind = (Button) findViewById(R.id.btn_airplug_ctrl_wind);
		btnWindDirect = (Button) findViewById(R.id.btn_airplug_ctrl_wind_direct);
		setSubViewOnClickListener(btnPower);
		setSubViewOnClickListener(btnMode);
		setSubViewOnClickListener(btnWind);
		setSubViewOnClickListener(btnWindDirect);
		setSubViewOnClickListener(findViewById(R.id.btn_airplug_ctrl_temp_dec));
		setSubViewOnClickListener(findViewById(R.id.btn_airplug_ctrl_temp_add));
		setSubViewOnClickListener(txtvTimer);
		btnSwitch = (Button) findViewById(R.id.btn_airplug_ctrl_switch);
		setSubViewOnClickListener(btnSwitch);
	}

	@Override
	protected void onStart() {
		super.onStart();
		refreshData();
		// Runs after refreshData so checkStatus gets the freshly looked-up dev, which can be null.
		checkStatus(0, dev);
	}

	private void refreshData() {
		// The second argument is true for a device handle, so the lookup follows isFromList.
		dev = MyUtils.getDevByHandle(handle, !isFromList);
		airPlug = (dev != null) ? dev.airPlug : null;
		if (airPlug == null)
			return;
		// Only after this page asked for the switch: the flag is cleared before handing over, so
		// later refreshes don't open the panel page again.
		if (switchRequested && airPlug.current_pan_type == AirPlug.AC_PAN_WINDOW) {
			// The plug now uses the learned-key panel
			switchRequested = false;
			Intent it = new Intent(this, AirPlugPanelTabActivity.class);
			it.putExtra("handle", handle);
			startActivity(it);
			// Inside a tab host the host is finished, so the whole tab set closes and not only
			// this tab.
			Activity host = (getParent() != null) ? getParent() : this;
			host.finish();
			return;
		}
		// The switch button shows only on plugs that report support for changing the panel type.
		btnSwitch.setVisibility(airPlug.is_support_switch_pan ? View.VISIBLE : View.GONE);
		String unit = MyUtils.getTempUintString(this);
		txtvRoomTemp.setText(String.format(getString(R.string.airplug_ctrl_room_temp),
				MyUtils.getDisplayTemp(this, airPlug.room_temp) + unit));
		// getCurPower is in milliwatts
		txtvPower.setText(String.format(getString(R.string.airplug_ctrl_power_reading),
				airPlug.getCurPower() / 1000f));
		btnPower.setText(airPlug.onoff ? getString(R.string.airplug_ctrl_power_on)
				: getString(R.string.airplug_ctrl_power_off));
		txtvTemp.setText(MyUtils.getDisplayTemp(this, airPlug.temp) + unit);
		// mode, wind and wind_direct index the string arrays directly, so each array needs an
		// entry for every value the plug reports: 5 modes, 4 winds and 4 directions as the click
		// handler cycles them.
		btnMode.setText(String.format(getString(R.string.airplug_ctrl_mode),
				getResources().getStringArray(R.array.airplug_ctrl_modes)[airPlug.mode]));
		btnWind.setText(String.format(getString(R.string.airplug_ctrl_wind),
				getResources().getStringArray(R.array.airplug_ctrl_winds)[airPlug.wind]));
		btnWindDirect.setText(String.format(getString(R.string.airplug_ctrl_wind_direct),
				getResources().getStringArray(R.array.airplug_ctrl_wind_directs)[airPlug.wind_direct]));
		// The next timer action is asked for only when an on or off timer is in effect; no timer
		// or an empty answer shows the "none" text.
		String next = (airPlug.on_effect || airPlug.off_effect) ? airPlug.getTimerNextAction(this) : "";
		txtvTimer.setText(next.length() > 0 ? next : getString(R.string.plug_timer_none));
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		// Refreshed first, so the next value is worked out from the latest state and a device that
		// has gone away makes the click do nothing.
		refreshData();
		if (airPlug == null)
			return;
		int id = v.getId();
		int ret = 0;
		// The timer list opens even when the device is offline; every other control below needs it
		// online.
		if (id == R.id.txtv_airplug_ctrl_timer) {
			Intent it = new Intent(this, SmartSocketTimerListActivity.class);
			it.putExtra("handle", handle);
			startActivity(it);
			return;
		}
		if (!dev.is_online) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			return;
		}
		if (id == R.id.btn_airplug_ctrl_power) {
			// The power button toggles: on sends off, off sends on.
			ret = airPlug.SaAirCtrlPower(this, !airPlug.onoff);
		} else if (id == R.id.btn_airplug_ctrl_mode) {
			// auto -> cold -> dehumidify -> wind -> hot -> auto
			ret = airPlug.SaAirCtrlMode(this, (byte) ((airPlug.mode + 1) % 5));
		} else if (id == R.id.btn_airplug_ctrl_temp_dec) {
			// Steps of one, stopping at AIRPLUG_TEMPER_LOW and AIRPLUG_TEMPER_MAX; at a bound
			// nothing is sent and ret stays 0, so no error shows.
			if (airPlug.temp > AirPlug.AIRPLUG_TEMPER_LOW)
				ret = airPlug.SaAirCtrlTemp(this, (byte) (airPlug.temp - 1));
		} else if (id == R.id.btn_airplug_ctrl_temp_add) {
			if (airPlug.temp < AirPlug.AIRPLUG_TEMPER_MAX)
				ret = airPlug.SaAirCtrlTemp(this, (byte) (airPlug.temp + 1));
		} else if (id == R.id.btn_airplug_ctrl_wind) {
			// Wind and wind direction cycle through 0 to 3: a value of 3 becomes (3 + 1) % 4 = 0.
			ret = airPlug.SaAirCtrlWind(this, (byte) ((airPlug.wind + 1) % 4));
		} else if (id == R.id.btn_airplug_ctrl_wind_direct) {
			ret = airPlug.SaAirCtrlWindDirect(this, (byte) ((airPlug.wind_direct + 1) % 4));
		} else if (id == R.id.btn_airplug_ctrl_switch) {
			// Only a request: the page changes when a later refresh sees AC_PAN_WINDOW, and
			// switchRequested follows the return code so a rejected request never triggers the
			// handover.
			ret = airPlug.AcSetPanelType(AirPlug.AC_PAN_WINDOW);
			switchRequested = (ret == 0);
		}
		// A nonzero return from any call above is shown at once; the result of an accepted command
		// comes back as a callback event.
		if (ret != 0)
			CLib.showRSErro(this, ret);
	}

	@Override
	public void CallbackHandler(int event, int obj_handle, int err_no) {
		Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
				event, obj_handle, err_no));
		super.CallbackHandler(event, obj_handle, err_no);
		switch (event) {
		// The numbered status events, SAE_INFO_MODIFY and a successful control all redraw the page
		// and check the status again.
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
		case AirPlug.SAE_INFO_MODIFY:
		case AirPlug.SAE_AIR_CTRL_OK:
			refreshData();
			checkStatus(event, dev);
			break;
		case AirPlug.SAE_AIR_CTRL_FAILED:
			AlertToast.showAlert(this, getString(R.string.v3_board_control_unsuccessfully));
			break;
		case AirPlug.SAE_AIR_CTRL_NOT_MATCH:
			// The air conditioner has no matched IR code yet: open the code match page
			if (dev != null) {
				// The device's own handle is passed as dev_handle, whichever kind of handle this
				// page was opened with.
				Intent intentToEditInfo = new Intent(this, SmartSocketEditInfoActivity.class);
				intentToEditInfo.putExtra("dev_handle", dev.handle);
				intentToEditInfo.putExtra("isFromControlerBar", true);
				startActivity(intentToEditInfo);
			}
			// The toast shows even when dev is null and no editor was opened.
			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_unmatch));
			break;
		default:
			break;
		}
	}
}
