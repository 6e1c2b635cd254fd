/*
 * Builds a three-tab panel for one plug device, hosting the control, monthly electricity and
 * intelligent screens as child activities, each started with a copy of the launching intent's
 * extras. onCreate copies the extras and builds the tabs once. onStart refreshes the window title
 * from the user or device found by handle and rebuilds the overflow menu. Switching tabs records
 * the selected tab's label as currentPage, repaints the three indicators so only the selected one
 * carries the theme color, and refreshes the title. The menu listener looks the device up again on
 * every click before acting.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.List;

public class AirPlugPanelTabActivity extends BaseTabActivity {

	/**
	 * Copy of the launching extras, with ShowTitle set false and is_from_list added, handed to
	 * every child tab's intent.
	 */
	private Bundle Extras;
	/**
	 * Read from the "handle" extra, 0 when absent; it is used as a user handle or a device handle
	 * depending on isPhoneUser.
	 */
	private int handle;
	/**
	 * Index from AppStyleManager.appStyle into theme_color and into each tab_line_imgs pair; both
	 * hold two entries, so only 0 or 1 is in range.
	 */
	private int style;
	private TabwidgetHolder controlTab, elecTab, intelligentTab;
	private int[] theme_color;
	/**
	 * Label of the selected tab, appended to the title; tab ids are these same label strings, so
	 * the listener can store tabId here directly.
	 */
	private String currentPage;
	/**
	 * Chooses how initData finds the device and which leave item the menu offers.
	 */
	private boolean isPhoneUser = false;
	/**
	 * One two-entry image pair per tab, in the order control, electricity, intelligent, indexed by
	 * style.
	 */
	private ArrayList<int[]> tab_line_imgs = new ArrayList<int[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.viewpager);

		Bundle b = this.getIntent().getExtras();
		// An empty bundle lets the getInt default of 0 apply when the activity is started without
		// extras.
		if (b == null) {
			b = new Bundle();
		}
		if (Extras == null) {
			Extras = new Bundle(b);
		}

		handle = b.getInt("handle", 0);
		isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();
		Extras.putBoolean("ShowTitle",false);
		// Child tabs are told they come from a list only when this is not a phone user.
		Extras.putBoolean("is_from_list", !isPhoneUser);

		setTitle(getString(R.string.v3_tab));
		initPage();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the activity becomes visible, so a name changed on another screen shows
		// in the title on return.
		initData();
		initTitle();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	/**
	 * Looks up the device and sets the title to "name - currentPage", returning the device or
	 * null. For a non-phone user the handle is a user handle, and the user's local_nickname wins
	 * over the master device's name; for example, nickname "Bedroom" on the control tab gives
	 * "Bedroom - " followed by the control tab label. If neither name is found, the title is left
	 * unchanged.
	 */
	public DevInfo initData() {
		DevInfo dev = null;
		if (!isPhoneUser) {
			UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
			if (user != null) {
				dev = user.getMasterDeviceInfo();
				if (user.local_nickname != null
						&& user.local_nickname.length() > 0) {
					setTitle(user.local_nickname + " - " + currentPage);
				} else if (dev != null) {
					setTitle(dev.getShowNickorName() + " - " + currentPage);
				}
			}
		} else {
			dev = CLib.DevLookup(handle);
			if (dev != null) {
				setTitle(dev.getShowNickorName() + " - " + currentPage);
			}
		}
		return dev;
	}

	/**
	 * Builds four menu items: settings, reboot, about, and one leave item whose label depends
	 * first on the looked-up user's is_phone_user flag and then on isPhoneUser. Clicks are matched
	 * by label text, so each label here must equal the string its branch compares against.
	 */
	private void initTitle() {
		List<MoreMenuData> data = new ArrayList<MoreMenuData>();
		MoreMenuData settingsItem = new MoreMenuData(R.drawable.air_plug_menu_settin,	getString(R.string.system_settings));
		data.add(settingsItem);

		MoreMenuData rebootItem = new MoreMenuData(R.drawable.air_plug_menu_restart, getString(R.string.sys_dev_reroot));
		data.add(rebootItem);

		MoreMenuData aboutItem = new MoreMenuData(R.drawable.air_plug_menu_about,	getString(R.string.sys_settings_about));
		data.add(aboutItem);

		// Captured as final so the logout branch can reach the user from inside the listener.
		final UserInfo user = CLib.UserLookup(handle);
		if (user != null && user.is_phone_user) {
			MoreMenuData exitItem = new MoreMenuData(R.drawable.air_plug_menu_my_dev,	getString(R.string.phone_main_title));
			data.add(exitItem);
		} else if (!isPhoneUser) {
			MoreMenuData exitItem = new MoreMenuData(R.drawable.air_plug_menu_my_dev,	getString(R.string.v3_list_back_title));
			data.add(exitItem);
		} else {
			MoreMenuData exitItem = new MoreMenuData(R.drawable.air_plug_menu_my_dev,	getString(R.string.phone_more_exit));
			data.add(exitItem);
		}
		
		setMoreMenu(true, data, new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int which,CharSequence item) {
			

				// Looked up again on every click so that online checks use the device's current
				// state.
				final DevInfo dev = initData();
				if (SlaveStatInfo.is_gateway_title(AirPlugPanelTabActivity.this, item)) {
					// Device details open only for an online device; otherwise an offline toast is
					// shown.
					if (dev != null&& dev.is_online) {
						Intent it = new Intent(AirPlugPanelTabActivity.this,DevInfoActivity.class);
						Bundle b = new Bundle();
						b.putString("slave_name", dev.getShowNickorName());
						b.putInt("slave_handle", dev.handle);
						b.putLong("slave_sn", dev.sn);
						b.putInt("slave_type", dev.sub_type);
						b.putBoolean("isAirPlug", true);
						it.putExtras(b);
						AirPlugPanelTabActivity.this.startActivity(it);
					} else {
						AlertToast.showAlert(AirPlugPanelTabActivity.this, getString(R.string.sys_dev_offline));
					}
				} else if (item.equals(getString(R.string.sys_settings_about))) {
					Intent it = new Intent();
					it.putExtra("handle", handle);
					it.putExtra("is_v3_list", true);
					it.setClass(AirPlugPanelTabActivity.this,AppAboutActivity.class);
					AirPlugPanelTabActivity.this.startActivity(it);
				} else if (item.equals(getString(R.string.quik_configer))) {
					Intent it = new Intent(AirPlugPanelTabActivity.this, QuikConfigerOne.class);
					Bundle b = new Bundle();
					b.putInt("dev_handle", 0);
					it.putExtras(b);
					AirPlugPanelTabActivity.this.startActivity(it);
				} else if (item.equals(getString(R.string.system_settings))) {
					UIHelper.showSystemSettingPage(AirPlugPanelTabActivity.this,handle,SystemSettingsActivity.SET_TYPE_AIRPLUGSET);
				} else if (item.equals(getString(R.string.sys_dev_reroot))) {
					if (dev != null&& dev.is_online) {
						showRebootDialog(dev);
					} else {
						AlertToast.showAlert(AirPlugPanelTabActivity.this,getString(R.string.sys_dev_offline));
					}
				} else if (item.equals(getString(R.string.phone_more_exit))) {
					// The user is logged out and removed only when found, but the activity
					// finishes either way.
					if (user != null) {
						CLib.ClUserLogout(user.UserHandle);
						CLib.removeUserByUserHandle(user.UserHandle);
					}
					finish();
				} else if (item.equals(getString(R.string.v3_list_back_title))) {
					// Sets the shared static flag before leaving; the phone-title branch below
					// does the same.
					BaseActivity.showBindTip = true;
					finish();
				} else if (item.equals(getString(R.string.phone_main_title))) {
					BaseActivity.showBindTip = true;
					finish();
				} else if (item.equals(getString(R.string.v3_list_long_changmatch))) {
					// The edit screen is opened with isLongChangematch set, and only for an online
					// device.
					if (dev != null && dev.is_online) {
						Intent intentToEditInfo = new Intent(AirPlugPanelTabActivity.this, SmartSocketEditInfoActivity.class);
						intentToEditInfo.putExtra("dev_handle", dev.handle);
						intentToEditInfo.putExtra("isLongChangematch", true);
						startActivity(intentToEditInfo);
					} else {
						AlertToast.showAlert(AirPlugPanelTabActivity.this,getString(R.string.sys_dev_offline));
					}
				}
			}
		});

	}

	/**
	 * Asks for confirmation before rebooting. A return of 0 from ClSlaveReboot shows a success
	 * toast; any other code is passed to CLib.showRSErro. Cancel has no listener and only closes
	 * the dialog.
	 */
	private void showRebootDialog(final DevInfo dev) {
		new CustomDialog(this)
				.setTitle(getString(R.string.warn))
				.setMessage(getString(R.string.slave_reboot_sure))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.slave_reboot_reboot),
						new CustomDialogInterface.OnClickListener() {
							@Override
							public void onClick(CustomDialogInterface dialog,int which, CharSequence item) {
								int ret = CLib.ClSlaveReboot(dev.handle);
								if (ret == 0) {
									AlertToast.showAlert(AirPlugPanelTabActivity.this,getString(R.string.sys_dev_reroot_ok));
								} else {
									CLib.showRSErro(
											AirPlugPanelTabActivity.this, ret);
								}
								// The dialog is closed after either outcome.
								dialog.dismiss();
							}
						})
				.setNegativeButton(getString(R.string.slave_reboot_cancel), null)
				.show();
	}

	private void initPage() {

		theme_color = new int[]{R.color.main_blue, R.color.main_orange};
		
		int[] drawable_bg = {R.drawable.v3_bottom_contral_b, R.drawable.v3_bottom_contral};
		tab_line_imgs.add(drawable_bg);
		int[] drawable_bg1 = {R.drawable.v3_bottom_elec_b, R.drawable.v3_bottom_elec};
		tab_line_imgs.add(drawable_bg1);
		int[] drawable_bg2 = {R.drawable.v3_bottom_intell_b, R.drawable.v3_bottom_intell};
		tab_line_imgs.add(drawable_bg2);
		
		// Starts as the control label because tab 0 is the one selected first.
		currentPage = getString(R.string.v3_tab_control);

		Intent controlIntent = new Intent(this, AirPlugPanelActivity.class);
		controlIntent.putExtras(Extras);

		Intent elecIntent = new Intent(this, AirPlugElecticMonthsInfoActivity.class);
		elecIntent.putExtras(Extras);

		Intent intelligentIntent = new Intent(this, AirPlugIntelligentActivity.class);
		intelligentIntent.putExtras(Extras);

		tabHost.setup();
		// Read before any indicator image is picked, since every pair lookup below indexes by it.
		style = AppStyleManager.appStyle;
		// ******** add tab
		View tabIndicator1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		controlTab = new TabwidgetHolder();
		controlTab.initHolderView(tabIndicator1);
		controlTab.tabwidget_title.setText(getString(R.string.v3_tab_control));
		// Only the control tab gets its styled image at start; the other two start with their _w
		// images, matching the unselected state the listener paints.
		controlTab.img_line.setImageResource(tab_line_imgs.get(0)[style]);
		
		View tabIndicator2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		elecTab = new TabwidgetHolder();
		elecTab.initHolderView(tabIndicator2);
		elecTab.tabwidget_title.setText(getString(R.string.v3_tab_eletric));
		elecTab.img_line.setImageResource(R.drawable.v3_bottom_elec_w);
		
		View tabIndicator3 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		intelligentTab = new TabwidgetHolder();
		intelligentTab.initHolderView(tabIndicator3);
		intelligentTab.tabwidget_title.setText(getString(R.string.v3_tab_intell));
		intelligentTab.img_line.setImageResource(R.drawable.v3_bottom_intell_w);
		
		// All indicators are grayed first; only the control tab is then tinted, because it is the
		// starting tab.
		clearTabImgFilter();
		colorUtils.SetTextColor(controlTab.tabwidget_title, theme_color[style]);
		controlTab.img_line.setColorFilter(main_color);
		
		// Each tab's id is its label string, which the change listener compares against to tell
		// the tabs apart.
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.v3_tab_control)).setIndicator(tabIndicator1).setContent(controlIntent));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.v3_tab_eletric)).setIndicator(tabIndicator2).setContent(elecIntent));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.v3_tab_intell)).setIndicator(tabIndicator3).setContent(intelligentIntent));
		
		// 为Tabhost添加改变的监听
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		// 设置当前位置为第一个标签
		tabHost.setCurrentTab(0);

	}

	/********************* OnTabChangeListener *******************************/
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {

		// Grays everything, stores the new id, refreshes the title, then paints the selected tab.
		// For example, choosing electricity gives control its _w image, gives electricity
		// tab_line_imgs.get(1)[style] tinted with main_color and the theme text color, and leaves
		// the other titles gray. An id matching no label leaves all three gray.
		@Override
		public void onTabChanged(String tabId) {
			clearTabImgFilter();
			currentPage = tabId;
			initData();
			if (getString(R.string.v3_tab_control).equals(tabId)) {
				controlTab.img_line.setImageResource(tab_line_imgs.get(0)[style]);
				controlTab.img_line.setColorFilter(main_color);
				
				elecTab.img_line.setImageResource(R.drawable.v3_bottom_elec_w);
				intelligentTab.img_line.setImageResource(R.drawable.v3_bottom_intell_w);
				colorUtils.SetTextColor(controlTab.tabwidget_title, theme_color[style]);
				colorUtils.SetTextColor(elecTab.tabwidget_title, R.color.gray);
				colorUtils.SetTextColor(intelligentTab.tabwidget_title, R.color.gray);
			} else if (getString(R.string.v3_tab_eletric).equals(tabId)) {
				controlTab.img_line.setImageResource(R.drawable.v3_bottom_contral_w);
				elecTab.img_line.setImageResource(tab_line_imgs.get(1)[style]);
				elecTab.img_line.setColorFilter(main_color);
				
				intelligentTab.img_line.setImageResource(R.drawable.v3_bottom_intell_w);
				colorUtils.SetTextColor(controlTab.tabwidget_title, R.color.gray);
				colorUtils.SetTextColor(elecTab.tabwidget_title, theme_color[style]);
				colorUtils.SetTextColor(intelligentTab.tabwidget_title, R.color.gray);
			} else if (getString(R.string.v3_tab_intell).equals(tabId)) {
				controlTab.img_line.setImageResource(R.drawable.v3_bottom_contral_w);
				elecTab.img_line.setImageResource(R.drawable.v3_bottom_elec_w);
				intelligentTab.img_line.setImageResource(tab_line_imgs.get(2)[style]);
				intelligentTab.img_line.setColorFilter(main_color);
				colorUtils.SetTextColor(controlTab.tabwidget_title, R.color.gray);
				colorUtils.SetTextColor(elecTab.tabwidget_title, R.color.gray);
				colorUtils.SetTextColor(intelligentTab.tabwidget_title, theme_color[style]);
			}
		}
	};

	@Override
	public void CallbackHandler(int event, int obj_handle, int err_no) {
		// Passes every event to the base class with no handling of its own.
		super.CallbackHandler(event, obj_handle, err_no);
	}
	/**
	 * Resets all three lines and titles to the gray color so that a previous selection keeps no
	 * tint once another tab is painted.
	 */
	private void clearTabImgFilter(){
		controlTab.img_line.setColorFilter(main_gray_color);
		elecTab.img_line.setColorFilter(main_gray_color);
		intelligentTab.img_line.setColorFilter(main_gray_color);
		controlTab.tabwidget_title.setTextColor(main_gray_color);
		elecTab.tabwidget_title.setTextColor(main_gray_color);
		intelligentTab.tabwidget_title.setTextColor(main_gray_color);
	}

	/**
	 * Holds the title and line views of one inflated tab indicator; initHolderView must run before
	 * either field is used.
	 */
	public class TabwidgetHolder {
		TextView tabwidget_title;
		ImageView img_line;
		public void initHolderView(View parent) {
			this.tabwidget_title = (TextView) parent.findViewById(R.id.TextView_tabwidget_title);
			this.img_line = (ImageView)parent.findViewById(R.id.ImageView_tabwidget_line);
		}
	}
}
