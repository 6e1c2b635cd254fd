package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;

/**
 * Shared base of the pages that only show the device their "handle" extra names: its name, SN
 * and the state text of its device type, read again whenever the device reports. Subclasses give
 * the title and an optional note under it.
 */
public abstract class DevStateActivity extends BaseActivity {

	protected int handle;
	protected DevInfo dev;

	private TextView txtvName;
	private TextView txtvSn;
	private TextView txtvState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_dev_state);
		Bundle Extras = getIntent().getExtras();
		if (Extras != null)
			handle = Extras.getInt("handle", 0);
		setTitleVisibility(Extras == null || Extras.getBoolean("ShowTitle", true));
		setTitle(getString(getTitleRid()));

		TextView txtvNote = (TextView) findViewById(R.id.txtv_dev_state_note);
		if (getNoteRid() != 0)
			txtvNote.setText(getNoteRid());
		else
			txtvNote.setVisibility(View.GONE);
		setErrStausClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		txtvName = (TextView) findViewById(R.id.txtv_dev_state_name);
		txtvSn = (TextView) findViewById(R.id.txtv_dev_state_sn);
		txtvState = (TextView) findViewById(R.id.txtv_dev_state_text);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshData();
		checkStatus(0, dev);
	}

	protected abstract int getTitleRid();

	/** A text shown under the state, or 0 for none. */
	protected int getNoteRid() {
		return 0;
	}

	/**
	 * A phone user's handle is the device's; otherwise it names a user, whose master device is
	 * shown. A handle that names no user (a device or slave object handle) is looked up as a device.
	 */
	private void refreshData() {
		DevInfo found = null;
		if (!isPhoneUser) {
			UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
			if (user != null)
				found = user.getMasterDeviceInfo();
		}
		if (found == null)
			found = CLib.DevLookup(handle);
		dev = found;

		if (dev == null) {
			txtvName.setText("");
			txtvSn.setText("");
			txtvState.setText(R.string.sys_dev_offline);
			return;
		}
		txtvName.setText(dev.getShowName());
		txtvSn.setText(MyUtils.formatSnShow(dev.sn));
		WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		if (wuDev != null)
			txtvState.setText(wuDev.getDevDescText(this, dev));
		else
			txtvState.setText(dev.is_online ? R.string.a1_dev_online : R.string.sys_dev_offline);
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
			checkStatus(event, dev);
			break;
		default:
			break;
		}
	}
}
