/*
 * Each static call is passed to sim(), which loads the SimDevices simulation under SimDevices.LOCK
 * on first use, so calls made before ClInit still work; ClGetInfo alone stays null until ClInit
 * sets initialized. Int results are 0 when sent or a negative code from SimDevices, and the
 * outcome arrives later as a Message to handler whose Bundle holds "event", "obj_handle" and
 * "err_no", always posted on the main looper. An event is dropped when handler is null at send
 * time. Several arguments are ignored, such as ClInit's parameters, the login mode of
 * ClUserModifyLogin and the type of ClCommUdpClearDevErrInfo.
 */
package com.ixnezo.clib;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * STAND-IN: the in-memory replacement of the native device/cloud SDK whose JNI face this class is.
 * It has just the static members the app calls. The simulated devices, phone accounts, weather and
 * alarms come from a plain text file read at ClInit (see SimDevices and stubs/devices.txt); every
 * answer is computed from that file and the calls made since. Like the SDK, an int return of 0
 * means "sent" and the outcome comes later as an event: a Message to CLib.handler whose data Bundle
 * holds "event", "obj_handle" and "err_no", posted on the main looper.
 */
public class CLib {
	/** Receives every SDK event (set by CLibService). */
	public static Handler handler;
	/** The resumed activity's handler; the service forwards events to it. */
	public static Handler ServiceHandler;
	/** The app's copy of the users; CLibService replaces entries with ClUserGetInfo copies. */
	public static ArrayList<UserInfo> UserList = new ArrayList<UserInfo>();

	/* The simulation (SimDevices) and whether ClInit has run; SimDevices.reset() clears both. */
	static SimDevices sim;
	static boolean initialized;

	/* ---------------------------------------------------------------- start */

	/** Reads the simulated-devices file (once per process, as the SDK starts once). */
	public static void ClInit(int zone, int unused, byte[] uuid, String server, String cacheDir, int mode) {
		synchronized (SimDevices.LOCK) {
			if (!initialized) {
				sim = SimDevices.load();
				initialized = true;
			}
		}
	}

	/** Null until ClInit. */
	public static CLibInfo ClGetInfo() {
		return initialized ? sim().info : null;
	}

	public static void ClSetSupportDevType(boolean all, ArrayList<Integer> subTypes, ArrayList<ArrayList<Integer>> extTypes) {
		sim().setSupportDevType(all, subTypes, extTypes);
	}

	public static void ClStartProbeDevices() {
		sim().setProbing(true);
	}

	public static void ClStopProbeDevices() {
		sim().setProbing(false);
	}

	/** The devices seen on the LAN, or null while nothing is probed. */
	public static LanDevInfo[] ClGetProbeList() {
		return sim().probeList();
	}

	public static int ClSetNettype(int type, String ssid) {
		return sim().setNettype(type, ssid);
	}

	public static void ClSetPhoneBackground(boolean background) {
		sim().background = background;
	}

	/* ---------------------------------------------------------------- users */

	public static void AddUser(UserInfo user) {
		synchronized (UserList) {
			UserList.add(user);
		}
	}

	public static void removeUserByUserHandle(int userHandle) {
		synchronized (UserList) {
			for (int i = UserList.size() - 1; i >= 0; i--) {
				if (UserList.get(i).UserHandle == userHandle)
					UserList.remove(i);
			}
		}
	}

	/** Fills user (UserHandle, devices) at once; the result comes as event 3 (then 4) or 11. */
	public static int ClUserLogin(UserInfo user, String name, String pwd, int mode) {
		return sim().login(user, name, pwd, mode);
	}

	public static int ClUserRelogin(int userHandle) {
		return sim().relogin(userHandle);
	}

	public static int ClUserLogout(int handle) {
		return sim().logout(handle);
	}

	/** A fresh copy of the user whose dev[] are the live DevInfo objects that DevLookup returns. */
	public static UserInfo ClUserGetInfo(int userHandle) {
		return sim().userCopy(userHandle);
	}

