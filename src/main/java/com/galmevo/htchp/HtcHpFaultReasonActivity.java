/*
 * Shows the causes and the handling steps for one fault of the device named by the "handle" extra,
 * picked by the "index" extra. The two groups' headers come from the third and fourth breakdown
 * labels; group 0 lists the causes and group 1 the steps, each split from one string array entry
 * on '|'. Pool devices read the pool arrays and all others the general ones. Everything is loaded
 * once in onCreate and never refreshed.
 */
package com.galmevo.htchp;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.devtype.HtchpDev;
import com.ixnezo.devtype.HtchpPoolDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.TbInterface;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class HtcHpFaultReasonActivity extends BaseActivity {
	private int handle;
	/**
	 * Row of the reason and procedure arrays to show; defaults to 0 and must be in range for both
	 * arrays.
	 */
	private int index;
	ExpandAdapter adapter;
	private ExpandableListView list;
	private TbInterface tbHandler;
	private ArrayList<String> reasons = new ArrayList<String>();
	private ArrayList<String> procedures = new ArrayList<String>();
	private ArrayList<String> labels = new ArrayList<String>();
	
	private void getIntentData(){
		Bundle bundle = getIntent().getExtras();
		handle = bundle.getInt("handle",0);
		index = bundle.getInt("index", 0);
		// The device lookup happens here so that initData can choose arrays by device type.
		getTbInterface();
	}
	
	private void getTbInterface(){
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if(dev == null)return;
		
		WuDev tb = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		if(tb != null && tb instanceof HtchpDev)
			tbHandler = (HtchpDev)tb;
	}
	
	private void initData(){
		String []reasonString;
		String []procedureString;
		String []labelString = getResources().getStringArray(R.array.htchp_breakdown_labels);
		// When tbHandler is null, because the device was missing or not an HtchpDev, this is false
		// and the general arrays are used.
		if(tbHandler instanceof HtchpPoolDev){
			reasonString = getResources().getStringArray(R.array.tb_pool_fault_reasons);
			procedureString = getResources().getStringArray(R.array.tb_pool_fault_treatment);
		}else{
			reasonString = getResources().getStringArray(R.array.htchp_breakdown_reasons);
			procedureString = getResources().getStringArray(R.array.htchp_breakdown_procedures);
		}
		// The pipe is escaped because split takes a regex; "A|B" gives two rows, a string with no
		// pipe gives one, and trailing empty pieces are dropped.
		String []reason = reasonString[index].split("\\|");
		for(String s : reason){
			reasons.add(s);
		}
		String []procedure = procedureString[index].split("\\|");
		for(String s : procedure){
			procedures.add(s);
		}
		// The label array needs at least four entries; entries 2 and 3 become the two group
		// headers.
		labels.add(labelString[2]);
		labels.add(labelString[3]);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.htchp_fault_reason);
		if(ConfigUtils.isTbEnApp()){
			setLogoTitle();
		}else{
			setTitle(getString(R.string.htchp_fault_reason));
		}
		getIntentData();
		initData();
		list.setBackgroundResource(R.drawable.air_plug_list_w_bg);
		list.setDivider(getResources().getDrawable(R.drawable.com_line_bottom_bond));
		// A one-pixel divider separates the rows.
		list.setDividerHeight(1);
		adapter = new ExpandAdapter();
		list.setAdapter(adapter);
		// Both groups start expanded.
		for(int i=0; i<adapter.getGroupCount(); i++) {
			list.expandGroup(i);
		}
	}
	@Override
	protected void initSubView() {
		list = (ExpandableListView) findViewById(R.id.ex_list);
	}
	
	public class ExpandAdapter extends BaseExpandableListAdapter{

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public String getGroup(int groupPosition) {
			return labels.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return labels.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ViewHodler v;
			if(convertView == null){
				v = new ViewHodler();
	        	convertView = getLayout(R.layout.expand_list_style_arrow);
	        	v.initHolderView(convertView);
	        	AppStyleManager.setListItemClickSelectorStyle(HtcHpFaultReasonActivity.this, v.bar);
	        	convertView.setTag(v);
			}else{
				v = (ViewHodler) convertView.getTag();
			}
			v.refresh(groupPosition, 0, true);
			return convertView;
		}

		@Override
		public String getChild(int groupPosition, int childPosition) {
			// Group 0 reads reasons and any other group reads procedures, matching
			// getChildrenCount.
			return groupPosition==0?reasons.get(childPosition)
					:procedures.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return groupPosition==0?reasons.size():procedures.size();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHodler v;
			if(convertView == null){
				v = new ViewHodler();
	        	convertView = getLayout(R.layout.expand_list_style_arrow);
	        	v.initHolderView(convertView);
				// Child rows get a plain white background, while group rows get the click selector
				// style.
				v.bar.setBackgroundResource(R.color.white);
	        	convertView.setTag(v);
			}else{
				v = (ViewHodler) convertView.getTag();
			}
			v.refresh(groupPosition, childPosition, false);
			return convertView;
		}
	}
	
	public class ViewHodler{
		private TextView title;
		private ImageView arrow;
		private View bar;
		/**
		 * The icon, arrow and value text are hidden once when the row is inflated; refresh only
		 * toggles the arrow afterwards.
		 */
		public void initHolderView(View v){
			title = (TextView) v.findViewById(R.id.list_title);
			arrow = (ImageView) v.findViewById(R.id.list_arrow);
			bar = v.findViewById(R.id.expand_list_arrow_layout);
			View icon = v.findViewById(R.id.list_icon);
			icon.setVisibility(View.GONE);
			arrow.setVisibility(View.GONE);
			TextView c = (TextView) v.findViewById(R.id.list_content);
			c.setVisibility(View.GONE);
		}
		
		public void refresh(int group, int child, boolean isGroup){
			if(isGroup){
				title.setText(labels.get(group));
				int desired_size = getResources().getDimensionPixelSize(R.dimen.text_size_big);
				// getDimensionPixelSize returns pixels while setTextSize(float) reads its argument
				// as sp, so the size is converted back to keep the dimension as defined.
				int sp_size = ScreenUtil.px2sp(HtcHpFaultReasonActivity.this, desired_size);
				title.setTextSize(sp_size);
				arrow.setVisibility(View.VISIBLE);
			}else{
				arrow.setVisibility(View.GONE);
				if(group==0){
					title.setText(reasons.get(child));
				}else{
					title.setText(procedures.get(child));
				}
				int desired_size = getResources().getDimensionPixelSize(R.dimen.text_size_default);
				int sp_size = ScreenUtil.px2sp(HtcHpFaultReasonActivity.this, desired_size);
				title.setTextSize(sp_size);
			}
		}
	}
}
