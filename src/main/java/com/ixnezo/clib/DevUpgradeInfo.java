/*
 * Keeps a process-wide record of devices with a reported firmware-upgrade state, and adds a
 * firmware-upgrade entry to a device's "more" menu. Each menu step is also passed on to
 * CmtMsgManager so that its own entries are handled. devUpCallBack fills two static SparseArrays
 * keyed by device handle on event 34 and clears them on events 1 and 2, and every read or write of
 * them locks the singleton. In the menu flow, setDevUpMenuItem inserts the item,
 * getDevUpMenuItemCallBack records the view drawn for it, and refreshDevUpMenuItem shows or hides
 * a "New" badge on that view. getInstance must run before any other call, because it creates the
 * maps and sets the helpers.
 */
package com.ixnezo.clib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;

import com.ixnezo.utils.BadgeView;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.CmtMsgManager;
import com.ixnezo.utils.Config;
import com.ixnezo.view.MoreMenuData;
import com.galmevo.airplug.DevControlledUpgradeActivity;
import com.galmevo.airplug.R;

import java.util.List;

public class DevUpgradeInfo {
	private static DevUpgradeInfo _instance;

	/**
	 * Maps a device handle (dev.handle) to the DevStateInfo fetched for it on event 34; a present
	 * entry is what marks a device as having an upgrade pending.
	 */
	public static SparseArray<DevStateInfo> readyUpgradeDev;
	public static SparseArray<Integer> readyUpgradeDevObjecthandle;   //保存需要升级的设备的update_info_handle

	private Context context;
	private CmtMsgManager cmtManager;
	private BitmapUtils bitmapUtils;
	private static final int LANGUAGE_ZH = 1;
	private static final int LANGUAGE_EN = 2;
	private int language = LANGUAGE_ZH;
	private BadgeView devUpIconBadge;
	private View menuItemView;

	private DevUpgradeInfo() {

	}

	/**
	 * The maps are created only once, but every call rebinds context, reloads the language and
	 * refetches the helpers. The last caller's context is therefore the one used for label lookups
	 * and for the badge.
	 */
	@SuppressLint("UseSparseArrays")
	public static DevUpgradeInfo getInstance(Context context) {
		if (_instance == null) {
			_instance = new DevUpgradeInfo();
			readyUpgradeDev = new SparseArray<DevStateInfo>();
			readyUpgradeDevObjecthandle=new SparseArray<Integer>();
		}
		_instance.context = context;
		_instance.init(context);
		_instance.bitmapUtils = BitmapUtils.getInstance(context);
		_instance.cmtManager=CmtMsgManager.getInstance(context);
		return _instance;
	}

	/**
	 * The language keeps its previous value, starting at LANGUAGE_ZH, when the configured string
	 * is neither "en" nor "zh".
	 */
	private void init(Context context) {
		Config config = Config.getInstance(context);
		String languageStr = config.getLanguage();
		if (languageStr.equals("en")) {
			language = LANGUAGE_EN;
		} else if (languageStr.equals("zh")) {
			language = LANGUAGE_ZH;
		}
	}

	/**
	 * Drops both entries for the handle so that later lookups report no pending upgrade; a handle
	 * that is not present changes nothing.
	 */
	public void resetDevStateInfos(int obj_handle) {
		synchronized (this) {
			readyUpgradeDev.remove(obj_handle);
			readyUpgradeDevObjecthandle.remove(obj_handle);
		}
	}

	/**
	 * Returns null both when the map is empty and when the handle has no entry.
	 */
	public DevStateInfo getUpgradeDevInfo(int obj_handle) {
		DevStateInfo info = null;
		synchronized (this) {
			if (readyUpgradeDev.size() > 0) {
				info = readyUpgradeDev.get(obj_handle);
			}
			return info;
		}
	}

	/**
	 * Returns 0 when there is no entry, so 0 also means "nothing stored".
	 */
	public int getUpgradeDevObjhandle(int obj_handle){
		int upObjhandle=0;
		synchronized (this){
			if(readyUpgradeDevObjecthandle.size()>0){
				Integer sHandleInteger=readyUpgradeDevObjecthandle.get(obj_handle);
				if(sHandleInteger != null){
					upObjhandle=sHandleInteger;
				}
			}
			return upObjhandle;
		}
	}
	/**
	 * 遍历提示更多主对话框按钮列表时调用此接口
	 * @param context 上下文参数
	 * @param data 待显示的对话框按钮列表数据
	 * @param dev_handle 设备句柄
	 */
	public void setDevUpMenuItem(Context context, List<MoreMenuData> data, int dev_handle){
		// A null list is ignored entirely and is not forwarded.
		if(data!=null){
			int location=data.size();
			MoreMenuData devMenuItem = new MoreMenuData(R.drawable.dev_upgrade, context.getString(R.string.dev_firmware_upgrade));
			// Inserts before the last two entries: in a list of 5 the item goes to index 3, and
			// the former items 3 and 4 move to 4 and 5. A list of 0 or 1 items gets it appended.
			if(location>1){
				data.add(location-2, devMenuItem);
			}else{
				data.add(devMenuItem);
			}
			cmtManager.setCmtMsgMenuItem(context, data, dev_handle);
		}
	}

