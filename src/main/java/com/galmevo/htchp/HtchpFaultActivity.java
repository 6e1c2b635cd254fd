/*
 * Lists the faults of the device whose handle arrives in the launching intent. onCreate reads the
 * handle, loads the code and name string arrays, resolves the device to an HtchpDev and asks it
 * for fault items; onStart then attaches an adapter. The adapter's row count and each row's item
 * and sub-index come from walking faultItems with one shared counting rule. Tapping a row opens
 * the fault reason screen with the handle and the fault's ordinal, and the OK button opens the
 * personal info screen and closes this one.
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
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.TbInterface;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class HtchpFaultActivity extends BaseActivity {

	/**
	 * Device handle; it is 0 when the intent has no "handle" extra.
	 */
	private int handle = 0;
	private TbInterface tbHandler;
	
	private ListView list;
	private ArrayList<HtchpFaultItem> faultItems;
	private FaultListAdapter adapter;
	/**
	 * faultCodes and falutNames are read by FAULT_ID ordinal, so each array needs an entry for
	 * every ordinal that getFault can return.
	 */
	private String[] faultCodes;
	private String[] falutNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_list_only);
		getIntentData();
		initData();
		setTitle(getString(R.string.htchp_breakdown_title));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new adapter is built on every start, but faultItems is loaded only once, in onCreate.
		initView();
	}

	private void getIntentData() {
		// The launching intent must carry extras, or getExtras() returns null here.
		handle = getIntent().getExtras().getInt("handle", 0);
	}
	

	private void initData() {
		faultCodes = getResources().getStringArray(R.array.tb_pool_fault_codes);
		falutNames = getResources().getStringArray(R.array.tb_pool_fault_names);
		// tbHandler is only set when the handle resolves to an HtchpDev; otherwise it stays null
		// and the list stays empty.
		getTbInterface();
		if (tbHandler != null)
			faultItems = tbHandler.getFault(tbHandler.getTbInfo(handle));
	}

	private void initView() {
		adapter = new FaultListAdapter();
		list.setAdapter(adapter);
	}
	private void getTbInterface() {
        // If no device matches the handle, tbHandler is not assigned.
        DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if(null != dev) {
            WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev); 
            if(null != wuDev && (wuDev instanceof HtchpDev)) {
                tbHandler = (HtchpDev) wuDev;
            }
        }
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		list = (ListView) findViewById(R.id.list);
		// Taps on the OK button reach baseViewOnClickListerCallBack.
		setSubViewOnClickListener(findViewById(R.id.button_ok));
	}

	private void onClickOk() {
		Bundle b = new Bundle();
		Intent intent = new Intent();
		b.putInt("handle", handle);
		intent.putExtras(b);
		intent.setClass(this, HtcHpPersonalInfo.class);
		startActivity(intent);
		// The activity finishes, so going back from the personal info screen does not return to
		// this list.
		finish();
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if(null != v) {
			int resid = v.getId();
			switch(resid){
			case R.id.button_ok:
				onClickOk();
				break;
			}
		}
		
	}

	/**
	 * Caches one row's subviews; getView stores it as the tag of the inflated row so a recycled
	 * row skips the findViewById calls.
	 */
	class ViewHolder {
		public View bar;
		public ImageView icon;
		public TextView title;
		public TextView content;
		public ImageView arrow;

		public void initHolderView(View parent) {
			bar = parent.findViewById(R.id.expand_list_arrow_layout);
			icon = (ImageView) parent.findViewById(R.id.list_icon);
			title = (TextView) parent.findViewById(R.id.list_title);
			content = (TextView) parent.findViewById(R.id.list_content);
			arrow = (ImageView) parent.findViewById(R.id.list_arrow);
		}

		void refresh(int position) {
			icon.setVisibility(View.GONE);
			arrow.setColorFilter(main_color);
			// For items A (no sub-indexes) and B [3,5], position 2 gives index 1 and sub-index 3,
			// which shows as "4#" followed by B's name.
			int index = posToItemIndex(position);
			title.setText(faultCodes[faultItems.get(index).id.ordinal()]);
			int txtSize = HtchpFaultActivity.this.getResources().getDimensionPixelSize(R.dimen.font_defualt);
			// setTextSize with a single argument takes scaled pixels, so the pixel dimension is
			// converted back with px2dip.
			title.setTextSize(MyUtils.px2dip(HtchpFaultActivity.this, txtSize));
			content.setTextSize(MyUtils.px2dip(HtchpFaultActivity.this, txtSize));
			int subIndex = posToItemSubIndex(position);
			if(-1 == subIndex) {
				content.setText(falutNames[faultItems.get(index).id.ordinal()]);
			}
			else {
				// Sub-indexes are zero-based, so sub-index 0 is shown as "1#".
				content.setText(new StringBuilder(String.valueOf(subIndex+1)).append("#")
						.append(falutNames[faultItems.get(index).id.ordinal()]).toString());
			}
		}

		void addClickListener(final int position) {
			bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle b = new Bundle();
					b.putInt("handle", handle);
					b.putInt("falut_id", faultItems.get(position).id.ordinal());
					it.setClass(HtchpFaultActivity.this, HtcHpFaultReasonActivity.class);
					it.putExtras(b);
					startActivity(it);
				}
			});
		}
	}

	/**
	 * The adapter gives no item objects or ids; each row is worked out from its position against
	 * faultItems.
	 */
	class FaultListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return getShowItemNum();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;							
			if(convertView==null){
				holder =new ViewHolder();			
				convertView =getLayoutInflater().inflate(R.layout.expand_list_style_arrow,null);			
				holder.initHolderView(convertView);
				// The selector style is applied only when a row is inflated, because recycled rows
				// keep it.
				AppStyleManager.setListItemClickSelectorStyle(HtchpFaultActivity.this, holder.bar);
				convertView.setTag(holder);		
			}else{		
				holder=(ViewHolder)convertView.getTag();		
			}
			holder.refresh(position);
			// The listener is replaced on every bind so that a recycled row opens the fault for
			// its current position.
			holder.bar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					it.putExtra("handle", handle);
					int index = posToItemIndex(position);
					// The "index" extra carries the fault's FAULT_ID ordinal, not the list
					// position.
					it.putExtra("index", faultItems.get(index).id.ordinal());
					it.setClass(HtchpFaultActivity.this, HtcHpFaultReasonActivity.class);
					startActivity(it);
				}
			});
			return convertView;
		}
	}
	/**
	 * A null list gives 0 rows. An item with null or empty faultIndexs counts as one row, and any
	 * other item counts one row per sub-index: A (none) plus B [3,5] gives 3.
	 */
	private int getShowItemNum() {
		int c = 0;
		if(null == faultItems) {
		}
		else {
			for(HtchpFaultItem item : faultItems) {
				if(null == item.faultIndexs || item.faultIndexs.size() == 0) {
					c++;
				}
				else {
					c += item.faultIndexs.size();
				}
			}
		}
		
		return c;
	}
	// Maps a list row to the fault item it belongs to; items with sub-indexes take one row each
	private int posToItemIndex(int pos) {
		// With A (none) and B [3,5], position 0 ends at A (c=1), while positions 1 and 2 end at B
		// (c=3).
		int c = 0;
		// A position past the last row falls back to the last item; an empty list returns -1.
		int ret = faultItems.size() - 1;
		for(int i = 0; i < faultItems.size(); i++) {
			HtchpFaultItem item = faultItems.get(i);
			if(null == item.faultIndexs || item.faultIndexs.size() == 0) {
				c++;
			}
			else {
				c += item.faultIndexs.size();
			}
			if(pos < c) {
				ret = i;
				break;
			}
			else {
				ret = faultItems.size() - 1;
			}
		}
		
		return ret;
	}
	// Returns the sub-index shown on a list row, or -1 if its item has none
	private int posToItemSubIndex(int pos) {
		
		int c = 0;
		int ret = -1;
		for(int i = 0; i < faultItems.size(); i++) {
			HtchpFaultItem item = faultItems.get(i);
			if(null == item.faultIndexs || item.faultIndexs.size() == 0) {
				c++;
			}
			else {
				c += item.faultIndexs.size();
			}
			if(pos < c) {
				if(item.faultIndexs == null || item.faultIndexs.size() == 0) {
					ret = -1;
				}
				else {
					// Sub-indexes are read from the end of the item's list: for B [3,5] with c=3,
					// position 1 gives element 1 (5) and position 2 gives element 0 (3).
					ret =  item.faultIndexs.get(c - pos - 1);
				}
				break;
			}
		}
		
		return ret;
	
	}

}
