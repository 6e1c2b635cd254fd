/*
 * Shows the device's fault list. refreshData resolves the device, gets its DevErrInfo through the
 * device type's getErrApi and rebuilds the list with one two-line row per fault item. It runs on
 * resume and on events 1, 2, 3, 4 and 11, and checkStatus always runs after it, so it sees the
 * device just looked up.
 */
package com.galmevo.pdc.jcx;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevErrInfo;
import com.ixnezo.clib.DevErrItem;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Get6621ErrDesp;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Error tab of the power distribution box: the faults the device reports (its DevErrInfo items,
 * in the device's order), each with its text and time. Read again whenever the device reports,
 * so the list empties after the tab's clear button. Extras: handle, ShowTitle.
 */
public class PdcJCXExceptions extends BaseActivity {

	private int handle;
	/**
	 * Last device looked up; for a non-phone user whose handle finds no user, it keeps its
	 * previous value.
	 */
	private DevInfo devInfo;
	private ListView lvErrs;
	/**
	 * Formats in the default locale and the phone's time zone.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_pdc_jcx_exceptions);
		setStatusErrFullScreenEnabled(false);
		Bundle extras = getIntent().getExtras();
		if (extras != null)
			handle = extras.getInt("handle", 0);
		setTitleVisibility(extras == null || extras.getBoolean("ShowTitle", true));
		setTitle(getString(R.string.pdc_jcx_tab_err));
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		lvErrs = (ListView) findViewById(R.id.lv_pdc_jcx_errs);
		// The empty view appears whenever the adapter has no rows, including when the device or
		// its error info is missing.
		lvErrs.setEmptyView(findViewById(R.id.txtv_pdc_jcx_no_err));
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
		// The data is refreshed before checkStatus so the status check uses the current device.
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

		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		DevErrInfo errInfo = null;
		if (devInfo != null) {
			WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
			if (wuDev != null)
				errInfo = wuDev.getErrApi(devInfo);
		}
		if (errInfo != null && errInfo.err_items != null) {
			for (DevErrItem item : errInfo.err_items) {
				Map<String, String> row = new HashMap<String, String>();
				row.put("desp", Get6621ErrDesp.getErrDesp(this, item));
				row.put("time", Get6621ErrDesp.getErrTypeDesp(this, item) + "  "
						+ timeFormat.format(new Date(item.time * 1000L)));
				rows.add(row);
			}
		}
		// A new adapter is built on each refresh, so rows from an earlier read never linger.
		lvErrs.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "desp", "time" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		switch (event) {
		// These events refresh the list; any other event code is ignored.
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
