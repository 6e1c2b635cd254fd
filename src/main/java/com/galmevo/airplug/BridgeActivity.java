package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the page whose class name is the "class" extra, handing it the "handle" extra, and closes
 * itself. ActivityManagement leaves it out of the pages it records.
 */
public class BridgeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_plain_info);
		setTitleVisibility(false);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			Intent intent = new Intent();
			intent.setClassName(this, extras.getString("class"));
			intent.putExtra("handle", extras.getInt("handle", 0));
			startActivity(intent);
		}
		finish();
	}
}
