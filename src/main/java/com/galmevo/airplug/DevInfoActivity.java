/*
 * Shows information on a device, or on one of its slave objects, named by the extras read in
 * onCreate. refreshView looks the device up by slaveHandle, picks its Slave object for the two
 * version fields and fills the text views. It falls back to "-" or the raw type number where data
 * is missing, and event 4 repaints the page.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.utils.MyUtils;

/**
 * Device information: name, serial number, type, and the software version the device runs with
 * the newest one it was offered. Extras: slave_name, slave_handle (device or its slave object),
 * slave_sn, slave_type.
 */
public class DevInfoActivity extends BaseActivity {

	protected String slaveName;
	/**
	 * Handle of the device or of a slave object within it; it defaults to 0 when the extra is
	 * missing.
	 */
	protected int slaveHandle;
	protected long slaveSn;
	protected int slaveType;

	private TextView tvName, tvSn, tvType, tvVersion, tvNewVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			slaveName = extras.getString("slave_name");
			slaveHandle = extras.getInt("slave_handle", 0);
			slaveSn = extras.getLong("slave_sn", 0);
			slaveType = extras.getInt("slave_type", 0);
		}
		setContentView(R.layout.page_dev_info);
		setTitle(SlaveStatInfo.getDevInfoTitle(this, slaveType));
		refreshView();
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		tvName = (TextView) findViewById(R.id.dev_info_name);
		tvSn = (TextView) findViewById(R.id.dev_info_sn);
		tvType = (TextView) findViewById(R.id.dev_info_type);
		tvVersion = (TextView) findViewById(R.id.dev_info_version);
		tvNewVersion = (TextView) findViewById(R.id.dev_info_new_version);
	}

	protected void refreshView() {
		DevInfo dev = CLib.DevLookup(slaveHandle);
		Slave slave = null;
		// The object whose handle matches is used first. Otherwise the object at idx_slave is
		// taken, but only when that index lies within objs. Only a Slave supplies the version
		// fields.
		if (dev != null && dev.objs != null) {
			Obj obj = dev.findObjByHandle(slaveHandle);
			if (obj == null && dev.idx_slave >= 0 && dev.idx_slave < dev.objs.length) {
				obj = dev.objs[dev.idx_slave];
			}
			if (obj instanceof Slave) {
				slave = (Slave) obj;
			}
		}

		tvName.setText(textOrDash(slaveName));
		tvSn.setText(MyUtils.formatSnShow(slaveSn));
		if (dev != null) {
			// With no device found, the type shows as the raw slaveType number, for example "5".
			tvType.setText(ShareData.getDevTypeCallback().getGroupTextRid(dev.sub_type, dev.ext_type));
		} else {
			tvType.setText(String.valueOf(slaveType));
		}
		tvVersion.setText(textOrDash(slave == null ? null : slave.soft_version));
		tvNewVersion.setText(textOrDash(slave == null ? null : slave.upgrade_version));
	}

	/**
	 * Both null and "" become "-".
	 */
	private static String textOrDash(String s) {
		return s == null || s.length() == 0 ? "-" : s;
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		if (event == 4) {
			refreshView();
		}
	}
}
