/*
 * Shows one month of a device's daily electricity use as a scrolling bar chart, together with the
 * month's total. onCreate reads the handle, month and year from the extras, finds the device and
 * its ElecApi, and builds the title from the month list. initViews runs in onStart and fills the
 * chart and total views bound in initSubView.
 */
package com.galmevo.eplug;

import android.os.Bundle;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.ElecDaysStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.utils.Log;
import com.ixnezo.view.ScrollHistogramView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class JnbInterElecMonthActivity extends BaseActivity {
	private ScrollHistogramView histogramView;

	private TextView circleBgtv;
	private int handle;
	private int month = 0;
	private int year = 0;

	private ElecApi elecObj;
	private DevInfo devInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_elec_month);

		setTitleVisibility(true);

		String monthName;
		getIntentData();
		getDevInfo();
		String[] monthNames = getResources()
				.getStringArray(R.array.month_list);

		// month is used directly as an index into month_list, so a missing extra, which gives 0,
		// selects the first entry.
		monthName = monthNames[month];
		String title;
		// For Chinese the month name goes before the title text; for other languages it goes after
		// it, with a space.
		if ("zh".equals(language))
			title = monthName
					+ getString(R.string.page_elec_month_title_format);
		else
			title = getString(R.string.page_elec_month_title_format) + " "
					+ monthName;

		setTitle(title);
	}

	private void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			handle = bundle.getInt("handle", 0);
			month = bundle.getInt("month", 0);
			year = bundle.getInt("year", 0);
		}
	}

	/**
	 * Phone users are looked up by device handle, others through the user's master device. elecObj
	 * stays null when the device or its type class is not found, and initViews then leaves the
	 * chart empty.
	 */
	private void getDevInfo() {
		if (isPhoneUser) {
			this.devInfo = CLib.DevLookup(handle);
		} else {
			UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
			if (user != null)
				this.devInfo = user.getMasterDeviceInfo();
		}

		if (devInfo != null) {
			WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
			if (dev != null)
				this.elecObj = dev.getElecApi(devInfo);

			if (elecObj == null)
				Log.Activity.e("elecObj is null!");
		}
	}

	private void initViews() {
		histogramView.setScrollQuick();
		histogramView.setYUint(getString(R.string.plug_kwh));
		histogramView.setUnitTextSize(getResources().getDimension(
				R.dimen.text_size_bigger));
		histogramView.setTextColor(getResources().getColor(R.color.read_gray));
		histogramView.setHistoSpaceRate(0.2f);

		if (elecObj != null) {
			ElecDaysStatInfo daysInfo = elecObj.getElecDaysInfo();
			if (daysInfo != null) {
				int days = ElecDaysStatInfo.getDayByMonth(year, month) - 1;
				// There is one bar per returned value, labelled by its 1-based position: 30 values
				// give the labels 1 to 30.
				int powers[] = daysInfo.getMonthPower(year, month, days);

				String data_label[] = new String[powers.length];

				for (int i = 0; i < data_label.length; i++) {
					data_label[i] = String.format("%d", i + 1);
				}

				float[] dst = new float[powers.length];
				for (int i = 0; i < powers.length; i++) {
					dst[i] = ElecDaysStatInfo.powerToKvh(powers[i]);
				}

				histogramView.setHistoShowNum(dst.length);
				histogramView.setHistoData(dst);
				histogramView.setHistoLabel(data_label);

				// The raw values are summed first and then converted once by powerToKvh for the
				// total.
				int elec_total = 0;
				for (int i = 0; i < powers.length; i++)
					elec_total += powers[i];
				circleBgtv.setText(new StringBuilder()
						.append(ElecDaysStatInfo.powerToKvh(elec_total))
						.toString());
			}
		}
	}

	@Override
	protected void initSubView() {
		histogramView = (ScrollHistogramView) findViewById(R.id.histo_view);
		histogramView.setHistoColor(main_color);
		circleBgtv = (TextView) findViewById(R.id.txtv_jnbinterelec_power);
	}

	@Override
	protected void onStart() {
		// Filling the chart here instead of in onCreate reloads the data each time the page
		// becomes visible again.
		super.onStart();
		initViews();
		return;
	}

}
