/*
 * Sends a device the Wi-Fi network the phone is currently on, plus a typed password, so the device
 * can rejoin it. onCreate closes the screen at once if phone Wi-Fi is off; otherwise it reads the
 * current SSID into ssid and resolves dev from handle. A button tap goes through onClickChange, an
 * optional empty-password prompt, then a confirmation dialog, and only that dialog's OK calls
 * sendCmd with the stored ssid and pwd. The Wi-Fi icon re-reads the SSID, and callback event 4
 * re-resolves dev before handing it to checkStatus.
 */
package com.galmevo.airplug;

import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.WifiConnect;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

/**
 * 设备重置WiFi界面
 */
public class DeviceWifiChangeActivity extends BaseActivity {

	private WifiConnect wifiConnect;
	/**
	 * Handle from the launching intent, 0 when absent; it is used both to find the device and as
	 * the target of the reset call.
	 */
	private int handle;
	/**
	 * Last SSID read by setTxtSsid; it stays null until one is read, and null or the literal
	 * "NULL" blocks the reset.
	 */
	private String ssid;
	private TextView txtSsid;
	/**
	 * Password captured at the moment of the tap; an empty field is stored as "".
	 */
	private String pwd;
	private EditText edtPwd;
	private Button btnChange;
	private ImageView imgWifi;
	private UserManager userManager;
	private DevInfo dev;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dev_reset_ssid);
		setTitle("重置设备无线连接");
		handle = getIntent().getIntExtra("handle", 0);

		wifiConnect = new WifiConnect(getApplicationContext());
		// With Wi-Fi off there is no network to hand over, so the screen closes before any lookup
		// or text fill.
		if (wifiConnect.checkState() != WifiManager.WIFI_STATE_ENABLED) {
			AlertToast.showAlert(this, (getString(R.string.check_wifi)));
			finish();
			return;
		} else {
			userManager = UserManager.sharedUserManager();
			setTxtSsid();
			refreshDev();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// dev can still be null here if no device or user matched the handle.
		checkStatus(0, dev);
	}

	private void refreshDev() {
		// isPhoneUser is inherited state: phone users resolve the device directly, others through
		// the user's master device. If the user lookup fails, dev keeps its previous value.
		if (isPhoneUser) {
			dev = CLib.DevLookup(handle);
		} else {
			UserInfo userInfo = userManager.findUserByHandle(handle);
			if (userInfo != null)
				dev = userInfo.getMasterDeviceInfo();
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		imgWifi = (ImageView) findViewById(R.id.imgv_reset_ssid);
		txtSsid = (TextView) findViewById(R.id.txtv_ssid);
		edtPwd = (EditText) findViewById(R.id.edt_pwd);
		btnChange = (Button) findViewById(R.id.btn_change);
		AppStyleManager.setEditTextStyle(this, edtPwd);
		AppStyleManager.setBtnClickSelectorStyle(this, btnChange);
		imgWifi.setColorFilter(main_color);
		imgWifi.setBackgroundDrawable(ViewUtils.buildShapStrokeCircleDrawable(main_color, Color.TRANSPARENT, 2));
		setSubViewOnClickListener(btnChange);
		setSubViewOnClickListener(imgWifi);
	}

	private void setTxtSsid() {
		if (wifiConnect.checkState() == WifiManager.WIFI_STATE_ENABLED) {
			ssid = wifiConnect.getSSID();
			// Null or the text "NULL" counts as no network, and the view then keeps its earlier
			// text.
			if (ssid != null && !ssid.equals("NULL")) {
				txtSsid.setText(ssid);
			}
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int viewId = v.getId();
		if (viewId == R.id.imgv_reset_ssid) {
			refreshSSID();
		} else if (viewId == R.id.btn_change) {
			onClickChange();
		}
	}

	/**
	 * 刷新显示的ssid
	 */
	private void refreshSSID() {
		setTxtSsid();
	}

	private void onClickChange() {
		// Without a network the phone is on, there is no SSID to send the device to.
		if (ssid == null || ssid.equals("NULL")) {
			AlertToast.showAlert(this, getString(R.string.check_wifi));
			return;
		}
		pwd = edtPwd.getText().toString();
		ViewUtils.tryHideSoftInput(this, getCurrentFocus());
		// An empty password is allowed but must be confirmed, so the flow goes through the
		// empty-password prompt before the usual confirmation.
		if (TextUtils.isEmpty(pwd)) {
			pwd = "";
			showNullWifiPwdConfirDialog();
			return;
		}
		showComfirDialog();
	}

	/**
	 * 密码为空的情况 询问为何密码为空
	 */
	private void showNullWifiPwdConfirDialog() {
		View view = getLayout(R.layout.pop_tips_nopwd);
		TextView txt_ssid = (TextView) view.findViewById(R.id.txt_nopwd_tip1);
		txt_ssid.setText(ssid);
		CustomDialog cDialog = new CustomDialog(this);
		cDialog.setTitle(getString(R.string.smart_config_mode_change)).setView(view).setCancelable(true)
				.setPositiveButton(getString(R.string.common_switch), new CustomDialogInterface.OnClickListener() {

					@Override
					public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
						showComfirDialog();
						dialog.dismiss();
					}
				}).setNegativeButton(getString(R.string.smart_config_null_pwd_negtivie),
						new CustomDialogInterface.OnClickListener() {

							@Override
							public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
								dialog.dismiss();
								// Declining returns the user to the password field and raises the
								// keyboard so a password can be typed.
								ViewUtils.tryShowSoftInput(edtPwd, 50);
							}
						}).show();
	}

	/**
	 * 确认设备重置dialog
	 */
	private void showComfirDialog() {
		new CustomDialog(this).setTitle(getString(R.string.warn)).setMessage(getString(R.string.slave_resetwifi_sure))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {

					@Override
					public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
						sendCmd();
					}
				}).setNegativeButton(getString(R.string.slave_reboot_cancel), null).show();
	}

	/**
	 * 发送重置指令
	 */
	private void sendCmd() {
		// ssid is the one read at start or on the last refresh; onClickChange refused a missing one.
		int ret = CLib.ClResetDevWifi(handle, ssid, pwd);
		// A nonzero return is an error code passed to showRSErro; zero shows the start message.
		if (ret != 0) {
			CLib.showRSErro(getBaseContext(), ret);
		} else {
			AlertToast.showAlert(this, "开始重置设备Wi-Fi");
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		switch (event) {
		// Event 4 re-resolves dev before checkStatus so the check sees a fresh device object.
		case 4:
			refreshDev();
			checkStatus(event, dev);
			break;
		default:
			break;
		}
	}
}
