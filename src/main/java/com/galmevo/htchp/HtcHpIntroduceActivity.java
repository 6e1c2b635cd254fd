/*
 * Shows a fixed product description page, filling in the display name of the device whose handle
 * arrives as an extra.
 */
package com.galmevo.htchp;

import android.os.Bundle;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * Product introduction of the heat pump: the device's name above a fixed description.
 */
public class HtcHpIntroduceActivity extends BaseActivity {

	private TextView tvName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_htchp_introduce);
		setTitle(getString(R.string.htchp_moremenu_product_introduce));
		int handle = getIntent().getExtras().getInt("handle", 0);
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		// When no device matches the handle, the name view keeps the text the layout gives it.
		if (dev != null) {
			tvName.setText(dev.getShowName());
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		tvName = (TextView) findViewById(R.id.htchp_introduce_name);
	}
}
