/*
 * Shows the firmware upgrade state of the device whose handle comes in the dev_upgrade_handle
 * extra, and lets the user start the transfer to the device. refreshView reads the status and
 * percent from the device's upInfo on every call. It runs at create, on each message from upInfo's
 * download callback, after a button press and on several CLib events. The start button is enabled
 * only while the firmware is downloaded and waiting.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.PhoneHandleDevUpgrade;
import com.ixnezo.view.AlertToast;

/**
 * Firmware upgrade of one device (extra dev_upgrade_handle): shows how far the device's upgrade
 * (DevInfo.upInfo) has come - firmware download, upload to the device with its percent, done -
 * and starts the upload once the firmware is downloaded.
 */
public class DevControlledUpgradeActivity extends BaseActivity {

	/**
	 * Stays 0 when the extra is missing.
	 */
	private int devHandle;
	private TextView tvName, tvState;
	private Button btnUpgrade;

	/**
	 * Receives upInfo's download progress messages; their contents are ignored and the view is
	 * simply read again.
	 */
	private Handler downloadHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			refreshView();
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			devHandle = extras.getInt("dev_upgrade_handle", 0);
		}
		setContentView(R.layout.page_dev_upgrade);
		setTitle(getString(R.string.dev_firmware_upgrade));
		DevInfo dev = CLib.DevLookup(devHandle);
		// The callback is hooked only when a download is running at creation; otherwise only CLib
		// events and the button refresh the page.
		if (dev != null && dev.upInfo != null
				&& dev.upInfo.getCurrentStatus() == PhoneHandleDevUpgrade.DOWNLOADING) {
			dev.upInfo.setDownLoadCallbackHandler(downloadHandler);
		}
		refreshView();
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		tvName = (TextView) findViewById(R.id.dev_upgrade_name);
		tvState = (TextView) findViewById(R.id.dev_upgrade_state);
		btnUpgrade = (Button) findViewById(R.id.dev_upgrade_start);
		setSubViewOnClickListener(btnUpgrade);
	}

	/**
	 * Needs the views found in initSubView. A missing device or missing upInfo falls through to
	 * NOT_APPLICABLE and the default "none" text.
	 */
	private void refreshView() {
		DevInfo dev = CLib.DevLookup(devHandle);
		int status = PhoneHandleDevUpgrade.NOT_APPLICABLE;
		int process = 0;
		if (dev != null) {
			tvName.setText(dev.getShowName());
			if (dev.upInfo != null) {
				status = dev.upInfo.getCurrentStatus();
				process = dev.upInfo.getProcess();
			}
		}
		switch (status) {
		case PhoneHandleDevUpgrade.DOWNLOADING:
			// The "X" in the string is replaced by the percent, so a process of 42 puts 42 in its
			// place.
			tvState.setText(getString(R.string.dev_upgrade_downloading).replace("X", String.valueOf(process)));
			break;
		case PhoneHandleDevUpgrade.DOWNLOAD_READY:
			tvState.setText(getString(R.string.dev_upgrade_ready));
			break;
		case PhoneHandleDevUpgrade.UPLOADING:
			tvState.setText(getString(R.string.v3_upgrate_process).replace("X", String.valueOf(process)));
			break;
		case PhoneHandleDevUpgrade.UPGRADE_COMPLETE:
			tvState.setText(getString(R.string.v3_upgrate_ok));
			break;
		default:
			tvState.setText(getString(R.string.dev_upgrade_none));
			break;
		}
		// Only DOWNLOAD_READY allows the upload, so the button cannot be pressed again while
		// UPLOADING.
		btnUpgrade.setEnabled(status == PhoneHandleDevUpgrade.DOWNLOAD_READY);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v != null && v.getId() == R.id.dev_upgrade_start) {
			DevInfo dev = CLib.DevLookup(devHandle);
			if (dev == null || !dev.is_online) {
				AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			} else if (dev.upInfo == null || !dev.upInfo.update()) {
				AlertToast.showAlert(this, getString(R.string.v3_upgrate_failed));
			}
			refreshView();
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		// These event numbers all repaint the page; any other event is ignored.
		switch (event) {
		case 2:
		case 3:
		case 4:
		case 11:
		case 34:
		case 39:
			refreshView();
			break;
		default:
			break;
		}
	}
}
