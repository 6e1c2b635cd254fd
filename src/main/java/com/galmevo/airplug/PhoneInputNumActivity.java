package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixnezo.view.AlertToast;

/**
 * Phone number entry. With "isRegister" the number and a password make a new account, which is
 * then logged in as on PhoneLoginActivity; without it the number goes on to PhoneLoginActivity.
 */
public class PhoneInputNumActivity extends PhoneLoginActivity {

	private boolean isRegister = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null)
			isRegister = extras.getBoolean("isRegister", false);
		txt_other.setText(R.string.d5_goto_login);
		if (isRegister) {
			setTitle(getString(R.string.d5_register));
			btn_ok.setText(R.string.d5_register);
		} else {
			setTitle(getString(R.string.d5_phone_num_hint));
			btn_ok.setText(R.string.d5_next);
			edit_pwd.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onOkClick(String num, String pwd) {
		if (isRegister) {
			if (checkInput(num, pwd))
				login(num, pwd, 2);
		} else if (num.length() < 1) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_err_phone));
		} else {
			gotoLogin(num);
		}
	}

	/** The link under the button: the login page. */
	@Override
	protected void onOtherClick() {
		gotoLogin(null);
	}

	private void gotoLogin(String num) {
		Intent it = new Intent(this, PhoneLoginActivity.class);
		it.putExtra("username", num);
		it.putExtra("is_v3_login", is_v3_login);
		startActivity(it);
		finish();
	}
}
