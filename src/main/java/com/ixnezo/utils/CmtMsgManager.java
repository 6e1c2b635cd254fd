package com.ixnezo.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.ixnezo.view.MoreMenuData;

import java.util.List;

/**
 * The "more" menu's message entry of a device. This build has no message source for a device
 * (nothing in the SDK reports such messages), so the menu gets no message item, a selection is
 * never one of its items and the buttons keep their look.
 */
public class CmtMsgManager {
	private static CmtMsgManager _instance;

	private CmtMsgManager() {
	}

	public static CmtMsgManager getInstance(Context context) {
		if (_instance == null) {
			_instance = new CmtMsgManager();
		}
		return _instance;
	}

	/**
	 * Adds the message items of the device to the menu data; there are none.
	 */
	public void setCmtMsgMenuItem(Context context, List<MoreMenuData> data, int dev_handle) {
	}

	/**
	 * Handles a menu selection when it is a message item; no item is one.
	 */
	public void setCmtMsgMenuItemSkipEv(Activity srcActivity, String itemString, int dev_handle) {
	}

	/**
	 * Refreshes the unread marks of the message items; there are none.
	 */
	public void refreshCmtMsgMenuItem(Context context, int dev_handle) {
	}

	/**
	 * Refreshes the "more" button's look for unread messages; there are none.
	 */
	public void refreshCmtMsgMenuButton(Context context, Button btnMore, int dev_handle) {
	}

	/**
	 * Called with each menu row as it is listed, to keep the rows of message items; there are none.
	 */
	public void getCmtMsgMenuItemCallBack(View v, String title) {
	}
}
