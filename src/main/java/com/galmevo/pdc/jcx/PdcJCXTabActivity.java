/*
 * Shows one device, picked by the "handle" extra, as three tabs that each host a child activity:
 * realtime control, monthly electricity and exceptions. onCreate reads the handle and the
 * phone-user flag, fills the shared Extras bundle, and then initPages builds the tabs. onStart and
 * every tab change call initData to refresh the window title and initTitle to rebuild the overflow
 * menu. pageIndex is the shared state: it is set by setTabPage and the tab listener, and read to
 * colour the indicators, pick the title suffix and decide whether the delete button appears.
 */
package com.galmevo.pdc.jcx;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.AirPlugElecticMonthsInfoActivity;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SystemSettingsActivity;

import java.util.ArrayList;
import java.util.List;

public class PdcJCXTabActivity extends BaseTabActivity{
	/**
	 * Device or user handle from the launching intent, 0 when absent; every CLib lookup and call
	 * here uses it, and it is forwarded to each tab.
	 */
	private int handle;
	private boolean isPhoneUser;
	private int[] tabIcons;
	private ArrayList<TabwidgetHolder> tabHolders;
	private ArrayList<Intent> tabIntents;
	private ArrayList<View> tabIndicators;
	/**
	 * Bundle attached to all three tab intents; onCreate fills it before initPages uses it.
	 */
	private Bundle Extras;
	private ArrayList<String> tabTitles;
	/**
	 * Index of the selected tab into tabTitles, tabHolders and tabIntents, so it stays within 0 to
	 * 2.
	 */
	private int pageIndex;
	
