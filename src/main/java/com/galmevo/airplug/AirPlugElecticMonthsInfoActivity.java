/*
 * Lists twelve months of electricity use for a device, newest first. refreshData gets the device's
 * ElecApi through the type class that ShareData resolves. It then walks a Calendar back one month
 * at a time, filling rows for the adapter and rowDates in the same order, so a row's position is
 * also its index into rowDates. A tap passes that year and month to gotoElecMonthPage, and the
 * numbered device events rebuild the list.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.ElecDaysStatInfo;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.utils.MyUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Electricity tab of the air plug, e-plug and PDC pages: the figures of the last twelve months
 * from the device's ElecApi, newest first. A month opens its day chart through
 * ElecApi.gotoElecMonthPage.
 */
public class AirPlugElecticMonthsInfoActivity extends BaseActivity {

	private int handle;
	/* true: handle is the user handle of the local list; false: a device handle */
	private boolean isFromList;
	private DevInfo dev;
	private ElecApi elecObj;

	private ListView lvMonths;
	/**
	 * Adapter data, cleared and refilled in place by every refreshData.
	 */
	private List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
	/* year and 0-based month of each row */
	private List<int[]> rowDates = new ArrayList<int[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_air_plug_elec_months);
		Bundle Extras = getIntent().getExtras();
		isFromList = !isPhoneUser;
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
			isFromList = Extras.getBoolean("is_from_list", isFromList);
		}
		setTitleVisibility(Extras == null || Extras.getBoolean("ShowTitle", true));
		setTitle(getString(R.string.v3_tab_eletric));
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		lvMonths = (ListView) findViewById(R.id.lv_airplug_elec_months);
		// The empty view shows when refreshData adds no rows, which happens when there is no
		// ElecApi or it has no stat info.
		lvMonths.setEmptyView(findViewById(R.id.txtv_airplug_elec_empty));
		lvMonths.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// elecObj is null after a refresh that lost the device or its type class; a tap
				// then does nothing.
				if (elecObj != null) {
					// Holds {year, month}, with the month 0-based as Calendar gives it.
					int[] date = rowDates.get(position);
					elecObj.gotoElecMonthPage(AirPlugElecticMonthsInfoActivity.this, handle, date[0], date[1]);
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		refreshData();
	}

	private void refreshData() {
		dev = MyUtils.getDevByHandle(handle, !isFromList);
		// Reset first, so a missing device or type class leaves the list empty instead of showing
		// the previous figures.
		elecObj = null;
		if (dev != null) {
			WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			if (wuDev != null)
				elecObj = wuDev.getElecApi(dev);
		}
		rows.clear();
		rowDates.clear();
		if (elecObj != null && elecObj.getElecStatInfo() != null) {
			String[] monthNames = getResources().getStringArray(R.array.month_list);
			Calendar cal = Calendar.getInstance();
			// The month figures are kept per calendar month: the current one and the eleven
			// before it.
			for (int i = 0; i < ElecDaysStatInfo.MONTH_PER_YEAR; i++) {
				int year = cal.get(Calendar.YEAR);
				// The 0-based month is used both as the month_list index and as the month handed
				// to getElecValueByMonth.
				int month = cal.get(Calendar.MONTH);
				// The first argument picks the series: 1 is shown as peak, 2 as valley and 0 as
				// normal, and the row's total is the sum of the three.
				int peak = elecObj.getElecValueByMonth(1, month);
				int valley = elecObj.getElecValueByMonth(2, month);
				int normal = elecObj.getElecValueByMonth(0, month);
				Map<String, String> row = new HashMap<String, String>();
				row.put("month", monthNames[month] + " " + year);
				row.put("value", String.format(getString(R.string.airplug_elec_month_value),
						ElecDaysStatInfo.powerToKvh(peak + valley + normal),
						ElecDaysStatInfo.powerToKvh(peak), ElecDaysStatInfo.powerToKvh(valley),
						ElecDaysStatInfo.powerToKvh(normal)));
				rows.add(row);
				rowDates.add(new int[] { year, month });
				// Calendar rolls the year, so a January row is followed by December of the year
				// before.
				cal.add(Calendar.MONTH, -1);
			}
		}
		// A new adapter is built on every refresh, over the rebuilt rows.
		lvMonths.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "month", "value" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	@Override
	public void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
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
