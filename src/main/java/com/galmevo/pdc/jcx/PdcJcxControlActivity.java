package com.galmevo.pdc.jcx;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.PdcJCXInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * Real-time tab of the power distribution box: the current and the voltage it measures
 * (PdcJCXInfo: elec in mA, voltage in 1/100 V), read again whenever the device reports.
 * Extras: handle, ShowTitle.
 */
public class PdcJcxControlActivity extends BaseActivity {

	private int handle;
	private DevInfo devInfo;
	private TextView txtvElec;
	private TextView txtvVoltage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_pdc_jcx_control);
		setStatusErrFullScreenEnabled(false);
		Bundle extras = getIntent().getExtras();
		if (extras != null)
			handle = extras.getInt("handle", 0);
		setTitleVisibility(extras == null || extras.getBoolean("ShowTitle", true));
		setTitle(getString(R.string.pdc_jcx_tab_realtime));
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		txtvElec = (TextView) findViewById(R.id.txtv_pdc_jcx_elec);
		txtvVoltage = (TextView) findViewById(R.id.txtv_pdc_jcx_voltage);
		setErrStausClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshData();
		checkStatus(0, devInfo);
	}

	/**
	 * Phone users look the device up by handle; otherwise the handle names a user, whose master
	 * device is shown.
	 */
	private void refreshData() {
		if (isPhoneUser) {
			devInfo = CLib.DevLookup(handle);
		} else {
			UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
			if (user != null)
				devInfo = user.getMasterDeviceInfo();
		}

		PdcJCXInfo pdc = null;
		if (devInfo != null && devInfo.com_udp_info != null
				&& devInfo.com_udp_info.device_info instanceof PdcJCXInfo)
			pdc = (PdcJCXInfo) devInfo.com_udp_info.device_info;

		if (pdc != null) {
			// mA to A with every digit kept; 1/100 V to V.
			txtvElec.setText(String.format("%.3f", pdc.elec / 1000.0f) + " " + getString(R.string.ele_units_a));
			txtvVoltage.setText(String.format("%.2f", pdc.voltage / 100.0f) + " " + getString(R.string.ele_units_v));
		} else {
			txtvElec.setText("--");
			txtvVoltage.setText("--");
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		switch (event) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			refreshData();
			checkStatus(event, devInfo);
			break;
		default:
			break;
		}
	}
}
