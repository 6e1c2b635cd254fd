/*
 * Runs as a long-lived Android service that starts the CLib library, routes its callback events
 * and turns some of them into status-bar notifications. onCreate installs CLibHandler as
 * CLib.handler and registers a network receiver whose messages become CLib.ClSetNettype calls.
 * onStartCommand initialises the library once and logs users back in. Each library message goes
 * through CallbackHandler, which refreshes the local user copies first and only then forwards the
 * event to CLib.ServiceHandler and raises notifications. mNotificationManager is static so the
 * static DelDevHandler can cancel a device's notification by the handle used as its id.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevErrItem;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Get6621ErrDesp;
import com.ixnezo.clib.HtcHp;
import com.ixnezo.clib.Timer;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.HtchpDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.CellIdInfoService;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DevLocalInfoUtil;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.PhoneHandleDevUpgrade;
import com.ixnezo.utils.SQLiteHelper;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.htchp.LastEnvTemp;
import com.galmevo.pdc.jcx.PdcJCXTabActivity;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * CLib服务程序，统一做CLib的业务处理
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class CLibService extends Service {
	private static final String TAG = "CLibService ";
	/**
	 * Returned from onBind; CLibBinder declares no members, so bound clients get no methods
	 * through it.
	 */
	private CLibBinder binder = new CLibBinder();
	private SystemInfoBroadcast infoBroadcast;
	private Config ConfigUtils;
	private DevLocalInfoUtil devLocalInfoUtil;
	/**
	 * Message code that DelDevHandler acts on; smart_home_notification also uses this value as its
	 * fixed notification id.
	 */
	public static final int HANDLE_WHAT_DEL_DEV = 0x7b;
	
	// 消息通知栏
	private static NotificationManager mNotificationManager;
	/**
	 * Shared by both notification methods; each call overwrites it and NewBuilder, so neither
	 * holds a value between notifications.
	 */
	private Notification mNotification;
	private Notification.Builder  NewBuilder;
	
	@Override
	public void onCreate() {
		// setHandler runs first so that callbacks the library raises after initialisation already
		// reach CLibHandler.
		super.onCreate();
		Log.CLibService.d("CLibService onCreate...");
		
		// 设置CLib的消息回调接口
		setHandler();
		// 将Service设置为前台Service
		startForeground(0, new Notification());
		// 获取配置文件工具类
		ConfigUtils = Config.getInstance(this);
		// ConfigUtils must be set here, because onStartCommand, which Android calls after
		// onCreate, reads it.
		devLocalInfoUtil=DevLocalInfoUtil.getInstance(this);
		// 获取系统服务
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 启动网络监听
		System.out.println("启动网络状态监听功能...");
		// Registers the receiver once; onDestroy unregisters it with the same method and false.
		netWorkListenHandler(true);
		// Paired with stopCellTrackService in onDestroy.
		CellIdInfoService.startCellTrackService(getBaseContext());
		
	}

	
	/**
	 * 初始化Clib库
	 */
	private void initCLib() {
		// 初始化
		try {
			System.out.println("Clib 服务初始化...");
			// Creates the library's cache directory and returns its path, which ClInit receives
			// below.
			FileUtils fileUtils = new FileUtils(getBaseContext());
			String clib_cache_path = fileUtils.initClibDir();
			String uuid = DevInfo.getUUID(getApplicationContext());
			// serverip only appears in the log line below.
			String serverip="";
			if (serverip.equals(""))
			{
				serverip="公网";
			}
			System.out.println("初始化clib库...");
			System.out.println("时区 = " + Timer.getZone() + ";UUID = " + uuid + ";服务器=" + serverip);
			// The UUID is passed as UTF-8 bytes; getBytes("utf-8") is the call that declares the
			// caught UnsupportedEncodingException.
			CLib.ClInit(Timer.getZone(), 0, uuid.getBytes("utf-8"), "", clib_cache_path, Config.CLINIT_APP_TYPE);
			// Tells the library which sub-types and ext-types the app supports, both taken from
			// the ShareData type callback.
			CLib.ClSetSupportDevType(false, ShareData.getDevTypeCallback().getSubTypes(), ShareData.getDevTypeCallback().getExtTypes());
		} catch (UnsupportedEncodingException e) {
			// On an encoding failure the trace is printed and the method still stores ClGetInfo
			// and starts probing.
			e.printStackTrace();
		}
		// 获取clib信息保存
		ConfigUtils.setCLibInfo(CLib.ClGetInfo());
		// 启动局域网扫描功能
		System.out.println("启动局域网扫描功能...");
		// LAN probing runs until onDestroy calls ClStopProbeDevices.
		CLib.ClStartProbeDevices();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.CLibService.d("CLibService onBind...");
		return binder;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.CLibService.d("CLibService onStartCommand...");
		// Repeated start commands skip initialisation once ClGetInfo returns non-null.
		if (CLib.ClGetInfo() == null) {
			System.out.println("start initclib");
			initCLib();
			// In phone-user mode the saved current user is restored from SQLite and logged in only
			// if CLib holds no user of that name; UserList is cleared first so it becomes the only
			// entry.
			if (ConfigUtils.getAirPlugIsPhoneUser()) {
				UserInfo cur_user = SQLiteHelper.getInstance().get_current_user(this);
				// 自动登录系统默认用户
				if (cur_user != null) {
					UserInfo login_user = CLib.UserLookupbyUsername(cur_user.username);
					if (login_user == null) {
						CLib.UserList.clear();
						CLib.AddUser(cur_user);
						CLib.ClUserLogin(cur_user, cur_user.username, cur_user.password, 0);
						// The activity's static handle field receives the handle of the user just
						// logged in.
						PhoneSlaveListActivity.handle = cur_user.UserHandle;
					}
				}
			} else {
				// 登出账号重新登录
				UserManager um = UserManager.sharedUserManager();
				// In the other mode every user kept by UserManager is forced to log in again.
				um.allUserForceRelogin();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		Log.CLibService.d("CLibService onUnbind...");
		return super.onUnbind(intent);
	}
	
	@Override
	public void onDestroy() {
		// cancelAll removes every notification this app posted, including the device-error and
		// smart-scene ones.
		if (mNotificationManager != null) {
			mNotificationManager.cancelAll();
		}

		CLib.ClStopProbeDevices();

		// 停止基站定位功能
		CellIdInfoService.stopCellTrackService();
		// 停止网络状态监听
		netWorkListenHandler(false);
		// 停止前台服务
		stopForeground(true);
		Log.CLibService.d("CLibService onDestroy...");
		// 注销回调接口
		CLib.handler = null;
		super.onDestroy();
		
		// After cleanup the package is restarted and the process exits, so no state of this
		// service survives its destruction.
		ActivityManager mAm = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        mAm.restartPackage(getPackageName());
        System.exit(0);
	}
	
	/**
	 * Has no methods, so binding gives no access to the service.
	 */
	public class CLibBinder extends Binder {
	}
	
	/**
	 * 服务中定义的消息处理类，将消息处理结果返回给UI线程
	 */
	private Handler CLibHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// Bundle.getInt yields 0 for a missing key, so an absent event, handle or error number
			// arrives as 0.
			int event = bundle.getInt("event");
			int obj_handle = bundle.getInt("obj_handle");
			int err_no = bundle.getInt("err_no");
			Log.CLib.i(String.format("Recv message, event=%d, obj_handle=0x%08x, err_no=%d", event, obj_handle, err_no));
			// 回调函数内的消息过滤
			CallbackHandler(event, obj_handle, err_no);
			// Returning true marks the message as handled.
			return true;
		}
		
	});
	
	/**
	 * 设置CLib的消息回调接口，用于接受消息
	 */
	private void setHandler() {
		CLib.handler = CLibHandler;
	}
	
	/**
	 * 程序删除某个设备时删除通知栏相应的告警通知
	 */
	public static Handler DelDevHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg){
			// 删除设备成功后删除对应的通知信息
			if(msg.what==HANDLE_WHAT_DEL_DEV){
				System.out.println("----------删除设备----------");
				Bundle data = msg.getData();
				if(data != null){   
					int del_handle=data.getInt("handle");
					// dev_err_msg_notification posts with dev.handle as id, so cancelling
					// del_handle removes that device's error notice; handle 0 is skipped, and so
					// is the case where the service has not yet set mNotificationManager.
					if(del_handle!=0&&mNotificationManager!= null){
						mNotificationManager.cancel(del_handle);
					}
				}		 	  
			}						
			return true;
		} 
	});
	
	/**
	 * 监听网络状态变化
	 * @param isregister
	 */
	private void netWorkListenHandler(boolean isregister) {
		if (isregister) {
			// The null check keeps a second registration from adding a duplicate receiver.
			if (infoBroadcast == null) {
				infoBroadcast = new SystemInfoBroadcast();
				infoBroadcast.setCallback(NetStatusHandler);
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
				intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
				intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
				// Priority only affects ordered broadcasts, moving this receiver ahead of
				// lower-priority ones.
				intentFilter.setPriority(1000);
				registerReceiver(infoBroadcast, intentFilter);
			}
		} else {
			if (infoBroadcast != null) {
				// The callback is detached before unregistering so no further messages reach
				// NetStatusHandler.
				infoBroadcast.resetCallback();
				unregisterReceiver(infoBroadcast);
			}
		}
	}
	
	private Handler NetStatusHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// 网络状态变化消息
			if (msg.what == SystemInfoBroadcast.WHAT_NET_STATE) {
				Bundle bundle = msg.getData();
				if (bundle != null) {
					int net_state = bundle.getInt("net_state");
					int clib_state = networkStateMapToClib(net_state);
					SystemInfo info = SystemInfo.getInstance();
					// The current Wi-Fi SSID from SystemInfo is passed with the mapped type.
					int ret = CLib.ClSetNettype(clib_state, info.wifiSSID);
					Log.CLibService.d("clibnetwork state="+clib_state+"  ret="+ret);
					// 将消息回传到UI线程
					if (CLib.ServiceHandler != null) {
						// A fresh Message is needed because the Looper recycles msg once this
						// handler returns; the same bundle is reused.
						Message tmp_msg = Message.obtain();
						tmp_msg.what = msg.what;
						tmp_msg.setData(bundle);
						CLib.ServiceHandler.sendMessage(tmp_msg);
					}
				}
			} 
			return true;
		}
	});
	
	/**
	 * 网络环境状态转换
	 * @param net_state
	 * @return
	 */
	private int networkStateMapToClib(int net_state) {
		// Example: net_state 3 gives 2, 1 gives 1, and -1 or any unlisted value such as 7 gives 0.
		int clib_state = 0;
		switch(net_state) {
		// 无网络
		case -1:
			clib_state = 0;
			break;
		// wifi
		case 1:
			clib_state = 1;
			break;
		// 3g、2g、gprs
		case 2:
		case 3:
		case 4:
			clib_state = 2;
			break;
		default:
			break;
		}
		return clib_state;
	}
	
	// 应用程序是否在前台
	public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the device
        ActivityManager activityManager = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        boolean isActivityFound = false;
        List<ActivityManager.RunningAppProcessInfo> runningAppProcs = activityManager.getRunningAppProcesses();
        // A null process list counts as not in the foreground.
        if (runningAppProcs == null) {
            return false;
        }
 
        for (ActivityManager.RunningAppProcessInfo runningAppProc : runningAppProcs) 
        {
            // True only when a process named exactly as the package has foreground importance.
            if (runningAppProc.processName.equals(packageName) &&
            runningAppProc.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) 
            {
                isActivityFound = true;
                break;
            }
        }
        return isActivityFound;
    }
	
	private void updateLastEnvTemp(int event, int handle){
		// Records the environment temperature only for event 4 on an HtchpDev-class device with
		// ext_type 1, keyed by tb_sn; an empty serial stores nothing.
		if (event == 4){
			DevInfo dev = MyUtils.getDevByHandle(handle, false);
			if (dev != null){
				WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
				if (wuDev != null && wuDev instanceof HtchpDev){
					if (dev.ext_type == 1){
						HtchpDev tb = (HtchpDev)wuDev;
						Object info = tb.getTbInfo(handle);
						if (info != null){
							HtcHp tb_info = (HtcHp)info;
							int envTemp = tb.getEnvTemp(tb_info);
							String tbsn = tb_info.tb_sn;
							if (!TextUtils.isEmpty(tbsn))
								LastEnvTemp.getInstance().putEnvTemp(tbsn, envTemp);
						}
					}
				}
			}
			
		}
	}
	
	/**
	 * 回调函数内的消息过滤器,更新完clib本地数据后,最后调用将该函数结果回传给UI线程
	 * @param event	回调事件标识
	 * @param obj_handle 回调事件的对象
	 * @param err_no 错误码
	 */
	protected void CallbackHandler(int event, int obj_handle, int err_no){
		// ue_info_modify's result is passed on so tryUpdateUserInfo can reuse it; when it is null,
		// tryUpdateUserInfo fetches the user itself.
		UserInfo uinfo = ue_info_modify(event, obj_handle, err_no);
		tryUpdateUserInfo(event, obj_handle, err_no,uinfo);
		// With no UI handler registered the event is not forwarded and updateLastEnvTemp is
		// skipped.
		if (CLib.ServiceHandler != null) {
			Message msg = CLib.ServiceHandler.obtainMessage();
			msg.what = event;
			Bundle bundle = new Bundle();
			bundle.putInt("event", event);
			bundle.putInt("obj_handle", obj_handle);
			bundle.putInt("err_no", err_no);
			msg.setData(bundle);
			// The temperature is stored before the message is sent, so a UI reacting to it reads
			// the new value.
			updateLastEnvTemp(event, obj_handle);
			CLib.ServiceHandler.sendMessage(msg);
		}
		
		// 智能场景通知
		if (event == 1263) {
			// The smart-scene notice is raised whether or not a UI handler exists.
			smart_home_notification(obj_handle);
		} else if (event == 2001) {
			// 设备错误信息通知
			DevInfo dev = null;
			// The device is resolved first as a user's master device, then by direct lookup; a
			// notice is posted only if push is enabled for its formatted serial.
			UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle(obj_handle);
			if(userInfo!=null){
				dev = userInfo.getMasterDeviceInfo();
			}
			if(dev==null){
				dev = CLib.DevLookup(obj_handle);
			}
			
			if(dev != null && ConfigUtils.getPushEnable(MyUtils.FormatSn(dev.sn)))//是否接受推送信息判断 
			{
			    dev_err_msg_notification(obj_handle);
			}
		}
		
	}
	
    /**
     * 如果有错误错误信息,则状态栏通知
     * @param handle
     */
	private void dev_err_msg_notification(int handle) {
		DevInfo dev = null;
		// Unlike CallbackHandler, which tries both sources, the lookup here depends on the
		// phone-user mode alone.
		if (ConfigUtils.getAirPlugIsPhoneUser()) {
			dev = CLib.DevLookup(handle);
		}
		else {
			UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle(handle);
			if(userInfo!=null){
				dev = userInfo.getMasterDeviceInfo();
				
			}
		}
	
		DevErrItem err_info = null;
		if (dev != null) {
			WuDev wudev=ShareData.getDevTypeCallback().getDevTypeClass(dev);
			// Only the first error item is shown; a null or empty list leaves err_info null and no
			// notice is posted.
			if(wudev!=null&&wudev.getErrApi(dev)!=null){
				DevErrItem[] errs = wudev.getErrApi(dev).err_items;
				if(errs!=null&&errs.length>0){
					err_info=errs[0];
				}
			}

			// Notices are posted only for online devices.
			if(dev != null && dev.is_online){
				
				if(err_info != null){
					// 任务栏通知设置
					String title = dev.getShowNickorName() + " " + Get6621ErrDesp.getErrTypeDesp(this, err_info);
					// English gets a space before the suffix; other languages join it directly.
					if(ConfigUtils.getLanguage().equals("en")){//语言为英语的时候，提示信息显示字符串的英文格式		
						title+=" "+getString(R.string.pdc_jcx_err);
					}
					else{
						title+=getString(R.string.pdc_jcx_err);
					}
					String content = Get6621ErrDesp.getErrDesp(this, err_info);				
					int devIcon = R.drawable.dev_err;// 任务栏显示的小图标
					Bundle bundle = new Bundle();
					Intent notificationIntent = new Intent();
					// The handle travels in the extras so PdcJCXTabActivity can open the matching
					// device.
					bundle.putInt("handle", handle);

					notificationIntent.setClass(this, PdcJCXTabActivity.class);
					// 点击通知中的内容传递数据
					notificationIntent.putExtras(bundle);
					notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
	
					// One request code per device, as the notification's id, so a later device's
					// notification does not cancel this one's intent.
					PendingIntent contentIntent = PendingIntent.getActivity(this,
							dev.handle, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
					// 旧版本系统兼容
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
						// This branch has no setAutoCancel, but FLAG_AUTO_CANCEL is added below
						// for both branches.
						long when = System.currentTimeMillis();
						mNotification = new Notification.Builder(getApplicationContext()).setSmallIcon(devIcon)
								.setTicker(title).setWhen(when).setContentTitle(title)
								.setContentText(content).setContentIntent(contentIntent).build();
					} else {
						NewBuilder = new Notification.Builder(this);
						NewBuilder.setSmallIcon(devIcon) 
								.setTicker(title)
								.setContentTitle(title)
								.setContentText(content)
								.setWhen(System.currentTimeMillis())
								.setAutoCancel(true)
								.setContentIntent(contentIntent);
						mNotification = NewBuilder.build();
					}
					
					// The flags are OR-ed in, keeping whatever defaults the builder already set.
					mNotification.defaults |= Notification.DEFAULT_SOUND; // 打开声音
					mNotification.defaults |= Notification.DEFAULT_VIBRATE;// 打开震动
					mNotification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击通知后清除通知
					// Using dev.handle as id gives one notification per device, replaced on each
					// new error and removable by DelDevHandler.
					mNotificationManager
							.notify(dev.handle, mNotification);							
				}
				
			}
		}
	}

	/**
	 * 智能场景通知功能,使用notify的id来区分本地智能推荐通知，主要防止其余通知栏告警被覆盖
	 * @param handle this device'handle
	 */
	private void smart_home_notification(int handle){
		DevInfo dev = null;
		if(ConfigUtils.getAirPlugIsPhoneUser()){
			dev = CLib.DevLookup(handle);
		}
		else{
			UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle(handle);
			if(userInfo!=null){
				dev = userInfo.getMasterDeviceInfo();			
			}
		}		
	
		// The notice needs an online device whose airPlug data exists and reports on.
		if(dev != null && dev.is_online && dev.airPlug != null){
			if (dev.airPlug.onoff) {
				long sn = dev.sn;
				String title = getResources().getString(R.string.smart_home_tips);
				String body = getResources().getString(R.string.smart_home_tips_click);
				// The serial is appended in parentheses, e.g. sn 12345 gives the tip text followed
				// by "(12345)".
				body += "("+sn+")";
				int devIcon = R.drawable.ic_launcher;// 任务栏显示的小图标
				Bundle bundle = new Bundle();
				Intent notificationIntent = new Intent();
				// Tells AirPlugTabActivity whether it was opened in phone-user mode, alongside the
				// device handle.
				bundle.putBoolean("is_from_list", ConfigUtils.getAirPlugIsPhoneUser());
				bundle.putInt("handle", handle);

				notificationIntent.setClass(this, AirPlugTabActivity.class);
				notificationIntent.putExtras(bundle);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);

				// Request code 0 with FLAG_CANCEL_CURRENT means each new smart-scene intent
				// replaces the previous one's.
				PendingIntent contentIntent = PendingIntent.getActivity(this,
						0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					long when = System.currentTimeMillis();
					mNotification = new Notification.Builder(getApplicationContext()).setSmallIcon(devIcon)
							.setTicker(title).setWhen(when).setContentTitle(title)
							.setContentText(body).setContentIntent(contentIntent).build();
				} else {
					NewBuilder = new Notification.Builder(this);
					NewBuilder.setSmallIcon(devIcon)
							.setTicker(title)
							.setContentTitle(title)
							.setContentText(body)
							.setWhen(System.currentTimeMillis())
							.setAutoCancel(true)
							.setContentIntent(contentIntent);
					mNotification = NewBuilder.build();
				}

				mNotification.defaults |= Notification.DEFAULT_SOUND; // 打开声音
				mNotification.defaults |= Notification.DEFAULT_VIBRATE;// 打开震动
				// Because the id is fixed, at most one smart-scene notification is shown; a newer
				// one replaces it.
				mNotification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击通知后清除通知
				//use notify's id to mark local smart suggest notification
				mNotificationManager.notify( CLibService.HANDLE_WHAT_DEL_DEV, mNotification);
			}
		}
	}

	/**
	 * 将服务器返回给该手机帐号下的用户信息保存到本地，所有关于用户信息的操作都不要在CLib中的UserList和UserInfo队列中进行，而是通过CLib提供的借口获取本地副本
	 * 
	 * @param event
	 * @param obj_handle
	 * @param err_no
	 */
	private UserInfo ue_info_modify(int event, int obj_handle, int err_no) {		
		// The existing local copy is looked up first; its devices supply the state carried over
		// into the fresh copy.
		UserInfo	 tmp_user = CLib.UserLookup(obj_handle);
		if(tmp_user==null){
			Log.CLib.e(String.format("not found phone ser handle = 0x%08x", obj_handle));
			return null;
		}
		int user_handle = tmp_user.UserHandle;
		
		// A fresh copy from the library, which is merged and then swapped into UserList.
		UserInfo user = CLib.ClUserGetInfo(user_handle);
		if (user == null) {
			Log.CLib.e(String.format("not found user phone handle = 0x%08x", obj_handle));
			return null;
		}
		
		//先处理全局用户信息
		if(!user.is_phone_user ){
			return user;
		}
		
		for (int j = 0; j < user.num_dev; j++) {
			// A null device array stops the loop even when num_dev is positive.
			if (user.dev == null) {
				break;
			}
			
			if (user.dev[j] == null) {
				continue;
			}
			
			for (int m = 0; m < user.dev[j].num_objs; m++) {
				// Each object gets a back-reference to its owning device in the fresh copy.
				user.dev[j].objs[m].dev_info =user.dev[j] ;
			}
			
			boolean is_new_dev = true;// 本地副本中没有该设备
			for (int i = 0; i < tmp_user.num_dev; i++) {
				// Devices are matched by handle; a match carries over unread logs and fixes the
				// device type.
				if (tmp_user.dev[i].handle == user.dev[j].handle) {
					is_new_dev = false;
					user.dev[j].unreadLogs =tmp_user.dev[i].unreadLogs;

					//修正用户设备类型
					devLocalInfoUtil.setDevType(user.dev[j]);
					
					// If the old copy has no upgrade helper a new one is attached; otherwise the
					// old helper is refreshed with the new device data.
					if (tmp_user.dev[i].upInfo == null) {
						user.dev[j].upInfo = new PhoneHandleDevUpgrade(getApplicationContext(), user.dev[j]);
					} else {
						tmp_user.dev[i].upInfo.refreshUpInfo(user.dev[j]);
					}
					
					break;
				}		
			}
			
			if(is_new_dev) {// 新设备，设置期望的通知起始编号
				// A device absent from the old copy gets its expected first notify number one past
				// the highest stored log UUID for its serial, e.g. 40 gives 41.
				CLib.ClUserSetNotifyExpect(user.dev[j].handle, user.dev[j].sn,ConfigUtils.getLogsMaxUUID(user.dev[j].sn)+1);
			}
		}
		
		// Replaces the entry with the same UserHandle under the list's lock; if none matches,
		// UserList is left unchanged.
		synchronized (CLib.UserList) {
			int count = CLib.UserList.size();
			for (int i = 0; i < count; i++) {
				tmp_user = CLib.UserList.get(i);
				if (tmp_user.UserHandle == user.UserHandle) {
					CLib.UserList.set(i, user);
					break;
				}
			}
		}
		// The event is also passed to the upgrade helper of the device that obj_handle names, if
		// it has one.
		DevInfo dev=CLib.DevLookup(obj_handle);
		if(dev!=null&&dev.upInfo!=null){
			dev.upInfo.filterEvent(event, obj_handle, err_no,dev.vendor_id);
		}
		
		return user;
	}
	
	private UserInfo tryUpdateUserInfo(int event, int obj_handle,int err_no,UserInfo userInfo) {
		UserManager userManager=UserManager.sharedUserManager();
		// Finds the UserManager user that owns obj_handle; without one nothing is updated and null
		// is returned.
		UserInfo tmp_user = userManager.findUserInfoByObjectHandle(obj_handle);
		if(tmp_user==null){
			Log.CLib.e(String.format("not found localuser handle = 0x%08x",obj_handle));
			return null;
		}
		
		UserInfo user = userInfo;
		if(user==null){
			user = CLib.ClUserGetInfo(tmp_user.UserHandle);
			
		}
		if (user == null) {
			Log.CLib.e(String.format("ClUserGetInfo Failed user handle = 0x%08x", obj_handle));
			return null;
		}
	
		// The master device is taken from the old copy, else from the new one, and gets an upgrade
		// helper if it lacks one.
		DevInfo mainDevInfo=tmp_user.getMasterDeviceInfo();
		if(mainDevInfo==null){
			mainDevInfo=user.getMasterDeviceInfo();
		}
		if(mainDevInfo!=null&&mainDevInfo.upInfo==null){
			mainDevInfo.upInfo = new PhoneHandleDevUpgrade(getApplicationContext(), mainDevInfo);		
		}
		
		// Sub-object data is reset before the user replaces the old entry in UserManager.
		user.resetAllSubObjectInfo();
		
		userManager.replaceUserInfoByNewUser(user);
		DevInfo devInfo=user.getMasterDeviceInfo();
		// The upgrade helper of the new copy's master device, if any, receives the event.
		if(devInfo!=null&&devInfo.upInfo!=null){
			devInfo.upInfo.filterEvent(event, obj_handle, err_no,devInfo.vendor_id);
		}	
		return user;
	}
	
	/**
     * 判断该服务是否运行中
     */
    public static boolean isServiceRunning(Context mContext,String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)
        		mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList =
                activityManager.getRunningServices(50);
        if (!(serviceList.size()>0)) {
            return false;
        }
        for (int i=0; i<serviceList.size(); i++) {
            // The class name must match exactly, e.g. a fully qualified name such as
            // com.galmevo.airplug.CLibService.
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
}
