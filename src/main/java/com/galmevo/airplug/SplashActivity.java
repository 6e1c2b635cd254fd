/*
 * Picks the first page shown after launch and leaves the splash layout up while it decides.
 * Non-phone users always go to the air plug list. Phone users go through gotoNotV3DifPage, which
 * tries three sources in turn: an online handle passed in the launch intent, then the stored
 * current user if the library reports it as logged in, then a login or registration page chosen by
 * the "not_first_login" preference. Most routes post the next start on a Handler with a 2000 ms
 * delay and finish this activity, but gotoPageByType starts its page at once.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;

public class SplashActivity extends BaseActivity {

	private View splash_bg;
	/**
	 * Loaded in gotoNotV3DifPage before the login-page runnable is posted, so the runnable reads
	 * that loaded value when it fires.
	 */
	private UserInfo cur_user;

	@Override
	protected void setActivityStyle() {
		AppStyleManager.setStartPageStyle(this, language);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_splash);
		ActivityManagement.getInstance().finishOtherActivity(this);
		setTitleVisibility(false);
		setNetworkEffect(false);
		AppStyleManager.setBaseThemeType(ConfigUtils.getAppStyle());

		// Only this flag from the base activity chooses between the two routing paths.
		if (!isPhoneUser) {
			gotoV3ListPage();
		} else {
			gotoNotV3DifPage();
		}

		Log.Activity.e("------------版本信息------------------");
		Log.Activity.e("--------------------------------------");
		Log.Activity.e("--------------------------------------");
		Log.Activity.e("SERVER_IP: , DEFAULT_VENDER_ID: nologo, Appptype: 808");
		Log.Activity.e(",IS_AIRPLUG_ONLY:  true, IS_AIRPLUG_DEVICELOGIN: false, SUPPORT_IA_CHIFFOA9: true, SUPPORT_IA_YCYTOil: true, SUPPORT_IA_YCYTOil_ONLY: false");
		// Reads the stored flag with a default of false, so a missing key logs false.
		Log.Activity.e("v3_phone_user： " + ihomePref.getBoolean("v3_phone_user", false));
		Log.Activity.e("--------------------------------");
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		splash_bg = findViewById(R.id.RelativeLayout_inteligent_center_page);
		if (ConfigUtils.isTbEnApp()) {
			/* 英文版去掉启动画面的logo */
			findViewById(R.id.img_splash_center).setVisibility(View.GONE);
		}
	}

	protected void gotoV3ListPage() {
		Handler action = new Handler();
		// The Handler is made on the main thread in onCreate, so run executes there 2000 ms later
		// while the splash stays visible.
		action.postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(SplashActivity.this, AirPlugListActivty.class);
				intent.putExtras(bundle);
				SplashActivity.this.startActivity(intent);
				// Only this route sets a fade transition; the other routes use the default
				// animation.
				SplashActivity.this.overridePendingTransition(R.anim.activity_anim_alpha_in, R.anim.activity_anim_alpha_out);
				SplashActivity.this.finish();
			}
		}, 2000);
	}

	protected void gotoNotV3DifPage() {
		// Both the flag and a nonzero handle are needed. A zero handle falls through to the
		// stored-user lookup below.
		boolean phoneuserIsOnline = getIntent().getBooleanExtra("phoneuser_is_online", false);
		if (phoneuserIsOnline) {
			final int handle = getIntent().getIntExtra("phoneuser_handle", 0);
			if (handle != 0) {
				Handler action = new Handler();
				action.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt("handle", handle);
						// BridgeActivity gets the target class name under "class" together with
						// the handle.
						bundle.putString("class", PhoneSlaveListActivity.class.getName());
						intent.setClass(SplashActivity.this, BridgeActivity.class);
						intent.putExtras(bundle);
						SplashActivity.this.startActivity(intent);
						SplashActivity.this.finish();
					}
				}, 2000);
				// Returning here keeps the login-page runnable below from also being posted, which
				// would start a second page.
				return;
			}
		}

		cur_user = SQLiteUtils.get_current_user(this);
		if (cur_user != null) {
			UserInfo user = CLib.UserLookupbyUsername(cur_user.username);
			// A null lookup or a user not logged in falls through to the login pages. Returning
			// after gotoPage avoids posting that runnable as well.
			if (user != null && user.is_login) {
				gotoPage(user, user.UserHandle);
				return;
			}
		}

		Handler Action = new Handler();
		Action.postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The contains check plus the false default send both a missing key and a stored
				// false to registration.
				if (ihomePref.contains("not_first_login")
						&& ihomePref.getBoolean("not_first_login", false)) {
					// Here cur_user exists but was not found logged in, so its saved username and
					// password are passed to the account switch page.
					if (cur_user != null) {
						bundle.putString("username", cur_user.username);
						bundle.putString("password", cur_user.password);
						intent.setClass(SplashActivity.this,
								SwitchAccountActivity.class);
					} else {
						intent.setClass(SplashActivity.this,
								PhoneLoginActivity.class);
					}
				} else {
					// 直接跳转到注册页面
					bundle.putBoolean("isRegister", true);
					intent.setClass(SplashActivity.this, PhoneInputNumActivity.class);
				}
				intent.putExtras(bundle);
				SplashActivity.this.startActivity(intent);
				SplashActivity.this.finish();
			}
		}, 2000);
	}
	
	@Override 
	protected void  onStart( )
	{
		super.onStart();
	}
	@Override 
	protected void  onResume( )
	{
		super.onResume();
	}
	
	private void gotoPage(final UserInfo user, final int obj_handle) {
		// Stores the user record before any page is started, passing true and the user's type.
		SQLiteUtils.update_or_insert_user(this, user, true, user.getUserType());
		// A device user without devices goes to the device list as a phone user does.
		if (user.is_phone_user || user.dev == null || user.dev.length == 0) {
			Handler action = new Handler();
			action.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// obj_handle is the user's UserHandle, not a device handle.
					bundle.putInt("handle", obj_handle);
					bundle.putString("class", PhoneSlaveListActivity.class.getName());
					intent.setClass(SplashActivity.this, BridgeActivity.class);
					intent.putExtras(bundle);
					SplashActivity.this.startActivity(intent);
					SplashActivity.this.finish();
				}
			}, 2000);
		} else {
			// Only the first device decides the page.
			if (user.dev != null && user.dev.length > 0) {
				// Unlike the branch above, gotoPageByType starts its page with no delay.
				gotoPageByType(user.dev[0]);
			}
		}

		// Runs right after the start or post, so the flag is saved before the delayed page opens.
		// A later launch without a logged-in user then reaches the login pages instead of
		// registration.
		ihomePref.edit().putBoolean("not_first_login", true).commit();
	}

	public void gotoPageByType(DevInfo dev) {
		// A null dev starts nothing and leaves this activity open.
		if (dev != null) {
			int handle = dev.handle;
			Intent intent = new Intent();
			Bundle bundle = new Bundle();

			// sub_type picks the page. Most cases send only "handle", and any type not listed
			// falls to MainPageActivity. For example, IJ_003 with has_ir true opens
			// Video003YTabActivity, and with has_ir false it opens CameraListActivity with
			// isHostCamera true.
			switch (dev.sub_type) {

				case Slave.IJ_007:
					bundle.putInt("handle", handle);
					intent.setClass(SplashActivity.this, MainPageActivity.class);
					break;

				case Slave.IJ_001:
					bundle.putInt("handle", handle);
					intent.setClass( SplashActivity.this,
							IRTabActivity.class);
					break;

				case Slave.IJ_003:
					if (dev.has_ir) {
						bundle.putInt("handle", handle);
						intent.setClass(SplashActivity.this,
								Video003YTabActivity.class);
					}
					else {
						bundle.putInt("handle", handle);
						bundle.putBoolean("isHostCamera", true);
						intent.setClass(SplashActivity.this,
								CameraListActivity.class);
					}
					break;
				case Slave.IJ_008: {
					// When objs is null or empty, handle 0 and the name of a new, empty Slave are sent.
					int plug_handle = 0;
					Slave slave=new Slave();
					if(dev.objs!=null && dev.objs.length>0){
						// The first entry of objs is cast to Slave, and its handle and name are
						// what the plug page gets.
						slave = (Slave)dev.objs[0];
						plug_handle = slave.handle;
					}
					// This case sends the device handle as "dev_handle" and the plug's handle as
					// "handle".
					bundle.putInt("dev_handle", dev.handle);
					bundle.putInt("handle", plug_handle);
					bundle.putString("name",slave.name);
					intent.setClass(SplashActivity.this, PlugInforActivity.class);
					break;
				}
				case Slave.IJ_808: {
					bundle.putInt("handle", handle);
					intent.putExtras(bundle);
					intent.setClass(SplashActivity.this,
							AirPlugTabActivity.class);
					break;
				}

				case Slave.IJ_AIRCONDITION: {
					bundle.putInt("handle", handle);
					intent.setClass(SplashActivity.this,
							AppliAirConditionActivity.class);
					break;
				}


				case Slave.IJ_WATERHEATER: {
					// The presence of waterHeaterA9 data alone chooses the Chiffo page over the
					// generic water heater page.
					if(dev.waterHeaterA9 != null){
						bundle.putInt("handle", handle);
						intent.setClass(SplashActivity.this,AppliChiffoActivity.class);
					}else{
						bundle.putInt("handle", handle);
						intent.setClass(SplashActivity.this,AppliWaterHeaterActivity.class);
					}
					break;
				}
				case Slave.IJ_AIRHEATER: {
					// The presence of airHeaterYcyt data alone chooses the oil heater page over
					// the generic air heater page.
					if(dev.airHeaterYcyt != null){
						bundle.putInt("handle", handle);
						intent.setClass(SplashActivity.this,AppliAirHeaterOilYcytActivity.class);
					}else{
						bundle.putInt("handle", handle);
						intent.setClass(SplashActivity.this,
								AppliAirHeaterActivity.class);
					}
					break;
				}
				case Slave.IJ_AIRCLEANER: {
					bundle.putInt("handle", handle);
					intent.setClass(SplashActivity.this,
							AppliAirCleanerActivity.class);
					break;
				}
				case Slave.IJ_ELECTRICFAN: {
					bundle.putInt("handle", handle);
					intent.putExtras(bundle);
					intent.setClass(SplashActivity.this,
							AppliEletricFanActivity.class);
					break;
				}
				case Slave.IJ_BATHHEATER_AUPU: {
					bundle.putInt("handle", handle);
					intent.putExtras(bundle);
					intent.setClass(SplashActivity.this,
							AppliBathHeaterAUPUActivity.class);
					break;
				}

				default:
					bundle.putInt("handle", handle);
					intent.setClass(SplashActivity.this, MainPageActivity.class);
					break;
			}
			// Every case fills the bundle and sets the class, so this one putExtras and start
			// serve all of them. Cases that already called putExtras just add the same keys again.
			intent.putExtras(bundle);
			startActivity(intent);
			SplashActivity.this.finish();
		}
	}
	
	@Override
	public void CallbackHandler(int event, int obj_handle, int err_no)
	{
		// All events are left to the base handler; the switch has only a default that does
		// nothing.
		super.CallbackHandler( event,obj_handle,err_no);
		switch(event)
		{
			default:
				break;
		}
	}
}
