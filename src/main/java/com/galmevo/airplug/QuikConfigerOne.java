package com.galmevo.airplug;

import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.OperResult;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.CountDownTimer;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.WifiConnect;
import com.ixnezo.view.AlertToast;

/**
 * Quick setup: sends the phone's Wi-Fi (SSID and the typed password) to a device waiting for its
 * network, by one of LanDevInfo's smart-config starters (smart config, 6621, multicast, phone WLAN).
 * It ends like the one-key setup (SmartSocketConfigerTwoActivity): when a new device shows in the
 * LAN probe list (event 901) it is logged in with the default password and its first-time page
 * opens. Extra "dev_sn" (long) limits the setup to that device; "dev_handle" 0 means any new one.
 */
public class QuikConfigerOne extends BaseActivity
{
	private static final int CONFIG_STATUS_IDLE = 0;
	private static final int CONFIG_STATUS_WORKING = 1;
	private static final int CONFIG_STATUS_LOGIN = 2;

	private static final int COUNT_DOWN = 1000 * 60 * 2;
	private static final int COUNT_SPACE = 1000;

	private static final int WIFI_AUTH_MODE_NO_PASS = 0;
	private static final int WIFI_AUTH_MODE_WEP = 1;
	private static final int WIFI_AUTH_MODE_WPA = 2;
	private static final int WIFI_AUTH_MODE_WPA2 = 3;

	private WifiConnect wifiConnect;
	private int configStatus = CONFIG_STATUS_IDLE;
	private CountDownTimer cDownTimer;

	private TextView tvSsid;
	private EditText etPwd;
	private RadioGroup rgMode;
	private Button btnBegin;
	private TextView tvState;

