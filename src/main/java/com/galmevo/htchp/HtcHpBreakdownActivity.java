/*
 * Lists the faults of the heat pump named by the "handle" extra. onCreate loads the fault code
 * texts, resolves the device's HtchpDev handler through getTbInterface, asks it for the current
 * fault items and binds FaultListAdapter to the list view; that list view is set in initSubView,
 * which must have run before the adapter is bound. Each row's title is the code text at homeIndex
 * of its fault, and tapping a row opens HtcHpFaultReasonActivity with that same index. The OK
 * button opens HtcHpPersonalInfo for the same device. Event 4 from the SDK reloads the fault items
 * and redraws the rows.
 */
package com.galmevo.htchp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.devtype.HtchpDev;
import com.ixnezo.devtype.HtchpPoolDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.TbInterface;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

/**
 * Lists the faults of a household heat pump, one row per fault (HOME_1..HOME_18: the fault
 * bits, then the guard bits from HOME_10). A row opens its reasons and procedures; OK opens the
 * fault report. The household arrays (htchp_breakdown_codes, _reasons, _procedures) are indexed
 * by the fault's place after HOME_1.
 */
public class HtcHpBreakdownActivity extends BaseActivity {

	/**
	 * Device handle from the extras, 0 when the extra is absent; it is passed on unchanged to both
	 * pages this list opens.
	 */
	private int handle = 0;
	/**
	 * Set only when the device resolves to an HtchpDev; it stays null otherwise, which
	 * CallbackHandler checks before refreshing.
	 */
	private TbInterface tbHandler;

	private ListView list;
	/**
	 * Replaced as a whole on each refresh; the adapter reads this field on every call, so
	 * notifyDataSetChanged alone picks up the new list.
	 */
	private ArrayList<HtchpFaultItem> faultItems;
	private FaultListAdapter adapter;
	/**
	 * Household code texts, read through homeIndex rather than by row position.
	 */
	private String[] faultCodes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_list_only);
		handle = getIntent().getExtras().getInt("handle", 0);
		faultCodes = getResources().getStringArray(R.array.htchp_breakdown_codes);
		getTbInterface();
		faultItems = tbHandler.getFault(tbHandler.getTbInfo(handle));
		setTitle(getString(R.string.htchp_breakdown_title));
		adapter = new FaultListAdapter();
		list.setAdapter(adapter);
	}

	private void getTbInterface() {
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (null != dev) {
			WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			if (null != wuDev && (wuDev instanceof HtchpDev)) {
				tbHandler = (HtchpDev) wuDev;
			}
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		list = (ListView) findViewById(R.id.list);
		setSubViewOnClickListener(findViewById(R.id.button_ok));
	}

	/**
	 * Index of a household fault in the household arrays: HOME_1 is 0.
	 */
	private int homeIndex(int position) {
		// Worked case: if HOME_3's ordinal is two past HOME_1's, a row holding HOME_3 gives 2 and
		// shows the third code text.
		return faultItems.get(position).id.ordinal() - HtchpPoolDev.FAULT_ID.HOME_1.ordinal();
	}

	/**
	 * Opens the fault report for the same device and closes this list.
	 */
	private void onClickOk() {
		Intent intent = new Intent();
		intent.putExtra("handle", handle);
		intent.setClass(this, HtcHpPersonalInfo.class);
		startActivity(intent);
		// finish removes this list from the back stack, so Back from the report does not return
		// here.
		finish();
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		// Only the OK button is handled; clicks from other views are ignored.
		if (null != v && v.getId() == R.id.button_ok) {
			onClickOk();
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		// Only event 4 reloads the faults, and only when a handler was found; all other events
		// leave the list as it is.
		if (event == 4 && tbHandler != null) {
			faultItems = tbHandler.getFault(tbHandler.getTbInfo(handle));
			adapter.notifyDataSetChanged();
		}
	}

	class FaultListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null list shows no rows instead of failing.
			return faultItems == null ? 0 : faultItems.size();
		}

		@Override
		public Object getItem(int position) {
			return faultItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflation and the click selector style happen only for a new view; a recycled view
			// already has both.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.expand_list_style_arrow, null);
				AppStyleManager.setListItemClickSelectorStyle(HtcHpBreakdownActivity.this,
						convertView.findViewById(R.id.expand_list_arrow_layout));
			}
			View bar = convertView.findViewById(R.id.expand_list_arrow_layout);
			TextView title = (TextView) convertView.findViewById(R.id.list_title);
			ImageView arrow = (ImageView) convertView.findViewById(R.id.list_arrow);
			// The icon and content views are hidden on every bind, because the shared row layout
			// is used here with a title and an arrow only.
			convertView.findViewById(R.id.list_icon).setVisibility(View.GONE);
			convertView.findViewById(R.id.list_content).setVisibility(View.GONE);
			arrow.setColorFilter(main_color);
			title.setText(faultCodes[homeIndex(position)]);
			int txtSize = getResources().getDimensionPixelSize(R.dimen.font_defualt);
			// getDimensionPixelSize returns pixels while the one-argument setTextSize takes scaled
			// units, so the size is converted back before it is applied.
			title.setTextSize(MyUtils.px2dip(HtcHpBreakdownActivity.this, txtSize));
			// A new listener is set on each bind because a recycled view may now stand for a
			// different position.
			bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					it.putExtra("handle", handle);
					it.putExtra("index", homeIndex(position));
					it.setClass(HtcHpBreakdownActivity.this, HtcHpFaultReasonActivity.class);
					startActivity(it);
				}
			});
			return convertView;
		}
	}
}
