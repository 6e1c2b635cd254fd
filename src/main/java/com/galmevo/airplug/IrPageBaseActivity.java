package com.galmevo.airplug;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared base of the IR gateway's tab and add pages: a list of two-line rows built from the
 * device the extras name, built again whenever the device reports.
 */
public abstract class IrPageBaseActivity extends BaseActivity {

	protected int handle;
	protected DevInfo dev;
	private ListView lvItems;
	private List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_ir_list);
		Bundle Extras = getIntent().getExtras();
		if (Extras != null)
			handle = Extras.getInt(getHandleKey(), 0);
		setTitleVisibility(Extras == null || Extras.getBoolean("ShowTitle", true));
		setTitle(getPageTitle());
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		lvItems = (ListView) findViewById(R.id.lv_ir_page_items);
		lvItems.setEmptyView(findViewById(R.id.txtv_ir_page_empty));
	}

	@Override
	protected void onStart() {
		super.onStart();
		refreshData();
		checkStatus(0, dev);
	}

	/** The extra holding the device handle. */
	protected String getHandleKey() {
		return "handle";
	}

	protected abstract String getPageTitle();

	/** Adds the rows of the device, which is not null. */
	protected abstract void fillRows(DevInfo dev);

	protected void addRow(String title, String desc) {
		Map<String, String> row = new HashMap<String, String>();
		row.put("title", title);
		row.put("desc", desc);
		rows.add(row);
	}

	/** Rows naming the device: its name, SN and state. */
	protected void addDevRows(DevInfo dev) {
		addRow(dev.getShowName(), getString(R.string.ir_page_dev_name));
		addRow(MyUtils.formatSnShow(dev.sn), getString(R.string.ir_page_dev_sn));
		WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		if (wuDev != null)
			addRow(wuDev.getDevDescText(this, dev), getString(R.string.ir_page_dev_state));
	}

	private void refreshData() {
		dev = CLib.DevLookup(handle);
		rows.clear();
		if (dev != null)
			fillRows(dev);
		lvItems.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "title", "desc" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle) {
		super.CallbackHandler(event, obj_handle, callback_handle);
		switch (event) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			refreshData();
			checkStatus(event, dev);
			break;
		default:
			break;
		}
	}
}
