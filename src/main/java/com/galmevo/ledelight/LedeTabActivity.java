/*
 * Shows a four-tab control screen for one light device, chosen by the "handle" intent extra, plus
 * a "more" menu of device actions. onCreate fills a shared extras bundle and initPage copies it
 * into each tab's intent and builds the tab indicators. Each onStart calls initData to look up the
 * device and set the title, then rebuilds the menu from that device's capabilities. The tab-change
 * listener re-highlights the selected tab and shows the title add button only on the timer tab.
 * That button opens the timer editor unless 20 timers already exist.
 */
package com.galmevo.ledelight;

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
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketTimerListActivity;
import com.galmevo.airplug.SystemSettingsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief	Lede灯TAB界面
 */
public class LedeTabActivity extends BaseTabActivity implements View.OnClickListener
{
	/**
	 * Extras handed to every tab activity; they must be filled before initPage, because each
	 * intent copies them when it is built there.
	 */
	private Bundle 	Extras;
	/**
	 * Tag of the visible tab, which is its label string; initData appends it to the title.
	 */
	private String  currentPage;
	private DevInfo dev;
	/**
	 * Handle read from the launching intent, 0 when the extra is absent.
	 */
	private int handle ;
	/**
	 * Chooses the lookup path in initData: by user handle, or directly through CLib.DevLookup.
	 */
	private boolean isPhoneUser = false;
	private TimerApi timerObj;
	/**
	 * Filled by getTimerInfo; timerCount keeps its previous value when getTimers returns null.
	 */
	private DevTimer[] timers;
	private int timerCount = 0;
	
