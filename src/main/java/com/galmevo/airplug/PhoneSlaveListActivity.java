/*
 * Shows the phone user's devices in an expandable list, with one group per device main type and a
 * final group for LAN-probed devices that are not yet on the account. Each time the activity
 * starts, and on several library callback events, showAllSlave looks up the user by the static
 * handle and gives every device a main_type. It keeps one device per type as the group key and
 * orders those keys by the library's main-type list. initGroup and initChild then fill groupData
 * and childData in parallel, and CheckUnknowTypeEq appends the scan group. ExpandAdapter reads
 * those two lists directly, so they must stay index-aligned; row taps go to onClickDev and the row
 * button to onLongClickDev, which open pages or call CLib.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SoftNewestVersionInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.List;

public class PhoneSlaveListActivity extends BaseActivity
{
	/**
	 * Result of the last CLib.UserLookup(handle) in showAllSlave; hasUpgradingDev and setBannerImg
	 * read it, so it is null until the first refresh in onStart.
	 */
	private UserInfo userInfo;
	/**
	 * Device array of the user from the last successful refresh; initChild and CheckUnknowTypeEq
	 * both scan it.
	 */
	private DevInfo[] devs;
	/**
	 * One representative device per distinct main_type, used only as group keys; each refresh
	 * replaces it with the list built by sortDevType.
	 */
	private ArrayList<DevInfo> devs_type = new ArrayList<DevInfo>();
	private ExpandableListView exList_Eqlist;
	private RelativeLayout layout_no_content;
	private TextView text_no_content;
	private SoftNewestVersionInfo NewestVersionInfo;
	/**
	 * Static, so every instance shares it; when the launching intent has no extras it keeps
	 * whatever value an earlier launch stored, and it is passed on as "handle" or "user_handle" to
	 * the pages opened from here.
	 */
	public static int handle = 0;
	public static final int REFRESH_UI = 1;
	private Bundle Extras;
	/**
	 * One entry per list group; entry i describes the rows in childData at index i, and the
	 * adapter relies on that pairing.
	 */
	private ArrayList<DevInfo> groupData = new ArrayList<DevInfo>();
	private ArrayList<ArrayList<DevInfo>> childData = new ArrayList<ArrayList<DevInfo>>();
	/**
	 * Handles of the devices placed into groups during the current rebuild; cleared at the start
	 * of initGroup.
	 */
	private ArrayList<Integer> addedItem = new ArrayList<Integer>();
	private boolean ShowTitle = true;
	private ExpandAdapter adapter;
	private View view_env;
	private RelativeLayout rel_banner_bg;
	private LinearLayout env_lin;
	private ImageView alarm_img;

	/**
	 * view_env and rel_banner_bg are looked up with the same id and therefore refer to the same
	 * layout, which is what the suppressed lint check would flag.
	 */
	@SuppressLint("CutPasteId")
	@Override
	protected void initSubView()
	{
		exList_Eqlist = (ExpandableListView) findViewById(R.id.ExpandableListView_page_equipment_list);
		layout_no_content = (RelativeLayout) findViewById(R.id.RelativeLayout_page_equipment_list_no_content);
		text_no_content = (TextView) findViewById(R.id.TextView_page_equipment_list_no_content);
		view_env = findViewById(R.id.RelativeLayout_page_equipment_list);
		env_lin = (LinearLayout) findViewById(R.id.LinearLayout_page_equipment_list_envinfo);
		alarm_img = (ImageView) findViewById(R.id.ImageView_page_equipment_list_alert);
		rel_banner_bg = (RelativeLayout) findViewById(R.id.RelativeLayout_page_equipment_list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme id comes from the "cons" preferences and falls back to ContentOverlay when
		// none was saved.
		int theme = getSharedPreferences("cons", Context.MODE_PRIVATE).getInt("theme", R.style.ContentOverlay);
		setTheme(theme);// 保证这一句是最先调用，在super的前面
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_equipment_list);
		setBackButtonVisibility(false);
		ConfigUtils.setAirPlugIsPhoneUser();
		// Both extras are optional: without them handle keeps its previous static value and the
		// title bar stays visible.
		Extras = getIntent().getExtras();
		if (null != Extras)
		{
			handle = Extras.getInt("handle", 0);
			ShowTitle = Extras.getBoolean("ShowTitle", true);
		}
		setTitleVisibility(ShowTitle);// 判断是否显示标题栏
		setTitle(getString(R.string.v3_list_back_title));
		initTitle();
		// initView must run here, before onStart, because showAllSlave calls adapter.getGroupCount
		// and would fail on a null adapter.
		initView();
		setNoContentclick();
		initWeatherView();
	}
	/**
	 * Scans the user's devices and stops at the first one whose upgrade status reports 3; a null
	 * user, a null device array or an empty array all give false. The exit menu uses it to block
	 * account switching.
	 */
	private boolean hasUpgradingDev(UserInfo user)
	{
		boolean re = false;
		if(user!=null && user.dev != null && user.dev.length>0)
		{
			for( DevInfo dev : user.dev)
			{
				if(dev != null && dev.upInfo != null && dev.upInfo.getCurrentStatus() == 3)
				{// 有设备正在升级
					re = true;
					break;
				}
			}
		}
		return re;
	}


	/**
	 * Builds the top-right menu from four icon and label pairs, then adds the add button. The
	 * click handler matches on the displayed label text, so a menu label and the string it is
	 * compared against must come from the same resource.
	 */
	private void initTitle()
	{
		List<MoreMenuData> data = new ArrayList<MoreMenuData>();

		MoreMenuData changePwdItem = new MoreMenuData(R.drawable.air_plug_phone_set_pwd, getString(R.string.v3_list_long_changpwd));
		data.add(changePwdItem);
		MoreMenuData aboutItem = new MoreMenuData(R.drawable.air_plug_menu_about, getString(R.string.sys_settings_about));
		data.add(aboutItem);

		MoreMenuData settingsItem = new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.system_settings));
		data.add(settingsItem);
		
		MoreMenuData exitItem = new MoreMenuData(R.drawable.air_plug_menu_my_dev, getString(R.string.phone_more_exit));
		data.add(exitItem);
		setMoreMenu(true, data, new CustomDialogInterface.OnClickListener()
		{
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item)
			{// 显示空气插座右上角菜单栏
				if (item.equals(getString(R.string.v3_list_long_changpwd)))
				{
					Intent intent = new Intent();
					Bundle extras = new Bundle();
					extras.putInt("handle", handle);
					intent.setClass(PhoneSlaveListActivity.this, PhoneChangePwdActivity.class);
					intent.putExtras(extras);
					startActivity(intent);
				}
				else if (item.equals(getString(R.string.phone_more_problems)))
				{

				}
				else if (item.equals(getString(R.string.sys_settings_about)))
				{
					Intent it = new Intent();
					it.putExtra("handle", handle);
					it.putExtra("is_v3_list", true);
					it.setClass(PhoneSlaveListActivity.this, AppAboutActivity.class);
					startActivity(it);
				}
				else if (item.equals(getString(R.string.phone_more_exit)))
				{
					// Exit is refused while any device reports upgrade status 3, so switching
					// accounts cannot interrupt an upgrade in progress.
					if(hasUpgradingDev(userInfo)){
						AlertToast.showAlert(PhoneSlaveListActivity.this, getString(R.string.v3_is_upgrating));
						return;
					}
					Intent it = new Intent(PhoneSlaveListActivity.this, SwitchAccountActivity.class);
					Bundle bundle = new Bundle();
					// The user is looked up again here; when the lookup fails
					// SwitchAccountActivity receives an empty bundle. finish() then removes this
					// list from the back stack.
					UserInfo user = CLib.UserLookup(handle);
					if (user != null)
					{
						bundle.putInt("handle", handle);
						bundle.putString("username", user.username);
					}
					it.putExtras(bundle);
					startActivity(it);
					finish();
				}
				else if(item.equals(getString(R.string.quik_configer))){
					Intent it = new Intent(PhoneSlaveListActivity.this, QuikConfigerOne.class);
					Bundle b = new Bundle();
					b.putInt("dev_handle", 0);
					it.putExtras(b);
					startActivity(it);					
				}else if(item.equals(getString(R.string.system_settings))){
					UIHelper.showSystemSettingPage(PhoneSlaveListActivity.this ,handle, SystemSettingsActivity.SET_TYPE_APPSET);
				}
			}
		});

		addTitleButton(R.drawable.com_title_add, new View.OnClickListener()
		{// 添加按钮
			@Override
			public void onClick(View v)
			{
				// is_net_ok gates adding; without a network only the error toast is shown.
				if (is_net_ok)
				{
					AddAirPlug();
				}
				else
				{
					AlertToast.showAlert(PhoneSlaveListActivity.this, getString(R.string.sys_net_err));
				}
			}
		});
	}

	/**
	 * Sends the app to the home screen instead of finishing, so this list stays alive and its
	 * callbacks keep running while the app is in the background.
	 */
	private void gotoBackground()
	{
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	@Override
	protected void onBackBtnClick()
	{
		gotoBackground();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result;

		// Only the first back press is consumed; key repeats from a held key go to the superclass
		// handler unchanged.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			gotoBackground();
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onStart()
	{
		// The list is rebuilt every time the activity becomes visible, so devices added on the
		// config and add pages show up on return without any extra signal.
		super.onStart();
		showAllSlave();
		setBannerImg();
		initWeatherInfo(env_lin, handle);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Makes the empty-list placeholder act as a shortcut to the new-device smart config flow,
	 * under the same network check as the add button.
	 */
	public void setNoContentclick()
	{
		layout_no_content.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (is_net_ok)
				{
					Intent intentToSmartConfig = new Intent(PhoneSlaveListActivity.this, SmartSocketConfigerTwoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("user_handle", handle);
					intentToSmartConfig.putExtras(bundle);
					startActivity(intentToSmartConfig);
				}
				else
				{
					AlertToast.showAlert(PhoneSlaveListActivity.this, getString(R.string.sys_net_err));
				}
			}
		});
	}

	/**
	 * Offers two add flows chosen by label. Only the already-plugged flow uses request code 1,
	 * whose result onActivityResult turns into a delayed quick-config prompt.
	 */
	public void AddAirPlug()
	{
		String[] items = { getString(R.string.add_new_air), getString(R.string.add_pluged_air) };
		CustomDialog customDialog = new CustomDialog(this);
		customDialog.setTitle(getString(R.string.please_choose));
		customDialog.setCancelable(true);
		customDialog.setItems(items, new CustomDialogInterface.OnClickListener()
		{
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item)
			{
				if (item.equals(getString(R.string.add_new_air)))
				{// 添加新的空气插座
					Intent intentToSmartConfig = new Intent(PhoneSlaveListActivity.this, SmartSocketConfigerTwoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("user_handle", handle);
					intentToSmartConfig.putExtras(bundle);
					startActivity(intentToSmartConfig);
				}
				else if (item.equals(getString(R.string.add_pluged_air)))
				{// 添加已经插上空气插座的升级宝
					Intent intentToAddDevice = new Intent(PhoneSlaveListActivity.this, PhoneAddDeviceActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("handle", handle);
					intentToAddDevice.putExtras(bundle);
					startActivityForResult(intentToAddDevice, 1);
				}
				// Runs after either choice, so the chooser always closes once an item is tapped.
				dialog.dismiss();
			}
		});
		customDialog.show();
	}

	/**
	 * Sets up the list once; setting the divider height to 0 hides the divider drawable that was
	 * just assigned.
	 */
	private void initView()
	{
		view_env.setVisibility(View.VISIBLE);
		// Only the English UI gets a different banner image; every other language keeps the
		// layout's default.
		if (language.equals("en"))
		{
			view_env.setBackgroundResource(R.drawable.banner_air_con_a_en);
		}
		adapter = new ExpandAdapter(this);
		exList_Eqlist.setAdapter(adapter);
		alarm_img.setVisibility(View.GONE);
		exList_Eqlist.setBackgroundResource(R.drawable.air_plug_list_w_bg);
		exList_Eqlist.setDivider(getResources().getDrawable(R.drawable.com_line_bottom_bond)); // 设置分割线
		exList_Eqlist.setDividerHeight(0);
		// Returning true consumes header taps, so users cannot expand or collapse groups;
		// showAllSlave alone decides expansion.
		exList_Eqlist.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
										int groupPosition, long id)
			{
				return true;
			}
		});
	}

	/**
	 * Switches between the list and the placeholder; a null title leaves the placeholder's
	 * existing text as it is.
	 */
	private void showLayoutNoContent(boolean isShow, String title)
	{
		if (isShow)
		{
			exList_Eqlist.setVisibility(View.GONE);
			layout_no_content.setVisibility(View.VISIBLE);
			if (title != null)
				text_no_content.setText(title);
		}
		else
		{
			exList_Eqlist.setVisibility(View.VISIBLE);
			layout_no_content.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds groups from devs_type; a key becomes a group only when initChild found and appended
	 * at least one child, which keeps groupData and childData aligned. Example: devices of types
	 * A, A and B give keys [A, B], groupData [A, B] and childData [[A1, A2], [B1]].
	 */
	private void initGroup()
	{
		this.groupData.clear();
		this.childData.clear();
		this.addedItem.clear();
		if (devs_type != null && devs_type.size() > 0)
		{
			for (int i = 0; i < devs_type.size(); i++)
			{
				DevInfo dev = devs_type.get(i);
				if (initChild(dev) > 0)
					this.groupData.add(dev);
			}
		}
	}

	/**
	 * Collects every device in devs whose main_type equals the key's, so it depends on
	 * showAllSlave having set main_type first. The child list is appended only when non-empty, and
	 * the return value is its size.
	 */
	private int initChild(DevInfo dev)
	{
		ArrayList<DevInfo> child = new ArrayList<DevInfo>();
		if (devs != null)
		{
			for (int i = 0; i < devs.length; i++)
			{
				DevInfo e_dev = devs[i];
				if (dev.main_type == e_dev.main_type)
				{
					this.addedItem.add(e_dev.handle);
					child.add(e_dev);
				}
			}
		}
		if (child.size() > 0)
			this.childData.add(child);
		return child.size();
	}

	/**
	 * Snapshot of the groups that were collapsed before a rebuild, keyed by the representative
	 * device's handle.
	 */
	private ArrayList<DevInfo> neededCollapseGroup = new ArrayList<DevInfo>();
	private void showAllSlave()
	{
  		// The collapsed state is recorded before groupData is rebuilt; adapter.getGroupCount here
  		// also updates the placeholder from the old data.
  		neededCollapseGroup.clear();
		for(int i=0; i<adapter.getGroupCount(); i++){
			if(!exList_Eqlist.isGroupExpanded(i))
				neededCollapseGroup.add(groupData.get(i));
		}
		// When the lookup returns null, nothing below runs and the list keeps showing the previous
		// data.
		userInfo = CLib.UserLookup(handle);
		if (userInfo != null)
		{
			if(devs_type!=null)
				devs_type.clear();
			devs = userInfo.dev;
			if (devs != null)
			{
				for (int i = 0; i < devs.length; i++)
				{
					DevInfo e_dev = devs[i];
					boolean is_same = false;

					System.out.println("cdcdcd sn = " + e_dev.sn + " sub type = " + e_dev.sub_type + "  exttype = " + e_dev.ext_type);
					// main_type is written back onto the DevInfo held in userInfo.dev, and later
					// grouping and sorting compare this field.
					e_dev.main_type = setDevMainType(e_dev.sub_type, e_dev.ext_type);
					// Only the first device seen for each main_type becomes the key, so the
					// group's handle is that of the first matching device in userInfo.dev.
					for (int j = 0; j < devs_type.size(); j++)
					{
						DevInfo t_dev = devs_type.get(j);
						if (e_dev.main_type == t_dev.main_type)
						{
							is_same = true;
							break;
						}
					}
					if (!is_same)
					{
						this.devs_type.add(e_dev);
					}
				}
				// Reorders the keys by the library's main-type list; a key whose type is not in
				// that list is dropped, and its devices then get no group.
				devs_type = sortDevType();
			}
			else
			{
				Log.Activity.e("--phonesalve user devs == null");
			}

			// The typed groups are built first, so the scan group from CheckUnknowTypeEq always
			// comes last.
			initGroup();
			CheckUnknowTypeEq();

			// 展开设备类型，之前被折叠的分组保持折叠
			for (int i = 0; i < adapter.getGroupCount(); i++)
			{
				boolean neededCollapse = false;
				for(int j=0; j<neededCollapseGroup.size(); j++){
					if(neededCollapseGroup.get(j).handle == groupData.get(i).handle){
						neededCollapse = true;
						break;
					}
				}
				if(neededCollapse)
					exList_Eqlist.collapseGroup(i);
				else
					exList_Eqlist.expandGroup(i);// 默认分组展开
			}
			// Tells the list to rebind after the rebuild.
			adapter.notifyDataSetChanged();
		}
		else
		{
			Log.Activity.e("--phonesalve user == null");
		}
	}


	/**
	 * Maps a device's sub and extended type to a main type; whenever the callback answers 65535,
	 * the device is placed under IJ_MAINTYE_UNKONWN. Example: a pair the callback does not know
	 * gives 65535 in isUnkownType and so returns IJ_MAINTYE_UNKONWN.
	 */
	private int setDevMainType(int sub_type, int ext_type)
	{
		int main_type;
		if (!isUnkownType(sub_type, ext_type))
		{
			main_type = ShareData.getDevTypeCallback().getMainType(sub_type, ext_type);
			if (main_type == 65535)
				main_type = Slave.IJ_MAINTYE_UNKONWN;
		}
		else
			main_type = Slave.IJ_MAINTYE_UNKONWN;
		return main_type;
	}

	/**
	 * True exactly when the device-type callback returns 65535 for the pair.
	 */
	private boolean isUnkownType(int sub_type, int ext_type)
	{
		boolean is_unkown;
		if (ShareData.getDevTypeCallback().getMainType(sub_type, ext_type) == 65535)
			is_unkown = true;
		else
			is_unkown = false;
		return is_unkown;
	}

	/**
	 * Walks the callback's main types in order and, for each one, appends the matching keys from
	 * devs_type. It reads the devs_type field, so it must run after the keys are collected and
	 * before the result is assigned back.
	 */
	public ArrayList<DevInfo> sortDevType()
	{
		ArrayList<DevInfo> temp_devs_type = new ArrayList<DevInfo>();
		ArrayList<Integer> allMainType = ShareData.getDevTypeCallback().getAllMainType();
		for (int mainType : allMainType)
		{
			AddSortDevType(temp_devs_type, mainType);
		}
		return temp_devs_type;
	}

	/**
	 * Appends to the list it was given and returns that same list, so the caller's list grows in
	 * place.
	 */
	public ArrayList<DevInfo> AddSortDevType(ArrayList<DevInfo> temp_devs_type, int main_type)
	{
		for (int i = 0; i < devs_type.size(); i++)
		{
			DevInfo dev_type = devs_type.get(i);
			if (dev_type.main_type == main_type)
			{
				temp_devs_type.add(dev_type);
			}
		}
		return temp_devs_type;
	}

	/**
	 * Builds the scan group from the LAN probe list. An entry qualifies only when its serial
	 * matches no device in devs, it runs in master or independent mode, and its type is known to
	 * the callback.
	 */
	private void CheckUnknowTypeEq()
	{// 处理未知设备的列表
		ArrayList<DevInfo> unknow_child = new ArrayList<DevInfo>();
		LanDevInfo[] lan_dev = CLib.ClGetProbeList();
		if (lan_dev != null)
		{
			for (int i = 0; i < lan_dev.length; i++)
			{
				LanDevInfo laninfo = lan_dev[i];
				DevInfo dev;
				boolean is_found = false;
				if (devs != null)
				{
					for (int j = 0; j < devs.length; j++)
					{
						dev = devs[j];
						// Serials are compared as numbers, so any account device with the same
						// serial keeps the probed entry out of the scan group.
						if (laninfo.dev_sn == dev.sn)
						{
							is_found = true;
							break;
						}
					}
				}
				if (!is_found && (laninfo.dev_run_mode == DevInfo.DR_MODE_MASTER || laninfo.dev_run_mode == DevInfo.DR_MODE_INDPD)
					&& (ShareData.getDevTypeCallback().getMainType(laninfo.dev_type, laninfo.ext_type) != 65535))
				{
					// Placeholder rows carry IJ_MAINTYE_SCAN in both type fields, which is how
					// onClickDev and getChildView tell them apart from real devices.
					DevInfo scan_dev = new DevInfo();
					scan_dev.sub_type = Slave.IJ_MAINTYE_SCAN;
					scan_dev.main_type = Slave.IJ_MAINTYE_SCAN;
					// The probed type is kept in lan_dev_subtype because sub_type now holds the
					// scan marker; getChildView uses it for the icon and type text.
					scan_dev.lan_dev_subtype = laninfo.dev_type;
					scan_dev.sn = laninfo.dev_sn;
					unknow_child.add(scan_dev);
				}
			}
		}
		// The scan group's key is a fresh DevInfo that is not in devs_type, and it is added only
		// when at least one probed device qualified.
		if (unknow_child.size() > 0)
		{
			DevInfo dev = new DevInfo();
			dev.sub_type = Slave.IJ_MAINTYE_SCAN;
			dev.main_type = Slave.IJ_MAINTYE_SCAN;
			groupData.add(dev);
			childData.add(unknow_child);
		}
	}

	/**
	 * Asks for a device password in a plain EditText; spaces and line breaks are stripped as the
	 * user types, and a line break also hides the keyboard.
	 */
	private void showModPwdDialog(final DevInfo dev)
	{// 显示提示输入需要对设备进行登陆的弹出框
		final EditText edit_pwd = new EditText(this);
		edit_pwd.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Walks from the end so that deleting a character never shifts the positions still
				// to be checked. Editing s here fires this watcher again, and that pass removes the
				// rest, so i is kept within the shortened text.
				for (int i = s.length(); i > 0; i = Math.min(i - 1, s.length()))
				{
					// Example: typing "a b" followed by a line break leaves "ab" in the field, and
					// the keyboard is hidden once, when the line break is removed.
					if (s.subSequence(i - 1, i).toString().equals("\n"))
					{
						s.replace(i - 1, i, "");
						hideSoftware();
					}
					else if (s.subSequence(i - 1, i).toString().equals(" "))
					{
						s.replace(i - 1, i, "");
					}
				}
			}
		});
		CustomDialog customDialog = new CustomDialog(this);
		customDialog.setTitle(getString(R.string.v3_list_input_pwd_titile));
		customDialog.setView(edit_pwd);
		customDialog.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener()
		{
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item)
			{
				String new_pwd = edit_pwd.getText().toString();
				// Empty input shows a toast and leaves the dialog open; otherwise the password
				// goes to ClUserModifyLogin for this device with the mode value 1.
				if (new_pwd == null || new_pwd.length() <= 0)
				{
					AlertToast.showAlert(PhoneSlaveListActivity.this, getString(R.string.v3_list_input_pwd));
				}
				else
				{
					CLib.ClUserModifyLogin(dev.handle, edit_pwd.getText().toString(), 1);
					dialog.dismiss();
				}
			}
		});
		customDialog.setNegativeButton(getString(R.string.common_cancle), null);
		customDialog.show();
	}

	/**
	 * Turns an error code into UI: 1, 2, 8 and 9 show toasts, 3 opens the password dialog, 5
	 * offers the unbind application and 6 reports that binding is full; any other code shows
	 * nothing.
	 */
	private void showErrAlert(final DevInfo dev, int errNo)
	{// 显示提示输入需要对设备进行登陆的弹出框和无法登录的提示
		CustomDialog customDialog;
		switch (errNo)
		{
			case 1:
				AlertToast.showAlert(this, getString(R.string.info_login_wrongsn));
				break;
			case 2:
				AlertToast.showAlert(this, getString(R.string.info_login_wrongnickname));
				break;
			case 3:
				showModPwdDialog(dev);
				break;
			case 5:
				customDialog = new CustomDialog(this);
				customDialog.setTitle(getString(R.string.unbind_phone));
				customDialog.setMessage(getString(R.string.bind_tip));
				customDialog.setPositiveButton(getString(R.string.bind_apply), new CustomDialogInterface.OnClickListener()
				{
					@Override
					public void onClick(CustomDialogInterface dialog, int which, CharSequence item)
					{
						Intent it = new Intent(PhoneSlaveListActivity.this, BindPhoneApplytActivity.class);
						// The device's own handle is passed here, not the user handle held in the
						// static field.
						it.putExtra("handle", dev.handle);
						it.putExtra("login_type", DevInfo.LT_UNBIND);
						it.putExtra("is_login", true);
						it.putExtra("is_phone", true);
						startActivity(it);
					}
				});
				customDialog.setNegativeButton(getString(R.string.common_cancle), null).show();
				break;
			case 9:
				AlertToast.showAlert(this, getString(R.string.sys_dev_server_busy));
				break;
			case 6:
				customDialog = new CustomDialog(this);
				customDialog.setTitle(getString(R.string.sys_dev_bind_full));
				customDialog.setMessage(getString(R.string.bind_full));
				customDialog.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener()
				{
					@Override
					public void onClick(CustomDialogInterface dialog, int which, CharSequence item)
					{
						dialog.dismiss();
					}
				}).show();
				break;
			case 8:
				AlertToast.showAlert(this, getString(R.string.sys_dev_net_err));
				break;
			default:
				break;
		}
	}

	/**
	 * The order of checks decides what a tap does: network, unknown type, scan placeholder,
	 * offline IJ_003, online, logged in, and then the last error. Scan rows are handled before the
	 * online check, so they open the add page with their serial instead of a control page.
	 */
	private void onClickDev(DevInfo dev)
	{
		if (dev != null)
		{
			if (!is_net_ok)
			{
				AlertToast.showAlert(PhoneSlaveListActivity.this, getString(R.string.sys_net_err));
			}
			else if (ShareData.getDevTypeCallback().isUnkownDev(dev))
			{
				AlertToast.showAlert(this, getString(R.string.unkown_type_state));
			}
			else if (dev.sub_type == Slave.IJ_MAINTYE_SCAN)
			{
				Intent it = new Intent();
				Bundle extras = new Bundle();
				extras.putInt("handle", handle);
				// The serial is formatted for the add page, which receives it as the "scansn"
				// string.
				extras.putString("scansn", MyUtils.FormatSn(dev.sn));
				it.setClass(PhoneSlaveListActivity.this, PhoneAddDeviceActivity.class);
				it.putExtras(extras);
				// Uses the same request code as the add chooser, so a device added from a scan row
				// also gets the delayed IJ_003 check in onActivityResult.
				startActivityForResult(it, 1);
			}
			else if (dev.sub_type == Slave.IJ_003 && !dev.is_online)
			{
				// An offline IJ_003 is steered into quick config instead of the offline toast
				// shown further down.
				show003ConfigDialog(dev);
			}
			else if (dev.is_online)
			{
				Bundle b = new Bundle();
				b.putInt("handle", dev.handle);
				ShareData.getDevTypeCallback().gotoControlPage(dev.sub_type, dev.ext_type, PhoneSlaveListActivity.this, b);
			}
			else if (dev.is_login)
			{
				AlertToast.showAlert(PhoneSlaveListActivity.this, getString(R.string.sys_dev_offline));
			}
			else
			{
				// Error 3 on a device that is not logged in leads to the password prompt; any
				// other error shows the callback's description of the device.
				if (dev.last_err == 3)
				{
					showModPwdDialog(dev);
				}
				else
				{
					AlertToast.showAlert(PhoneSlaveListActivity.this, ShareData.getDevTypeCallback().getDevDescText(PhoneSlaveListActivity.this, dev));
				}
			}
		}
	}

	/**
	 * Offers quick config for a device that is offline, passing its serial as a long; it does
	 * nothing if the device is online.
	 */
	private void show003ConfigDialog(final DevInfo dev)
	{
		if (!dev.is_online)
		{
			new CustomDialog(this).setTitle(getString(R.string.quik_add_suc)).setMessage(getString(R.string.quik_add_config_tip))
				.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener()
				{
					@Override
					public void onClick(CustomDialogInterface dialog, int which, CharSequence item)
					{
						Intent it = new Intent(PhoneSlaveListActivity.this, QuikConfigerOne.class);
						Bundle b = new Bundle();
						b.putLong("dev_sn", dev.sn);
						it.putExtras(b);
						startActivity(it);
						dialog.dismiss();
					}
				}).setNegativeButton(getString(R.string.common_cancle), new CustomDialogInterface.OnClickListener()
				{

					@Override
					public void onClick(CustomDialogInterface dialog, int which, CharSequence item)
					{
						dialog.dismiss();

					}

				}).show();
		}
	}

	/**
	 * Chooses a page from the raw sub_type number and passes the device handle as "handle". Case 8
	 * instead passes the first slave's handle as "handle" and the device's as "dev_handle". Cases
	 * 3, 49 and 50 choose between two pages by which optional field is set, and 21 and 22 go
	 * through UIHelper.
	 */
	public void gotoPageByType(final DevInfo dev)
	{
		if (dev != null)
		{
			int handle = dev.handle;
			Intent intent = new Intent();
			Bundle extras = new Bundle();
			switch (dev.sub_type)
			{
				case 0:
					extras.putInt("handle", handle);
					intent.putExtras(extras);
					intent.setClass(this, MainPageActivity.class);
					startActivity(intent);
					break;
				case 1:
					extras.putInt("handle", handle);
					intent.putExtras(extras);
					intent.setClass(this, IRTabActivity.class);
					startActivity(intent);
					break;
				case 3:
					if (dev.has_ir)
					{
						extras.putInt("handle", handle);
						intent.putExtras(extras);
						intent.setClass(this, Video003YTabActivity.class);
						startActivity(intent);
					}
					else
					{
						extras.putInt("handle", handle);
						extras.putBoolean("isHostCamera", true);
						intent.putExtras(extras);
						intent.setClass(this, CameraListActivity.class);
						startActivity(intent);
					}
					break;
				case 6:
					extras.putInt("handle", handle);
					intent.putExtras(extras);
					intent.setClass(this, MainPageActivity.class);
					startActivity(intent);
					break;
				case 8:
					int plug_handle;
					Slave slave = new Slave();
					// Case 8 opens nothing when objs or its first entry is null; the Slave created
					// above is only a placeholder until objs[0] replaces it.
					if (dev.objs != null && dev.objs[0] != null)
					{
						slave = (Slave) dev.objs[0];
						plug_handle = slave.handle;
						extras.putInt("dev_handle", dev.handle);
						extras.putInt("handle", plug_handle);
						extras.putString("name", slave.name);
						intent.putExtras(extras);
						intent.setClass(this, PlugInforActivity.class);
						startActivity(intent);
					}
					break;
				case 9:
					extras.putInt("handle", handle);
					intent.putExtras(extras);
					intent.setClass(this, MainPageActivity.class);
					startActivity(intent);
					break;
				case 16:
					extras.putInt("handle", handle);
					intent.putExtras(extras);
					intent.setClass(this, AirPlugTabActivity.class);
					startActivity(intent);
					break;
				case 48:
					extras.putInt("handle", handle);
					intent.putExtras(extras);
					intent.setClass(this, AppliAirConditionActivity.class);
					startActivity(intent);
					break;
				case 51:
					extras.putInt("handle", handle);
					intent.putExtras(extras);
					intent.setClass(this, AppliAirCleanerActivity.class);
					startActivity(intent);
					break;
				case 21:
				case 22:
					UIHelper.showEPlugControlPage(this, handle, true);
					break;
				case 50:
					if(dev.airHeaterYcyt != null)
					{
						extras.putInt("handle", handle);
						intent.putExtras(extras);
						intent.setClass(this, AppliAirHeaterOilYcytActivity.class);
						startActivity(intent);							
					}
					else
					{
						extras.putInt("handle", handle);
						intent.putExtras(extras);
						intent.setClass(this, AppliAirHeaterActivity.class);
						startActivity(intent);	
					}
					break;
				case 49:
					if(dev.waterHeaterA9 != null)
					{
						extras.putInt("handle", handle);
						intent.putExtras(extras);
						intent.setClass(this, AppliChiffoActivity.class);
						startActivity(intent);
					}
					else
					{
						extras.putInt("handle", handle);
						intent.putExtras(extras);
						intent.setClass(this, AppliWaterHeaterActivity.class);
						startActivity(intent);						
					}
					break;
				case 53:
					extras.putInt("handle", handle);
					intent.putExtras(extras);
					intent.setClass(this, AppliBathHeaterAUPUActivity.class);
					startActivity(intent);
					break;
				case 52:
					extras.putInt("handle", handle);
					intent.putExtras(extras);
					intent.setClass(this, AppliEletricFanActivity.class);
					startActivity(intent);							
					break;
				default:
					extras.putInt("handle", handle);
					intent.putExtras(extras);
					intent.setClass(this, MainPageActivity.class);
					startActivity(intent);
					break;
			}
		}
	}

	/**
	 * Builds the labels for the row action menu, and getAplugItemIcon must add its icons under the
	 * same conditions and in the same order so that icon i matches label i. Example: an online
	 * IJ_003 with upgrade status 2 and a slave that has video records gives rename, upgrade, watch
	 * video, reboot and delete.
	 */
	private String[] getAplugItrem(DevInfo dev_air_plug)
	{
		String[] items = null;
		ArrayList<String> arr_items = new ArrayList<String>();
		if (dev_air_plug != null)
		{
			if (dev_air_plug.is_online)
			{
				arr_items.add(getString(R.string.v3_list_long_rename2));
				if (dev_air_plug.upInfo.getCurrentStatus() == 2)
					arr_items.add(getString(R.string.v3_dev_upgrate_desc));
				if (dev_air_plug.sub_type == Slave.IJ_803 || dev_air_plug.sub_type == Slave.IJ_003)
				{
					// The length check keeps idx_slave inside objs before the cast; the video
					// entry needs a slave with recordings.
					if (dev_air_plug.num_slave > 0 && dev_air_plug.objs.length > dev_air_plug.idx_slave)
					{
						final Slave slave = (Slave) dev_air_plug.objs[dev_air_plug.idx_slave];
						if (slave.has_video_record)
						{
							arr_items.add(getString(R.string.watch_video));
						}
					}
					arr_items.add(getString(R.string.dev_reroot));
				}
			}
		}
		// Delete is added for every device, online or not, so the array always has at least one
		// entry and is never null.
		arr_items.add(getString(R.string.common_del_dev));
		if (arr_items.size() != 0)
		{
			items = new String[arr_items.size()];
			for (int i = 0; i < arr_items.size(); i++)
				items[i] = arr_items.get(i);
		}
		return items;
	}

	/**
	 * Mirror of getAplugItrem that returns drawable ids instead of labels; any change to one list
	 * needs the same change in the other.
	 */
	private int[] getAplugItemIcon(DevInfo dev_air_plug)
	{
		ArrayList<Integer> icon_list = new ArrayList<Integer>();
		int[] icons = null;
		if (dev_air_plug != null)
		{
			if (dev_air_plug.is_online)
			{
				icon_list.add(R.drawable.air_plug_phone_set_name);
				if (dev_air_plug.upInfo.getCurrentStatus() == 2)
					icon_list.add(R.drawable.v3_dev_upgrate);
				if (dev_air_plug.sub_type == Slave.IJ_803 || dev_air_plug.sub_type == Slave.IJ_003)
				{
					if (dev_air_plug.num_slave > 0 && dev_air_plug.objs.length > dev_air_plug.idx_slave)
					{
						final Slave slave = (Slave) dev_air_plug.objs[dev_air_plug.idx_slave];
						if (slave.has_video_record)
						{
							icon_list.add(R.drawable.watch_video);
						}
					}
					icon_list.add(R.drawable.menu_reboot);
				}
			}
		}
		icon_list.add(R.drawable.air_plug_list_del_dev);
		if (icon_list.size() != 0)
		{
			icons = new int[icon_list.size()];
			for (int i = 0; i < icon_list.size(); i++)
				icons[i] = icon_list.get(i);
		}
		return icons;
	}

	/**
	 * Opens the slide menu with the matching labels and icons and dispatches on the label text.
	 * Delete calls ClUserDelDev at once with no confirmation, and the list changes only when a
	 * later callback refreshes it.
	 */
	private void onLongClickDev(final DevInfo dev)
	{
		if (dev != null)
		{
			if (!is_net_ok)
			{
				AlertToast.showAlert(PhoneSlaveListActivity.this, getString(R.string.sys_net_err));
			}
			else
			{
				// 长按空气插座触发的点击项弹出框
				String[] items = getAplugItrem(dev);
				int[] icons = getAplugItemIcon(dev);
				CustomSlidDialog dialog = new CustomSlidDialog(PhoneSlaveListActivity.this);
				dialog.setDialogBackgound(getResources().getDrawable(R.color.air_plug_dialog_bg));
				dialog.setItemTextColor(0xFEFFFFFF);
				dialog.setCancelable(true);
				dialog.setIconItems(items, icons, new CustomSlidDialog.CustomSlidDialogItemOnClickListener()
				{
					@Override
					public void onItemClick(CustomSlidDialog dialog, String item, int witch)
					{
						if (item.equals(getString(R.string.common_del_dev)))
						{// 删除空气插座
							CLib.ClUserDelDev(dev.handle);
						}
						else if (item.equals(getString(R.string.quik_configer)))
						{
							Intent it = new Intent(PhoneSlaveListActivity.this, QuikConfigerOne.class);
							Bundle b = new Bundle();
							b.putLong("dev_sn", dev.sn);
							it.putExtras(b);
							startActivity(it);
						}
						else if (item.equals(getString(R.string.v3_list_long_rename2)))
						{// 重命名空气插座
							modName(dev);
						}
						else if (item.equals(getString(ShareData.getDevTypeCallback().getUpgradeTip(dev.sub_type, dev.ext_type))))
						{// 升级
							// Starts the upgrade through the device's upInfo; progress comes back
							// through CallbackHandler event 39.
							dev.upInfo.update();
						}
						else if (item.equals(getString(R.string.dev_reroot)))
						{
							showRebootDialog(dev);
						}
						else if (item.equals(getString(R.string.watch_video)))
						{// 查看录像
							Intent it = new Intent(PhoneSlaveListActivity.this, VideoTFActivity.class);
							// Without a slave, VideoTFActivity starts with no "handle" extra.
							if (dev.objs != null && dev.num_slave > 0)
							{
								final Slave slave = (Slave) dev.objs[dev.idx_slave];
								if (slave != null)
								{
									it.putExtra("handle", slave.handle);
								}
							}
							startActivity(it);
						}
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		}
	}

	/**
	 * Confirms a reboot and sends it to the slave handle taken from the device; a return of 0
	 * shows the success toast, and any other value is passed to CLib.showRSErro.
	 */
	private void showRebootDialog(final DevInfo dev_air_plug)
	{
		new CustomDialog(this).setTitle(dev_air_plug.name).setMessage(getString(R.string.slave_reboot_sure)).setCancelable(true)
			.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener()
			{
				@Override
				public void onClick(CustomDialogInterface dialog, int which, CharSequence item)
				{
					int ret = CLib.ClSlaveReboot(DevInfo.getSlavehandle1FromDev(dev_air_plug));
					if (ret == 0)
					{
						AlertToast.showAlert(PhoneSlaveListActivity.this, getString(R.string.sys_dev_reroot_ok));
					}
					else
					{
						CLib.showRSErro(PhoneSlaveListActivity.this, ret);
					}
					dialog.dismiss();
				}
			}).setNegativeButton(getString(R.string.common_cancle), null).show();
	}

	/**
	 * Opens the edit dialog filled with the current nickname. A length watcher is attached only
	 * when the library limits are available; an empty name is refused, and the dialog stays open.
	 */
	protected void modName(final DevInfo dev_air_plug)
	{
		if (dev_air_plug != null)
		{
			final CustomSlidDialog dialog = CustomSlidDialog.editDialog(PhoneSlaveListActivity.this);
			if (dev_air_plug.nickname != null && dev_air_plug.nickname.length() > 0)
				dialog.setEditText(dev_air_plug.nickname);
			dialog.setEditHintText(getString(R.string.sys_settings_nickname_desp));
			if(ConfigUtils.getCLibInfo()!=null&&ConfigUtils.getCLibInfo().limit!=null){
				dialog.addEditTextWatcher(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_user_name_len));	
			}
			int foregroundColor = getResources().getColor(R.color.foreground);
			dialog.setTitleTextColor(AppStyleManager.getStyleRGBColor(PhoneSlaveListActivity.this));
			dialog.setButtonTextColor(foregroundColor);
			dialog.setEditTextColor(foregroundColor);
			dialog.setCancelable(true);
			dialog.setTitle(getString(R.string.slave_input_name));
			dialog.setLineColor(AppStyleManager.getStyleRGBColor(PhoneSlaveListActivity.this));
			dialog.setDialogBackgound(getResources().getDrawable(R.color.air_plug_dialog_dark_bg_li));
			dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String dev_name = dialog.getTypeString();
					if (dev_name == null || dev_name.length() <= 0)
					{
						AlertToast.showAlert(PhoneSlaveListActivity.this, getString(R.string.slave_input_name));
					}
					else
					{
						// The rename request is sent only here; CallbackHandler shows the
						// nickname-failure toast on event 8.
						CLib.ClUserModifyNickname(dev_air_plug.handle, dev_name);
						dialog.dismiss();
					}
				}
			});
			dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	/**
	 * Confirmation dialog for deletion, titled with the device's display name, that calls
	 * ClUserDelDev only after OK.
	 */
	private void showDelDialog(final DevInfo dev)
	{
		new CustomDialog(this).setMessage(getString(R.string.common_del_dev_sure)).setTitle(dev.getShowNickorName()).setCancelable(true)
			.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener()
			{
				@Override
				public void onClick(CustomDialogInterface dialog, int which, CharSequence item)
				{
					CLib.ClUserDelDev(dev.handle);
					dialog.dismiss();
				}
			}).setNegativeButton(getString(R.string.common_cancle), null).show();
	}

	/**
	 * Request code 1 comes from both add flows; resultCode is not checked, and a missing intent is
	 * ignored. The device handle from the result is looked up 5 seconds later on a Handler bound
	 * to this thread, and an offline IJ_003 then gets the quick-config prompt.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case 1:
				if (data != null)
				{
					final int dev_handle = data.getExtras().getInt("dev_handle", 0);
					Log.CLib.i(String.format("收到设备handle , dev_handle=%d", dev_handle));
					Handler handlertime = new Handler();
					handlertime.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							final DevInfo dev = CLib.DevLookup(dev_handle);
							if (dev != null && dev.sub_type == Slave.IJ_003 && !dev.is_online)
							{
								new CustomDialog(PhoneSlaveListActivity.this).setTitle(getString(R.string.quik_add_suc))
									.setMessage(getString(R.string.quik_add_config_tip))
									.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener()
									{
										@Override
										public void onClick(CustomDialogInterface dialog, int which, CharSequence item)
										{
											Intent it = new Intent(PhoneSlaveListActivity.this, QuikConfigerOne.class);
											Bundle b = new Bundle();
											b.putLong("dev_sn", dev.sn);
											it.putExtras(b);
											startActivity(it);
											dialog.dismiss();
										}
									}).setNegativeButton(getString(R.string.common_cancle), new CustomDialogInterface.OnClickListener()
									{

										@Override
										public void onClick(CustomDialogInterface dialog, int which, CharSequence item)
										{
											dialog.dismiss();

										}

									}).show();
							}
						}
					}, 5 * 1000);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Shows the update dialog with the given text; ticking the box on either button stores the
	 * newest version number as "no_remind" in ihomePref.
	 */
	private void showUpdate(String Str, int errNo, final SoftNewestVersionInfo NewestVersionInfo, final int obj_handle)
	{
		if (NewestVersionInfo != null)
		{
			View layout = getLayout(R.layout.update_dialog);
			TextView title = (TextView) layout.findViewById(R.id.update_dialog_title);
			final CheckBox box = (CheckBox) layout.findViewById(R.id.update_dialog_checkBox);
			title.setTextSize(18);
			title.setText(Str);
			box.setVisibility(View.VISIBLE);
			new CustomDialog(this).setTitle(getString(R.string.update)).setCancelable(false).setView(layout)
				.setPositiveButton(getString(R.string.update_now), new CustomDialogInterface.OnClickListener()
				{
					@Override
					public void onClick(CustomDialogInterface dialog, int which, CharSequence item)
					{
						if (box.isChecked())
							ihomePref.edit().putString("no_remind", "" + NewestVersionInfo.android_newest_version).commit();
						// Starts the download through the binder that UpdateConn received when the
						// service connected.
						binder.start();

						dialog.dismiss();
					}
				}).setNegativeButton(getString(R.string.remind_later), new CustomDialogInterface.OnClickListener()
				{
					@Override
					public void onClick(CustomDialogInterface dialog, int which, CharSequence item)
					{
						if (box.isChecked())
							ihomePref.edit().putString("no_remind", "" + NewestVersionInfo.android_newest_version).commit();
						dialog.dismiss();
					}
				}).show();
		}
	}

	/**
	 * Keeps the service binder once it connects and hands it the version string, which is set in
	 * newVer before bindService is called.
	 */
	private ServiceConnection UpdateConn = new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			binder = (UpdateService.DownloadBinder) service;
			binder.setVersion(newVer);
		}
	};
	private String newVer;
	private UpdateService.DownloadBinder binder;

	/**
	 * Reacts to library events after the base class has handled them. 2, 3, 4 and 11 refresh the
	 * list and banner, 6 and 8 show failure toasts, 901 refreshes only the list, 30 reloads
	 * weather, and 39 handles upgrade progress.
	 */
	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle)
	{
		super.CallbackHandler(event, obj_handle, callback_handle);
		switch (event)
		{
			case 2:
			case 3:
			case 4:
			case 11:
				// The newest version is fetched only while NewestVersionInfo is null. When the
				// update dialog is shown, break skips the list refresh for that event.
				if (NewestVersionInfo == null)
				{
					NewestVersionInfo = CLib.ClUpdateGetNewestVersion();
					if (NewestVersionInfo != null && "808".equals("ijhome") && ConfigUtils.getLocalVersion() < NewestVersionInfo.android_newest_version && (ihomePref.getString("no_remind", "").length() == 0 || !ihomePref.getString("no_remind", "").equals("" + ConfigUtils.getLocalVersion())) && (binder == null || binder != null && binder.isCancelled()))
					{
						SoftNewestVersionInfo temp_NewestVersionInfo = NewestVersionInfo;
						newVer	  = ""+NewestVersionInfo.android_newest_version;
						Intent intent = new Intent(this, UpdateService.class);
						bindService(intent, UpdateConn, BIND_AUTO_CREATE);
						startService(intent);
						showUpdate(getString(R.string.lowerversion).replace("%s", "" + temp_NewestVersionInfo.android_newest_version) + "\n" + getString(R.string.lowerversion_desp) + "\n" + temp_NewestVersionInfo.desc_android_ch, 0, NewestVersionInfo, obj_handle);
						break;
					}
					else
					{
						// Storing an empty object when the fetch fails keeps later events from
						// fetching again.
						if (NewestVersionInfo == null)
							NewestVersionInfo = new SoftNewestVersionInfo();
					}
				}

				showAllSlave();
				setBannerImg();
				break;
			case 6:
				AlertToast.showAlert(this, getString(R.string.v3_modify_pwd_failed));
				break;
			case 8:
				AlertToast.showAlert(this, getString(R.string.sys_settings_nickname_fail));
				break;
			case 901:
				showAllSlave();
				break;
			case 30:
				// Weather is reloaded only when the event is for this activity's user handle.
				if (handle == obj_handle)
					initWeatherInfo(env_lin, handle);
				break;
			case 39:
				DevInfo dev = CLib.DevLookup(obj_handle);
				if(dev!=null)
				{
					// A value of 100 or more shows the upgrade-done toast and resets the status;
					// any lower value only refreshes the list.
					if (callback_handle >= 100)
					{
						AlertToast.showAlert(this, getString(R.string.v3_upgrate_ok));
						dev.upInfo.resetStatus();
					}
					showAllSlave();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Hides the keyboard using the window token of the focused view; without a focused view it
	 * does nothing.
	 */
	private void hideSoftware()
	{
		InputMethodManager immManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null && immManager != null)
		{
			immManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void finish()
	{
		super.finish();
	}

	/**
	 * Chooses the banner from the first device of the user, so it needs userInfo from a refresh.
	 * Config vendor "ixnezo" always loads it; "nologo" loads it only when the device's vendor_id
	 * is non-empty and is not "ixnezo".
	 */
	private void setBannerImg()
	{
		if (null != userInfo && null != userInfo.dev && userInfo.dev.length > 0)
		{
			DevInfo devFir = userInfo.dev[0];
			if (Config.getInstance(PhoneSlaveListActivity.this).airplug_vendorid.equals("ixnezo"))
			{
				initBannerImg(rel_banner_bg, String.valueOf(devFir.sn), devFir.vendor_id);
			}
			else if (Config.getInstance(PhoneSlaveListActivity.this).airplug_vendorid.equals("nologo"))
			{
				if (devFir != null && devFir.vendor_id != null && !devFir.vendor_id.equals("") && !devFir.vendor_id.equals("ixnezo"))
				{
					initBannerImg(rel_banner_bg, String.valueOf(devFir.sn), devFir.vendor_id);
				}
			}
		}
	}

	/**
	 * Caches the views of one device row so that recycled rows skip the lookups; the top divider
	 * is made visible each time a row is inflated.
	 */
	private class ChildViewHolder
	{
		View bar;
		ImageView img;
		TextView tvImgNum;
		TextView txt_desp_line1;
		TextView txt_desp_line2;
		TextView checkbox_switch;
		Button btn_long_click;
		View divider;
		TextView txt_desp_line3;
		TextView txt_right_defualt_state;

		public void initChildViewHolder(View view)
		{
			if (view != null)
			{
				bar = view.findViewById(R.id.rel_list_defualt);
				img = (ImageView) view.findViewById(R.id.img_list_defualt);
				tvImgNum = (TextView) view.findViewById(R.id.text_list_defualt_num);
				txt_desp_line1 = (TextView) view.findViewById(R.id.txt_list_defualt_desp1);
				txt_desp_line2 = (TextView) view.findViewById(R.id.txt_list_defualt_desp2);
				txt_desp_line3 = (TextView) view.findViewById(R.id.txt_list_defualt_desp3);
				checkbox_switch = (TextView) view.findViewById(R.id.checkbox_switch);
				txt_right_defualt_state = (TextView) view.findViewById(R.id.txt_list_defualt_state);
				btn_long_click = (Button) view.findViewById(R.id.ib_air_plug_list_item_lc);
				divider = view.findViewById(R.id.top_divider);
				divider.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Caches the title, tint image and container of a group header.
	 */
	private class GroupViewHolder
	{
		TextView tabText;
		ImageView tabImg;
		View bar;

		public void initGroupViewHolder(View view)
		{
			if (view != null)
			{
				tabText = (TextView) view.findViewById(R.id.txt_tab);
				tabImg = (ImageView) view.findViewById(R.id.img_tab);
				bar = view.findViewById(R.id.RelativeLayout_liststyle_exlist_group);
			}
		}
	}

	/**
	 * Adapter over the activity's groupData and childData, with no copies of its own, so it sees
	 * every rebuild once notifyDataSetChanged is called.
	 */
	public class ExpandAdapter extends BaseExpandableListAdapter
	{
		private Context mContext; // 运行上下文

		public ExpandAdapter(Context ctx)
		{
			mContext = ctx;
		}

		@Override
		public int getGroupCount()
		{
			// Every call also switches the placeholder, so the list's visibility follows the group
			// count wherever the count is read.
			if (groupData.size() == 0)
				showLayoutNoContent(true, getString(R.string.v3_list_no_aplug));
			else
				showLayoutNoContent(false, getString(R.string.v3_list_no_aplug));
			return groupData.size(); // 分组数量
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			// Relies on childData having exactly one entry per group, in the same order.
			return childData.get(groupPosition).size(); // 指定组中的儿童数量
		}

		@Override
		public DevInfo getGroup(int groupPosition)
		{
			return groupData.get(groupPosition); // 指定组的数据
		}

		@Override
		public DevInfo getChild(int groupPosition, int childPosition)
		{
			return childData.get(groupPosition).get(childPosition); // 指定儿童的数据
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			// Ids are positions and hasStableIds is false, so rows are not tracked across
			// rebuilds.
			return groupPosition; // 指定组的ID
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition; // 儿童在指定组的ID
		}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			GroupViewHolder holder;
			View view;
			if (convertView == null)
			{
				holder = new GroupViewHolder();
				view = PhoneSlaveListActivity.this.getLayout(R.layout.list_stypte_airplug_list);
				holder.initGroupViewHolder(view);
				view.setTag(holder);
			}
			else
			{
				view = convertView;
				holder = (GroupViewHolder) view.getTag();
			}
			DevInfo dev = groupData.get(groupPosition);
			// The header text and tint come from the group's representative device; the tint is
			// left unchanged when the callback has no type class for it.
			holder.tabText.setText(getString(ShareData.getDevTypeCallback().getGroupTextRid(dev.sub_type, dev.ext_type)));
			WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			if (wuDev != null)
			{
				int color = getResources().getColor(wuDev.getDevListTabColorRid());
				holder.tabImg.setColorFilter(color);
			}
			return view; // 绘制分组
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			ChildViewHolder holder;
			View view;
			if (convertView == null)
			{
				holder = new ChildViewHolder();
				view = PhoneSlaveListActivity.this.getLayout(R.layout.liststyle_main);
				holder.initChildViewHolder(view);
				AppStyleManager.setListItemClickSelectorStyle(PhoneSlaveListActivity.this, holder.bar);
				view.setTag(holder);
			}
			else
			{
				view = convertView;
				holder = (ChildViewHolder) view.getTag();
			}
			// Recycled rows keep earlier state, so each branch sets the visibility, color and text
			// it depends on: scan rows hide line three and grey the icon, device rows restore
			// them.
			DevInfo dev_child = childData.get(groupPosition).get(childPosition);

			holder.txt_desp_line2.setVisibility(View.VISIBLE);

			AppStyleManager.setAirPlugListRightImg(PhoneSlaveListActivity.this, holder.btn_long_click);
			if (dev_child.sub_type == Slave.IJ_MAINTYE_SCAN)
			{// 局域网扫描到但未添加的设备
				holder.txt_desp_line3.setVisibility(View.GONE);
				holder.txt_desp_line1.setText(getString(R.string.sys_dev_sn) + MyUtils.formatSnShow(dev_child.sn));
				holder.txt_desp_line2.setText(getString(R.string.slave_type) + getString(ShareData.getDevTypeCallback()
					.getScanTextRid(dev_child.lan_dev_subtype, dev_child.ext_type)));
				bitmapUtils.display(holder.img, ShareData.getDevTypeCallback().getDevIcon(dev_child.lan_dev_subtype, dev_child.ext_type));
				holder.img.setColorFilter(getResources().getColor(R.color.read_gray));
			}
			else
			{
				holder.txt_desp_line3.setVisibility(View.VISIBLE);
				holder.img.setColorFilter(main_color);
				if (dev_child.nickname != null && !dev_child.nickname.equals(""))
				{
					holder.txt_desp_line1.setText(dev_child.nickname);
				}
				else
				{
					holder.txt_desp_line1.setText(MyUtils.formatSnShow(dev_child.sn));
				}
				holder.txt_desp_line2.setText(getString(R.string.sys_dev_sn) + MyUtils.formatSnShow(dev_child.sn));

				SpannableStringBuilder stateText = ShareData.getDevTypeCallback().getDevDescTextAndColor(PhoneSlaveListActivity.this, dev_child);
				if (stateText != null)
				{
					// With no network, line three shows the network error in red instead of the
					// device state.
					if (!is_net_ok)
					{
						holder.txt_desp_line3.setText(getString(R.string.sys_net_err));
						holder.txt_desp_line3.setTextColor(0xFFFF0000);
					}else{
					holder.txt_desp_line3.setText(stateText);
					}
				}
				bitmapUtils.display(holder.img, ShareData.getDevTypeCallback().getDevIcon(dev_child.sub_type, dev_child.ext_type));
			}
			// Scan rows get no action button, since the menu applies only to account devices.
			if (dev_child.sub_type == Slave.IJ_MAINTYE_SCAN)
				holder.btn_long_click.setVisibility(View.GONE);
			else
				holder.btn_long_click.setVisibility(View.VISIBLE);

			holder.tvImgNum.setVisibility(View.GONE);
			// Listeners are set again on every bind so that the positions they capture match the
			// row being shown; the device itself is read from childData at click time.
			addChildListener(holder, groupPosition, childPosition);
			return view;
		}

		private void addChildListener(final ChildViewHolder holder, final int groupPosition, final int childPosition)
		{
			holder.bar.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						DevInfo dev = childData.get(groupPosition).get(childPosition);
						onClickDev(dev);
					}
				});
			holder.btn_long_click.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						DevInfo dev = childData.get(groupPosition).get(childPosition);
						// Scan placeholders are ignored here as well, even if a recycled button
						// were still visible.
						if (dev != null && dev.sub_type != Slave.IJ_MAINTYE_SCAN)
						{
							onLongClickDev(dev);
						}
					}
				});
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true; // 返回是否所有儿童可选择
		}
	}
}