	public static UserInfo UserLookup(int handle) {
		return sim().userLookup(handle);
	}

	public static UserInfo UserLookupBySn(long sn) {
		return sim().userLookupBySn(sn);
	}

	public static UserInfo UserLookupbyDeviceHandle(int devHandle) {
		return sim().userLookup(devHandle);
	}

	public static UserInfo UserLookupbyUsername(String name) {
		return sim().userLookupByName(name);
	}

	public static int ClUserModifyNickname(int devHandle, String nickname) {
		return sim().modifyNickname(devHandle, nickname);
	}

	public static int ClUserModifyPassword(int handle, String pwd) {
		return sim().modifyPassword(handle, pwd);
	}

	public static boolean ClUserSamePassword(int handle, String pwd) {
		return sim().samePassword(handle, pwd);
	}

	public static int ClUserModifyLogin(int devHandle, String pwd, int mode) {
		return sim().modifyLogin(devHandle, pwd);
	}

	public static OperResult ClUserAddDev(int userHandle, String sn, String pwd) {
		return sim().addDev(userHandle, sn, pwd);
	}

	public static int ClUserDelDev(int devHandle) {
		return sim().delDev(devHandle);
	}

	public static int ClUserSetNotifyExpect(int devHandle, long sn, int nextUuid) {
		return sim().setNotifyExpect(devHandle, sn, nextUuid);
	}

	public static BindPhone ClUserGetBindPhoneRequestList(int handle) {
		return sim().bindRequests(handle);
	}

	/* ---------------------------------------------------------------- devices */

	public static DevInfo DevLookup(int handle) {
		return sim().devLookup(handle);
	}

	public static DevInfo DevLookup(long sn) {
		return sim().devLookupBySn(sn);
	}

	public static DevInfo DevLookupbyObjectHandle(int objHandle) {
		return sim().devLookup(objHandle);
	}

	public static int ClSlaveReboot(int handle) {
		return sim().reboot(handle);
	}

	public static int ClSetDevRestoreFactory(int handle) {
		return sim().restoreFactory(handle);
	}

	public static int ClResetDevWifi(int handle, String ssid, String pwd) {
		return sim().resetDevWifi(handle, ssid, pwd);
	}

	public static EnvMonitorInfo ClEnvMonitorGetInfo(int handle) {
		return sim().weather(handle);
	}

	public static AlarmMsgList ClGetAlarmMsg(int handle) {
		return sim().alarms(handle);
	}

	public static int ClCommUdpClearDevErrInfo(int handle, int type) {
		return sim().clearDevErr(handle);
	}

	/* ---------------------------------------------------------------- Wi-Fi setup */

	public static int ClStartSmartConfig(String ssid, String pwd) {
		return sim().startSetup(ssid, pwd, false);
	}

	public static int ClStartSmartSocketConfig(String ssid, String pwd) {
		return sim().startSetup(ssid, pwd, false);
	}

	public static int ClStartSmartMboardcastConfig(String ssid, String pwd) {
		return sim().startSetup(ssid, pwd, false);
	}

	public static int ClStartSmartPhoneWlanConfig(String ssid, String pwd, int authmode) {
		return sim().startSetup(ssid, pwd, false);
	}

	public static int ClStartSmartConfigByAirKiss(String ssid, String pwd, byte t1, byte t2, byte t3, byte t4) {
		return sim().startSetup(ssid, pwd, false);
	}

	/** Phone-hotspot setup: the device answers with event 907, then joins the LAN (901). */
	public static int ClSmartMbroadcastConfigStartHotspot(String ssid, String pwd) {
		return sim().startSetup(ssid, pwd, true);
	}

	public static long ClGetApSmartConfigDestSn() {
		return sim().apDestSn;
	}

	public static void ClStopSmartConfig() {
		sim().stopSetup();
	}

	/* ---------------------------------------------------------------- air plug */

