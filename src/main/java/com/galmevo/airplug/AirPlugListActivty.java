/*
 * Shows the saved device accounts and any unclaimed devices found by a local probe as rows of an
 * expandable list, and sends taps to control, add, rename, password, reboot, upgrade and delete
 * actions. On each start, showAllDevs rebuilds groupData and childData: the device-type callback
 * fills the groups for the saved users, then getScanDevs appends one group of probe hits whose
 * serial matches no saved user. Groups that were collapsed keep that state across a rebuild,
 * matched by title. CallbackHandler reacts to library events by refreshing the list and weather
 * banner, settling a pending password attempt, or jumping to a control page when only one account
 * exists. ExpandAdapter reads the two lists directly, so they must always stay the same length.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.PhoneHandleDevUpgrade;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AirPlugListActivty extends BaseActivity {
	/**
	 * Request code checked in onActivityResult; a RESULT_OK result there with a non-zero
	 * dev_handle extra leads to autoToControlBoard for that device's user.
	 */
	private final int LIST_ADD_DEVICE_FOR_RESULT = 0xFF;
	/**
	 * Assigned in onCreate, so it holds the most recently created instance of this screen.
	 */
	public static AirPlugListActivty _instance = null;
	private View view_env;
	private RelativeLayout rel_banner_bg;
	private ExpandableListView list_air_plug;
	private RelativeLayout layout_no_content;
	private TextView text_no_content;
	private AirPlug air_plugs[] = null;
	/**
	 * Snapshot of all saved users, replaced on each getDataByDev. getScanDevs, the menus, both
	 * banners and autoToControlBoard read this copy instead of asking UserManager again, so it is
	 * only as fresh as the last rebuild.
	 */
	private ArrayList<UserInfo> sql_users = new ArrayList<UserInfo>();
	/**
	 * Group titles, aligned by index with childData: groupData.get(i) heads the rows in
	 * childData.get(i). The probe group is recognised elsewhere by comparing its title with the
	 * slave_lan_scan string.
	 */
	private List<String> groupData = new ArrayList<String>();
	private List<List<UserInfo>> childData = new ArrayList<List<UserInfo>>();
	private ExpandAdapter airplug_adapter;
	/**
	 * First visible flat position and that row's pixel offset, captured when scrolling goes idle
	 * and replayed by getDataByDev, so a rebuild keeps the list where the user left it.
	 */
	private int scrollPos, scrollTop;
	private List<Integer> addedItem = new ArrayList<Integer>();
	/**
	 * Titles of groups that were collapsed before a rebuild. Titles are kept instead of indexes
	 * because a rebuild can shift group positions, for example when the probe group appears or
	 * disappears.
	 */
	private List<String> neededCollapseGroup = new ArrayList<String>();
	/**
	 * Allows the automatic jump to a control page only until one such jump has run; the delayed
	 * runnable in autoToControlBoard sets it to false.
	 */
	private boolean is_onlyone_first = true;
	private LinearLayout env_lin;
	private ImageView img_alert;
	private boolean is_phone_menu = false;
	/**
	 * A password change in progress, together with try_login_dev_sn. changePwd sets both for the
	 * edited device's serial, and CallbackHandler clears them on a tag 3 or tag 11 event for that
	 * serial, or on any tag 6 event.
	 */
	private boolean is_try_login = false;
	private long try_login_dev_sn = 0;
	/**
	 * True from the moment an automatic jump is scheduled until its runnable runs; meanwhile
	 * CallbackHandler ignores events and row taps do nothing.
	 */
	private boolean isJumpingToControlBoard = false;
	/**
	 * Follows onResume and onPause so that CallbackHandler drops events while the screen is not in
	 * the foreground.
	 */
	private boolean isVisible = false;
	HashSet<String> phoneSet;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_equipment_list);
		_instance = this;
		setBackButtonVisibility(false);
		if(ConfigUtils.isTbEnApp()){
			setLogoTitle();
		}else{
			setTitleVisibility(true);
			setTitle(getString(R.string.v3_list_back_title));
		}
		// UserManager is loaded from local storage here, before the first getAllUserInfo call made
		// through onStart.
		UserManager.sharedUserManager().initFormLocalSaveInfo(this);
		// getViews creates airplug_adapter, which showAllDevs needs, so it must run before
		// onStart.
		getViews();
		addTitleAddBtn();
		initTitle();
		initWeatherView();
	}

    @Override
    protected void initSubView(){
        super.initSubView();
        list_air_plug = (ExpandableListView) findViewById(R.id.ExpandableListView_page_equipment_list);
        layout_no_content = (RelativeLayout) findViewById(R.id.RelativeLayout_page_equipment_list_no_content);
        text_no_content = (TextView) findViewById(R.id.TextView_page_equipment_list_no_content);
        view_env = findViewById(R.id.RelativeLayout_page_equipment_list);
        env_lin = (LinearLayout) findViewById(R.id.LinearLayout_page_equipment_list_envinfo);
        img_alert = (ImageView) findViewById(R.id.ImageView_page_equipment_list_alert);
        // rel_banner_bg and view_env are the same view; the banner image and the language-specific
        // background both act on it.
        rel_banner_bg = (RelativeLayout) view_env;
    }

	@Override
	protected void onStart() {
		super.onStart();
		// Order matters: the list rebuild refreshes sql_users, which setWeatherInfo and
		// initLocalListBanner then read.
		showAllDevs();
		setWeatherInfo();
		initLocalListBanner();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// CallbackHandler only acts while this is true, between onResume and onPause.
		isVisible = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isVisible = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		// Only the English locale swaps the banner background; other languages keep the drawable
		// from the layout.
		if (language.equals("en")) {
			view_env.setBackgroundResource(R.drawable.banner_air_con_a_en);
		}
	}

	public void onBackBtnClick() {
		// is_phone_menu is cleared so that the cancel button of the prompt dialog sends the app to
		// the background. The prompt shows only while the prompted flag is unset; showExitIdenDiag
		// sets that flag, so later back taps go straight to the home screen.
		is_phone_menu = false;
		if (!ConfigUtils.getAirPlugIsPrompted())
			showExitIdenDiag();
		else
			gotoBackground();
	}
	/**
	 * Returns true as soon as one user's master device reports the UPLOADING status. Users without
	 * a master device or upgrade info are skipped, and a null or empty list gives false. The exit
	 * and phone-management menu items use it to refuse while an upgrade runs.
	 */
	private boolean hasUpgradingDev(List<UserInfo> users){
		boolean result=false;
		if(users==null || users.size()<=0)
			return result;
		for(UserInfo user:users){
			DevInfo dev = user.getMasterDeviceInfo();
			if(dev==null || dev.upInfo==null)
				continue;
			// status 3: upgrading
			if(dev.upInfo.getCurrentStatus()==PhoneHandleDevUpgrade.UPLOADING){
				result=true;
				break;
			}
		}
		return result;
	}
	private void showAllDevs() {
		showLayoutNoContent(false, "");
		// The collapsed titles are read against the old groupData, before getDataByDev replaces
		// it.
		neededCollapseGroup.clear();

		for (int i = 0; i < airplug_adapter.getGroupCount(); i++) {
			if(!list_air_plug.isGroupExpanded(i))
				neededCollapseGroup.add(groupData.get(i));
		}

		getDataByDev();
		// Each rebuilt group whose title was collapsed before stays collapsed; every other group,
		// a new one included, is expanded. For example, a collapsed probe group that moves from
		// index 2 to index 1 is still collapsed.
		for (int i = 0; i < airplug_adapter.getGroupCount(); i++) {
			boolean neededCollapse = false;
			for(int j=0;j<neededCollapseGroup.size();j++){
				if(neededCollapseGroup.get(j).equals(groupData.get(i))){
					neededCollapse = true;
					break;
				}
			}
			if(neededCollapse)
				list_air_plug.collapseGroup(i);
			else
				list_air_plug.expandGroup(i);
		}
		// childData has one entry per group, so zero entries means no groups at all and the empty
		// layout with its prompt is shown instead of the list.
		if (childData.size() == 0) {
			showLayoutNoContent(true, getString(R.string.v3_list_no_aplug));
		} else {
			showLayoutNoContent(false, getString(R.string.v3_list_no_aplug));
		}
		airplug_adapter.notifyDataSetChanged();
	}

	private void getDataByDev() {
		// The three lists are cleared and refilled together. The adapter reads groupData and
		// childData live, which is why the notifyDataSetChanged call at the end is needed.
		groupData.clear();
		childData.clear();
		addedItem.clear();
		sql_users = UserManager.sharedUserManager().getAllUserInfo();

		// The device-type callback groups the saved users, adding to groupData and childData in
		// step.
		ShareData.getDevTypeCallback().AddLocalDev(this,sql_users,groupData,childData);
		
		// The probe group is appended after the saved-user groups, so it is always the last group.
		getScanDevs();
		// Restores the scroll position captured by the idle-scroll listener.
		list_air_plug.setSelectionFromTop(scrollPos, scrollTop);
		airplug_adapter.notifyDataSetChanged();
	}

	private boolean isLanDevValid(LanDevInfo lanDev) {
		// Accepts only probe hits running in master or independent mode; hits in other run modes
		// are not offered for adding.
		if(lanDev.dev_run_mode==DevInfo.DR_MODE_MASTER || lanDev.dev_run_mode==DevInfo.DR_MODE_INDPD)
			return true;
		return false;
	}

	private void getScanDevs() {
		boolean is_found;
		UserInfo sql_user;
		UserInfo scan_user;
		long sql_user_sn;
		ArrayList<UserInfo> scan_devs = new ArrayList<UserInfo>();
		LanDevInfo[] lan_dev = CLib.ClGetProbeList();
		// A null probe list adds no scan group and leaves the saved-user groups as they are.
		if (lan_dev == null)
			return;

		for (int i = 0; i < lan_dev.length; i++) {
			LanDevInfo laninfo = lan_dev[i];
			is_found = false;
			// A probe hit counts as already known when its serial equals a saved user's numeric
			// username or that user's master device serial.
			for (int j = 0; j < sql_users.size(); j++) {
				sql_user = sql_users.get(j);
				sql_user_sn = 0;
				// A username that is not a decimal number leaves sql_user_sn at 0, so the
				// master-device serial check below decides the match for that user.
				try{
					sql_user_sn = Long.valueOf(sql_user.username);
				}catch(NumberFormatException e){}
				if (laninfo.dev_sn == sql_user_sn) {
					is_found = true;
					break;
				}

				if ((sql_user.getMasterDeviceInfo() != null) && (laninfo.dev_sn == (sql_user.getMasterDeviceInfo().sn))) {
					is_found = true;
					break;
				}
			}
			// An unknown hit must also pass the run-mode check and be supported by the app config
			// before a row is built for it.
			if (!is_found && isLanDevValid(laninfo) && Config.getInstance(this).isAppSupportDevice(laninfo.dev_type, laninfo.ext_type)) {
				// The row's user holds the probe serial and types both in a one-element dev array
				// and in its local_ fields, which getChildView reads when it draws the row.
				scan_user = new UserInfo();
				DevInfo dev = new DevInfo();
				dev.sn = laninfo.dev_sn;
				dev.sub_type = laninfo.dev_type;
				dev.ext_type=laninfo.ext_type;
				scan_user.dev = new DevInfo[1];
				scan_user.dev[0] = dev;
				scan_user.local_devsn = laninfo.dev_sn;
				scan_user.local_devtype = laninfo.dev_type;
				scan_user.local_devExtType=laninfo.ext_type;
				scan_devs.add(scan_user);
			}
		}
		// The scan group is added only when at least one hit remains, keeping groupData and
		// childData the same length.
		if(scan_devs.size()>0){
			groupData.add(getString(R.string.slave_lan_scan));
			childData.add(scan_devs);
		}
	}

	private void showLayoutNoContent(boolean isShow, String title) {
		// Switches between the list and the empty layout; a null title keeps the prompt text that
		// was shown before.
		if (isShow) {
			list_air_plug.setVisibility(View.GONE);
			layout_no_content.setVisibility(View.VISIBLE);
			if (title != null)
				text_no_content.setText(title);
		} else {
			list_air_plug.setVisibility(View.VISIBLE);
			layout_no_content.setVisibility(View.GONE);
		}
	}

	public void onClickNoAPlug(View v){
		// Starts the smart-socket setup activity when the clicked view calls this handler.
		Intent intentToSmartConfig = new Intent(this,SmartSocketConfigerTwoActivity.class);
		startActivity(intentToSmartConfig);
	}
	
	public void AddAirPlug() {
		String[] items = new String[] { getString(R.string.add_new_air), getString(R.string.add_pluged_air) };
		CustomDialog customDialog = new CustomDialog(this);
		customDialog.setTitle(getString(R.string.please_choose));
		customDialog.setCancelable(true);
		customDialog.setItems(items, new CustomDialogInterface.OnClickListener() {
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
				// The choice is found by comparing the tapped text with the same string resources,
				// so the two labels must stay different.
				if (item.equals(getString(R.string.add_new_air))) {
					Intent intentToSmartConfig = new Intent(AirPlugListActivty.this,SmartSocketConfigerTwoActivity.class);
					startActivity(intentToSmartConfig);
				} else if (item.equals(getString(R.string.add_pluged_air))) {
					Intent intentToAddDevice = new Intent(AirPlugListActivty.this, PhoneAddDeviceActivity.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("isAddAir", true);
					// The add screen gets the isAddAir flag and the current number of saved users
					// as added_dev.
					bundle.putInt("added_dev", sql_users.size());
					intentToAddDevice.putExtras(bundle);
					startActivity(intentToAddDevice);
				}
				dialog.dismiss();
			}
		});
		customDialog.show();

	}

	private void getViews() {
		rel_banner_bg.setVisibility(View.VISIBLE);
		img_alert.setVisibility(View.GONE);

		list_air_plug.setBackgroundResource(R.drawable.air_plug_list_w_bg);
		list_air_plug.setDivider(getResources().getDrawable(R.drawable.com_line_bottom_bond));
		// A divider height of 0 hides the divider drawable set on the line above.
		list_air_plug.setDividerHeight(0);
		airplug_adapter = new ExpandAdapter(this);
		list_air_plug.setAdapter(airplug_adapter);
		list_air_plug.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// scrollPos and its row's offset (scrollTop) are only taken when scrolling stops, so a
				// fling in progress does not store an intermediate row.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					scrollPos = list_air_plug.getFirstVisiblePosition();
				}
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					View v = list_air_plug.getChildAt(0);
					scrollTop = (v == null) ? 0 : v.getTop();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		// Returning true consumes group clicks, so tapping a header never expands or collapses it;
		// only showAllDevs changes that state.
		list_air_plug.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}

		});
	}

	private void initTitle() {
		List<MoreMenuData> data = new ArrayList<MoreMenuData>();
		// The phone-management entry is offered only for non-English languages when phone support
		// is enabled in the config.
		if (!language.equals("en") && Config.getInstance(this).is_support_phone) {
			MoreMenuData menuItem = new MoreMenuData(R.drawable.air_plug_menu_phone_manager, getString(R.string.v3_list_usephone_manage));
			data.add(menuItem);
		}
		MoreMenuData menuItem = new MoreMenuData(R.drawable.air_plug_menu_about, getString(R.string.sys_settings_about));
		data.add(menuItem);
		MoreMenuData settingsItem = new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.system_settings));
		data.add(settingsItem);
		MoreMenuData exitItem = new MoreMenuData(R.drawable.air_plug_menu_my_dev, getString(R.string.phone_more_exit));
		data.add(exitItem);

		// Menu taps are dispatched by comparing the item text with the string resources used to
		// build the items.
		setMoreMenu(true, data, new CustomDialogInterface.OnClickListener() {
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
				if (item.equals(getString(R.string.phone_more_exit))) {
					// Exit is refused with a toast while any saved device is uploading an upgrade;
					// otherwise switchToExit decides whether to ask first.
					if(hasUpgradingDev(sql_users))
						AlertToast.showAlert(AirPlugListActivty.this, getString(R.string.v3_is_upgrating));
					else
						switchToExit();
				} else if (item.equals(getString(R.string.sys_settings_about))) {
					Intent it = new Intent();
					// The about page gets the first saved user's handle, or 0 when no user is
					// saved.
					int handle = 0;
					if (sql_users.size() > 0)
						handle = sql_users.get(0).UserHandle;
					it.putExtra("handle", handle);
					it.putExtra("is_v3_list", true);
					it.setClass(AirPlugListActivty.this, AppAboutActivity.class);
					startActivity(it);
				} else if (item.equals(getString(R.string.phone_main_title))) {
					showBindTip = true;
					exitApp();
				} else if (item.equals(getString(R.string.v3_list_usephone_manage))) {
					if(hasUpgradingDev(sql_users))
						AlertToast.showAlert(AirPlugListActivty.this, getString(R.string.v3_is_upgrating));
					else{
						// is_phone_menu is set so that a later cancel of the prompt dialog does
						// not send the app to the background.
						is_phone_menu = true;
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putBoolean("isRegister", true);// true注册
						bundle.putBoolean("is_v3_login", true);
						intent.setClass(AirPlugListActivty.this, PhoneInputNumActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				} else if (item.equals(getString(R.string.system_settings))) {
					UIHelper.showSystemSettingPage(AirPlugListActivty.this, 0, SystemSettingsActivity.SET_TYPE_APPSET);
				}

			}
		});
	}

	private void addTitleAddBtn() {
		// The title add button opens the dialog that chooses between setting up a new device and
		// adding an already connected one.
		addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddAirPlug();
			}
		});
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Only the first back key event, with a repeat count of 0, is consumed: it saves the users
		// and brings up the home screen instead of finishing this activity. Every other key goes
		// to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			is_phone_menu = false;
			gotoBackground();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private void showExitIdenDiag() {
		// For English, or when phone support is off, the app goes to the background at once and
		// the prompted flag stays unset.
		if ("en".equals(language) || !Config.getInstance(this).is_support_phone) {
			gotoBackground();
			return;
		}

		// The flag is set before the dialog shows, so the prompt appears only once, however it is
		// dismissed.
		ConfigUtils.setAirPlugIsPrompted();
		final CustomDialog cDialog = new CustomDialog(this);
		cDialog.setTitle(getString(R.string.v3_list_prompt));
		cDialog.setMessage(getString(R.string.v3_list_phone_manage_content));
		cDialog.setCancelable(true);
		cDialog.setPositiveButton(getString(R.string.v3_list_userphone), new CustomDialogInterface.OnClickListener() {
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("isRegister", true);// true注册
				bundle.putBoolean("is_v3_login", true);
				intent.setClass(AirPlugListActivty.this, PhoneInputNumActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				cDialog.dismiss();
			}
		});
		cDialog.setNegativeButton(getString(R.string.common_cancle), new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
				// Cancel sends the app to the background only when is_phone_menu is false.
				if (!is_phone_menu)
					gotoBackground();
				cDialog.dismiss();
			}
		});
		cDialog.show();
	}

	private void gotoBackground() {
		// Users are saved first, then the home screen is started in a new task; this activity is
		// not finished and stays underneath.
		UserManager.sharedUserManager().saveAllUserInfo(this);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	private void switchToExit() {
		// Exits at once when no users exist. Otherwise the first online device with
		// smart_on_enable set stops the scan and brings up the reminder dialog; with none found
		// the app exits.
		List<UserInfo> users = UserManager.sharedUserManager().getAllUserInfo();
		if(users == null || users.isEmpty()){
			exitApp();
			return;
		}
		for(UserInfo user : users){
			DevInfo dev = user.getMasterDeviceInfo();
			if(dev==null)
				continue;
			if(dev.is_online){
				if (dev.airPlug!=null && dev.airPlug.smart_on_enable) {
					showRemindDialog();
					return;
				}
			}
		}
		exitApp();
	}
	
	private void showRemindDialog(){
		CustomDialog cDialog = new CustomDialog(this);
		// Confirming exits the app; cancelling only closes the dialog.
		cDialog.setTitle(getString(R.string.kind_remind)).setMessage(getString(R.string.v3_logout_remind))
		.setPositiveButton(getString(R.string.sys_dev_exit_ok), new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
				exitApp();
				dialog.dismiss();
			}
		}).setNegativeButton(getString(R.string.common_cancle), new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
				dialog.dismiss();
			}
		}).show();
	}
	
	private void exitApp() {
		// User info is saved before ActivityManagement ends the app.
		UserManager.sharedUserManager().saveAllUserInfo(this);
		ActivityManagement.getInstance().AppExit(this, false);
	}

	private void addScanDev(DevInfo scanDev) {
		Intent intent = new Intent();
		Bundle extras = new Bundle();
		// The add screen gets the device's handle and its formatted serial as scansn.
		extras.putInt("handle", scanDev.handle);
		extras.putString("scansn", MyUtils.FormatSn(scanDev.sn));
		intent.setClass(this, PhoneAddDeviceActivity.class);
		intent.putExtras(extras);
		startActivity(intent);
	}

	private void onLongClickAPlug(final DevInfo dev_air_plug) {
		CustomSlidDialog dialog = new CustomSlidDialog(this);
		dialog.setDialogBackgound(getResources().getDrawable(R.color.air_plug_dialog_bg));
		dialog.setItemTextColor(0xfeffffff);
		dialog.setCancelable(true);
		
		// getAplugItrem and getAplugItemIcon build parallel arrays under the same conditions in
		// the same order, so each label lines up with its icon by index.
		dialog.setIconItems(getAplugItrem(dev_air_plug), getAplugItemIcon(dev_air_plug),
						new CustomSlidDialog.CustomSlidDialogItemOnClickListener() {
							public void onItemClick(CustomSlidDialog dialog, String item, int witch) {
								// The tapped action is identified by its label text.
								if(item.equals(getString(R.string.v3_list_long_rename2))){
									modName(dev_air_plug);
								}else if(item.equals(getString(R.string.v3_list_long_changpwd))){
									changePwd(dev_air_plug);
								}else if(item.equals(getString(R.string.v3_list_long_changmatch))){
									Intent intentToEditInfo = new Intent(AirPlugListActivty.this,SmartSocketEditInfoActivity.class);
									intentToEditInfo.putExtra("dev_handle", dev_air_plug.handle);
									startActivity(intentToEditInfo);
								}else if (item.equals(getString(R.string.common_del_dev))) {
									DelDev(dev_air_plug);
								}else if(item.equals(getString(ShareData.getDevTypeCallback().getUpgradeTip(dev_air_plug.sub_type, dev_air_plug.ext_type)))){
									Log.Activity.d("点击事件  开始升级");
									dev_air_plug.upInfo.update();
								}else if(item.equals(getString(R.string.dev_reroot))){
									showRebootDialog(dev_air_plug);
								}else if(item.equals(getString(R.string.watch_video))){
									Intent it = new Intent(AirPlugListActivty.this,VideoTFActivity.class);
									// The video screen gets the current slave's handle when the
									// device has slaves and the slot is not null; otherwise it
									// starts without a handle extra.
									if(dev_air_plug.objs!=null &&dev_air_plug.num_slave>0 ){
										Slave slave = (Slave) dev_air_plug.objs[dev_air_plug.idx_slave];
										if(slave!=null)
											it.putExtra("handle", slave.handle);
									}
									startActivity(it);
								}
								dialog.dismiss();
				}
		});
		dialog.show();
	}
	
	private String[] getAplugItrem(DevInfo dev_air_plug) {
		String[] items = null;
		ArrayList<String> arr_items = new ArrayList<String>();
		// A null or offline device gets only the delete entry.
		if(dev_air_plug!=null &&dev_air_plug.is_online){
			arr_items.add(getString(R.string.v3_list_long_rename2));
			
			// status 2: upgrade available
			if(dev_air_plug.upInfo.getCurrentStatus()==PhoneHandleDevUpgrade.DOWNLOAD_READY){
				arr_items.add(getString(R.string.v3_dev_upgrate_desc));
			}
			
			// These two sub-types get a reboot entry, with a video entry before it when the
			// current slave has a video record. The length check keeps idx_slave inside objs.
			if(dev_air_plug.sub_type==Slave.IJ_803 || dev_air_plug.sub_type==Slave.IJ_003){
				if(dev_air_plug.num_slave>0 && dev_air_plug.objs.length>dev_air_plug.idx_slave){
					Slave slave = (Slave) dev_air_plug.objs[dev_air_plug.idx_slave];
					if(slave.has_video_record)
						arr_items.add(getString(R.string.watch_video));
				}
				arr_items.add(getString(R.string.dev_reroot));
			}
		}
		// Delete is always appended last, so the returned array always has at least one item.
		arr_items.add(getString(R.string.common_del_dev));
		
		if (arr_items.size() != 0) {
			items = new String[arr_items.size()];
			for (int i = 0; i < arr_items.size(); i++) {
				items[i] = arr_items.get(i);
			}
			return items;
		} else {
			return items;
		}
	}
	
	private int[] getAplugItemIcon(DevInfo dev_air_plug) {
		// Must mirror getAplugItrem step for step; adding an item to one method but not the other
		// would pair labels with the wrong icons.
		ArrayList<Integer> icon_list = new ArrayList<Integer>();
		int[] icons = null;
		if(dev_air_plug!=null&&dev_air_plug.is_online){
			icon_list.add(R.drawable.air_plug_phone_set_name);
			
			if(dev_air_plug.upInfo.getCurrentStatus()==PhoneHandleDevUpgrade.DOWNLOAD_READY){
				icon_list.add(R.drawable.v3_dev_upgrate);
			}
			
			if(dev_air_plug.sub_type==Slave.IJ_803 || dev_air_plug.sub_type==Slave.IJ_003){
				if(dev_air_plug.num_slave>0 && dev_air_plug.objs.length>dev_air_plug.idx_slave){
					Slave slave = (Slave) dev_air_plug.objs[dev_air_plug.idx_slave];
					if(slave.has_video_record)
						icon_list.add(R.drawable.watch_video);
				}
				icon_list.add(R.drawable.menu_reboot);
			}
		}
		icon_list.add(R.drawable.air_plug_list_del_dev);

		if (icon_list.size() != 0) {
			icons = new int[icon_list.size()];
			for (int i = 0; i < icon_list.size(); i++) {
				icons[i] = icon_list.get(i);
			}
			return icons;
		} else {
			return icons;
		}
	}

	private void showRebootDialog(final DevInfo dev_air_plug) {
		final CustomDialog cDialog = new CustomDialog(this);
		cDialog.setTitle(dev_air_plug.name).setMessage(getString(R.string.slave_reboot_sure)).setCancelable(true)
				.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
						// The reboot goes to the slave handle taken from the device. A return of 0
						// shows the success toast; any other code is passed to CLib.showRSErro.
						int ret = CLib.ClSlaveReboot(DevInfo.getSlavehandle1FromDev(dev_air_plug));
						if (ret == 0) {
							AlertToast.showAlert(AirPlugListActivty.this,getString(R.string.sys_dev_reroot_ok));
						} else {
							CLib.showRSErro(AirPlugListActivty.this, ret);
						}
						dialog.dismiss();
					}

				}).setNegativeButton(getString(R.string.common_cancle), null).show();
	}

	protected void modName(final DevInfo dev_air_plug) {
		// A null device opens no dialog.
		if (dev_air_plug != null) {
			final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
			
			// An existing nickname is prefilled; otherwise the field is empty and shows the hint.
			if (dev_air_plug.nickname != null && dev_air_plug.nickname.length() > 0) {
				dialog.setEditText(dev_air_plug.nickname);
			}
			dialog.setEditHintText(getString(R.string.sys_settings_nickname_desp));
			// The name length is limited only when the library limits are available.
			if (ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null)
				dialog.addEditTextWatcher(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_user_name_len));
			int foregroundColor = getResources().getColor(R.color.foreground);
			dialog.setTitleTextColor(AppStyleManager.getStyleRGBColor(this));
			dialog.setButtonTextColor(foregroundColor);
			dialog.setEditTextColor(foregroundColor);
			dialog.setCancelable(true);
			dialog.setTitle(getString(R.string.slave_input_name));
			dialog.setLineColor(AppStyleManager.getStyleRGBColor(this));
			dialog.setDialogBackgound(getResources().getDrawable(R.color.air_plug_dialog_dark_bg_li));
			dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String dev_name = dialog.getTypeString();
					// An empty name keeps the dialog open with a prompt; a non-empty one is sent
					// to the library as the new nickname and the dialog closes.
					if (dev_name != null && dev_name.length() > 0) {
						CLib.ClUserModifyNickname(dev_air_plug.handle, dev_name);
						dialog.dismiss();
					} else {
						AlertToast.showAlert(AirPlugListActivty.this, getString(R.string.slave_input_name));
					}
				}
			});
			dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	protected void changePwd(final DevInfo dev_air_plug) {
		final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
		// The password length is limited only when the library limits are available.
		if (ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null)
			dialog.setEditMaxLength(ConfigUtils.getCLibInfo().limit.max_user_passwd_len);
		int foregroundColor = getResources().getColor(R.color.foreground);
		dialog.setTitleTextColor(AppStyleManager.getStyleRGBColor(this));
		dialog.setButtonTextColor(foregroundColor);
		dialog.setEditTextColor(foregroundColor);
		dialog.setEditHintText(getString(R.string.v3_list_input_pwd));
		dialog.initEditInputType();
		dialog.setCancelable(true);
		dialog.setTitle(getString(R.string.v3_list_input_pwd_titile));
		dialog.setLineColor(AppStyleManager.getStyleRGBColor(this));
		dialog.setDialogBackgound(getResources().getDrawable(R.color.air_plug_dialog_dark_bg_li));
		dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String new_pwd = dialog.getTypeString();
				if (new_pwd != null && new_pwd.length() > 0) {
					// The serial is stored so that CallbackHandler can tell which later event
					// belongs to this attempt.
					AirPlugListActivty.this.try_login_dev_sn = dev_air_plug.sn;
					is_try_login = true;
					// The new password is applied by adding the user again under its formatted
					// serial, then all users are saved.
					UserManager.sharedUserManager().addUser(MyUtils.FormatSn(dev_air_plug.sn), new_pwd,
							dev_air_plug.sub_type);
					UserManager.sharedUserManager().saveAllUserInfo(AirPlugListActivty.this);
					dialog.dismiss();
				} else {
					AlertToast.showAlert(AirPlugListActivty.this, getString(R.string.sys_settings_pwd_desp));
				}
			}
		});
		dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void DelDev(DevInfo dev_air_plug) {
		// The user is removed and the list refreshed before the handle is posted to the service.
		// That way the row is gone even before the service handles HANDLE_WHAT_DEL_DEV.
		UserManager.sharedUserManager().deleteUserByName(dev_air_plug.name);
		UserManager.sharedUserManager().saveAllUserInfo(this);
		showAllDevs();
		setWeatherInfo();
		// The message comes from CLib.ServiceHandler but is sent through
		// CLibService.DelDevHandler, with the device handle in its data bundle.
		Message msg = CLib.ServiceHandler.obtainMessage();
		msg.what = CLibService.HANDLE_WHAT_DEL_DEV;
		Bundle b = new Bundle();
		b.putInt("handle", dev_air_plug.handle);
		msg.setData(b);
		CLibService.DelDevHandler.sendMessage(msg);
	}

	@Override
	public void CallbackHandler(int tag, int handle, int err) {
		super.CallbackHandler(tag, handle, err);
		// Events are dropped while a jump is pending or the screen is paused; the showAllDevs in
		// onStart refreshes the list once the screen is shown again.
		if(isJumpingToControlBoard || !isVisible)
			return;
		UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
		DevInfo dev = null;
		if(user!=null)
			dev = user.getMasterDeviceInfo();
		// Events for an unknown handle, or for a user without a master device, are ignored except
		// tag 901, which still refreshes the list; under that tag user and dev may be null.
		if(user==null || dev == null){
			if(tag!=901)
				return;
		}
		switch (tag) {
			case 1:
			case 2:
			case 4:
			case 901:
				showAllDevs();
				break;
			// Tag 3 refreshes the banner, ends a pending password attempt when the event is for
			// the same serial, saves the users and may jump to the control page.
			case 3:
				setWeatherInfo();
				if (is_try_login && dev != null && dev.sn == try_login_dev_sn) {
					is_try_login = false;
					try_login_dev_sn = 0;
				}
				UserManager.sharedUserManager().saveAllUserInfo(AirPlugListActivty.this);
				autoToControlBoard(user);
				break;
			case 6:
				// Tag 6 ends any pending password attempt, whatever device it was for, and shows
				// the failure toast.
				try_login_dev_sn = 0;
				is_try_login = false;
				AlertToast.showAlert(this, getString(R.string.v3_modify_pwd_failed));
				break;
			case 8:
				AlertToast.showAlert(this, getString(R.string.sys_settings_name_fail));
				break;
			case 30:
				setWeatherInfo();
				break;
			case 11:
				// Tag 11 refreshes the list. When the event is for the device under a password
				// attempt, a last_err of 3 shows the failure toast, and the attempt is then
				// cleared.
				showAllDevs();
				if(user !=null && is_try_login && dev != null && dev.sn == try_login_dev_sn ){
					if(dev.last_err == 3){
						AlertToast.showAlert(this, getString(R.string.v3_modify_pwd_failed));
					}
					is_try_login = false;
					try_login_dev_sn = 0;
				}
				break;
			case 39://升级信息更新
				// An err of 100 or more shows the success toast and resets the device's upgrade
				// status before the list is redrawn.
				if(err>=100){
					AlertToast.showAlert(this, getString(R.string.v3_upgrate_ok));
					dev.upInfo.resetStatus();
				}
				
				showAllDevs();
				break;
			default:
				break;
		}
	}
	
	
	private void autoToControlBoard(UserInfo user) {
		// Returns without action when the user is null, a jump is already pending, or the user has
		// no dev array or master device.
		if (user == null)
			return;
		if(isJumpingToControlBoard)
			return;
		if (user.dev == null)
			return;
		if (user.getMasterDeviceInfo() == null)
			return;
		final DevInfo login_dev = user.getMasterDeviceInfo();
		
		// The list is rebuilt first so that sql_users reflects the current number of users.
		showAllDevs();
		// Jumps at most once per activity instance, and only when exactly one user is saved and
		// its master device is online.
		if (is_onlyone_first) {
			if (sql_users != null && sql_users.size() == 1) {			
				if(login_dev.is_online){
					isJumpingToControlBoard = true;
					AlertToast.showAlert(getBaseContext(), getString(R.string.v3_list_to_control_board));
					// The control page opens 1000 ms after the toast. Until the runnable runs,
					// isJumpingToControlBoard blocks row taps and callbacks; it also clears
					// is_onlyone_first.
					new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									Bundle b = new Bundle();
									b.putInt("handle", login_dev.handle);
									ShareData.getDevTypeCallback().gotoControlPage(login_dev.sub_type,login_dev.ext_type,AirPlugListActivty.this, b);
									isJumpingToControlBoard = false;
									is_onlyone_first = false;
								}
							}, 1000);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == LIST_ADD_DEVICE_FOR_RESULT) {
			if(resultCode == RESULT_OK){
				// A missing intent or a dev_handle of 0 returns without any jump.
				if(data==null)
					return;
				int handle = data.getIntExtra("dev_handle", 0);
				if(handle==0)
					return;
				UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle(handle);
				autoToControlBoard(userInfo);
			}
		}
	}
	
	private void setWeatherInfo() {
		// With no users the weather banner is hidden and the remembered serial is cleared.
		if (sql_users == null || sql_users.size() < 1) {
			env_lin.setVisibility(View.GONE);
			ConfigUtils.setAirPlugBannerInfoDevSn("");
			return;
		}
		String snStr = ConfigUtils.getAirPlugBannerInfoDevSn();
		int handle = 0;
		boolean found = false;
		// The do-while(false) block lets an empty or null remembered serial break out before the
		// search.
		do {
			if (snStr == null || snStr.isEmpty())
				break;
			for(UserInfo userInfo : sql_users) {
				if (snStr.equals(userInfo.username)) {
					found = true;
					handle = userInfo.UserHandle;
					break;
				}
			}
		} while (false);
		// A remembered serial that still names a saved user keeps showing that user's weather
		// info.
		if (found) {
			initWeatherInfo(env_lin, handle);
		} else {
			// Otherwise every user is tried in order without stopping, and each success overwrites
			// the remembered serial. For example, with users A and B that both load, B ends up
			// stored.
			for(UserInfo userInfo : sql_users) {
				if (initWeatherInfo(env_lin, userInfo.UserHandle))
					ConfigUtils.setAirPlugBannerInfoDevSn(userInfo.username);
			}
		}
	}
	
	private void initLocalListBanner(){
		// The vendor banner uses the first saved user. It is drawn when the app's vendor id is the
		// first fixed value, or when it is the second one and that user has a vendor id that is
		// neither empty nor the first value.
		if(sql_users.size()>0){
			UserInfo user =sql_users.get(0); 
			if(user==null)
				return;
			if(Config.getInstance(this).airplug_vendorid.equals("ixnezo")){
				initBannerImg(rel_banner_bg, user.username, user.vendor_id);
			}else if(Config.getInstance(this).airplug_vendorid.equals("nologo")
					&& user.vendor_id!=null && !user.vendor_id.equals("")
					&& !user.vendor_id.equals("ixnezo")){
				initBannerImg(rel_banner_bg, user.username, user.vendor_id);
			}
		}
	}


	/**
	 * Reads groupData and childData directly, so every count and lookup reflects their current
	 * contents, and callers must call notifyDataSetChanged after changing them. Ids are plain
	 * positions, and hasStableIds reports false.
	 */
	public class ExpandAdapter extends BaseExpandableListAdapter {
		public ExpandAdapter(Context ctx) {
		}

		@Override
		public int getGroupCount() {
			return groupData.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childData.get(groupPosition).size();
		}

		@Override
		public String getGroup(int groupPosition) {
			return groupData.get(groupPosition);
		}

		@Override
		public UserInfo getChild(int groupPosition, int childPosition) {
			return childData.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupViewHolder holder;
			if (convertView == null) {
				holder = new GroupViewHolder();
				convertView = getLayout(R.layout.list_empty);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder holder;
			if (convertView == null) {
				holder = new ChildViewHolder();
				convertView = getLayout(R.layout.liststyle_main);
				holder.initHolderView(convertView);
				AppStyleManager.setListItemClickSelectorStyle(AirPlugListActivty.this, holder.bar);
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}

			// When the user has no master device, a temporary DevInfo is built from the user's
			// local fields so the row can still be drawn; a non-numeric username gives it serial
			// 0.
			UserInfo userInfo = childData.get(groupPosition).get(childPosition);
			DevInfo dev_child = getChild(groupPosition, childPosition).getMasterDeviceInfo();
			if (dev_child == null) {
				dev_child = new DevInfo();
				dev_child.name = userInfo.username;
				dev_child.nickname = userInfo.local_nickname;
				dev_child.password = userInfo.password;
				dev_child.sub_type = userInfo.local_devtype;
				dev_child.ext_type=userInfo.local_devExtType;
				try{
					dev_child.sn = Long.valueOf(userInfo.username);
				}catch(NumberFormatException e){
					dev_child.sn = 0;
				}
				dev_child.is_login = userInfo.is_login;
				dev_child.last_err = userInfo.last_err;
			}
			// 255: unknown type
			if(dev_child.sub_type==Slave.IJ_SUBTYPE_UNKOWN && userInfo.local_devtype!=Slave.IJ_SUBTYPE_UNKOWN)
				dev_child.sub_type = userInfo.local_devtype;
			// The ext type gets the same fallback to the locally stored value as the sub type
			// above.
			if(dev_child.ext_type==Slave.IJ_EXTTYPE_UNKOWN && userInfo.local_devExtType!=Slave.IJ_EXTTYPE_UNKOWN)
				dev_child.ext_type=userInfo.local_devExtType;
			
			holder.txt_desp_line2.setVisibility(View.VISIBLE);
			// Probe rows are tinted grey and titled by their serial, show the type text, and hide
			// the long-click button and the third line.
			if (getGroup(groupPosition).equals(getString(R.string.slave_lan_scan))) {
				holder.image.setColorFilter(getResources().getColor(R.color.read_gray));
				holder.title.setText(MyUtils.formatSnShow(dev_child.sn));
				holder.txt_desp_line2.setText(new StringBuilder(getString(R.string.slave_type)).append(getString(ShareData.getDevTypeCallback().getScanTextRid(dev_child.sub_type,dev_child.ext_type))).toString());
				int iconId = ShareData.getDevTypeCallback().getDevIcon(dev_child.sub_type,dev_child.ext_type);
				if(iconId!=0)
					holder.image.setImageDrawable(getResources().getDrawable(iconId));
				holder.btn_long_click.setVisibility(View.GONE);
				holder.txt_desp_line3.setVisibility(View.GONE);
			} else {
				// Saved rows prefer the device nickname, then the local nickname, then the
				// formatted serial. For example, with both nicknames empty the serial is both the
				// title and the second line.
				holder.image.setColorFilter(main_color);
				String title="";
				if(dev_child.nickname!=null && !dev_child.nickname.isEmpty()){
					title = dev_child.nickname;
				}else if(userInfo.local_nickname!=null && !userInfo.local_nickname.isEmpty()){
					title = userInfo.local_nickname;
				}else{
					title = MyUtils.formatSnShow(dev_child.sn);
				}
				holder.title.setText(title);
				holder.txt_desp_line2.setText(MyUtils.formatSnShow(dev_child.sn));
				SpannableStringBuilder stateText = ShareData.getDevTypeCallback().getDevDescTextAndColor(AirPlugListActivty.this,dev_child);
				if(stateText!=null)
					holder.txt_desp_line3.setText(stateText);
				holder.txt_desp_line3.setVisibility(View.VISIBLE);
				
				Drawable devIcon = ShareData.getDevTypeCallback().getDevIcon(AirPlugListActivty.this,dev_child.sub_type,dev_child.ext_type);
				if(devIcon!=null)
					holder.image.setImageDrawable(devIcon);
				
				AppStyleManager.setEPlugListRightImg(AirPlugListActivty.this, holder.btn_long_click);
				holder.btn_long_click.setVisibility(View.VISIBLE);
				
			}
			// Listeners are attached again on every bind because recycled views still carry the
			// previous row's handlers.
			addChildListener(holder, groupPosition, childPosition);
			return convertView;
		}

		private void addChildListener(ChildViewHolder holder, final int groupPosition, final int childPosition) {
			final UserInfo user = childData.get(groupPosition).get(childPosition);
			// Rows with no user or no master device get no listeners; a recycled row's old ones are
			// cleared, so a tap does not act on the device it showed before.
			if (user == null)
				return;
			final DevInfo dev_air_plug = childData.get(groupPosition).get(childPosition).getMasterDeviceInfo();
			if (dev_air_plug == null) {
				holder.bar.setOnClickListener(null);
				holder.btn_long_click.setOnClickListener(null);
				return;
			}
			holder.bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isJumpingToControlBoard)
						return;
					// Status values at or above UPLOADING block both the row tap and the
					// long-click button.
					if(dev_air_plug.upInfo!=null&&dev_air_plug.upInfo.getCurrentStatus()>=PhoneHandleDevUpgrade.UPLOADING){//正在升级
						AlertToast.showAlert(getBaseContext(), getString(R.string.v3_is_upgrating));
						return;
					}
					// Probe rows open the add screen. Saved rows of an unknown type show a toast;
					// otherwise they open the control page when online, the password dialog when
					// last_err is 3, or a toast with the device's status text.
					if (getGroup(groupPosition).equals(getString(R.string.slave_lan_scan))) {
						addScanDev(dev_air_plug);
					} else {
						if(ShareData.getDevTypeCallback().isUnkownDev(dev_air_plug)){
							AlertToast.showAlert(getBaseContext(),getString(R.string.unkown_type_state));
							return;
						}
						if (dev_air_plug != null && dev_air_plug.is_online) {
							
							Bundle b = new Bundle();
							b.putInt("handle", user.UserHandle);
							ShareData.getDevTypeCallback().gotoControlPage(dev_air_plug.sub_type,dev_air_plug.ext_type, AirPlugListActivty.this, b);
						}else if(dev_air_plug.last_err==3){
							changePwd(dev_air_plug);
						}else{
							AlertToast.showAlert(getBaseContext(),ShareData.getDevTypeCallback().getDevDescText(getBaseContext(),dev_air_plug));
						}
					}
				}
			});
			holder.btn_long_click.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isJumpingToControlBoard)
						return;
					if(dev_air_plug.upInfo!=null&&dev_air_plug.upInfo.getCurrentStatus()>=PhoneHandleDevUpgrade.UPLOADING){//正在升级
						AlertToast.showAlert(getBaseContext(), getString(R.string.v3_is_upgrating));
						return;
					}
					// Opens the action menu built from the device's online state, upgrade status
					// and sub-type.
					onLongClickAPlug(dev_air_plug);
				}

			});
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Every row is selectable, so the row and its button receive taps.
			return true;
		}
	}

	public class GroupViewHolder {
		public TextView tabText;
		public ImageView tabImg;
		public View bar;
		/**
		 * Binds a header's tab text and image, and uses the header view itself as bar.
		 */
		public void initHolderView(View vPart) {
			tabText = (TextView) vPart.findViewById(R.id.txt_tab);
			tabImg = (ImageView) vPart.findViewById(R.id.img_tab);
			bar = vPart;
		}
	}

	public class ChildViewHolder {
		public ImageView image;
		public TextView title;
		public TextView desp;
		public Button btn_long_click;
		public TextView txt_desp_line2,txt_desp_line3;
		public View divider;
		public View bar;
			
		/**
		 * bar is the inner row layout that receives the tap listener and the selector style; the
		 * top divider is always shown.
		 */
		public void initHolderView(View vPart) {
			image = (ImageView) vPart.findViewById(R.id.img_list_defualt);
			title = (TextView) vPart.findViewById(R.id.txt_list_defualt_desp1);
			txt_desp_line2 = (TextView) vPart.findViewById(R.id.txt_list_defualt_desp2);
			txt_desp_line3 = (TextView) vPart.findViewById(R.id.txt_list_defualt_desp3);
			desp = (TextView) vPart.findViewById(R.id.txt_list_defualt_state);
			btn_long_click = (Button) vPart.findViewById(R.id.ib_air_plug_list_item_lc);
			divider = vPart.findViewById(R.id.top_divider);
			bar = vPart.findViewById(R.id.rel_list_defualt);
			divider.setVisibility(View.VISIBLE);
		}
	}
}
