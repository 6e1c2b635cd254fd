package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.UserInfo;

/**
 * The stored account ("username", "password"; else the current user saved in SQLite): log in
 * again with it, or change account on PhoneLoginActivity. A "handle" extra names the account
 * that was just exited (from its device list); it is logged out here.
 */
public class SwitchAccountActivity extends PhoneLoginActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.d5_account));
		txt_other.setText(R.string.d5_change_account);

		String username = null;
		String password = null;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			username = extras.getString("username");
			password = extras.getString("password");
			int handle = extras.getInt("handle", 0);
			if (handle != 0) {
				UserInfo user = CLib.UserLookup(handle);
				if (user != null) {
					CLib.ClUserLogout(user.UserHandle);
					CLib.removeUserByUserHandle(user.UserHandle);
				}
			}
		}
		UserInfo cur_user = SQLiteUtils.get_current_user(this);
		if (username == null && cur_user != null)
			username = cur_user.username;
		if (password == null && cur_user != null && cur_user.username.equals(username))
			password = cur_user.password;
		if (username != null) {
			edit_num.setText(username);
			edit_num.setEnabled(false);
		}
		if (password != null)
			edit_pwd.setText(password);
	}

	/** The link under the button: another account. */
	@Override
	protected void onOtherClick() {
		startActivity(new Intent(this, PhoneLoginActivity.class));
		finish();
	}
}