	public static int ClSaAirCtrlPower(int handle, boolean onoff) {
		return sim().airCtrl(handle, SimDevices.AC_POWER, onoff ? 1 : 0);
	}

	public static int ClSaAirCtrlMode(int handle, byte mode) {
		return sim().airCtrl(handle, SimDevices.AC_MODE, mode);
	}

	public static int ClSaAirCtrlTemp(int handle, byte temp) {
		return sim().airCtrl(handle, SimDevices.AC_TEMP, temp);
	}

	public static int ClSaAirCtrlWind(int handle, byte wind) {
		return sim().airCtrl(handle, SimDevices.AC_WIND, wind);
	}

	public static int ClSaAirCtrlWindDirect(int handle, byte dir) {
		return sim().airCtrl(handle, SimDevices.AC_DIR, dir);
	}

	public static int ClSaAirCtrlLedPower(int handle, int onoff) {
		return sim().airLedPower(handle, onoff);
	}

	public static int ClSaAirSetLedColor(int handle, int colorOn, int colorOff) {
		return sim().airLedColor(handle, colorOn, colorOff);
	}

	public static int ClSaAirSetSmartPowerON(int handle, boolean set) {
		return sim().airSmart(handle, 0, set, null);
	}

	public static int ClSaAirSetSmartPowerOFF(int handle, boolean set) {
		return sim().airSmart(handle, 1, set, null);
	}

	public static int ClSaAirSetSmartSleep(int handle, boolean set) {
		return sim().airSmart(handle, 2, set, null);
	}

	public static int ClSaAirSetSmartOnDetail(int handle, AirPlugSmartOn detail) {
		return sim().airSmart(handle, 0, null, detail);
	}

	public static int ClSaAirSetSmartPowerOFFDetail(int handle, AirPlugSmartOff detail) {
		return sim().airSmart(handle, 1, null, detail);
	}

	public static int ClSaAirSetSmartSleepDetail(int handle, AirPlugSmartSleep detail) {
		return sim().airSmart(handle, 2, null, detail);
	}

	public static int ClStartCodeMatch(int handle, boolean all, int timeout) {
		return sim().startCodeMatch(handle, all, timeout);
	}

	public static int ClStopCodeMatch(int handle) {
		return sim().stopCodeMatch(handle);
	}

	public static CodeMatchState ClGetCodeMatchState(int handle) {
		return sim().codeMatchState(handle);
	}

	public static int ClSaAirRestIrCodeId(int handle, int codeId) {
		return sim().resetIrCodeId(handle, codeId);
	}

	public static int ClAcSetPanelType(int handle, byte panelType) {
		return sim().acSetPanelType(handle, panelType);
	}

	public static int ClAcRefreshKeyInfo(int handle) {
		return sim().acRefreshKeys(handle);
	}

	public static int ClAcSetKeyInfo(int handle, byte keyId, String name) {
		return sim().acSetKey(handle, keyId, name);
	}

	public static int ClAcDeleteKey(int handle, byte keyId) {
		return sim().acDeleteKey(handle, keyId);
	}

	public static int ClAcStartLearnKey(int handle, byte keyId) {
		return sim().acLearnKey(handle, keyId, true);
	}

	public static int ClAcStopLearnKey(int handle, byte keyId) {
		return sim().acLearnKey(handle, keyId, false);
	}

	public static int ClAcCtrKey(int handle, byte keyId) {
		return sim().acCtrlKey(handle, keyId);
	}

	/* ---------------------------------------------------------------- timers */

	public static int ClSaAirModifyTimer(int handle, AirplugTimer timer) {
		return sim().modifyTimer(handle, timer);
	}

	public static int ClSaAirDeleteTimer(int handle, byte id) {
		return sim().deleteTimer(handle, id);
	}

	public static int ClSaAirModifyPeriodTimer(int handle, AirplugPeriodTimer timer) {
		return sim().modifyTimer(handle, timer);
	}

