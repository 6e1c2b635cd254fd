package com.galmevo.airplug;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.utils.MyUtils;

import java.util.ArrayList;

/**
 * The plainest page: a title and a list of text lines, read again on every SDK event. By default
 * it shows the device its "handle" extra names (name, SN and state), which is all the pages of
 * devices that no class of the app models have to show.
 */
public abstract class PlainInfoActivity extends BaseActivity {

	protected int handle = 0;
	private LinearLayout ll_lines;

	@Override
	protected void initSubView() {
		ll_lines = (LinearLayout) findViewById(R.id.ll_plain_info_lines);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_plain_info);
		Bundle extras = getIntent().getExtras();
		if (extras != null)
			handle = extras.getInt("handle", 0);
		showLines();
	}

	protected void showLines() {
		ArrayList<String> lines = new ArrayList<String>();
		setTitle(getLines(lines));
		ll_lines.removeAllViews();
		int pad = MyUtils.dip2px(this, 8);
		for (String line : lines) {
			TextView tv = new TextView(this);
			tv.setText(line);
			tv.setTextSize(16);
			tv.setTextColor(getResources().getColor(R.color.foreground));
			tv.setPadding(0, pad, 0, pad);
			ll_lines.addView(tv);
		}
	}

	/** Fills the lines and returns the page title. */
	protected String getLines(ArrayList<String> lines) {
		return getDevLines(lines, CLib.DevLookup(handle));
	}

	/** The device's name, SN and state; its name is the title. */
	protected String getDevLines(ArrayList<String> lines, DevInfo dev) {
		if (dev == null) {
			lines.add(getString(R.string.common_err_getdata));
			return "";
		}
		String name = dev.getShowName();
		String state = ShareData.getDevTypeCallback().getDevDescText(this, dev);
		// Types without a WuDev get the plain online / offline text.
		if (state == null)
			state = getString(dev.is_online ? R.string.a1_dev_online : R.string.sys_dev_offline);
		lines.add(getString(R.string.d5_dev_name) + name);
		lines.add(getString(R.string.sys_dev_sn) + MyUtils.formatSnShow(dev.sn));
		lines.add(getString(R.string.d5_dev_state) + state);
		return name;
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		showLines();
	}
}