	/**
	 * Indicator view holders created in initPage; clearTabImgFilter and the tab listener
	 * dereference all four, so both need initPage to have run.
	 */
	private TabwidgetHolder colorPanelTab;
	private TabwidgetHolder pictureTab;
	private TabwidgetHolder sceneTab;
	private TabwidgetHolder timerTab;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.viewpager);
		
		Bundle bundle = getIntent().getExtras();
		// A missing extras bundle is replaced by an empty one, so getInt falls back to handle 0.
		if (null==bundle)
			bundle = new Bundle();
		
		if(null == Extras)
			Extras = new Bundle();
    	
		handle  = bundle.getInt("handle", 0);
		isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();
		
		Extras.putBoolean( "ShowTitle", false);
    	Extras.putInt( "handle", handle );
    	// Tabs opened for a non-phone user get is_from_list = true.
    	Extras.putBoolean("is_from_list", isPhoneUser?false:true);
    	
    	setTitle(getString(R.string.lede_panel_title));
    	
    	// Runs after Extras is complete, so every tab intent carries handle, ShowTitle and
    	// is_from_list.
    	initPage();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		
		// initData must run before initTitle, since initTitle reads dev to decide whether the
		// restore and Wi-Fi items appear.
		initData();
		initTitle();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	/**
	 * Refreshes dev and sets the title as "<name> - <current tab>" (e.g. "Desk - Timer"). The
	 * non-phone path prefers the user's local nickname and leaves dev unchanged when no user
	 * matches the handle. The phone path overwrites dev with the lookup result, which may be null.
	 * Returns dev, possibly null.
	 */
	public DevInfo initData()
	{
		if( !isPhoneUser)
		{
			UserInfo u = UserManager.sharedUserManager().findUserByHandle(handle);
			if(u != null)
			{
				dev = u.getMasterDeviceInfo();
				if(u.local_nickname != null && u.local_nickname.length() > 0 )
					setTitle( u.local_nickname+" - "+ currentPage );
				else if(dev != null)
					setTitle( dev.getShowNickorName() + " - "+ currentPage );
			}
		}
		else
		{
			dev = CLib.DevLookup(handle);
			if(dev != null)
				setTitle( dev.getShowNickorName() + " - "+ currentPage );
		}
		
		return dev;
	}
	
	private void initTitle() 
	{
		// Settings, reboot, about and back-to-list are always listed; restore and Wi-Fi reset are
		// added only when the device's com_udp_info flags allow them, so the list length varies.
		List<MoreMenuData> data = new ArrayList<MoreMenuData>();

		MoreMenuData menuItem = new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.system_settings));
		data.add(menuItem);					
		
		menuItem = new MoreMenuData(R.drawable.air_plug_menu_restart, getString(R.string.dev_reroot));
		data.add(menuItem);
		
		if(dev != null && dev.com_udp_info != null)
		{
			if(dev.com_udp_info.is_support_dev_restory_factory)
			{
				menuItem = new MoreMenuData(R.drawable.air_plug_menu_restart, getString(R.string.dev_restore));
				data.add(menuItem);	
			}
			
			if(dev.com_udp_info.is_support_dev_set_wifi_param)
			{
				menuItem = new MoreMenuData(R.drawable.air_plug_menu_restart, getString(R.string.dev_reset_wifi));
				data.add(menuItem);	
			}
		}
		
		menuItem = new MoreMenuData(R.drawable.air_plug_menu_about, getString(R.string.sys_settings_about));
		data.add(menuItem);	
		
		menuItem = new MoreMenuData(R.drawable.air_plug_menu_my_dev, getString(R.string.v3_list_back_title));
		data.add(menuItem);
		
		// Items are matched by label text rather than position, because the optional entries shift
		// the indexes. Device info is fetched again on each click, so the online checks see the
		// current state.
		setMoreMenu(true, data, new CustomDialogInterface.OnClickListener() {
			
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item) 
			{
				DevInfo dev = initData();
				if(item.equals(getString(R.string.sys_settings_about)))
				{
					Intent it = new Intent();
					it.putExtra("handle", handle);
					it.putExtra("is_v3_list", true);
					it.setClass(LedeTabActivity.this, AppAboutActivity.class);
					startActivity(it);
				}
				else if(item.equals(getString(R.string.system_settings)))  
				{
					UIHelper.showSystemSettingPage(LedeTabActivity.this, handle, SystemSettingsActivity.SET_TYPE_LEDE);
				}
				else if (item.equals(getString(R.string.dev_reroot))) 
				{
					if(dev != null && dev.is_online)
						showRebootDialog(dev);
					else
						AlertToast.showAlert(LedeTabActivity.this, getString(R.string.sys_dev_offline));
				}
				else if(item.equals(getString(R.string.dev_restore))) 
				{
					if(dev != null && dev.is_online)
						showRestoreDialog(dev.handle);
					else
		    			AlertToast.showAlert(LedeTabActivity.this, getString(R.string.sys_dev_offline));
				} 
				else if(item.equals(getString(R.string.dev_reset_wifi))) 
				{
		    		if(dev != null && dev.is_online)
		    			UIHelper.showResetDevWifiPage(LedeTabActivity.this, handle);
		    		else
		    			AlertToast.showAlert(LedeTabActivity.this, getString(R.string.sys_dev_offline));
				}
				else if (item.equals(getString(R.string.v3_list_back_title))) 
				{
					// The flag is set before finishing so it is in place when the device list
					// returns.
					BaseActivity.showBindTip = true;
					finish();
				}
			}
		});
	}
	
	/**
	 * Returns true once a timer API is available and loads the timer array. timerObj is only
	 * overwritten when a device type is found, so an earlier value is kept otherwise.
	 */
	private boolean getTimerInfo() 
	{
	
		WuDev dev_type = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		if(dev_type != null)
			timerObj = dev_type.getTimerApi(dev);

		if(timerObj == null)
			return false;
		else
		{
			timers = timerObj.getTimers();
			if(timers != null)
				timerCount  = timers.length;
			return true;
		}
	}
	
	/**
	 * Showing adds the title add button with this activity as its listener; hiding clears the
	 * title buttons.
	 */
	private void setAddBtnVisible(boolean isVisible)
	{
		if(isVisible)
			addTitleButton(R.drawable.com_title_add, this);
		else
			cleranTitleButton();
	}
	
	/**
	 * Refreshes the device, then allows a new timer only below 20; e.g. with 20 timers the message
	 * is formatted with 20 and returns without opening the editor.
	 */
	private void timerListAddBtnClick()
	{
		initData();
		if(getTimerInfo())
		{
		
			if(timerCount >= 20)
			{
				AlertToast.showAlert(LedeTabActivity.this, String.format(getString(R.string.v3_board_max_timer), 20 ));
				return;
			}
			timerObj.gotoTimerEditPage(this, handle, 0);
		}
	}
	
	/**
	 * A return of 0 from ClSlaveReboot shows the success toast; any other code goes to
	 * CLib.showRSErro. Either way the dialog is then dismissed.
	 */
	private void showRebootDialog(final DevInfo dev) {

		new CustomDialog(this)
				.setTitle(getString(R.string.warn))
				.setMessage(getString(R.string.slave_reboot_sure))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.slave_reboot_reboot),
						new CustomDialogInterface.OnClickListener() {
							@Override
							public void onClick(CustomDialogInterface dialog,
									int which, CharSequence item) {
								int ret = CLib.ClSlaveReboot(dev.handle);
								if (ret == 0)
									AlertToast.showAlert(LedeTabActivity.this,
											getString(R.string.sys_dev_reroot_ok));
								else
									CLib.showRSErro(LedeTabActivity.this, ret);
								dialog.dismiss();
							}
						})
				.setNegativeButton(getString(R.string.slave_reboot_cancel), null).show();

	}
	
	/**
	 * A return of 0 from ClSetDevRestoreFactory finishes this screen before the success toast,
	 * since the device is being reset; other codes are reported through showRSErro.
	 */
	private void showRestoreDialog( final int handle)
	{
		new CustomDialog(this).setTitle(getString(R.string.warn))
		.setMessage(getString(R.string.slave_restore_sure))
		.setCancelable(true)
		.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener()
		{
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item)
			{
				
				int ret = CLib.ClSetDevRestoreFactory(handle);
				if (ret == 0)  {
					finish();
					AlertToast.showAlert(LedeTabActivity.this, getString(R.string.sys_dev_restore_ok));
				}
				else
					CLib.showRSErro( LedeTabActivity.this,ret);
				dialog.dismiss();
				
			}
		}).setNegativeButton(getString(R.string.slave_reboot_cancel), null).show();
		
	}
	
	
	/**
	 * Resets every tab to gray, records the new tab and refreshes the title, then colors the
	 * matching tab with main_color. Tab ids are the label strings used as tags in initPage.
	 */
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener()
	{
		@Override
		public void onTabChanged(String tabId)
		{
			boolean addBtnVisible = false;
			clearTabImgFilter();
			currentPage = tabId;
			initData();
			if (getString(R.string.lede_tab_colorpanel).equals(tabId))
			{
				colorPanelTab.img_line.setColorFilter(main_color);
				colorPanelTab.tabwidget_title.setTextColor(main_color);
			}
			else if (getString(R.string.lede_tab_picture).equals(tabId))
			{
				pictureTab.img_line.setColorFilter(main_color);
				pictureTab.tabwidget_title.setTextColor(main_color);
			}
			else if (getString(R.string.tab_scene).equals(tabId))
			{
				sceneTab.img_line.setColorFilter(main_color);
				sceneTab.tabwidget_title.setTextColor(main_color);
			}
			else if (getString(R.string.lede_panel_timer).equals(tabId))
			{
				timerTab.img_line.setColorFilter(main_color);
				timerTab.tabwidget_title.setTextColor(main_color);
				addBtnVisible = true;
			}

			// Only the timer tab ends with addBtnVisible true; every other tab clears the title
			// buttons.
			setAddBtnVisible(addBtnVisible);
		}
	};
	
	private void initPage()
	{
		currentPage 	= getString(R.string.lede_tab_colorpanel);
		Intent control_panel = new Intent(this, LedeControlPanelActivity.class);
		control_panel.putExtras(Extras);
		
		Intent picture = new Intent(this, LedePictureColorPickActivity.class);
		picture.putExtras(Extras);

		Intent scene = new Intent(this, LedeScenceActivity.class);
		scene.putExtras(Extras);
		
		Intent timer = new Intent(this, SmartSocketTimerListActivity.class);
		timer.putExtras(Extras);
		
		// TabHost needs setup() before addTab.
		tabHost.setup();
		

		

		View tabIndicator1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		colorPanelTab = new TabwidgetHolder();
		colorPanelTab.initHolderView(tabIndicator1);
		colorPanelTab.tabwidget_title.setText(getString(R.string.lede_tab_colorpanel));
		colorPanelTab.img_line.setImageResource(R.drawable.img_lede_tab_colorpicker);

		
		View tabIndicator2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		pictureTab = new TabwidgetHolder();
		pictureTab.initHolderView(tabIndicator2);
		pictureTab.tabwidget_title.setText(getString(R.string.lede_tab_picture));
		pictureTab.img_line.setImageResource(R.drawable.img_lede_tab_picture);
		
		
		View tabIndicator3 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		sceneTab = new TabwidgetHolder();
		sceneTab.initHolderView(tabIndicator3);
		sceneTab.tabwidget_title.setText(getString(R.string.tab_scene));
		sceneTab.img_line.setImageResource(R.drawable.img_lede_tab_scene);
		
		
		View tabIndicator4 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		timerTab = new TabwidgetHolder();
		timerTab.initHolderView(tabIndicator4);
		timerTab.tabwidget_title.setText(getString(R.string.lede_panel_timer));
		timerTab.img_line.setImageResource(R.drawable.img_lede_tab_timer);

		
		// The first tab is highlighted by hand because the change listener is registered only
		// after the tabs are added.
		clearTabImgFilter();
		colorPanelTab.img_line.setColorFilter(main_color);
		colorPanelTab.tabwidget_title.setTextColor(main_color);

		
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.lede_tab_colorpanel))
				.setIndicator(tabIndicator1).setContent(control_panel));
		
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.lede_tab_picture))
				.setIndicator(tabIndicator2).setContent(picture));
		
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_scene))
				.setIndicator(tabIndicator3).setContent(scene));
		
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.lede_panel_timer))
				.setIndicator(tabIndicator4).setContent(timer));
		
		tabHost.setOnTabChangedListener(MyTabChangedListener);

		tabHost.setCurrentTab(0);
	}
	/**
	 * Grays the icons and titles of all four tabs; it assumes every holder has been initialised.
	 */
	@SuppressWarnings("deprecation")
	private void clearTabImgFilter()
	{
		colorPanelTab.img_line.setColorFilter(main_gray_color);
		pictureTab.img_line.setColorFilter(main_gray_color);
		sceneTab.img_line.setColorFilter(main_gray_color);
		timerTab.img_line.setColorFilter(main_gray_color);
		
		colorUtils.SetTextColor(colorPanelTab.tabwidget_title, R.color.read_gray);
		colorUtils.SetTextColor(pictureTab.tabwidget_title, R.color.read_gray);
		colorUtils.SetTextColor(sceneTab.tabwidget_title, R.color.read_gray);
		colorUtils.SetTextColor(timerTab.tabwidget_title, R.color.read_gray);
	}
	
	/**
	 * Caches the title and line views of one inflated tab indicator.
	 */
	public class TabwidgetHolder
	{
		TextView tabwidget_title;
		ImageView img_line;
		
		public void initHolderView(View aView)
		{
			tabwidget_title = (TextView)aView.findViewById(R.id.TextView_tabwidget_title);
			img_line		= (ImageView)aView.findViewById(R.id.ImageView_tabwidget_line);
		}
	}

	/**
	 * This listener is attached only to the title add button from setAddBtnVisible, so every click
	 * means "add timer".
	 */
	@Override
	public void onClick(View v) 
	{
		timerListAddBtnClick();
	}
}