	/**
	 * 界面底部标签的view
	 */
	public class TabwidgetHolder{
		TextView tabwidget_title;
		ImageView  img_line;
		/**
		 * Must run before the holder's fields are used, since it binds them to the title and icon
		 * views of an inflated tabwidget layout.
		 */
		public void initHolderView(View indicator){
			tabwidget_title = (TextView)indicator.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView)indicator.findViewById(R.id.ImageView_tabwidget_line);
		}
	}
	
	/**
	 * The lists are created here because initPages only appends to them; isPhoneUser is
	 * overwritten in onCreate.
	 */
	public PdcJCXTabActivity(){
		tabHolders = new ArrayList<TabwidgetHolder>();
		tabIntents = new ArrayList<Intent>();
		tabIndicators = new ArrayList<View>();
		isPhoneUser = false;
		tabTitles = new ArrayList<String>();
		pageIndex = 0;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager);
		Bundle b = getIntent().getExtras();
		// An intent without extras gets an empty bundle, so getInt falls back to handle 0.
		if(b == null){
			b = new Bundle();
		}
		if(Extras == null){
			Extras = new Bundle();
		}
		this.handle = b.getInt("handle",0);
		// Chooses both the lookup path in initData and which exit entry initTitle adds.
		this.isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();
		Extras.putBoolean("ShowTitle", false);
		Extras.putInt("handle", handle);
		// Must come after Extras is filled, because initPages attaches Extras to every tab intent.
		initPages();
	}

	@Override
	protected void onStart() {
		super.onStart();
		initData();
		// Tab id 0 is passed here, so this path never adds the delete title button, while the
		// title text still follows pageIndex through initData.
		initTitle(true,0);
	}
	
	private void initPages(){
		// Icons, titles and intents are parallel by index; index 2 is the errors tab that
		// initTitle checks for.
		tabIcons = new int[] { R.drawable.jcx_tab_realtime,R.drawable.jnb_international_tab_electric,R.drawable.jxc_tab_err};
		tabTitles.add(getString(R.string.pdc_jcx_tab_realtime));
		tabTitles.add(getString(R.string.jnb_inter_tab_electric));
        tabTitles.add(getString(R.string.pdc_jcx_tab_err));
    	Intent realtimeIntent = new Intent(PdcJCXTabActivity.this, PdcJcxControlActivity.class);
    	realtimeIntent.putExtras(Extras);
    	tabIntents.add(realtimeIntent);
    	Intent elecIntent = new Intent(PdcJCXTabActivity.this,AirPlugElecticMonthsInfoActivity.class);
    	elecIntent.putExtras(Extras);
    	tabIntents.add(elecIntent);
    	Intent errIntent = new Intent(PdcJCXTabActivity.this,PdcJCXExceptions.class);
    	errIntent.putExtras(Extras);
    	tabIntents.add(errIntent);
    	// TabHost requires setup before addTab.
    	tabHost.setup();
        for (int i = 0; i < tabTitles.size(); i++) {
			// Each indicator starts gray, and only the one at pageIndex, which is 0 at this point,
			// gets the main colour.
			View indicator = LayoutInflater.from(PdcJCXTabActivity.this).inflate(R.layout.tabwidget,null);
			tabIndicators.add(indicator);
			TabwidgetHolder holder = new TabwidgetHolder();
			holder.initHolderView(indicator);
			holder.tabwidget_title.setText(tabTitles.get(i));
			holder.img_line.setImageResource(tabIcons[i]);
			holder.img_line.setColorFilter(main_gray_color);
			holder.tabwidget_title.setTextColor(main_gray_color);
			if(i == pageIndex) {
				AppStyleManager.setTextColorStyle(this,holder.tabwidget_title);
				holder.img_line.setColorFilter(main_color);
			}
			tabHolders.add(holder);
        }
        for (int i = 0; i < tabHolders.size(); i++) {
        	// The tab tag is the title string, which is the id that onTabChanged later receives
        	// and matches.
        	tabHost.addTab(tabHost.newTabSpec(tabTitles.get(i)).setIndicator(tabIndicators.get(i)).setContent(tabIntents.get(i)));
		}
        tabHost.setOnTabChangedListener(MyTabChangedListener);
        setTabPage(0);
	}
	
	/**
	 * Keeps pageIndex in step with the TabHost selection.
	 */
	private void setTabPage(int i) {
		tabHost.setCurrentTab(i);
		pageIndex = i;
	}
	
	private void clearIconColor() {
		for (TabwidgetHolder holder : tabHolders) {
			holder.img_line.clearColorFilter();
		}
	}
	
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
		    // The tints are cleared here and then reapplied per tab by the loop below.
		    clearIconColor();
			// Maps the tab id back to an index by title, e.g. the errors title gives 2; if nothing
			// matches, pageIndex keeps its old value.
			for(int i=0; i<tabTitles.size(); i++) {
				if(tabId.equals(tabTitles.get(i))) {
					pageIndex = i;
					break;
				}
			}
			initData();
			// Removes the previous title buttons, so leaving the errors tab drops its delete
			// button before initTitle runs.
			cleranTitleButton();
			initTitle(true,pageIndex);
			for(int i=0; i < tabHolders.size(); i++) {
				TabwidgetHolder holder = tabHolders.get(i);
				if(i == pageIndex) {
					holder.img_line.setColorFilter(main_color);
					AppStyleManager.setTextColorStyle(PdcJCXTabActivity.this, holder.tabwidget_title);
				}else {
					holder.img_line.setColorFilter(main_gray_color);
					holder.tabwidget_title.setTextColor(main_gray_color);
				}
			}
		}
	};
	
	/**
	 * The menu always holds settings, reboot and about, followed by exactly one exit entry whose
	 * label the click handler later matches.
	 */
	private void initTitle(boolean visible,int tabID){
		List<MoreMenuData> data = new ArrayList<MoreMenuData>();
		MoreMenuData settingsItem = new MoreMenuData(R.drawable.air_plug_menu_settin,getString(R.string.system_settings));
		data.add(settingsItem);
		MoreMenuData rebootItem = new MoreMenuData(R.drawable.air_plug_menu_restart,getString(R.string.sys_dev_reroot));
		data.add(rebootItem);
		MoreMenuData aboutItem = new MoreMenuData(R.drawable.air_plug_menu_about,getString(R.string.sys_settings_about));
		data.add(aboutItem);
		 final UserInfo user = CLib.UserLookup(handle);
		// Three cases: a user found by handle that is a phone user gets phone_main_title,
		// otherwise a non-phone flag gets the back-to-list entry, otherwise the logout entry.
		if(user != null && user.is_phone_user){
			MoreMenuData exitItem = new MoreMenuData(R.drawable.air_plug_menu_my_dev,getString(R.string.phone_main_title));
			data.add(exitItem);
		}else if(!isPhoneUser){//用户登陆
			MoreMenuData exitItem = new MoreMenuData(R.drawable.air_plug_menu_my_dev,getString(R.string.v3_list_back_title));
			data.add(exitItem);
		}else{
			MoreMenuData exitItem = new MoreMenuData(R.drawable.air_plug_menu_my_dev,getString(R.string.phone_more_exit));
			data.add(exitItem);
		}
		setMoreMenu(visible, data, new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
				// Refreshes the title and supplies the current device for the online check before
				// a reboot.
				DevInfo dev = initData();
				if(item.equals(getString(R.string.system_settings))){
					UIHelper.showSystemSettingPage(PdcJCXTabActivity.this, handle,SystemSettingsActivity.SET_TYPE_PDC_JCX);
				}else if(item.equals(getString(R.string.pdc_jcx_del_err))){
					CLib.ClCommUdpClearDevErrInfo(handle, 0);
				}else if(item.equals(getString(R.string.sys_dev_reroot))){
					if(dev != null && dev.is_online)
						showRebootDialog(dev);
					else
						AlertToast.showAlert(PdcJCXTabActivity.this, getString(R.string.sys_dev_offline));
				}else if(item.equals(getString(R.string.sys_settings_about))){
					UIHelper.showEPlugDevAboutPage(PdcJCXTabActivity.this, handle);
				}else if(item.equals(getString(R.string.phone_main_title))){
					BaseActivity.showBindTip = true;
					PdcJCXTabActivity.this.finish();
				}else if(item.equals(getString(R.string.v3_list_back_title))){
					BaseActivity.showBindTip = true;
					finish();
				}else if(item.equals(getString(R.string.phone_more_exit))){
					// Logout and removal happen only when the lookup found a user; the screen
					// closes either way.
					if(user != null){
						CLib.ClUserLogout(user.UserHandle);
						CLib.removeUserByUserHandle(user.UserHandle);
					}
					finish();
				}
			}
		});
		// Only the errors tab gets a delete button, which clears the device's error info with
		// argument 0.
		if(tabID == 2)
		{
			addTitleButton(R.drawable.actionbar_del, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CLib.ClCommUdpClearDevErrInfo(handle, 0);
				}
			});
		}
	}
	
	private void showRebootDialog(final DevInfo dev) {
		new CustomDialog(this)
		.setTitle(getString(R.string.warn))
		.setMessage(getString(R.string.slave_reboot_sure))
		.setCancelable(true)
		.setPositiveButton(getString(R.string.slave_reboot_reboot), new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int which,CharSequence item) {
				// A return of 0 shows a success toast; any other code is passed to showRSErro, and
				// the dialog is dismissed in both cases.
				int ret = CLib.ClSlaveReboot(dev.handle);
    			if(ret == 0) {
    				AlertToast.showAlert(PdcJCXTabActivity.this, getString(R.string.sys_dev_reroot_ok));
    			} else {
    				CLib.showRSErro(PdcJCXTabActivity.this, ret);
    			}
				dialog.dismiss();
			}
		})
		.setNegativeButton(getString(R.string.slave_reboot_cancel), null)
		.show();
	}
	
	/**
	 * Non-phone users resolve the device through the user's master device, and phone users look
	 * the device up directly by handle. The title becomes "name - tab title", e.g. nickname "Plug"
	 * on tab 1 gives "Plug - " plus the electricity title. With an empty nickname and no device,
	 * the title is left unchanged. May return null.
	 */
	private DevInfo initData(){
		UserInfo user = null;
		DevInfo dev = null;
		if(!isPhoneUser){
			user = UserManager.sharedUserManager().findUserByHandle(handle);
			if(user != null){
				dev = user.getMasterDeviceInfo();
				if(user.local_nickname != null && user.local_nickname.length() > 0) {
					setTitle(user.local_nickname + " - " + tabTitles.get(pageIndex));
				} else if(dev != null) {
					setTitle(dev.getShowNickorName() + " - " + tabTitles.get(pageIndex));
				}
			}
		}else{
			dev = CLib.DevLookup(handle);
			if(dev != null) {
				setTitle(dev.getShowNickorName() + " - " + tabTitles.get(pageIndex));
			}
		}
		return  dev;
	}
	
}
