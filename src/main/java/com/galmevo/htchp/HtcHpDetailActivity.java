/*
 * Shows a live detail screen for the device whose integer handle arrives in the intent extras, as
 * an always-expanded two-level list. Group 0 lists measure items and every other group lists work
 * items; each value inside an item is its own child row, and getItemBypos turns a flat child
 * position back into an item and value index. Every five seconds the timer posts message 0 to the
 * main-thread handler, which asks the device's com_udp_info to refresh. When callback event 4
 * arrives, refreshData reloads both item lists from the device interface and redraws. onDestroy
 * cancels the timer and clears the handler so no further ticks reach the activity.
 */
package com.galmevo.htchp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import java.util.Timer;
import java.util.TimerTask;

public class HtcHpDetailActivity extends BaseActivity
{
	private ExpandableListView list;
	private DetailAdapter adapter;
	private Button btOk;
	private String []groupLabels;
	private String []childLabels;
	private int handle;
	/**
	 * Scheduled in onCreate with the first tick after 5000 ms and then every 5000 ms; cancelled
	 * and set to null in onDestroy.
	 */
	private Timer timer = new Timer();
	/**
	 * Runs on the Timer's own thread, so it only posts message 0; the device lookup runs on the
	 * main thread. The null check covers ticks after onDestroy has cleared the handler; the field
	 * is read once, as onDestroy may clear it between the check and the send.
	 */
	private TimerTask task = new TimerTask() {
		
		public void run() {
			Handler h = handler;
			if(h != null)h.sendEmptyMessage(0);
		}
	};
	/**
	 * Built during activity construction, so it is bound to the main thread's looper. Message
	 * codes other than 0 return false and fall through to default handling.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		public boolean handleMessage(Message msg) {
			if(msg.what == 0){
				DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
				// The device is looked up again on every tick rather than cached, so a device that
				// has gone away just skips that refresh; true still marks the message handled.
				if(dev == null || dev.com_udp_info == null)return true;
				dev.com_udp_info.refreshData(handle);
				return true;
			}
			return false;
		}
	});
	@Override
	protected void initSubView() {
		list = (ExpandableListView) findViewById(R.id.expand_list);
		btOk = (Button) findViewById(R.id.button_ok);
		btOk.setVisibility(View.GONE);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_expand_listview);
		// The handle must be read before initData, which looks the device up by it, and initData
		// must fill groupLabels before initView builds the adapter that counts groups from them.
		getIntentData();
		initData();
		initView();
		// Runs after initView, so it overrides the list background set there.
		if(ConfigUtils.isTbEnApp()){
			list.setBackgroundResource(R.drawable.htchp_en_bg);
		}
		timer.schedule(task, 5000, 5000);
	}
	
	private void getIntentData(){
		Bundle bundle = getIntent().getExtras();
		// A missing "handle" extra yields 0.
		handle = bundle.getInt("handle",0);
	}
	
	private TbInterface tbHandler;
	/**
	 * Retries the interface lookup because the device may not have been found at creation; until
	 * it is, both lists stay null and every group shows no children. Called from onStart and on
	 * callback event 4.
	 */
	private void refreshData(){
		if(tbHandler == null)getTbInterface();
		if(tbHandler == null)return;
		
		measureItems = tbHandler.getMeasureItems(tbHandler.getTbInfo(handle));
		workItems = tbHandler.getWorkItems(tbHandler.getTbInfo(handle));
		adapter.notifyDataSetChanged();
	}
	@Override
	protected void onStart() {
		super.onStart();
		refreshData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		handler = null;
		
	}
	
	private void getTbInterface(){
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if(dev == null)return;
		
		WuDev tb = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		// Only an HtchpDev is kept; any other device type leaves tbHandler null and the screen
		// empty.
		if(tb != null && tb instanceof HtchpDev)
			tbHandler = (HtchpDev)tb;
	}
	void initData(){
		groupLabels = getResources().getStringArray(R.array.htchp_detail_group_labels);
		childLabels = getResources().getStringArray(R.array.htchp_detail_child_labels);
		getTbInterface();
	}
	
