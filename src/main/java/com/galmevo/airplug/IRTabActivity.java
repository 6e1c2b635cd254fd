/*
 * Tab host for one device, identified by the intent's handle, that shows equipment, scene and area
 * lists as three tabs and adds a title menu and an add button. onCreate copies the intent extras,
 * sets ShowTitle to false and hands the same bundle to all three tab activities, then builds the
 * title bar and the tabs. The menu and add-button handlers look the device up again by handle at
 * click time, so they act on its current state. The add button branches on the current tab tag,
 * which initPage sets to the tab's title string. MyTabChangedListener restyles the three
 * TabwidgetHolder indicators so only the selected one is highlighted.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.Area;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * IR tab
 */
@SuppressLint("InflateParams")
public class IRTabActivity extends BaseTabActivity {
	/**
	 * Extras shared with every tab; never null after onCreate.
	 */
	Bundle Extras;
	/**
	 * Device and user handle; stays 0 when the intent has no extras.
	 */
	int handle;
	DevInfo dev;

	private TabwidgetHolder equipmentTab;
	private TabwidgetHolder sceneTab;
	private TabwidgetHolder areaTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager);
		Extras = this.getIntent().getExtras();
		// A fresh bundle lets putBoolean below and the tab intents run without null checks.
		if (Extras == null)
			Extras = new Bundle();
		else
			handle = Extras.getInt("handle", 0);
		// Child tab activities receive ShowTitle false through these extras.
		Extras.putBoolean("ShowTitle", false);
		// This lookup runs once, for the menu's first label. The menu's branches look the device
		// up again.
		dev = CLib.DevLookup(handle);
		initTitle();
		initPage();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initTitle() {
		// Menu labels double as identifiers: the click listener below matches on the item text, so
		// a label change must be made on both sides.
		List<MoreMenuData> data = new ArrayList<MoreMenuData>();
		String gateway_info = getString(R.string.control_center);
		// Without a device the first entry falls back to the control-center label;
		// is_gateway_title decides at click time whether an item is that entry.
		if (dev != null) {
			gateway_info = SlaveStatInfo.getDevInfoTitle(this, dev.sub_type);
		}
		MoreMenuData menuItem = new MoreMenuData(R.drawable.fun_dev_control_center, gateway_info);
		data.add(menuItem);
		menuItem = new MoreMenuData(R.drawable.fun_set_color, getString(R.string.system_settings));
		data.add(menuItem);
		menuItem = new MoreMenuData(R.drawable.sys_reboot, getString(R.string.sys_dev_reroot));
		data.add(menuItem);
		menuItem = new MoreMenuData(R.drawable.sys_us, getString(R.string.sys_settings_about));
		data.add(menuItem);
		UserInfo user = CLib.UserLookup(handle);
		// Only one of the two last entries is added: phone users get a return-to-main item, others
		// an exit item that opens account switching.
		if (user != null && user.is_phone_user) {
			menuItem = new MoreMenuData(R.drawable.set_logout, getString(R.string.phone_main_title));
			data.add(menuItem);
		} else {
			menuItem = new MoreMenuData(R.drawable.set_logout, getString(R.string.phone_more_exit));
			data.add(menuItem);
		}

		setMoreMenu(true, data, new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
				if (SlaveStatInfo.is_gateway_title(IRTabActivity.this, item)) {
					DevInfo dev = CLib.DevLookup(handle);
					if (dev != null) {
						Slave slave_host = null;
						if (dev.objs != null)
							slave_host = (Slave) dev.objs[dev.idx_slave];
						// Only an online bound host opens the detail screen; a missing or offline
						// host shows the offline alert.
						if (slave_host != null && slave_host.status == Obj.BMS_BIND_ONLINE) {
							Intent it = new Intent(IRTabActivity.this, DevInfoActivity.class);
							it.putExtra("slave_handle", slave_host.handle);
							it.putExtra("slave_sn", slave_host.sn);
							it.putExtra("slave_name", slave_host.name);
							it.putExtra("slave_type", slave_host.dev_type);
							startActivity(it);
						} else {
							AlertToast.showAlert(IRTabActivity.this, getString(R.string.sys_dev_offline));
						}
					}
				} else if (item.equals(getString(R.string.sys_settings_about))) {
					Intent it = new Intent();
					it.putExtra("handle", IRTabActivity.this.handle);
					it.setClass(IRTabActivity.this, AppAboutActivity.class);
					startActivity(it);
				} else if (item.equals(getString(R.string.system_settings))) {
					Intent it = new Intent(IRTabActivity.this, SystemSettingsActivity.class);
					it.putExtra("handle", handle);
					startActivity(it);
				} else if (item.equals(getString(R.string.sys_dev_reroot))) {
					// When checkLoginType returns false, nothing further happens for this item.
					if (DevInfo.checkLoginType(handle, IRTabActivity.this, getBaseContext())) {
						DevInfo dev = CLib.DevLookup(handle);
						if (dev != null && dev.objs != null) {
							Slave slave = (Slave) dev.objs[dev.idx_slave];
							// Reboot is offered only when the slave's serial matches the device's;
							// on a mismatch the tap does nothing.
							if (slave != null && slave.sn == dev.sn) {
								if (slave.status == Obj.BMS_BIND_ONLINE)
									showRebootDialog(slave);
								else
									AlertToast.showAlert(IRTabActivity.this, getString(R.string.sys_dev_offline));
							}
						}
					}
				} else if (item.equals(getString(R.string.phone_more_exit))) {
					Intent it = new Intent(IRTabActivity.this, SwitchAccountActivity.class);
					UserInfo user = CLib.UserLookup(handle);
					if (user != null) {
						it.putExtra("handle", handle);
						it.putExtra("username", user.username);
					}
					startActivity(it);
					// finish closes this tab host so the account switcher replaces it.
					finish();
				} else if (item.equals(getString(R.string.phone_main_title))) {
					// Sets the static showBindTip flag on BaseActivity before closing.
					BaseActivity.showBindTip = true;
					finish();
				}
			}
		});

		this.addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (DevInfo.checkLoginType(handle, IRTabActivity.this, getBaseContext())) {
					// Tags are the tab title strings set in initPage, so comparing against those
					// strings picks the branch.
					String tabId = tabHost.getCurrentTabTag();
					DevInfo dev = CLib.DevLookup(handle);
					if (dev == null) {
						AlertToast.showAlert(IRTabActivity.this, getString(R.string.common_err_getdata));
						return;
					}
					// Every add path needs an online device; an offline device shows an alert
					// before any limit check.
					if (dev.is_online == false) {
						AlertToast.showAlert(IRTabActivity.this, getString(R.string.sys_dev_offline));
						return;
					}
					if (getString(R.string.tab_equipment).equals(tabId)) {
						// Limit checks run only when the library info and its limit are present.
						// The >= refuses a full list: with max_equipment 10 and 10 items already,
						// the add is blocked.
						if (ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null
								&& dev.num_equipment >= ConfigUtils.getCLibInfo().limit.max_equipment) {
							AlertToast.showAlert(IRTabActivity.this, getString(R.string.equip_over_max));
							return;
						}
						if (dev.has_ir) {
							Intent it = new Intent(IRTabActivity.this, EquipSupportListActivity.class);
							it.putExtra("handle", handle);
							startActivity(it);
						} else
							AlertToast.showAlert(IRTabActivity.this, getString(R.string.equip_no_support_add));
					} else if (getString(R.string.tab_area).equals(tabId)) {
						Area[] areas = dev.areas;
						if (ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null
								&& areas != null && areas.length >= ConfigUtils.getCLibInfo().limit.max_area) {
							AlertToast.showAlert(IRTabActivity.this, getString(R.string.area_full));
							return;
						}
						if (dev.has_area) {
							Intent intent = new Intent(IRTabActivity.this, AreaEditActivity.class);
							Bundle bundle = new Bundle();
							// AreaEditActivity takes the handle under user_handle, not handle as
							// the other screens do.
							bundle.putInt("user_handle", handle);
							intent.putExtras(bundle);
							startActivity(intent);
						} else
							AlertToast.showAlert(IRTabActivity.this, getString(R.string.area_not_supprt));
					} else if (getString(R.string.tab_scene).equals(tabId)) {
						if (ConfigUtils != null && ConfigUtils.getCLibInfo() != null
								&& ConfigUtils.getCLibInfo().limit != null && dev.scenes != null
								&& dev.scenes.length >= ConfigUtils.getCLibInfo().limit.max_scene) {
							AlertToast.showAlert(IRTabActivity.this, getString(R.string.scene_over_max));
							return;
						}
						if (dev.has_scene) {
							Intent intent = new Intent(IRTabActivity.this, SceneEditActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("handle", handle);
							bundle.putInt("scene_action", 1);
							intent.putExtras(bundle);
							startActivity(intent);
						} else {
							AlertToast.showAlert(IRTabActivity.this, getString(R.string.scene_not_supprt));
						}
					}
				}
			}
		});
		this.setTitle(getString(R.string.app_name));
	}

	private void showRebootDialog(final Slave slave) {
		new CustomDialog(this).setTitle(slave.name).setMessage(getString(R.string.slave_reboot_sure))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {

					@Override
					public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
						// The reboot targets the slave's own handle, not the activity's handle; 0
						// means accepted, and any other value is shown as an error.
						int ret = CLib.ClSlaveReboot(slave.handle);
						if (ret == 0)
							AlertToast.showAlert(IRTabActivity.this, getString(R.string.sys_dev_reroot_ok));
						else
							CLib.showRSErro(IRTabActivity.this, ret);
						// The dialog is dismissed whether or not the call succeeded.
						dialog.dismiss();
					}
				}).setNegativeButton(getString(R.string.common_cancle), null).show();
	}

	/**
	 * Tab order is equipment, scene, area.
	 */
	private void initPage() {
		// Every tab intent carries the same Extras, including the handle and ShowTitle false.
		Intent equipmentIntent = new Intent(this, EquipmentListActivity.class);
		equipmentIntent.putExtras(Extras);
		Intent sceneIntent = new Intent(this, SceneListActivity.class);
		sceneIntent.putExtras(Extras);
		Intent areaIntent = new Intent(this, AreaActivity.class);
		areaIntent.putExtras(Extras);

		// setup is called before any addTab.
		tabHost.setup();

		View tabIndicator1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		equipmentTab = new TabwidgetHolder();
		equipmentTab.initTabwidgetHolder(tabIndicator1);
		equipmentTab.tabwidget_title.setText(getString(R.string.tab_equipment));
		// Equipment is highlighted by hand here, matching what the listener does for that tab,
		// since it is the tab selected at the end.
		equipmentTab.img_line.setVisibility(View.VISIBLE);
		colorUtils.SetTextColor(equipmentTab.tabwidget_title, R.color.main_color);

		View tabIndicator2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		sceneTab = new TabwidgetHolder();
		sceneTab.initTabwidgetHolder(tabIndicator2);
		sceneTab.tabwidget_title.setText(getString(R.string.tab_scene));
		sceneTab.img_line.setVisibility(View.GONE);

		View tabIndicator3 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		areaTab = new TabwidgetHolder();
		areaTab.initTabwidgetHolder(tabIndicator3);
		areaTab.tabwidget_title.setText(getString(R.string.tab_area));
		areaTab.img_line.setVisibility(View.GONE);

		// Each tab's tag is its title string, which both the add button and MyTabChangedListener
		// compare against.
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_equipment)).setIndicator(tabIndicator1)
				.setContent(equipmentIntent));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_scene)).setIndicator(tabIndicator2)
				.setContent(sceneIntent));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_area)).setIndicator(tabIndicator3)
				.setContent(areaIntent));

		// MyTabChangedListener is an instance field initialized before onCreate runs, so it is
		// already set here even though it is declared below.
		tabHost.setOnTabChangedListener(MyTabChangedListener);

		tabHost.setCurrentTab(0);
	}

	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {
			// Each branch gives one indicator the underline and main color and hides the underline
			// and applies the background color on the other two; an unknown tag changes nothing.
			if (getString(R.string.tab_equipment).equals(tabId)) {
				equipmentTab.img_line.setVisibility(View.VISIBLE);
				colorUtils.SetTextColor(equipmentTab.tabwidget_title, R.color.main_color);
				sceneTab.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(sceneTab.tabwidget_title, R.color.background);
				areaTab.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(areaTab.tabwidget_title, R.color.background);
			} else if (getString(R.string.tab_scene).equals(tabId)) {
				equipmentTab.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(equipmentTab.tabwidget_title, R.color.background);
				sceneTab.img_line.setVisibility(View.VISIBLE);
				colorUtils.SetTextColor(sceneTab.tabwidget_title, R.color.main_color);
				areaTab.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(areaTab.tabwidget_title, R.color.background);
			} else if (getString(R.string.tab_area).equals(tabId)) {
				equipmentTab.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(equipmentTab.tabwidget_title, R.color.background);
				sceneTab.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(sceneTab.tabwidget_title, R.color.background);
				areaTab.img_line.setVisibility(View.VISIBLE);
				colorUtils.SetTextColor(areaTab.tabwidget_title, R.color.main_color);
			}
		}
	};

	/**
	 * Holds one indicator's title and underline views; a null view leaves both fields null.
	 */
	public class TabwidgetHolder {
		TextView tabwidget_title;
		ImageView img_line;

		public void initTabwidgetHolder(View view) {
			if (view != null) {
				tabwidget_title = (TextView) view.findViewById(R.id.TextView_tabwidget_title);
				img_line = (ImageView) view.findViewById(R.id.ImageView_tabwidget_line);
			}
		}
	}

}