	/**
	 * 用户选择更多主对话框按钮时调用此接口
	 * @param srcActivity 上下文参数
	 * @param itemString 用户选择按钮
	 * @param dev_handle 设备句柄
	 */
	public void setDevUpMenuItemSkipEv(Activity srcActivity, String itemString, int dev_handle){
		// The choice is matched by the localised label text, so it must equal the string used when
		// the item was added.
		if(itemString.equals(srcActivity.getString(R.string.dev_firmware_upgrade))){
			Intent intentToDevUp = new Intent(srcActivity, DevControlledUpgradeActivity.class);
			Bundle bundleToDevUp = new Bundle();
			bundleToDevUp.putInt("dev_upgrade_handle", dev_handle);
			intentToDevUp.putExtras(bundleToDevUp);

			srcActivity.startActivity(intentToDevUp);
		}
		// Forwarded whether or not the upgrade item matched, so the other manager can act on its
		// own items.
		cmtManager.setCmtMsgMenuItemSkipEv(srcActivity, itemString, dev_handle);
	}

	/**
	 * 进入主对话框页面是调用此接口刷新
	 * @param context 上下文参数
	 * @param dev_handle 设备句柄
	 */
	public void refreshDevUpMenuItem(Context context,int dev_handle){
		// The badge is only touched once getDevUpMenuItemCallBack has captured the upgrade item's
		// view.
		if(menuItemView!=null){
			DevStateInfo devStateInfo=getUpgradeDevInfo(dev_handle);
			if (devStateInfo != null) {
				showDevUpViewIconNew(menuItemView);
			} else {
				dismissDevUpViewIconNew();
			}
		}
		cmtManager.refreshCmtMsgMenuItem(context, dev_handle);
	}

	/**
	 * 进入主对话框页面是调用此接口刷新右上角按钮状态
	 * 有升级提示，更多按键则变色
	 * @param context 上下文参数
	 * @param btnMore 更多按钮
	 * @param dev_handle 设备句柄
	 */
	public void refreshDevUpMenuButton(Context context, Button btnMore, int dev_handle){
		DevStateInfo devStateInfo=getUpgradeDevInfo(dev_handle);
		if (devStateInfo != null) {
			if(btnMore!=null)
				bitmapUtils.display(btnMore, R.drawable.com_access_more_new);
		} else if(btnMore!=null) {
			bitmapUtils.display(btnMore, R.drawable.com_access_more);
			cmtManager.refreshCmtMsgMenuButton(context, btnMore, dev_handle);
		}
	}

	/**
	 * 列举主对话框按钮列表时调用此接口
	 * @param v 需要显示的更多按钮列表
	 * @param title 当前按钮名称
	 */
	public void getDevUpMenuItemCallBack(View v,String title){
		// A null title is neither recorded nor forwarded.
		if(title!=null){
			if(title.equals(context.getString(R.string.dev_firmware_upgrade))){
				menuItemView=v;
			}

			cmtManager.getCmtMsgMenuItemCallBack(v, title);
		}
	}

	/**
	 * Events 1 and 2 clear the device's entries, event 3 asks for an upgrade check, and event 34
	 * stores the reported state; other events are ignored.
	 */
	public void devUpCallBack(int event, int obj_handle, int result) {
		switch (event) {
			case 1:
			case 2:{
				resetDevStateInfos(obj_handle);
			}break;
			case 3:{
				UserInfo uInfo = CLib.UserLookup(obj_handle);
				// The check is requested only for a logged-in user and an existing device, and
				// passes the language code 1 or 2.
				if (uInfo != null && uInfo.is_login) {
					DevInfo dev = CLib.DevLookup(obj_handle);
					if (dev != null) {
						CLib.ClDevUpgradeCheck(obj_handle, language);
					}
				}
			} break;
			case 34: {
				DevInfo dev = CLib.DevLookupbyObjectHandle(obj_handle);
				if (dev != null) {
					DevStateInfo devStateInfo = CLib.ClGetDevStateInfo(obj_handle);
					if (devStateInfo != null) {
						// Both puts share one lock with the readers, so a reader never sees one
						// map updated without the other.
						synchronized (DevUpgradeInfo.this) {
							readyUpgradeDevObjecthandle.put(dev.handle,obj_handle);
							readyUpgradeDev.put(dev.handle, devStateInfo);
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * The badge is created for the view passed in, and again when a later view differs from the
	 * one it is on (the menu was listed anew); the badge sits in the same container as its view.
	 */
	private void showDevUpViewIconNew(View v) {
		if (devUpIconBadge == null || devUpIconBadge.getParent() != v.getParent()) {
			devUpIconBadge = new BadgeView(context, v);
			devUpIconBadge.setText("New");
		}
		// The badge is shown only while it is hidden, so a repeated refresh does not show it
		// twice.
		if (devUpIconBadge.isShown() == false) {
			devUpIconBadge.show();
		}
	}

	private void dismissDevUpViewIconNew() {
		if (devUpIconBadge != null && devUpIconBadge.isShown()) {
			// toggle hides here, because this branch runs only while the badge is shown.
			devUpIconBadge.toggle();
		}
	}
}