	void initView(){
		setTitleVisibility(true);
		setBackButtonVisibility(true);
		if(ConfigUtils.isTbEnApp()){
			setLogoTitle();
		}else{
			setTitle(getString(R.string.htchp_detail_title));
		}
		list.setBackgroundResource(R.drawable.air_plug_list_w_bg);
		list.setDivider(getResources().getDrawable(R.drawable.com_line_bottom_bond));
		list.setDividerHeight(0);
		adapter = new DetailAdapter();
		list.setAdapter(adapter);
		// Every group is expanded once here and the rows cannot be selected, so the list is
		// display only.
		for(int i=0; i<adapter.getGroupCount(); i++){
			list.expandGroup(i);
		}
	}
	
	@Override
	protected void CallbackHandler(int event_type, int obj_handle, int err_code) {
		switch(event_type){
		// Event 4 triggers a reload of both lists; all other events are ignored.
		case 4:
			refreshData();
			break;
		}
	}
	
	ArrayList<TbDetailItem> measureItems;
	ArrayList<TbDetailItem> workItems;
	// maps a flat child position onto the item and value index it belongs to
	private PosInfo getItemBypos(int gpos, int cpos){
		ArrayList<TbDetailItem> items;
		PosInfo pos = null;
		if(gpos == 0)
			items = measureItems;
		else
			items = workItems;
		if(items == null)
			return pos;
		
		int offset = 0;
		for(int i=0; i<items.size(); i++){
			TbDetailItem item = items.get(i);
			for(int j=0; j<item.values.size(); j++){
				if(offset == cpos){
					pos = new PosInfo();
					pos.item = item;
					pos.index = j;
					return pos;
				}
				offset++;
			}
		}
		return pos;
	}
	
