package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomProgressBarDialog;

/**
 * Logs a phone account in with its number and password, the way CLibService logs the stored
 * account in. The outcome comes as event 3 (saved as the current user, then the account's device
 * list opens through BridgeActivity as SplashActivity does it) or 11 (its last_err is shown).
 * Extras: "username" and "password" fill the fields; "is_v3_login" tells that the sign-in was
 * started from the local device list, which then gives way to the phone list.
 */
public class PhoneLoginActivity extends BaseActivity {

	protected EditText edit_num;
	protected EditText edit_pwd;
	protected Button btn_ok;
	protected TextView txt_other;
	protected boolean is_v3_login = false;
	private UserInfo login_user;
	private CustomProgressBarDialog progressDialog;

	@Override
	protected void initSubView() {
		edit_num = (EditText) findViewById(R.id.edit_phone_login_num);
		edit_pwd = (EditText) findViewById(R.id.edit_phone_login_pwd);
		btn_ok = (Button) findViewById(R.id.btn_phone_login_ok);
		txt_other = (TextView) findViewById(R.id.txt_phone_login_other);
		setSubViewOnClickListener(btn_ok);
		setSubViewOnClickListener(txt_other);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_phone_login);
		setTitle(getString(R.string.d5_login));
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			is_v3_login = extras.getBoolean("is_v3_login", false);
			if (extras.getString("username") != null)
				edit_num.setText(extras.getString("username"));
			if (extras.getString("password") != null)
				edit_pwd.setText(extras.getString("password"));
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v != null) {
			switch (v.getId()) {
				case R.id.btn_phone_login_ok:
					onOkClick(edit_num.getText().toString().trim(), edit_pwd.getText().toString());
					break;
				case R.id.txt_phone_login_other:
					onOtherClick();
					break;
			}
		}
	}

	protected void onOkClick(String num, String pwd) {
		if (checkInput(num, pwd))
			login(num, pwd, 0);
	}

	/** The link under the button: registration. */
	protected void onOtherClick() {
		Intent it = new Intent(this, PhoneInputNumActivity.class);
		it.putExtra("isRegister", true);
		it.putExtra("is_v3_login", is_v3_login);
		startActivity(it);
		finish();
	}

	protected boolean checkInput(String num, String pwd) {
		if (num.length() < 1) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_err_phone));
			return false;
		}
		if (pwd.length() < 1) {
			AlertToast.showAlert(this, getString(R.string.info_login_pwd));
			return false;
		}
		return true;
	}

	/**
	 * Mode 0 logs the account in; mode 2 registers the number as a new account first. As in
	 * CLibService, the user is the only entry of CLib.UserList and gets its handle at once.
	 */
	protected void login(String num, String pwd, int mode) {
		login_user = new UserInfo();
		login_user.username = num;
		login_user.password = pwd;
		CLib.UserList.clear();
		CLib.AddUser(login_user);
		int ret = CLib.ClUserLogin(login_user, num, pwd, mode);
		if (ret != 0) {
			login_user = null;
			CLib.showRSErro(this, ret);
			return;
		}
		progressDialog = new CustomProgressBarDialog(this);
		progressDialog.setMsg(getString(R.string.d5_logging_in));
		progressDialog.show();
	}

	private void onLoginOk() {
		SQLiteUtils.update_or_insert_user(this, login_user, true, login_user.getUserType());
		// Later starts offer this account again instead of the registration page.
		ihomePref.edit().putBoolean("not_first_login", true).commit();
		if (is_v3_login)
			ActivityManagement.getInstance().finishActivity(AirPlugListActivty.class);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("handle", login_user.UserHandle);
		bundle.putString("class", PhoneSlaveListActivity.class.getName());
		intent.setClass(this, BridgeActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		login_user = null;
		finish();
	}

	private void showLoginErr(int err) {
		int msg;
		switch (err) {
			case 3:
				msg = R.string.sys_dev_err_pwd;
				break;
			case 4:
				msg = R.string.v3_board_phoneuser_not_found;
				break;
			case 5:
				msg = R.string.d5_num_registered;
				break;
			default:
				msg = R.string.d5_login_fail;
				break;
		}
		AlertToast.showAlert(this, getString(msg));
	}

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	@Override
	public void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		if (login_user == null || obj_handle != login_user.UserHandle)
			return;
		switch (event) {
			case 3:
				dismissProgress();
				onLoginOk();
				break;
			case 11:
				dismissProgress();
				UserInfo user = CLib.UserLookup(obj_handle);
				login_user = null;
				showLoginErr(user != null ? user.last_err : err_no);
				break;
			default:
				break;
		}
	}
}