	private String ssid;
	private long devSn = 0;
	private long newDevSn = 0;
	private LanDevInfo[] base_dev;
	private OperResult opret;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quik_configer_one);
		setTitle(getString(R.string.quik_configer));
		AppStyleManager.setBtnClickSelectorStyle(this, btnBegin);
		AppStyleManager.setEditTextStyle(this, etPwd);
		devSn = getIntent().getLongExtra("dev_sn", 0);

		wifiConnect = new WifiConnect(getApplicationContext());
		ssid = wifiConnect.getSSID();
		// As on the one-key page, the setup needs the phone on a Wi-Fi network.
		if (wifiConnect.checkState() != WifiManager.WIFI_STATE_ENABLED || ssid == null)
		{
			AlertToast.showAlert(this, getString(R.string.check_wifi));
			finish();
			return;
		}
		tvSsid.setText(ssid);
		cDownTimer = new CountDownTimer(COUNT_DOWN, COUNT_SPACE) {
			@Override
			public void onTick(long millisUntilFinished) {
				tvState.setText(String.format(getString(R.string.d1_quik_working), (int) (millisUntilFinished / 1000)));
			}

			@Override
			public void onFinish() {
				// Not found (or not logged in) in time.
				enterIdleStat(configStatus == CONFIG_STATUS_LOGIN ? R.string.add_air_failure : R.string.config_fail);
			}
		};
		ViewUtils.tryShowSoftInput(etPwd, 500);
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();
		tvSsid = (TextView) findViewById(R.id.quik_configer_ssid);
		etPwd = (EditText) findViewById(R.id.quik_configer_pwd);
		rgMode = (RadioGroup) findViewById(R.id.quik_configer_mode);
		btnBegin = (Button) findViewById(R.id.quik_configer_begin);
		tvState = (TextView) findViewById(R.id.quik_configer_state);
		setSubViewOnClickListener(tvSsid);
		setSubViewOnClickListener(btnBegin);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		if (v == null) { return; }
		int resid = v.getId();
		if (resid == R.id.quik_configer_ssid) { refreshWifiSSID(); }
		else if (resid == R.id.quik_configer_begin) { onClickBegin(); }
	}

	private void refreshWifiSSID()
	{
		String cur = wifiConnect.getSSID();
		if (wifiConnect.checkState() == WifiManager.WIFI_STATE_ENABLED && cur != null)
		{
			ssid = cur;
			tvSsid.setText(ssid);
		}
	}

	private void onClickBegin()
	{
		if (configStatus != CONFIG_STATUS_IDLE)
		{
			return;
		}
		ViewUtils.tryHideSoftInput(this, getCurrentFocus());
		refreshWifiSSID();
		if (wifiConnect.checkState() != WifiManager.WIFI_STATE_ENABLED || ssid == null)
		{
			AlertToast.showAlert(this, getString(R.string.check_wifi));
			return;
		}
		String pwd = etPwd.getText().toString();
		// Devices already on the LAN are not the one being set up.
		base_dev = CLib.ClGetProbeList();
		int ret;
		int mode = rgMode.getCheckedRadioButtonId();
		if (mode == R.id.quik_configer_mode_6621) { ret = LanDevInfo.start6621SmartConfig(ssid, pwd); }
		else if (mode == R.id.quik_configer_mode_mbroadcast) { ret = LanDevInfo.startMutilBroadCastConfig(ssid, pwd); }
		else if (mode == R.id.quik_configer_mode_wlan) { ret = LanDevInfo.startPhoneWlanconfig(ssid, pwd, getCurrentWifiAuthType()); }
		else { ret = LanDevInfo.startSmartConfig(ssid, pwd); }
		if (ret != 0)
		{
			AlertToast.showAlertCenter(this, getString(R.string.config_fail));
			return;
		}
		configStatus = CONFIG_STATUS_WORKING;
		setClickable(false);
		cDownTimer.start();
	}

	/**
	 * Auth mode of the joined network from its scan capabilities, as the one-key page reads it.
	 */
	private int getCurrentWifiAuthType()
	{
		int type = WIFI_AUTH_MODE_NO_PASS;
		String cap = wifiConnect.getCurwifiConfigInfo(ssid);
		if (cap != null)
		{
			if (cap.contains("WPA2")) { type = WIFI_AUTH_MODE_WPA2; }
			else if (cap.contains("WPA")) { type = WIFI_AUTH_MODE_WPA; }
			else if (cap.contains("WEP")) { type = WIFI_AUTH_MODE_WEP; }
		}
		return type;
	}

	private void setClickable(boolean canClick)
	{
		btnBegin.setEnabled(canClick);
		etPwd.setEnabled(canClick);
		rgMode.setEnabled(canClick);
		for (int i = 0; i < rgMode.getChildCount(); i++)
		{
			rgMode.getChildAt(i).setEnabled(canClick);
		}
	}

	/**
	 * Stops the setup and returns to the start; msgRid is the toast to show, 0 for none.
	 */
	private void enterIdleStat(int msgRid)
	{
		if (configStatus == CONFIG_STATUS_WORKING)
		{
			LanDevInfo.stopSmartConfig();
		}
		configStatus = CONFIG_STATUS_IDLE;
		newDevSn = 0;
		opret = null;
		cDownTimer.cancel();
		tvState.setText("");
		setClickable(true);
		if (msgRid != 0)
		{
			AlertToast.showAlertCenter(this, getString(msgRid));
		}
	}

	private boolean deviceExist(long sn)
	{
		if (base_dev != null)
		{
			for (LanDevInfo info : base_dev)
			{
				if (info.dev_sn == sn) { return true; }
			}
		}
		return false;
	}

	/**
	 * The first supported device of the probe list that was not there before (or the one asked
	 * for by dev_sn) is the new one.
	 */
	private void findNewDevice()
	{
		LanDevInfo[] lan_dev = CLib.ClGetProbeList();
		if (lan_dev != null)
		{
			for (LanDevInfo info : lan_dev)
			{
				boolean isWanted = (devSn != 0) ? (info.dev_sn == devSn) : (info.dev_sn != 0 && !deviceExist(info.dev_sn));
				if (isWanted && ConfigUtils.isAppSupportDevice(info.dev_type, info.ext_type))
				{
					LanDevInfo.stopSmartConfig();
					newDevSn = info.dev_sn;
					configStatus = CONFIG_STATUS_LOGIN;
					loginDevice(newDevSn);
					break;
				}
			}
		}
		base_dev = lan_dev;
	}

	/**
	 * Logs the new device in with the default password, the way the one-key page does: a phone
	 * user adds it to the account (unless it is there already), other users get a local user.
	 */
	private void loginDevice(long dev_sn)
	{
		if (isPhoneUser)
		{
			DevInfo dev = CLib.DevLookup(dev_sn);
			if (dev != null)
			{
				checkDevReady(dev);
				return;
			}
			opret = CLib.ClUserAddDev(PhoneSlaveListActivity.handle, dev_sn + "", SmartSocketConfigerTwoActivity.DEFAULT_PASSWORD);
			if (opret == null || opret.ret != 0)
			{
				if (opret != null) { CLib.showRSErro(this, opret.ret); }
				enterIdleStat(R.string.add_air_failure);
			}
		}
		else
		{
			UserInfo user = UserManager.sharedUserManager().findUserBySn(dev_sn);
			if (user != null && checkDevReady(user.getMasterDeviceInfo()))
			{
				return;
			}
			UserManager.sharedUserManager().addUser(dev_sn + "", SmartSocketConfigerTwoActivity.DEFAULT_PASSWORD);
		}
	}

	/**
	 * A logged-in, online, supported device ends the setup on its first-time page.
	 */
	private boolean checkDevReady(DevInfo dev)
	{
		if (dev == null || !dev.is_login || !dev.is_online || !ConfigUtils.isAppSupportDevice(dev.sub_type, dev.ext_type))
		{
			return false;
		}
		if (!isPhoneUser)
		{
			UserManager.sharedUserManager().saveAllUserInfo(this);
		}
		AlertToast.showAlertCenter(this, getString(R.string.finish_config));
		Bundle b = new Bundle();
		b.putInt("dev_handle", dev.handle);
		b.putLong("dev_sn", newDevSn);
		b.putBoolean("is_new_config_dev", true);
		b.putInt("handle", dev.handle);
		ShareData.getDevTypeCallback().gotoSmartconfigNextPage(dev.sub_type, dev.ext_type, this, b);
		configStatus = CONFIG_STATUS_IDLE;
		finish();
		return true;
	}

	private DevInfo getNewDev()
	{
		if (isPhoneUser)
		{
			return CLib.DevLookup(opret != null ? opret.int_out : newDevSn);
		}
		UserInfo user = UserManager.sharedUserManager().findUserBySn(newDevSn);
		return user == null ? null : user.getMasterDeviceInfo();
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no)
	{
		super.CallbackHandler(event, obj_handle, err_no);
		switch (event)
		{
			case 901:
				if (configStatus == CONFIG_STATUS_WORKING)
				{
					findNewDevice();
				}
				break;
			case 3:
			case 4:
			case 26:
				if (configStatus == CONFIG_STATUS_LOGIN)
				{
					checkDevReady(getNewDev());
				}
				break;
			case 11:
				if (configStatus == CONFIG_STATUS_LOGIN)
				{
					// Login failed: the device added for the setup is removed again.
					if (isPhoneUser)
					{
						if (opret == null) { break; }
						CLib.ClUserDelDev(opret.int_out);
					}
					else
					{
						UserInfo user = UserManager.sharedUserManager().findUserBySn(newDevSn);
						if (user == null || user.UserHandle != obj_handle) { break; }
						UserManager.sharedUserManager().deleteUserByHandle(obj_handle);
					}
					enterIdleStat(R.string.add_air_failure);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void finish()
	{
		if (configStatus == CONFIG_STATUS_WORKING)
		{
			LanDevInfo.stopSmartConfig();
		}
		if (cDownTimer != null)
		{
			cDownTimer.cancel();
		}
		super.finish();
	}
}