	public static int ClSaAirDelPeriodTimer(int handle, byte id) {
		return sim().deleteTimer(handle, id);
	}

	public static int ClRefreshAirPlugTimer(int handle) {
		return sim().refresh(handle);
	}

	public static int ClEplugModifyTimer(int handle, EPlugTimer timer) {
		return sim().modifyTimer(handle, timer);
	}

	public static int ClEplugDelTimer(int handle, byte id) {
		return sim().deleteTimer(handle, id);
	}

	public static int ClEplugModifyPeriodTimer(int handle, EplugPeriodTimer timer) {
		return sim().modifyTimer(handle, timer);
	}

	public static int ClEplugDelPeriodTimer(int handle, byte id) {
		return sim().deleteTimer(handle, id);
	}

	public static int ClCommUdpModifyTimer(int handle, UdpTimer timer) {
		return sim().modifyTimer(handle, timer);
	}

	public static int ClCommUdpDelTimer(int handle, byte id) {
		return sim().deleteTimer(handle, id);
	}

	public static int ClCommUdpModifyPeriodTimer(int handle, UdpPeriodTimer timer) {
		return sim().modifyTimer(handle, timer);
	}

	public static int ClCommUdpDelPeriodTimer(int handle, byte id) {
		return sim().deleteTimer(handle, id);
	}

	public static int ClLEDEModifyTimer(int handle, LedeLampTimerInfo timer) {
		return sim().modifyTimer(handle, timer);
	}

	public static int ClLEDEDelTimer(int handle, byte id) {
		return sim().deleteTimer(handle, id);
	}

	public static int ClCommUdpRefreshTimer(int handle) {
		return sim().refresh(handle);
	}

	/* ---------------------------------------------------------------- electricity */

	public static int ClSaAirSetPeakTime(int handle, short begin, short length) {
		return sim().setElecTime(handle, true, begin, length);
	}

	public static int ClSaAirSetValleyTime(int handle, short begin, short length) {
		return sim().setElecTime(handle, false, begin, length);
	}

	public static int ClSaAirSetPeakPrice(int handle, int price) {
		return sim().setElecPrice(handle, 1, price);
	}

	public static int ClSaAirSetValleyPrice(int handle, int price) {
		return sim().setElecPrice(handle, 2, price);
	}

	public static int ClSaAirSetNormalPrice(int handle, int price) {
		return sim().setElecPrice(handle, 0, price);
	}

	public static int ClRefreshElecInfo(int handle) {
		return sim().refresh(handle);
	}

	public static int ClElecClear(int handle, int type) {
		return sim().clearElec(handle, type);
	}

	public static int ClCommUdpSetPeakTime(int handle, int begin, int length) {
		return sim().setElecTime(handle, true, begin, length);
	}

	public static int ClCommUdpSetValleyTimer(int handle, int begin, int length) {
		return sim().setElecTime(handle, false, begin, length);
	}

	public static int ClCommUdpSetPeakPrice(int handle, int price) {
		return sim().setElecPrice(handle, 1, price);
	}

	public static int ClCommUdpSetValleyPrice(int handle, int price) {
		return sim().setElecPrice(handle, 2, price);
	}

	public static int ClCommUdpSetFlatPrice(int handle, int price) {
		return sim().setElecPrice(handle, 0, price);
	}

	public static int ClCommUdpRefreshElecInfo(int handle) {
		return sim().refresh(handle);
	}

	public static int ClCommUdpClearElecStatInfo(int handle, int kind) {
		return sim().clearElec(handle, kind);
	}

	public static int ClCommUdpRefreshDevAllInfo(int handle) {
		return sim().refresh(handle);
	}

	/* ---------------------------------------------------------------- e-plug, LED */

	public static int ClEbCtrlWork(int handle, boolean on) {
		return sim().eplugWork(handle, on);
	}

	public static int ClLEDECtrState(int handle, LedeLampInfo state) {
		return sim().ledCtrl(handle, state);
	}

