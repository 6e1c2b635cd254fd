/*
 * Builds a three-tab screen for the device or user found by the "handle" extra: a control page, a
 * monthly electricity page and a timer list page, each hosted as its own activity inside the
 * TabHost. All three tab intents carry the same extras. A tab change updates pageIndex, recolours
 * the tab indicators, and rebuilds the window title and the more-menu. On the timer tab it also
 * adds a title button that opens the timer editor. initData is called wherever a fresh DevInfo is
 * needed, and it also refreshes the title as a side effect.
 */
package com.galmevo.eplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.AirPlugElecticMonthsInfoActivity;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketTimerListActivity;
import com.galmevo.airplug.SystemSettingsActivity;

import java.util.ArrayList;
import java.util.List;

public class JnbInterTabActivity extends BaseTabActivity {

	private int[] tabIcons;
	private ArrayList<TabwidgetHolder> tabHolders = new ArrayList<JnbInterTabActivity.TabwidgetHolder>();
	private ArrayList<Intent> tabIntents = new ArrayList<Intent>();
	private ArrayList<View> tabIndicators = new ArrayList<View>();
	/**
	 * Read from the launching intent's "handle" extra; it is 0 when the extra is missing.
	 */
	private int handle;
	/**
	 * Picks how initData looks up the device and which exit entry the more-menu offers.
	 */
	private boolean isPhoneUser = false;
	/**
	 * These titles are also the TabHost tab tags, and onTabChanged maps a tag back to its index by
	 * string equality. Their order must match tabIcons, tabIntents and tabHolders.
	 */
	private ArrayList<String> tabTitles = new ArrayList<String>();
	/**
	 * Index into tabTitles and tabHolders: 0 is control, 1 is electricity and 2 is timers.
	 */
	private int pageIndex = 0;
	/**
	 * Shared by all three tab intents: it hides each page's own title and passes the handle on.
	 */
	private Bundle Extras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager);
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			bundle = new Bundle();
		}
		// The field has no initializer, so it is created here; both puts must happen before
		// initPages copies it into the tab intents.
		if(Extras == null){
			Extras = new Bundle();
		}
		handle = bundle.getInt("handle", 0);
		isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();
		Extras.putBoolean("ShowTitle", false);
		Extras.putInt("handle", handle);

		initPages();
	}

	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabTitle) {
			clearIconColor();
			// When no title matches the tag, pageIndex keeps its previous value.
			for (int i = 0; i < tabTitles.size(); i++) {
				if (tabTitle.equals(tabTitles.get(i))) {
					pageIndex = i;
					break;
				}
			}
			// Runs after pageIndex is updated, so the title shows the newly selected tab's name.
			initData();
			if (pageIndex == 2) {
				// Timer page: title button adds a new timer, up to 20
				addTitleButton(R.drawable.com_title_add,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The device is looked up again at click time, so the check uses
								// current data rather than data from when the button was added.
								DevInfo devInfo = initData();
								if(devInfo != null){
									WuDev wudev = ShareData.getDevTypeCallback()
											.getDevTypeClass(devInfo);
									if(wudev != null){
										TimerApi timerObj = wudev.getTimerApi(devInfo);
										if (timerObj != null) {
											DevTimer[] tt = timerObj.getTimers();
											// With 20 or more timers the toast is shown and the
											// editor does not open. With 19 timers, or a null
											// array, the edit page opens with 0 as its last
											// argument.
											if (tt != null && tt.length >= 20) {
												AlertToast.showAlert(
														JnbInterTabActivity.this,
														String.format(getString(R.string.v3_board_max_timer), 20));
												return;
											}
											timerObj.gotoTimerEditPage(
													JnbInterTabActivity.this, handle,
													0);
										}
									}
								}
							}
						});
				initTitle(false);
			} else {
				// Only the control tab asks initTitle for the background; the other two tabs pass
				// false.
				if (pageIndex == 0) {
					initTitle(true);
				} else {
					initTitle(false);
				}
				// Removes the add button that the timer tab may have set.
				cleranTitleButton();
			}

			// The selected tab gets main_color and the app text style; every other tab gets
			// main_gray_color.
			for (int i = 0; i < tabHolders.size(); i++) {
				TabwidgetHolder holder = tabHolders.get(i);
				if (i == pageIndex) {
					holder.img_line.setColorFilter(main_color);
					AppStyleManager.setTextColorStyle(JnbInterTabActivity.this, holder.tabwidget_title);
				} else {
					holder.img_line.setColorFilter(main_gray_color);
					holder.tabwidget_title.setTextColor(main_gray_color);
				}
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Refreshes the title and menu when the screen becomes visible again, keeping the last
		// selected tab.
		initData();
		initTitle(pageIndex == 0);
	}

	private void initPages() {
		tabIcons = new int[] { R.drawable.jnb_international_tab_ctrl,
				R.drawable.jnb_international_tab_electric,
				R.drawable.jnb_international_tab_timer };
		tabTitles.add(getString(R.string.jnb_inter_tab_ctrl));
		tabTitles.add(getString(R.string.jnb_inter_tab_electric));
		tabTitles.add(getString(R.string.jnb_inter_tab_timer));

		// Intents are added in the same order as the titles, so tab i shows the page for
		// tabTitles[i].
		Intent it = new Intent(this, EPlugContralActivity.class);
		it.putExtras(Extras);
		tabIntents.add(it);

		it = new Intent(this, AirPlugElecticMonthsInfoActivity.class);
		it.putExtras(Extras);
		tabIntents.add(it);

		it = new Intent(this, SmartSocketTimerListActivity.class);
		it.putExtras(Extras);
		tabIntents.add(it);

		// setup must be called before any addTab call.
		tabHost.setup();
		for (int i = 0; i < tabTitles.size(); i++) {
			View tmpView = LayoutInflater.from(this).inflate(R.layout.tabwidget,
					null);
			tabIndicators.add(tmpView);
			TabwidgetHolder holder = new TabwidgetHolder();
			holder.initHolderView(tmpView);

			holder.tabwidget_title.setText(tabTitles.get(i));
			holder.img_line.setImageResource(tabIcons[i]);

			// pageIndex is still 0 here, so the first tab starts highlighted.
			if (i == pageIndex) {
				AppStyleManager.setTextColorStyle(JnbInterTabActivity.this, holder.tabwidget_title);
				holder.img_line.setColorFilter(main_color);
			} else {
				holder.img_line.setColorFilter(main_gray_color);
				holder.tabwidget_title.setTextColor(main_gray_color);
			}
			tabHolders.add(holder);
		}
		for (int i = 0; i < tabHolders.size(); i++) {
			tabHost.addTab(tabHost
					.newTabSpec(tabTitles.get(i))
					.setIndicator(tabIndicators.get(i))
					.setContent(tabIntents.get(i)));
		}

		tabHost.setOnTabChangedListener(MyTabChangedListener);
		// The initial title is set in onStart, which runs after onCreate.
		setTabPage(0);
	}

	private void setTabPage(int index) {
		// The listener may also set pageIndex when it fires; this assignment keeps the value right
		// even if it does not.
		tabHost.setCurrentTab(index);
		pageIndex = index;
	}

	private void clearIconColor() {
		for (TabwidgetHolder holder : tabHolders) {
			holder.img_line.clearColorFilter();
		}
	}

	/**
	 * Caches the title and icon views of one tab indicator so that recolouring does not repeat
	 * findViewById.
	 */
	public class TabwidgetHolder {
		TextView tabwidget_title;
		ImageView img_line;

		public void initHolderView(View convertView) {
			tabwidget_title = (TextView) convertView
					.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) convertView
					.findViewById(R.id.ImageView_tabwidget_line);
		}
	}

	/**
	 * Builds four menu entries: settings, reboot, about, and one navigation entry chosen from the
	 * user type.
	 */
	private void initTitle(boolean bShowBackground) {
		List<MoreMenuData> menuList = new ArrayList<MoreMenuData>();
		MoreMenuData menuItem = new MoreMenuData(R.drawable.air_plug_menu_settin,
				getString(R.string.system_settings));
		menuList.add(menuItem);
		menuItem = new MoreMenuData(R.drawable.air_plug_menu_restart,
				getString(R.string.sys_dev_reroot));
		menuList.add(menuItem);
		menuItem = new MoreMenuData(R.drawable.air_plug_menu_about,
				getString(R.string.sys_settings_about));
		menuList.add(menuItem);
		// Captured as final so that the exit branch below can log out this same user.
		final UserInfo user = CLib.UserLookup(handle);
		// A user with is_phone_user gets phone_main_title. Otherwise, a non-phone session gets the
		// back entry and any other case gets the exit entry.
		if (user != null && user.is_phone_user) {
			menuItem = new MoreMenuData(R.drawable.air_plug_menu_my_dev,
					getString(R.string.phone_main_title));
			menuList.add(menuItem);
		} else if (!isPhoneUser) {
			menuItem = new MoreMenuData(R.drawable.air_plug_menu_my_dev,
					getString(R.string.v3_list_back_title));
			menuList.add(menuItem);
		} else {
			menuItem = new MoreMenuData(R.drawable.air_plug_menu_my_dev,
					getString(R.string.phone_more_exit));
			menuList.add(menuItem);
		}
		setMoreMenu(bShowBackground, menuList,
				new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface dialog, int which,
							CharSequence item) {
						// Actions are chosen by comparing the clicked label with the same string
						// resources used to build the menu, so labels and branches must stay in
						// step.
						DevInfo devinfo = initData();
						if (item.equals(getString(R.string.system_settings))) {
							UIHelper.showSystemSettingPage(
									JnbInterTabActivity.this, handle,
									SystemSettingsActivity.SET_TYPE_EPLUGSET);
						} else if (item.equals(getString(R.string.sys_dev_reroot))) {
							// Reboot is offered only when the device exists and is online;
							// otherwise an offline toast is shown.
							if (devinfo != null && devinfo.is_online)
								showRebootDialog(devinfo);
							else {
								AlertToast.showAlert(JnbInterTabActivity.this,
										getString(R.string.sys_dev_offline));
							}
						} else if (item
								.equals(getString(R.string.sys_settings_about))) {
							UIHelper.showEPlugDevAboutPage(
									JnbInterTabActivity.this, handle);
						} else if (item.equals(
								getString(R.string.phone_main_title))) {
							BaseActivity.showBindTip = true;
							JnbInterTabActivity.this.finish();
						} else if (item.equals(
								getString(R.string.v3_list_back_title))) {
							BaseActivity.showBindTip = true;
							JnbInterTabActivity.this.finish();
						} else if (item.equals(
								getString(R.string.phone_more_exit))) {
							// A found user is logged out before being removed by the same handle,
							// and only then is the activity closed, with or without a user.
							if (user != null) {
								CLib.ClUserLogout(user.UserHandle);
								CLib.removeUserByUserHandle(user.UserHandle);
							}
							JnbInterTabActivity.this.finish();
						}
					}
				});
	}

	private void showRebootDialog(final DevInfo devinfo) {
		CustomDialog dlg = new CustomDialog(this);
		String text = getString(R.string.warn);
		dlg.setTitle(text);
		text = getString(R.string.slave_reboot_sure);
		dlg.setMessage(text);
		dlg.setCancelable(true);

		text = getString(R.string.slave_reboot_reboot);
		dlg.setPositiveButton(text,
				new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface dialog, int which,
							CharSequence item) {
						// A return of 0 means success and shows a toast. Any other code is passed
						// to showRSErro, and the dialog is dismissed in both cases.
						int ret = CLib.ClSlaveReboot(devinfo.handle);
						if (ret == 0)
							AlertToast.showAlert(JnbInterTabActivity.this,
									getString(R.string.sys_dev_reroot_ok));
						else
							CLib.showRSErro(JnbInterTabActivity.this, ret);
						dialog.dismiss();
					}
				});
		text = getString(R.string.slave_reboot_cancel);
		// A null listener leaves cancel with the dialog's default behaviour.
		dlg.setNegativeButton(text, null);

		dlg.show();
	}

	/**
	 * A non-phone session takes the master device of the user found by handle. The title uses the
	 * user's local_nickname when it is non-empty, otherwise the device's display name. For
	 * example, "Kitchen" on the timer tab gives "Kitchen - " plus the timer tab title. A phone
	 * session looks up the device directly through CLib.DevLookup. When a lookup fails, it returns
	 * null and leaves the title unchanged.
	 */
	private DevInfo initData() {
		DevInfo devinfo = null;
		if (!isPhoneUser) {
			UserInfo user = UserManager.sharedUserManager()
					.findUserByHandle(handle);
			if (user != null) {
				devinfo = user.getMasterDeviceInfo();
				if (user.local_nickname == null
						|| user.local_nickname.length() <= 0) {
					if (devinfo != null) {
						setTitle(devinfo.getShowNickorName() + " - "
								+ tabTitles.get(pageIndex));
					}
				} else {
					setTitle(user.local_nickname + " - "
							+ tabTitles.get(pageIndex));
				}
			}
		} else {
			devinfo = CLib.DevLookup(handle);
			if (devinfo != null) {
				setTitle(devinfo.getShowNickorName() + " - "
						+ tabTitles.get(pageIndex));
			}
		}
		return devinfo;
	}
}
