/*
 * Holds app-wide settings: constants for app type, vendor and units, in-memory OEM flags, and
 * persisted settings in the private SharedPreferences file "iHome". getInstance builds one shared
 * instance whose constructor opens that file, reads the package version and starts an empty
 * unread-alarm list. Most getter and setter pairs then read or commit a single key in the file.
 * DataConversionForOldVersion compares the stored version with the version read at construction to
 * migrate old preferences and users into the main database. The OEM setters, switchLanguage and
 * the unread-push list act only on process memory and are not saved.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.ixnezo.clib.AlarmMsg;
import com.ixnezo.clib.CLibInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.skin.Skin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Config {
	public static final String APPTYPE_PUBLIC = "acpartner";
	public static final String APPTYPE_GALAXY = "808";
	
  
	public static final byte APP_TYPE_DEFUALT = 0;
	public static final byte APP_TYPE_INTEL_HOME = 1;
	public static final byte APP_TYPE_SMART_HOME = 2;
	public static final byte APP_TYPE_AIR_PLUG = 3;
	public static final byte APP_TYPE_YI_LIN = 4;
	public static final byte APP_TYPE_HTC = 5;
	
	
	/**
	 * Starting value of currentAppType until initAppType is called.
	 */
	public static final byte CLINIT_APP_TYPE = APP_TYPE_AIR_PLUG;
	
	public static final String APPTYPE = APPTYPE_GALAXY;
	public static final String VENDORID_PUBLIC = "nologo"; 
	public static final String VENDORID_GALAXY = "ixnezo";
	public static final String vendorid = APPTYPE_GALAXY;
	public static final String DEFAULT_VENDER_ID = "nologo";
	public static final float MinVersionLVC=2;
	public static final float MinVersionPublic=2;
	public static final float MinVersionGalaxywnd=7;
	public static final int FASTCLICK_TIME=1000;
	public static final String SERVER_IP="";
	public static final boolean IS_AIRPLUG_DEVICELOGIN = false;
	public static final boolean IS_AIRPLUG_ONLY=true;
	public static final boolean SUPPORT_IA_CHIFFOA9 = true;
	public static final boolean SUPPORT_IA_YCYTOil = true;
	public static final boolean SUPPORT_IA_YCYTOil_ONLY = false;
	
	
	public static final String LANGUAGE_DEF_LANG= "en";
	
	public static final String LANGUAGE_EN = "en";
	public static final String LANGUAGE_ZH = "zh";
	public static final String LANGUAGE_DEF = "default";

	
	public static final boolean SENDCRASH_LOG = false;
	
	public static final int EQ_SORT_BY_AREA = 1;
	public static final int EQ_SORT_BY_TYPE = 2;
	
	public static final int TEMP_UNIT_NONE = 0;
	public static final int TEMP_UINT_CENTI = 1;
	public static final int TEMP_UINT_FAH = 2;
	

	
	public boolean is_support_phone = true;// 根据app类型来确定是否支持手机功能
	public boolean use_local_about = true;// 是否显示本地的关于信息界面
	public boolean is_switch_theme = true;// 是否支持换肤功能
	public boolean is_support_english = true;// 是否支持换成英语
	public String airplug_vendorid = VENDORID_GALAXY;// 该应用的vendor id信息
	public String airplug_apptype = VENDORID_GALAXY;
	
	/**
	 * The single instance created by getInstance; it is public, so it can also be read or replaced
	 * directly.
	 */
	public static Config _instance = null;
	
	
	/**
	 * Name of the private preferences file that holds every setting this class saves.
	 */
	private final String PREF_IHOME = "iHome";
	/**
	 * Prefix; the username is appended, giving one key per user.
	 */
	private final String config_options_MaxMsgExcepteNum="MaxMsgExcepteNum_";
	/**
	 * Prefix; the serial number formatted by MyUtils.FormatSn is appended, giving one key per
	 * device.
	 */
	private final String config_options_MaxUUID="MaxUUID_";
	private final String config_options_SystemDiy="SystemDiy";
	private final String config_options_eq_sort="EqSort";
	private final String config_options_temp_uint="temp_unit";
	
	
	private SharedPreferences ihomePref;
	private Context context;

	/**
	 * Kept in memory only, so it is lost when the process ends.
	 */
	private List<AlarmMsg> UnreadAlarmLogs;
	
	private int currentAppType = CLINIT_APP_TYPE;// 应用程序类型
	/** 本地版本号 */
	private float localVersion;
	/**
	 * Filled by initLocalVersion; it stays 0, like localVersion, if the package lookup fails.
	 */
	private int versionCode;
	 private CLibInfo clib_info ;
	public Skin Skin;
	public Skin[] Skin_list;
	
	/**
	 * Creates the instance on the first call only; later calls ignore their context and return the
	 * first instance.
	 */
	public static Config getInstance(Context context){
		if(_instance == null){
			_instance = new Config(context);
		}
		return _instance;
	}
	
	/**
	 * The context must be stored before initLocalVersion runs, because that method reads the
	 * package manager through it.
	 */
	public Config(Context context){
		ihomePref=context.getSharedPreferences(PREF_IHOME, context.MODE_PRIVATE);
		this.context=context;
		initLocalVersion();
		UnreadAlarmLogs=new ArrayList<AlarmMsg>();
		
	}
	public int getCurrentAppType() {
		return this.currentAppType;
	}
	
	private void initYilinAppConfig(){
		use_local_about = true;
		is_support_phone = false;
		is_switch_theme = false;
		airplug_vendorid = "yl";
	}
	
	private void initHtcAppConfig(){
		use_local_about = true;
		is_support_phone = false;
	}
	
	/**
	 * Records the type; only YI_LIN and HTC then change the OEM flags, and the other types leave
	 * them as they are.
	 */
	public void initAppType(int apptype) {
		this.currentAppType = apptype;
		switch (apptype) {
		case APP_TYPE_DEFUALT:

			break;
		case APP_TYPE_INTEL_HOME:

			break;
		case APP_TYPE_SMART_HOME:

			break;
		case APP_TYPE_AIR_PLUG:

			break;
		case APP_TYPE_YI_LIN:
			initYilinAppConfig();
			break;
		case APP_TYPE_HTC:
			initHtcAppConfig();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Delegates entirely to the device-type callback registered in ShareData.
	 */
	public boolean isAppSupportDevice(int subtype, int exttype) {

		return ShareData.getDevTypeCallback().isSupportDev(subtype, exttype);
	}
	/**
	 * A stored unit is returned unchanged; when none has been saved (0), every language path
	 * resolves to TEMP_UINT_CENTI.
	 */
	public int getTempUnit(){
		int unit=ihomePref.getInt(config_options_temp_uint, TEMP_UNIT_NONE);
		if(unit==TEMP_UNIT_NONE){
	        String sysLanguage= getLanguage();
	        // Uses the system locale language when the saved language is neither zh nor en, for
	        // example the stored default "default".
	        if(!sysLanguage.equals(Config.LANGUAGE_ZH)&&!sysLanguage.equals(Config.LANGUAGE_EN))
		        sysLanguage = Locale.getDefault().getLanguage();
	        if(sysLanguage.equals(Config.LANGUAGE_ZH)){
	        	unit= TEMP_UINT_CENTI;
			}
	        else{
	        	unit= TEMP_UINT_CENTI;
			}
		}
		return unit;		
	}
	
	public void setTempUnit(int unit){
		ihomePref.edit().putInt(config_options_temp_uint, unit).commit();
	}	
	
	public void setLogsMaxUUID(long sn,int MaxUUID){
		String str_sn=MyUtils.FormatSn(sn);
		ihomePref.edit().putInt(config_options_MaxUUID+str_sn, MaxUUID).commit();
	}
	/**
	 * Returns 0 for a device that has no stored value.
	 */
	public int getLogsMaxUUID(long sn) {
		String str_sn=MyUtils.FormatSn(sn);
		return  ihomePref.getInt(config_options_MaxUUID+str_sn, 0);
	}
	public void setLanguage(String language){
		ihomePref.edit().putString("language", language).commit();
	}
	public String getLanguage(){
		return ihomePref.getString("language", LANGUAGE_DEF);
	}	

	/**
	 * Stores dev_id under the prefix plus the username; getMsgMaxExcepteNum returns 0 for a
	 * username that was never set.
	 */
	public void setMsgMaxExcepteNum(String username,long dev_id) {
		ihomePref.edit().putLong(config_options_MaxMsgExcepteNum+username,
				dev_id).commit();
	}

	public long getMsgMaxExcepteNum(String username) {
		return ihomePref.getLong(config_options_MaxMsgExcepteNum+username, 0);
	}
	
	
	
	/**
	 * Joins the class names with '-' and adds no trailing separator, so {a.A, b.B} gives
	 * "a.A-b.B". A null array returns without writing and keeps the previous value; an empty array
	 * stores an empty string.
	 */
	public void setSystemDiy(Class<?>[] diy_activities) {
		String names = "";
		if (diy_activities != null) {
			for (int i = 0; i < diy_activities.length; i++) {
				if (i == diy_activities.length-1) {
					names += diy_activities[i].getName();
				} else {
					names += diy_activities[i].getName() + "-";
				}
			}

		}else{
			return;
		}
		ihomePref.edit().putString(config_options_SystemDiy, names).commit();

	}


	/**
	 * Reverses setSystemDiy by splitting the stored string on '-'.
	 */
	public String[] getSystemDiy() {
		String strs = ihomePref.getString(config_options_SystemDiy, "");
		String[] arrNames=strs.split("-");
		if (arrNames!=null) {
			return arrNames;
		}
		return null;
	}	
	
	/**
	 * The migration runs when the stored version is below 2 or the old "dns" key exists. A missing
	 * version reads as 0, so a first run also takes this branch. In every case the current
	 * localVersion is written at the end.
	 */
	public void DataConversionForOldVersion() {
		float version = ihomePref
				.getFloat("localVersion", 0);
		String dns = ihomePref.getString("dns",
				null);
		if ((version < 2) || (dns != null)) {
			// Removes every preference key before migrating, including the keys this class sets.
			ihomePref.edit().clear().commit();
			SQLiteHelper SQLiteUtils =SQLiteHelper.getInstance();
			SQLiteUtils.create_main_db(context);
			// Old users and the old uuid are read before the user table is dropped below; doing it
			// in the other order would lose them.
			ArrayList<UserInfo> users = SQLiteUtils.get_all_old_user(context);
			String uuid = SQLiteUtils.get_old_uuid(context);
			if (uuid != null) {
				File fd = new File(context.getFilesDir().getPath(),
						"ihome_p_uuid.txt");
				// An existing uuid file is never overwritten.
				if (!fd.exists()) {
					try {
						fd.createNewFile();
						FileOutputStream fos = new FileOutputStream(fd);
						byte[] data = uuid.getBytes("utf-8");
						fos.write(data);
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Drops the user table, then calls create_main_db again before the saved users are
			// re-inserted.
			SQLiteUtils.DelTable(context, "user");
			SQLiteUtils.create_main_db(context);
			if (users != null)
				for (int i = 0; i < users.size(); i++) {
					UserInfo user = users.get(i);
					// The third argument is true only for users whose last_err is positive.
					SQLiteUtils.update_or_insert_user(context, user,
							user.last_err > 0, 0);

				}
		}
		// Stores the current version so that later calls test the migration condition against it.
		ihomePref.edit()
				.putFloat("localVersion", localVersion).commit();
	}


	/**
	 * 初始化本地的版本号和版本代码
	 */
	private void initLocalVersion() {

		try {
			String verName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;

			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
			// Only the text before the first space is parsed; for example, versionName "2.5 beta"
			// gives 2.5.
			String m = verName.split(" ")[0];
			localVersion = Float.parseFloat(m.trim());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	

	/**
	 * 获取应用程序的版本代码versionCode
	 * 
	 * @return
	 */
	public int getVersionCode() {
		return versionCode;
	}

	/**
	 * 获取应用程序的版本名字(作为版本号)
	 * 
	 * @return
	 */
	public float getLocalVersion() {
		return localVersion;
	}
	public	void setCLibInfo(CLibInfo info) {
		this.clib_info = info;
	}
	public CLibInfo getCLibInfo() {
		return this.clib_info ;
	}
	public void setAirPlugIsPrompted(){
		ihomePref.edit().putBoolean("air_plug_phone_manager", true).commit();
	}
	public boolean getAirPlugIsPrompted(){
		return ihomePref.getBoolean("air_plug_phone_manager", false);
	}
	public void setAirPlugIsPhoneUser(){
		ihomePref.edit().putBoolean("is_air_plug_phone_user", true).commit();
	}
	public boolean getAirPlugIsPhoneUser(){
		return ihomePref.getBoolean("is_air_plug_phone_user", false);
	}
	
	
	/**
	 * Returns the result of commit, which is true when the value reached storage.
	 */
	public boolean setSoundEnable(boolean is_enable){
		return ihomePref.edit().putBoolean("is_air_plug_sound", is_enable).commit();
	}
	public boolean setViabrateEnable(boolean is_enable){
		return ihomePref.edit().putBoolean("is_air_plug_vibrate", is_enable).commit();
	}	
	/**
	 * The key is the given string plus "_push"; getPushEnable returns true for keys that were
	 * never set.
	 */
	public boolean setPushEnable(String key_format_sn,boolean is_enable){
		return ihomePref.edit().putBoolean(key_format_sn+"_push", is_enable).commit();
	}
	public boolean getSoundEnable(){
		return ihomePref.getBoolean("is_air_plug_sound", true);
	}
	public boolean getViabrateEnable(){
		return ihomePref.getBoolean("is_air_plug_vibrate", true);
	}
	public boolean getPushEnable(String key_format_sn){
		return ihomePref.getBoolean(key_format_sn+"_push", true);
	}

	public boolean setAirPlugBannerInfoDevSn(String snStr){
	    return ihomePref.edit().putString("is_air_plug_banner_sn", snStr).commit();
	}
	public String getAirPlugBannerInfoDevSn() {
	    return ihomePref.getString("is_air_plug_banner_sn", "");
    }
	
    public boolean setAppStyle(int default_style){
        return ihomePref.edit().putInt("is_air_plug_style", default_style).commit();
    }
    public int getAppStyle(){
        return ihomePref.getInt("is_air_plug_style", 0);
    }
	
	/**
	 * Any value other than the two sort constants is stored as EQ_SORT_BY_AREA, so 5 becomes 1.
	 */
	public void setSystemDiyEqSort(int by){
		
		if (by!=EQ_SORT_BY_AREA&&by!=EQ_SORT_BY_TYPE) {
			by=EQ_SORT_BY_AREA;
		}
		ihomePref.edit().putInt(config_options_eq_sort, by).commit();
	}
	
	public int getSystemDiyEqSort(){
		return ihomePref.getInt(config_options_eq_sort, EQ_SORT_BY_AREA);
	}
	
	
	/**
	 * 切换语言
	 * @param languageStr
	 * @param context
	 * @return
	 */
	public String switchLanguage(String languageStr, Context context){
		// The htc_en vendor always forces English. Otherwise en and zh pass through and anything
		// else becomes en, so "fr" gives "en".
		if (airplug_vendorid.equals("htc_en") ) {
			languageStr = LANGUAGE_EN;
		}else if (languageStr.equals(LANGUAGE_EN) || languageStr.equals(LANGUAGE_ZH)) {
			
		}else {
			languageStr = LANGUAGE_EN;
		}
        Locale l=new Locale(languageStr);
		Locale.setDefault(l);
		// A new Configuration carries only the locale and is applied through the application
		// context's resources. The returned string is the language that was actually applied.
		Configuration config=new Configuration();
		config.locale=l;
		context.getApplicationContext().getResources().updateConfiguration(config, null);
		return languageStr;
	}    
	

	/**
	 * Appends in array order and keeps duplicates; a null array adds nothing.
	 */
	public void addUnreadPush(AlarmMsg[] alarm_logs) {

		if(alarm_logs!=null){
			for (AlarmMsg alarmLog: alarm_logs){
				UnreadAlarmLogs.add(alarmLog);
			}
		}
	}

	public void clearUnreadPush() {

			UnreadAlarmLogs.clear();
	}	

	/**
	 * Walks from the end so that removing an entry does not shift the indices still to be visited.
	 */
	public void clearUnreadPush(long dev_sn) {

		for(int i=UnreadAlarmLogs.size()-1;i>=0;i--){
			if (UnreadAlarmLogs.get(i).dev_sn==dev_sn) {
				UnreadAlarmLogs.remove(i);
			}
		}
		
}	
	
	
	/**
	 * Returns the internal list itself, so changes a caller makes alter the stored unread
	 * messages.
	 */
	public List<AlarmMsg> getUnreadPush() {
		return UnreadAlarmLogs;
	}

	/**
	 * 设置是否支持英文
	 * @param isSupport
	 */
    public void setSupprtLanguageEn(boolean isSupport) {
	    this.is_support_english = isSupport;
    }
    
    /**
     * 设置使用本地的帮助文档
     * @param isLocalAbout
     */
    public void setOEMAppAbout(boolean isLocalAbout){
    	this.use_local_about = isLocalAbout;
    }
	
    /**
     * 设置是否支持换肤
     * @param isSupportTheme
     */
    public void setOEMAppTheme(boolean isSupportTheme){
    	this.is_switch_theme = isSupportTheme;
    }
    
    /**
     * 设置VENDOR ID
     * @param vendor
     */
    public void setOEMAppVendor(String vendor) {
	   this.airplug_vendorid = vendor;
    }

    /**
     * 设置APPTYPE
     * @param apptype
     */
    public void setOEMAppType(String apptype) {
    	this.airplug_apptype = apptype;
	}
    
    /**
     * 设置是否支持手机
     * @param is_support_phone
     */
    public void setSupportPhone(boolean is_support_phone) {
	    this.is_support_phone = is_support_phone;
    }
    
    /**
     * Matches the vendor ids "tb" and "htc" but not "htc_en", which isTbEnApp handles.
     */
    public boolean isHtcApp() {
		return this.airplug_vendorid.equals("tb") 
				|| this.airplug_vendorid.equals("htc");
	}
    
    public boolean isTbEnApp() {
    	return this.airplug_vendorid.equals("htc_en");
    }
	
}
