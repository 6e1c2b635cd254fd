/*
 * Shows a settings screen whose rows depend on the set_type extra. It covers app-wide options such
 * as language, colour theme, sound and vibration feedback and temperature unit, and, for a device
 * handle, nickname, password, the info page, a push switch and peak and valley electricity
 * periods. onCreate reads the handle and set_type from the intent, and initSubView binds and tints
 * the views and routes their clicks into baseViewOnClickListerCallBack. getDevInfo then resolves
 * the device and its ElecApi before initView decides visibility and loads a sound pool. The dev
 * field is shared state that getDevInfo refreshes on start, before device actions and on callback
 * events, and the click handlers check it for null and is_online.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.ElecSetUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.galmevo.pdc.jcx.PdcJCXInfoActivity;

public class SystemSettingsActivity extends BaseActivity  {
   
	/**
	 * Intent extra key for one of the SET_TYPE_ values below. A missing key reads as 0, which
	 * matches none of them, so such a screen shows the temperature row and loads the default sound
	 * pool.
	 */
	public static final String SET_TYPE ="set_type";
	public final static int SET_TYPE_APPSET = 1;
	public final static int SET_TYPE_AIRPLUGSET = 2;
	public final static int SET_TYPE_EPLUGSET = 3;
	public final static int SET_TYPE_TMC_JNB = 4;
	public final static int SET_TYPE_TMC_YILIN = 5;
	public final static int SET_TYPE_PDC_JCX = 6;
	public final static int SET_TYPE_LEDE = 7;
	public final static int SET_TYPE_HTCHP = 8;
	
	private Bundle Extras;
	/**
	 * Device or user handle from the intent's handle extra, 0 when absent. It is the key for every
	 * lookup in getDevInfo and is passed on to the LED colour, electricity and splash screens.
	 */
	private int handle;
	/**
	 * Handle given to SplashActivity on a language or theme restart. initView sets it to handle
	 * for the app-settings type, or to the owning user's handle for a phone user; otherwise it
	 * stays 0 and the restart code falls back to handle.
	 */
	private int phoneUserHandle;
	
	/**
	 * Last device resolved by getDevInfo, or null when no lookup found one. Device actions test it
	 * for null and is_online before using it.
	 */
	private DevInfo dev = null;
	
    private CheckBox cbSound;
    private CheckBox cbViabate;
    private CheckBox cbPush;
    private ImageView img_nickname;
    private ImageView img_pwd;
    private ImageView img_info;
    private ImageView img_sound;
    private ImageView img_viabate;
    private ImageView img_push;
    private View viewAccountSet;
    private View viewAppSet;
    private ImageView ivColodTheme;
    private ImageView ivWarmTheme;
    private View viewStyle;
    private View viewStyleDesp;
    private View viewNickname;
    private View viewPwd;
    
    /**
     * Feedback player: created in onCreate, loaded with a pool in initView, released and set to
     * null in onDestroy.
     */
    private SoundUtls soundUtls;

    private RelativeLayout relLang;
    private RelativeLayout relLangCn;
    private RelativeLayout relLangEn;

    private ImageView viewCn;
    private ImageView viewEn;
    
    // 用电属性设置栏
    private View viewElecSetBar;
    // 温度单位选择栏
    private RelativeLayout tempSetLayout;
    private RelativeLayout tempCentiLayout;
    private ImageView tempCentiImg;
    private ImageView tempCentiSelector;
    private RelativeLayout tempFahLayout;
    private ImageView tempFahImg;
    private ImageView tempFahSelector;
    private View rel_push;
    
    /**
     * Screen variant read from the SET_TYPE extra. It decides which rows are shown, the device
     * icon and which sound pool is loaded.
     */
    private int set_type;
    // 尖时谷电力时间显示栏
    private TextView txtvPeakSetBar;
    private TextView txtvValleySetBar;
    
    private RelativeLayout electicPeak;
    private RelativeLayout electicValley;
    private ImageView imgPeak;
    private ImageView imgValley;
    /**
     * Electricity API of the current device, set by getDevInfo. When it is non-null, the peak and
     * valley rows appear in a Chinese locale and getAirplugTime can fill their text. A later
     * lookup that finds no device does not clear it.
     */
    private ElecApi elecObj;
    private int enDevIcon = 0;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras are read before setContentView so that set_type is already known when initSubView
		// chooses the push and temperature rows.
		Extras = this.getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
			set_type = Extras.getInt(SET_TYPE);
		}
		setContentView(R.layout.sys_settings);
		setTitleVisibility(true);
		setTitle(getString(R.string.sys_settings_title));
		// cbSound, tempCentiSelector and the time text views are assigned only in initSubView, so
		// it must have run by now. getDevInfo has to come before initView, which reads elecObj and
		// enDevIcon.
		getDevInfo();
		// Sound and vibration are global preferences, while push is stored per device under its
		// formatted serial, so push is only restored when a device was found.
		cbSound.setChecked(ConfigUtils.getSoundEnable());
		cbViabate.setChecked(ConfigUtils.getViabrateEnable());
		// 读取推送开关
		if (dev != null) {
			cbPush.setChecked(ConfigUtils.getPushEnable(
					MyUtils.FormatSn(dev.sn)));
		}		
		// Exactly one of the two tick marks is shown; any stored unit other than Celsius shows the
		// Fahrenheit mark.
		if (Config.getInstance(SystemSettingsActivity.this).getTempUnit() == Config.TEMP_UINT_CENTI) {
			tempCentiSelector.setVisibility(View.VISIBLE);
			tempFahSelector.setVisibility(View.GONE);
		} else {
			tempCentiSelector.setVisibility(View.GONE);
			tempFahSelector.setVisibility(View.VISIBLE);
		}

		// The player must exist before initView, which loads a pool chosen by set_type into it.
		soundUtls = new SoundUtls();
		initView();	
		// This runs after initView, so it hides the language and style rows even for the
		// app-settings type that initView made them visible for.
		if (ConfigUtils.isTbEnApp()) {
			//设置标题栏
			setLogoTitle(getString(R.string.sys_settings_title));
			//隐藏语言设置框
			relLang.setVisibility(View.GONE);
			relLangCn.setVisibility(View.GONE);
			relLangEn.setVisibility(View.GONE);
			//隐藏风格设置框
			viewStyle.setVisibility(View.GONE);
			viewStyleDesp.setVisibility(View.GONE);
			//设置背景
			findViewById(R.id.sys_setting_bg).setBackgroundDrawable
				(getResources().getDrawable(R.color.transparent));
			findViewById(R.id.ll_accout_set).setBackgroundDrawable
				(getResources().getDrawable(R.color.transparent));
			findViewById(R.id.scrollv_parent).
				setBackgroundResource(R.drawable.htchp_en_bg);
		}
	}
	
	@Override
	protected void initSubView()
	{
		super.initSubView();
		rel_push = findViewById(R.id.rel_push);
		// The push switch row is shown only when set_type is SET_TYPE_PDC_JCX.
		if (set_type == SET_TYPE_PDC_JCX) {
			rel_push.setVisibility(View.VISIBLE);
		} else {
			rel_push.setVisibility(View.GONE);
		}
		img_nickname = (ImageView) findViewById(R.id.img_nickname);
		img_pwd = (ImageView) findViewById(R.id.img_pwd);
		img_info = (ImageView) findViewById(R.id.img_info);
		img_sound = (ImageView) findViewById(R.id.img_sound);
		img_viabate = (ImageView) findViewById(R.id.img_viabate);
		img_push = (ImageView) findViewById(R.id.img_push);
		// Icons are tinted with the inherited main_color so they follow the current theme.
		img_nickname.setColorFilter(main_color);
		img_pwd.setColorFilter(main_color);
		img_info.setColorFilter(main_color);
		img_sound.setColorFilter(main_color);
		img_viabate.setColorFilter(main_color);
		img_push.setColorFilter(main_color);
        cbSound = (CheckBox) findViewById(R.id.cb_sound);
        cbViabate = (CheckBox) findViewById(R.id.cb_viabate);
        cbPush = (CheckBox) findViewById(R.id.cb_push);
        viewCn = (ImageView) findViewById(R.id.img_lan_cn);
        viewEn = (ImageView) findViewById(R.id.img_lan_en);
        viewNickname = findViewById(R.id.rel_nickname);
        viewPwd = findViewById(R.id.rel_pwd);
        viewAppSet = findViewById(R.id.ll_app_set);
        viewAccountSet = findViewById(R.id.ll_accout_set);
        viewStyle = findViewById(R.id.ll_style_control);
        ivColodTheme = (ImageView) findViewById(R.id.iv_theme_cold);
        ivWarmTheme = (ImageView) findViewById(R.id.iv_theme_warm);
        viewStyleDesp= findViewById(R.id.tl_theme_container);
        
        viewElecSetBar = findViewById(R.id.rel_elec_setting_bar);
        
        tempSetLayout = (RelativeLayout) findViewById(R.id.rel_temp_unit_set);
        tempCentiLayout = (RelativeLayout) findViewById(R.id.rel_temp_centi);
        tempCentiImg = (ImageView) findViewById(R.id.img_temp_centi_logo);
        tempCentiSelector = (ImageView) findViewById(R.id.img_temp_centi_set);
        tempFahLayout = (RelativeLayout) findViewById(R.id.rel_temp_fah);
        tempFahImg = (ImageView) findViewById(R.id.img_temp_fah_logo);
        tempFahSelector = (ImageView) findViewById(R.id.img_temp_fah_set);
        
        txtvPeakSetBar = (TextView) findViewById(R.id.txtv_peak_time);
        txtvValleySetBar = (TextView) findViewById(R.id.txtv_valley_time);
        tempCentiImg.setColorFilter(main_color);
        tempFahImg.setColorFilter(main_color);     
        tempCentiSelector.setColorFilter(main_color);
        tempFahSelector.setColorFilter(main_color);
        // setTempRelVisitable uses tempSetLayout and both unit rows, so it must stay after their
        // lookups.
        setTempRelVisitable();
        
        electicPeak = (RelativeLayout) findViewById(R.id.rel_elec_peak_setting);
        electicValley = (RelativeLayout) findViewById(R.id.rel_elec_valley_setting);
        imgPeak = (ImageView) findViewById(R.id.img_peak_icon);
        imgValley = (ImageView) findViewById(R.id.img_valley_icon);
        
        View view_info = findViewById(R.id.rel_info);
        relLang = (RelativeLayout)findViewById(R.id.rel_lang);
        relLangCn = (RelativeLayout)findViewById(R.id.rel_lang_cn);
        relLangEn = (RelativeLayout)findViewById(R.id.rel_lang_en);
        View view_theme_blue = findViewById(R.id.rl_theme_blue);
        View view_theme_red = findViewById(R.id.rl_theme_red);
        
  
        viewCn.setColorFilter(main_color);
        viewEn.setColorFilter(main_color);
        imgPeak.setColorFilter(main_color);
        imgValley.setColorFilter(main_color);
        
		AppStyleManager.setClickWhiteSelectorStyle(SystemSettingsActivity.this, viewNickname);
		AppStyleManager.setClickWhiteSelectorStyle(SystemSettingsActivity.this, viewPwd);
		AppStyleManager.setClickWhiteSelectorStyle(SystemSettingsActivity.this, viewAppSet);
		AppStyleManager.setClickWhiteSelectorStyle(SystemSettingsActivity.this, viewAccountSet);
		AppStyleManager.setClickWhiteSelectorStyle(SystemSettingsActivity.this, viewStyle);
		AppStyleManager.setClickWhiteSelectorStyle(SystemSettingsActivity.this, view_info);
		AppStyleManager.setClickWhiteSelectorStyle(SystemSettingsActivity.this, relLangCn);
		AppStyleManager.setClickWhiteSelectorStyle(SystemSettingsActivity.this, relLangEn);
		AppStyleManager.setClickWhiteSelectorStyle(SystemSettingsActivity.this, tempCentiLayout);
		AppStyleManager.setClickWhiteSelectorStyle(SystemSettingsActivity.this, tempFahLayout);
		AppStyleManager.setClickWhiteSelectorStyle(SystemSettingsActivity.this, electicPeak);
		AppStyleManager.setClickWhiteSelectorStyle(SystemSettingsActivity.this, electicValley);
		
		// Every view registered here reports its click to baseViewOnClickListerCallBack, which
		// dispatches by view id. A new clickable row needs both a registration here and a branch
		// there.
		setSubViewOnClickListener(viewNickname);
		setSubViewOnClickListener(viewPwd);
		setSubViewOnClickListener(view_info);
		setSubViewOnClickListener(cbSound);
		setSubViewOnClickListener(cbViabate);
		setSubViewOnClickListener(cbPush);
		setSubViewOnClickListener(relLangCn);
		setSubViewOnClickListener(relLangEn);
		setSubViewOnClickListener(view_theme_blue);
		setSubViewOnClickListener(view_theme_red);
		setSubViewOnClickListener(tempCentiLayout);
		setSubViewOnClickListener(tempFahLayout);
		setSubViewOnClickListener(electicPeak);
		setSubViewOnClickListener(electicValley);
        
	}
	
	/**
	 * Hides the temperature unit section for the app-settings, EPLUG, TMC_JNB, PDC_JCX, LEDE and
	 * HTCHP types. It is shown for AIRPLUGSET, TMC_YILIN and any other value, including 0 when no
	 * type was passed.
	 */
	private void setTempRelVisitable() {
		System.out.println("--------set_type： " + set_type);
		if ((set_type == SET_TYPE_EPLUGSET)||
				(set_type == SET_TYPE_TMC_JNB)||
				(set_type == SET_TYPE_PDC_JCX)||
				(set_type == SET_TYPE_LEDE)||
				(set_type == SET_TYPE_HTCHP)||
				(set_type == SET_TYPE_APPSET)) {
			// 隐藏温度单位设置
			tempSetLayout.setVisibility(View.GONE);
			tempFahLayout.setVisibility(View.GONE);
			tempCentiLayout.setVisibility(View.GONE);
		} else {
			// 显示温度单位设置
			tempSetLayout.setVisibility(View.VISIBLE);
			tempFahLayout.setVisibility(View.VISIBLE);
			tempCentiLayout.setVisibility(View.VISIBLE);
		}
	}
     
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int rs_id = v.getId();
		if ( rs_id == R.id.rel_nickname) {
			ChangeNickName();
		} else if ( rs_id == R.id.rel_pwd) {
			ChangePwd();
		} else if ( rs_id == R.id.rel_info) {
			onClickInfo();
		} else if ( rs_id == R.id.cb_sound) {
			onClickSound();
		} else if ( rs_id == R.id.cb_viabate) {
			onClickViabate();
		} else if ( rs_id == R.id.cb_push) {
			onClickPush();
		} else if ( rs_id == R.id.rel_lang_cn) {
			onClickLangCn();
		} else if ( rs_id == R.id.rel_lang_en) {
			onClickLangEn();
		}  else if ( rs_id == R.id.rl_theme_blue) {
			onClickStyleCold();
		} else if ( rs_id == R.id.rl_theme_red) {
			onClickStyleOrg();
		} else if ( rs_id == R.id.rel_temp_centi) {
			onClickTempCenti();
		} else if ( rs_id == R.id.rel_temp_fah) {
			onClickTempFah();
		} else if ( rs_id == R.id.rel_elec_peak_setting) {
			onClickPeakSet();
		} else if ( rs_id == R.id.rel_elec_valley_setting) {
			onClickValleySet();
		}
	}
	
	/**
	 * Sets row visibility, theme previews and the sound pool from set_type, the inherited language
	 * and the device state. It has to run after getDevInfo and after soundUtls is created.
	 */
	private void initView() {
		boolean support_switch_theme = true;
		// Only the image of the theme currently in use keeps its background, which marks it as the
		// selected one.
		if (AppStyleManager.appStyle == AppStyleManager.STYLE_COLDCOLOR) {
			ivWarmTheme.setBackgroundDrawable(null);
		} else if (AppStyleManager.appStyle == AppStyleManager.STYLE_WARMCOLOR) {
			ivColodTheme.setBackgroundDrawable(null);
		}
		// Only zh and en have a language marker and localized theme previews; any other language
		// leaves both as the layout set them.
		if ("zh".equals(language)) {
			viewCn.setVisibility(View.VISIBLE);
			ivWarmTheme.setImageResource(R.drawable.aircon_theme_warm_cn);
			ivColodTheme.setImageResource(R.drawable.aircon_theme_cold_cn);
		} else if ("en".equals(language)) {
			viewEn.setVisibility(View.VISIBLE);
			ivWarmTheme.setImageResource(R.drawable.aircon_theme_warm_en);
			ivColodTheme.setImageResource(R.drawable.aircon_theme_cold_en);
		}
		// App settings hide the account block and treat the incoming handle as the phone user
		// handle. Device types hide language and style and, for a phone user, map the device
		// handle to its owner's user handle.
		if(set_type == SET_TYPE_APPSET) {
			this.viewAccountSet.setVisibility(View.GONE);
			this.phoneUserHandle = handle;
			viewStyle.setVisibility(View.VISIBLE);
			viewStyleDesp.setVisibility(View.VISIBLE);
			
			relLang.setVisibility(View.VISIBLE);
			relLangCn.setVisibility(View.VISIBLE);
			relLangEn.setVisibility(View.VISIBLE);
		} else {
			viewStyle.setVisibility(View.GONE);
			viewStyleDesp.setVisibility(View.GONE);
			
			relLang.setVisibility(View.GONE);
			relLangCn.setVisibility(View.GONE);
			relLangEn.setVisibility(View.GONE);
			
			if (isPhoneUser) {
				UserInfo userInfo = CLib.UserLookupbyDeviceHandle(handle);
				if (userInfo != null) {
					this.phoneUserHandle = userInfo.UserHandle;
				}
			}
		}
		//设置style
		if (Config.getInstance(this).is_switch_theme && set_type == SET_TYPE_APPSET) {
			support_switch_theme = true;
		} else {
			support_switch_theme = false;
		}
		System.out.println("--------supprot_switch_theme: " + support_switch_theme);
		if (support_switch_theme) {
			viewStyle.setVisibility(View.VISIBLE);
			viewStyleDesp.setVisibility(View.VISIBLE);
		} else {
			viewStyle.setVisibility(View.GONE);
			viewStyleDesp.setVisibility(View.GONE);
		}
		// 中文环境下且设备支持用电统计时显示峰谷电设置
		if (elecObj != null&&
				language.equals("zh")) {
			viewElecSetBar.setVisibility(View.VISIBLE);
			electicPeak.setVisibility(View.VISIBLE);
			electicValley.setVisibility(View.VISIBLE);
		}
		// Each type picks a device icon and a sound pool. A set_type with no branch keeps the
		// layout's icon and loads the default pool.
		if (set_type == SET_TYPE_AIRPLUGSET){
			img_info.setImageResource(R.drawable.device_808);
			soundUtls.initAirPlugSoundPool(getBaseContext());
			// The plug's LED colour page, for plugs whose LED colour can be changed.
			if (dev != null && dev.airPlug != null && dev.airPlug.is_support_led_color)
				addTitleButton(R.drawable.air_plug_title_led_color, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(SystemSettingsActivity.this, AirconSetLedColorActivity.class).putExtra("handle", handle));
					}
				});
		} else if (set_type == SET_TYPE_EPLUGSET) {
			img_info.setImageResource(R.drawable.dev_eplug);
			soundUtls.initEplugSoundPool(getBaseContext());
		} else if (set_type == SET_TYPE_TMC_JNB) {
			img_info.setImageResource(R.drawable.dev_tmc_jnb);
			soundUtls.initDefaultSoundPool(getBaseContext());
		} else if (set_type == SET_TYPE_TMC_YILIN) {
			img_info.setImageResource(R.drawable.dev_tmc_yl);
			soundUtls.initDefaultSoundPool(getBaseContext());
		} else if (set_type == SET_TYPE_PDC_JCX) {
			img_info.setImageResource(R.drawable.dev_pdc_jcx);
			soundUtls.initDefaultSoundPool(getBaseContext());
		} else if (set_type == SET_TYPE_LEDE) {
			viewAppSet.setVisibility(View.VISIBLE);
			img_info.setImageResource(R.drawable.img_lede_list_icon);
			soundUtls.initDefaultSoundPool(getBaseContext());
		}  else if (set_type == SET_TYPE_HTCHP) {
			// enDevIcon comes from getDevInfo and is 0 when no device was found.
			img_info.setImageResource(enDevIcon);
			soundUtls.initEplugSoundPool(getBaseContext());
		}  else {

			soundUtls.initDefaultSoundPool(getBaseContext());
		}
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        // Refreshes dev each time the screen becomes visible again, so changes made elsewhere,
        // such as online status, are seen here. On first launch this repeats the lookup already
        // done in onCreate.
        getDevInfo();
    }
	
	protected void ChangeNickName()
	{
		// Gated by DevInfo.checkLoginType for the handle. When it passes, the device is looked up
		// again so the online check uses fresh data.
		if (DevInfo.checkLoginType(handle, SystemSettingsActivity.this, getBaseContext()))
		{
			getDevInfo();
			if(dev!=null && dev.is_online)
				modName(dev);
			else 
				showOfflineAlert();
		}
	}
	
	/**
	 * Opens an edit dialog prefilled with the current nickname, if there is one. The length
	 * watcher is added only when the CLib info and its limit are present. OK sends a non-empty
	 * name to CLib for the device's handle and closes the dialog; an empty name shows a toast and
	 * leaves it open. CallbackHandler shows the name success or failure toasts for the matching
	 * events.
	 */
	protected void modName(final DevInfo dev_air_plug) 
	{
		if(dev_air_plug==null) return;
		final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
		if (dev_air_plug.nickname != null && dev_air_plug.nickname.length() > 0) 
		 {
			dialog.setEditText(dev_air_plug.nickname);
		 }
		
		dialog.setEditHintText(getString(R.string.hint_nickname));
		if (ConfigUtils.getCLibInfo() != null
				&& ConfigUtils.getCLibInfo().limit != null) {
			dialog.addEditTextWatcher(new EditTextWatcher(
					ConfigUtils.getCLibInfo().limit.max_user_name_len));
		}
		int foregroundColor = SystemSettingsActivity.this.getResources().getColor(R.color.foreground);
		dialog.setTitleTextColor(AppStyleManager.getStyleRGBColor(SystemSettingsActivity.this));
		dialog.setButtonTextColor(foregroundColor);
		dialog.setEditTextColor(foregroundColor);
		dialog.setCancelable(true);
		dialog.setTitle(getString(R.string.slave_input_name));
		dialog.setLineColor(AppStyleManager.getStyleRGBColor(SystemSettingsActivity.this));
		dialog.setDialogBackgound(SystemSettingsActivity.this.getResources().getDrawable(
				R.color.air_plug_dialog_dark_bg_li));
		dialog.setPositiveButton(getString(R.string.common_ok),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String dev_name = dialog.getTypeString();
						if (dev_name != null && dev_name.length() > 0) {
							CLib.ClUserModifyNickname(dev_air_plug.handle, dev_name);
							dialog.dismiss();
						} else {
							AlertToast.showAlert(SystemSettingsActivity.this,
									getString(R.string.slave_input_name));
						}

					}
				});
		dialog.setNegativeButton(getString(R.string.common_cancle),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}
	
	private void showOfflineAlert()
	{
		AlertToast.showAlert(getBaseContext(), getString(R.string.sys_dev_offline));
	}
	
	/**
	 * Uses the same login and online gate as ChangeNickName. PhoneChangePwdActivity receives the
	 * device's own handle with dev_pwd set to true.
	 */
	protected void ChangePwd()
	{
		if (DevInfo.checkLoginType(handle, SystemSettingsActivity.this, getBaseContext()))
		{		
			getDevInfo();
			if(dev!=null && dev.is_online)
			{
				Intent intent = new Intent(SystemSettingsActivity.this, PhoneChangePwdActivity.class );

				Bundle bundle = new Bundle();
				bundle.putInt("handle", dev.handle);
				bundle.putBoolean("dev_pwd", true);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				showOfflineAlert();
			}
		}
	}
	
	/**
	 * Picks the info page by device sub type. IJ_808 and IJ_PDC_JCX open their own activities with
	 * the same slave_* bundle, and any other type goes through UIHelper. A missing or offline
	 * device only gets a centred toast.
	 */
	public void onClickInfo() {
		getDevInfo();
		if(dev!=null && dev.is_online)
		{
			if (dev.sub_type == Slave.IJ_808)
			{		
				Intent it = new Intent(SystemSettingsActivity.this, DevInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("slave_name", dev.getShowNickorName());
				bundle.putInt("slave_handle", dev.handle);
				bundle.putLong("slave_sn", dev.sn);
				bundle.putInt("slave_type", dev.sub_type);
				bundle.putBoolean("isAirPlug", true);
				it.putExtras(bundle);
				startActivity(it);
			} else if (dev.sub_type == Slave.IJ_PDC_JCX) {
				Intent it= new Intent(SystemSettingsActivity.this, PdcJCXInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("slave_name", dev.getShowNickorName());
				bundle.putInt("slave_handle", dev.handle);
				bundle.putLong("slave_sn", dev.sn);
				bundle.putInt("slave_type", dev.sub_type);
				bundle.putBoolean("isAirPlug", true);
				it.putExtras(bundle);
				startActivity(it);
			} else {
				UIHelper.showEPlugDevInfoPage(SystemSettingsActivity.this, dev);
			}
		}
		else 
			AlertToast.showAlertCenter(SystemSettingsActivity.this, getString(R.string.sys_dev_offline));
	}

	/**
	 * When sound is switched on, the flags are first set to sound only so the preview press plays
	 * without vibrating. Both flags are then set from the two checkboxes and the choice is saved.
	 * Switching sound off skips the preview.
	 */
	public void onClickSound() {
		boolean status = cbSound.isChecked();
		if (status)
		{
			soundUtls.setSoundAndViabrate(cbSound.isChecked(),false);
			soundUtls.playSound(SoundUtls.NORMAL_PRESS);
		}
		soundUtls.setSoundAndViabrate(cbSound.isChecked(),cbViabate.isChecked());
		ConfigUtils.setSoundEnable(status);
	}
	
	/**
	 * Mirrors onClickSound: switching vibration on previews vibration alone, then both flags are
	 * restored and the setting is saved.
	 */
	public void onClickViabate() {
		boolean status = cbViabate.isChecked();
		if (status)
		{
			soundUtls.setSoundAndViabrate(false,cbViabate.isChecked());
			soundUtls.playSound(SoundUtls.NORMAL_PRESS);
		}
		soundUtls.setSoundAndViabrate(cbSound.isChecked(),cbViabate.isChecked());
		ConfigUtils.setViabrateEnable(status);
	}
	
	/**
	 * Saves the push switch under the device's formatted serial. With no device the checkbox still
	 * toggles, but nothing is stored.
	 */
	public void onClickPush() {
		boolean status = cbPush.isChecked();
		if (dev != null) {
			ConfigUtils.setPushEnable(MyUtils.FormatSn(dev.sn), status);
		}
	}
	
	/**
	 * Acts only when the language actually changes. The choice is saved and applied, then
	 * SplashActivity starts with phoneuser_handle, falling back to handle while phoneUserHandle is
	 * 0, and this screen finishes.
	 */
	public void onClickLangCn() {
		if(!"zh".equals(language)) {
			ConfigUtils.setLanguage("zh");
			ConfigUtils.switchLanguage("zh", getBaseContext());
			Intent it = new Intent();
			it.putExtra("phoneuser_is_online", true);
	        if (phoneUserHandle == 0) {
	        	it.putExtra("phoneuser_handle", handle);
	        } else {
	        	it.putExtra("phoneuser_handle", phoneUserHandle);
	        }
	        it.setClass(SystemSettingsActivity.this, SplashActivity.class);
			startActivity(it);
			this.finish();
		}
	}
	
	/**
	 * Same flow as onClickLangCn, for English.
	 */
	public void onClickLangEn() {
		if(!"en".equals(language)) {
			ConfigUtils.setLanguage("en");
			ConfigUtils.switchLanguage("en", getBaseContext());
			Intent it = new Intent();
			it.putExtra("phoneuser_is_online", true);
	        if (phoneUserHandle == 0) {
	        	it.putExtra("phoneuser_handle", handle);
	        } else {
	        	it.putExtra("phoneuser_handle", phoneUserHandle);
	        }
	        it.setClass(SystemSettingsActivity.this, SplashActivity.class);
			startActivity(it);
			this.finish();
		}
	
	}
	
	/**
	 * Choosing the theme already in use does nothing; otherwise setAppStyle restarts the app under
	 * the new style.
	 */
	public void onClickStyleCold() {
		if(AppStyleManager.appStyle != AppStyleManager.STYLE_COLDCOLOR) {
			setAppStyle(AppStyleManager.STYLE_COLDCOLOR);
		}
	}
	
	public void onClickStyleOrg() {
		if(AppStyleManager.appStyle != AppStyleManager.STYLE_WARMCOLOR) {
			setAppStyle(AppStyleManager.STYLE_WARMCOLOR);
		}
	}
	
	/**
	 * Updates the tick marks and stores the unit in Config at once, with no confirm step, then
	 * plays the press sound.
	 */
	private void onClickTempCenti() {
        tempCentiSelector.setVisibility(View.VISIBLE);
        tempFahSelector.setVisibility(View.GONE);
        Config.getInstance(SystemSettingsActivity.this)
        	.setTempUnit(Config.TEMP_UINT_CENTI);
    	this.soundUtls.playSound(SoundUtls.NORMAL_PRESS);
	}
	
	private void onClickTempFah() {
        tempCentiSelector.setVisibility(View.GONE);
        tempFahSelector.setVisibility(View.VISIBLE);
        Config.getInstance(SystemSettingsActivity.this)
    	.setTempUnit(Config.TEMP_UINT_FAH);
    	this.soundUtls.playSound(SoundUtls.NORMAL_PRESS);
	}
	
	/**
	 * Uses the dev cached by the last getDevInfo without looking it up again. It passes the
	 * activity's handle and the peak kind to the ElecSetUtils dialog.
	 */
	private void onClickPeakSet() {
		if(dev!=null && dev.is_online)
			{
				ElecSetUtils elecSetUtils = new ElecSetUtils(SystemSettingsActivity.this, 
				handle, dev.sub_type, ElecSetUtils.KIND_PEAK);
				elecSetUtils.show();
			}
			else 
				AlertToast.showAlert(SystemSettingsActivity.this, getString(R.string.sys_dev_offline));
	}
	
	/**
	 * Same as onClickPeakSet, with the valley kind.
	 */
	private void onClickValleySet() {
		if(dev!=null && dev.is_online)
			{
				ElecSetUtils elecSetUtils = new ElecSetUtils(SystemSettingsActivity.this, 
						handle, dev.sub_type, ElecSetUtils.KIND_VALLEY);
				elecSetUtils.show();
			}
			else 
				AlertToast.showAlert(SystemSettingsActivity.this, getString(R.string.sys_dev_offline));
	}
	
	/**
	 * Saves the style and closes every activity tracked by ActivityManagement. It then starts
	 * SplashActivity with the phone user handle so the app comes up again under the new style.
	 */
	private void setAppStyle(int style) {
		ConfigUtils.setAppStyle(style);
		ActivityManagement.getInstance().finishAllActivity();
		
		Intent it = new Intent();
        if (phoneUserHandle == 0) {
        	it.putExtra("phoneuser_handle", handle);
        } else {
        	it.putExtra("phoneuser_handle", phoneUserHandle);
        }
		it.putExtra("phoneuser_handle", handle);
        it.setClass(SystemSettingsActivity.this, SplashActivity.class);
		startActivity(it);
	}
	
	@Override
	 protected void onDestroy() {
		super.onDestroy();
		// The field is set to null after release so a second pass cannot release the pool again.
		if (soundUtls!=null)
		{
			soundUtls.release();
			soundUtls=null;
		}
	}
	
	/**
	 * Resolves dev from handle. For a phone user the result is CLib.DevLookup(handle). Otherwise
	 * it is the master device of the user found for handle, even if that is null, and DevLookup is
	 * used only when no user matches. With a device, its type class supplies the ElecApi, which
	 * fills the peak and valley text, and the icon resource. With none, elecObj and enDevIcon keep
	 * their earlier values.
	 */
	private void getDevInfo()
	{
		dev = null;
		UserInfo user = UserManager.sharedUserManager().findUserByHandle(this.handle);
		if (user != null) {
			this.dev = user.getMasterDeviceInfo();
		}
		if (dev==null)
			dev=CLib.DevLookup(handle);
		if(!isPhoneUser) {
			user = UserManager.sharedUserManager().findUserByHandle(this.handle);
			if (user != null) {
				this.dev = user.getMasterDeviceInfo();
			}
		} else {
			dev = CLib.DevLookup(handle);
		}
		if (dev != null) {
			WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			this.elecObj = wuDev.getElecApi(dev);
			// 初始化用电时间段设置栏
			if (this.elecObj != null)  {
				getAirplugTime(true);
				getAirplugTime(false);	
			}
			this.enDevIcon = wuDev.getDevIconRid();
		}
	}
	
	// 读取尖峰平谷 时段和 时间
	//参数：当前读取的类别 尖时 true  谷时 false
	private void getAirplugTime(boolean isSettingPeak) {
		// Needs a non-null elecObj, which getDevInfo checks before calling. Nothing is shown while
		// the stat info is null.
		if (this.elecObj.getElecStatInfo() != null) {
			int begin_minute;
			int last_minute;
			if (isSettingPeak) {
				begin_minute = 
						this.elecObj.getElecStatInfo().peak_time.begin_minute;
				last_minute = 
						this.elecObj.getElecStatInfo().peak_time.last_minute;
			} else {
				begin_minute = 
						this.elecObj.getElecStatInfo().valley_time.begin_minute;
				last_minute = 
						this.elecObj.getElecStatInfo().valley_time.last_minute;
			}
			// Turns a start minute of day plus a duration into hours and minutes. For example,
			// begin 1320 with last 480 gives 22:00 and an end of 1800 minutes, which is 30 h 0 min
			// and becomes 06:00, so the text reads 22:00 - 06:00. Each hour is reduced by 24 at
			// most once.
			int begin_h = begin_minute / 60;
			int end_h = (begin_minute + last_minute) / 60;
			int begin_min = begin_minute % 60;
			int end_min = (begin_minute + last_minute) % 60;
			if (begin_h >= 24)
				begin_h -= 24;
			if (end_h >= 24)
				end_h -= 24;
			StringBuffer showTime = new StringBuffer();
			showTime.append(setStartTime(begin_h, begin_min))
				.append(" - ")
				.append(setEndTime(end_h, end_min));
			if (isSettingPeak) {
				this.txtvPeakSetBar.setText(showTime);
			} else {
				this.txtvValleySetBar.setText(showTime);
			}
		}
	}
	
	/**
	 * Zero-pads hour and minute to two digits, so 7 and 5 give 07:05; values of 10 or more are
	 * appended unchanged.
	 */
	private StringBuffer setStartTime(int hour , int minu) {
		StringBuffer stringBuffer = new StringBuffer();
		if(hour<10) {
			stringBuffer.append("0").append(hour);
		} else {
			stringBuffer.append(hour);
		}
		stringBuffer.append(":");
		if(minu<10) {
			stringBuffer.append("0").append(minu);
		} else {
			stringBuffer.append(minu);
		}
		return stringBuffer;
	}
	
	/**
	 * Formats the end time the same way as setStartTime.
	 */
	private StringBuffer setEndTime(int hour , int minu) {
		StringBuffer stringBuffer = new StringBuffer();
		if(hour<10) {
			stringBuffer.append("0").append(hour);
		} else {
			stringBuffer.append(hour);
		}
		stringBuffer.append(":");
		if(minu<10) {
			stringBuffer.append("0").append(minu);
		} else {
			stringBuffer.append(minu);
		}
		return stringBuffer;
	}
	
	@Override 
	public void CallbackHandler(int event, int obj_handle, int err_no) 
	{
		// Logs every event and lets the base class handle it before reacting here. Events 4, 5, 7
		// and SAE_INFO_MODIFY refresh dev. Events 5 to 8 and the SAE_ LED and nickname results
		// show the matching success or failure toast. Other events get no handling in this method.
		Log.CLib.i(String.format( "----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", 
						event, obj_handle, err_no ));
		super.CallbackHandler(event, obj_handle, err_no);
		switch (event){
		case 4:
			getDevInfo();
			break;
		case 5:
			getDevInfo();
			AlertToast.showAlertCenter(SystemSettingsActivity.this, getString(R.string.sys_settings_pwd_ok));
			break;
		case 6:
			AlertToast.showAlertCenter(SystemSettingsActivity.this, getString(R.string.sys_settings_pwd_fail));
			break;
		case 7:
			getDevInfo();
			AlertToast.showAlertCenter(SystemSettingsActivity.this, getString(R.string.sys_settings_name_ok));
			break;
		case 8:
			AlertToast.showAlertCenter(SystemSettingsActivity.this, getString(R.string.sys_settings_name_fail));
			break;
		case AirPlug.SAE_INFO_MODIFY:
			getDevInfo(); 
			break;
		
		case AirPlug.SAE_CTRL_LED_OK:
	    	AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_settings_led_mode_ok));
	    	break;
	    case AirPlug.SAE_SET_NICK_NAME_OK:
	    	AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_settings_name_ok));
	    	break;
	    case AirPlug.SAE_CTRL_LED_FAILED:
	    	AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_settings_led_mode_fail));
	    	break;
	    case AirPlug.SAE_SET_NICK_NAME_FAILED:
	    	AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_settings_name_fail));
	    	break;
		default:
			break;
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
}