	public class GroupViewHolder extends ViewHolder{
		void refresh(int gpos, int cpos){
			// Group headers use the normal background and show the label text only; cpos is not
			// used.
			bar.setBackgroundColor(getResources().getColor(R.color.air_plug_normal_bg));
			icon.setVisibility(View.GONE);
			content.setVisibility(View.GONE);
			arrow.setVisibility(View.GONE);
			title.setText(groupLabels[gpos]);
		}
	}
	public class ChildViewHolder extends ViewHolder{
		void refresh(int gpos, int cpos){
			icon.setVisibility(View.GONE);
			arrow.setVisibility(View.GONE);
			// The layout params are changed in place and applied again on every refresh, pinning
			// the value text to the right edge at its natural width.
			RelativeLayout.LayoutParams cp = (RelativeLayout.LayoutParams) content.getLayoutParams();
			cp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			cp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			content.setLayoutParams(cp);

			int darkColor = getResources().getColor(R.color.dark);
			int grayColor = getResources().getColor(R.color.read_gray);
			PosInfo pos = getItemBypos(gpos, cpos);
			
			if(pos != null){
				String text;
				TbDetailItem item = pos.item;
				// The label is chosen by the ordinal of item.id, so childLabels needs an entry for
				// each ordinal used. An item with one value shows the bare label; with several,
				// each row gets a 1-based prefix, e.g. index 1 gives "2#" plus the label.
				if(item.values.size() == 1)
					text = childLabels[item.id.ordinal()];
				else
					text = String.format("%d#",pos.index+1)+childLabels[item.id.ordinal()];
				title.setText(text);
				// An invalid reading greys the title and blanks the value, a fault shows the
				// exception text, and any other state formats the value by item type.
				if(item.stats.get(pos.index)==TbDetailItem.DetailStat.STAT_INVALID){
					bar.setVisibility(View.VISIBLE);
					title.setTextColor(grayColor);
					content.setText("");
				}else if(item.stats.get(pos.index)==TbDetailItem.DetailStat.STAT_FAULT){
					bar.setVisibility(View.VISIBLE);
					title.setTextColor(darkColor);
					content.setTextColor(main_color);
					content.setText(getString(R.string.htchp_temp_exception));
				}else{
					bar.setVisibility(View.VISIBLE);
					title.setTextColor(darkColor);
					content.setTextColor(main_color);
					switch(item.type){
					case TYPE_TEMP:
						int value = item.values.get(pos.index);
						// The value is clamped to the min and max at the same index, e.g. 120 with
						// a range of 0 to 99 shows 99. tbHandler is non-null here because the
						// lists are only filled after it is found.
						if(value < item.mins.get(pos.index))
							value = item.mins.get(pos.index);
						if(value > item.maxs.get(pos.index))
							value = item.maxs.get(pos.index);
						String str = String.valueOf(value);
						if(tbHandler.isCentigree(tbHandler.getTbInfo(handle))){
							str += getString(R.string.temp_unit_centi);
						}else{
							str += getString(R.string.temp_unit_fah);
						}
						content.setText(str);
						break;
					case TYPE_ONOFF:
						// Zero maps to the close string and any other value to the open string.
						if(item.values.get(pos.index) == 0){
							content.setText(getString(R.string.htchp_close));
						}else{
							content.setText(getString(R.string.htchp_open));
						}
						break;
					case TYPE_CONNECT:
						// Zero maps to the protect_on string and any other value to protect_off.
						if(item.values.get(pos.index) == 0){
							content.setText(getString(R.string.htchp_protect_on));
						}else{
							content.setText(getString(R.string.htchp_protect_off));
						}
						break;
					case TYPE_NUM:
						content.setText(String.valueOf(item.values.get(pos.index)));
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Shared row views for group and child holders; the base refresh does nothing and each
	 * subclass supplies its own.
	 */
	public class ViewHolder{
		public TextView title;
		public ImageView icon;
		public ImageView arrow;
		public TextView content;
		public View bar;
		public void initHolderView(View zone) {
			bar = zone.findViewById(R.id.expand_list_arrow_layout);
			icon = (ImageView) zone.findViewById(R.id.list_icon);
			title = (TextView) zone.findViewById(R.id.list_title);
			content = (TextView) zone.findViewById(R.id.list_content);
			arrow = (ImageView) zone.findViewById(R.id.list_arrow);
		}
		void refresh(int gpos, int cpos){
			
		}
	}
	
	/**
	 * Pairs the item a child row belongs to with which of its values the row shows.
	 */
	class PosInfo{
		TbDetailItem item;
		int index;
	}
	
	private class DetailAdapter extends BaseExpandableListAdapter{

		@Override
		public int getGroupCount() {
			return groupLabels.length;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Sums the value counts so that each value becomes one row, in the same order
			// getItemBypos walks them.
			int nums = 0;
			
			if(groupPosition == 0){
				if(measureItems == null)return 0;
				for(TbDetailItem item : measureItems){
					nums += item.values.size();
				}
			}else{
				if(workItems == null)return 0;
				for(TbDetailItem item : workItems){
					nums += item.values.size();
				}
			}
			return nums;
		}

		@Override
		public String getGroup(int groupPosition) {
			return groupLabels[groupPosition];
		}

		@Override
		public String getChild(int groupPosition, int childPosition) {
			// Builds the same label text as ChildViewHolder.refresh, or null past the last value.
			PosInfo pos = getItemBypos(groupPosition, childPosition);
			if(pos == null)return null;
			String text;
			if(pos.item.values.size() == 1)
				text = childLabels[pos.item.id.ordinal()];
			else
				text = String.format("%d#",pos.index+1)+childLabels[pos.item.id.ordinal()];
			return text;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupViewHolder hodler;
			// The row is inflated only when no recycled view is given, and its holder is kept in
			// the tag so later calls can reuse the view without looking up its children again.
			if(convertView == null){
				hodler = new GroupViewHolder();
				convertView = getLayout(R.layout.expand_list_style_arrow);
				hodler.initHolderView(convertView);
	        	convertView.setTag(hodler);
			}else{
				hodler = (GroupViewHolder) convertView.getTag();
			}
			hodler.refresh(groupPosition, 0);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder hodler;
			if(convertView == null){
				hodler = new ChildViewHolder();
				convertView = getLayout(R.layout.expand_list_style_arrow);
				hodler.initHolderView(convertView);
				// Only child rows get the click selector style on their bar; group rows get a
				// fixed background in refresh.
				AppStyleManager.setListItemClickSelectorStyle(HtcHpDetailActivity.this, hodler.bar);
				convertView.setTag(hodler);
			}else{
				hodler = (ChildViewHolder) convertView.getTag();
			}
			hodler.refresh(groupPosition, childPosition);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}
}