	/** h 0-360, s and l 0-100; the colour as opaque ARGB. */
	public static int ClColorHSL2RGB(int h, int s, int l) {
		return SimDevices.hsl2rgb(h, s, l);
	}

	/** r, g, b 0-255 into hsl[0] h 0-360, hsl[1] s 0-100, hsl[2] l 0-100. */
	public static void ClColorRGB2HSL(int r, int g, int b, int[] hsl) {
		SimDevices.rgb2hsl(r, g, b, hsl);
	}

	/* ---------------------------------------------------------------- heat pumps */

	public static int ClTbCtrlStat(int handle, HtchpUserConfig config) {
		return sim().tbCtrlStat(handle, config);
	}

	public static int ClTbSetWorkParam(int handle, HtchpWorkConfig config) {
		return sim().tbSetWorkParam(handle, config);
	}

	public static int ClTbCommCtrlPower(int handle, boolean on) {
		return sim().tbCommCtrl(handle, SimDevices.TB_POWER, on ? 1 : 0, null);
	}

	public static int ClTbCommCtrlMode(int handle, byte mode) {
		return sim().tbCommCtrl(handle, SimDevices.TB_MODE, mode, null);
	}

	public static int ClTbCommCtrlTemp(int handle, short temp) {
		return sim().tbCommCtrl(handle, SimDevices.TB_TEMP, temp, null);
	}

	public static int ClTbCommConfig(int handle, TbCommercialConfig config) {
		return sim().tbCommCtrl(handle, SimDevices.TB_CONFIG, 0, config);
	}

	public static int ClTbBindDevBarCode(int handle, String barCode) {
		return sim().tbBindBarCode(handle, barCode);
	}

	public static int ClCommUdpPermitStmUpgrade(int handle) {
		return sim().permitStmUpgrade(handle);
	}

	/* ---------------------------------------------------------------- upgrade */

	public static int ClDevUpgradeCheck(int handle, int lang) {
		return sim().upgradeCheck(handle, lang);
	}

	public static DevStateInfo ClGetDevStateInfo(int handle) {
		return sim().devStateInfo(handle);
	}

	public static int ClDevUpdateCli(int handle, String firmwarePath) {
		return sim().updateCli(handle, firmwarePath);
	}

	/** The SDK's newest-app-version service: nothing newer is known here. */
	public static SoftNewestVersionInfo ClUpdateGetNewestVersion() {
		return null;
	}

	/* ---------------------------------------------------------------- errors */

	/** Shows the text of a nonzero return code. */
	public static void showRSErro(Context context, int ret) {
		if (context == null)
			return;
		String text = context.getString(com.galmevo.airplug.R.string.clib_rs_err, ret);
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/* ---------------------------------------------------------------- internals */

	static SimDevices sim() {
		synchronized (SimDevices.LOCK) {
			if (sim == null)
				sim = SimDevices.load();
			return sim;
		}
	}

	/** Posts one event to CLib.handler on the main looper. */
	static void post(int event, int objHandle, int errNo) {
		postDelayed(event, objHandle, errNo, 0);
	}

	static void postDelayed(final int event, final int objHandle, final int errNo, long delayMs) {
		runDelayed(new Runnable() {
			@Override
			public void run() {
				send(event, objHandle, errNo);
			}
		}, delayMs);
	}

	/** Runs r on the main looper after delayMs, never inside the caller. */
	static void runDelayed(Runnable r, long delayMs) {
		new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
	}

	/** Sends an event now (on the main looper) to CLib.handler. */
	static void send(int event, int objHandle, int errNo) {
		Handler h = handler;
		if (h == null)
			return;
		Message msg = Message.obtain();
		Bundle b = new Bundle();
		b.putInt("event", event);
		b.putInt("obj_handle", objHandle);
		b.putInt("err_no", errNo);
		msg.setData(b);
		h.sendMessage(msg);
	}
}
