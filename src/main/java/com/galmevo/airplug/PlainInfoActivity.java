package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The plainest page: a title and a list of two-line rows, built again whenever the device reports.
 * By default it shows the device its "handle" extra names (name, SN and the state text of its
 * device type), which is all the pages of devices that no class of the app models have to show.
 */
public abstract class PlainInfoActivity extends BaseActivity {

	protected int handle;
	protected DevInfo dev;
	private ListView lvRows;
	private List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_plain_info);
		Bundle Extras = getIntent().getExtras();
		if (Extras != null)
			handle = Extras.getInt(getHandleKey(), 0);
		setTitleVisibility(Extras == null || Extras.getBoolean("ShowTitle", true));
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
		lvRows = (ListView) findViewById(R.id.lv_plain_info_rows);
		lvRows.setEmptyView(findViewById(R.id.txtv_plain_info_empty));
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshData();
		checkStatus(0, dev);
	}

	/** The extra holding the handle. */
	protected String getHandleKey() {
		return "handle";
	}

	/** The page title: by default the device's name. */
	protected String getPageTitle() {
		return dev == null ? "" : dev.getShowName();
	}

	/** Adds the rows of the page (dev may be null): by default the device's. */
	protected void fillRows(DevInfo dev) {
		addDevRows(dev);
	}

	protected void addRow(String title, String desc) {
		Map<String, String> row = new HashMap<String, String>();
		row.put("title", title);
		row.put("desc", desc);
		rows.add(row);
	}

	/** Rows naming the device, if there is one: its name, SN and state. */
	protected void addDevRows(DevInfo dev) {
		if (dev == null)
			return;
		addRow(dev.getShowName(), "");
		addRow(MyUtils.formatSnShow(dev.sn), "");
		WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		// Types without a WuDev get the plain online / offline text.
		if (wuDev != null)
			addRow(wuDev.getDevDescText(this, dev), "");
		else
			addRow(getString(dev.is_online ? R.string.a1_dev_online : R.string.sys_dev_offline), "");
	}

	/**
	 * The device pages' menu: System settings (of setType), Reboot, About and, by the kind of user
	 * that holds the device, back to the account's list, back to the local list or log out.
	 */
	protected void setDevMenu(final int setType) {
		final UserInfo user = CLib.UserLookup(handle);
		int last = user != null && user.is_phone_user ? R.string.phone_main_title
				: !isPhoneUser ? R.string.v3_list_back_title : R.string.phone_more_exit;
		List<MoreMenuData> data = new ArrayList<MoreMenuData>();
		data.add(new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.system_settings)));
		data.add(new MoreMenuData(R.drawable.air_plug_menu_restart, getString(R.string.sys_dev_reroot)));
		data.add(new MoreMenuData(R.drawable.air_plug_menu_about, getString(R.string.sys_settings_about)));
		data.add(new MoreMenuData(R.drawable.air_plug_menu_my_dev, getString(last)));
		setMoreMenu(true, data, new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
				if (item.equals(getString(R.string.system_settings))) {
					UIHelper.showSystemSettingPage(PlainInfoActivity.this, handle, setType);
				} else if (item.equals(getString(R.string.sys_dev_reroot))) {
					if (dev != null && dev.is_online)
						showRebootDialog(dev);
					else
						AlertToast.showAlert(PlainInfoActivity.this, getString(R.string.sys_dev_offline));
				} else if (item.equals(getString(R.string.sys_settings_about))) {
					UIHelper.showEPlugDevAboutPage(PlainInfoActivity.this, handle);
				} else {
					if (item.equals(getString(R.string.phone_more_exit)) && user != null) {
						CLib.ClUserLogout(user.UserHandle);
						CLib.removeUserByUserHandle(user.UserHandle);
					} else {
						showBindTip = true;
					}
					finish();
				}
			}
		});
	}

	private void showRebootDialog(final DevInfo dev) {
		new CustomDialog(this).setTitle(getString(R.string.warn))
				.setMessage(getString(R.string.slave_reboot_sure)).setCancelable(true)
				.setPositiveButton(getString(R.string.slave_reboot_reboot), new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
						int ret = CLib.ClSlaveReboot(dev.handle);
						if (ret == 0)
							AlertToast.showAlert(PlainInfoActivity.this, getString(R.string.sys_dev_reroot_ok));
						else
							CLib.showRSErro(PlainInfoActivity.this, ret);
						dialog.dismiss();
					}
				}).setNegativeButton(getString(R.string.slave_reboot_cancel), null).show();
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

		rows.clear();
		fillRows(dev);
		setTitle(getPageTitle());
		lvRows.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "title", "desc" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	/**
	 * The rows are read again on every event (the weather and the bind requests come with events of
	 * their own); the offline bar follows the device's events.
	 */
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		refreshData();
		switch (event) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			checkStatus(event, dev);
			break;
		default:
			break;
		}
	}
}
