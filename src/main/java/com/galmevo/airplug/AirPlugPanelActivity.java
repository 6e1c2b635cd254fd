/*
 * Lists the remote keys an air plug has learned and drives learning, naming and deleting them.
 * refreshData reloads the device and rebuilds keys and the adapter rows in the same order, so a
 * list position is an index into keys; it also ends a running learn once the awaited key reports a
 * code. Each key action and button first calls checkOnline, which refreshes, so it works on
 * current keys. Adding a key runs editName then startLearn. Asking for the cloud panel sets
 * switchRequested, and the next refresh that sees AC_PAN_CLOUD opens AirPlugTabActivity and closes
 * this page's host.
 */
package com.galmevo.airplug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.AirPlugNoScreenKeyInfo;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Key panel of an air plug (tab 1 of AirPlugPanelTabActivity): the remote keys the plug has
 * learned. A tap presses a learned key (or learns an unlearned one); a long press learns,
 * renames or deletes a key; new keys are learned with the add button.
 */
public class AirPlugPanelActivity extends BaseActivity {

	private int handle;
	/* true: handle is the user handle of the local list; false: a device handle */
	private boolean isFromList;
	private DevInfo dev;
	private AirPlug airPlug;
	/**
	 * Starts empty so the list handlers can index it before the first refresh; replaced by every
	 * refresh that finds the plug.
	 */
	private AirPlugNoScreenKeyInfo[] keys = new AirPlugNoScreenKeyInfo[0];

	private ListView lvKeys;
	private Button btnSwitch;
	private List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

	/* key being learned, -1 when none */
	private int learningKey = -1;
	/**
	 * The open learning dialog; refreshData dismisses it when the awaited key gets its code.
	 */
	private CustomDialog learnDialog;
	/* set once the other panel type has been asked for */
	private boolean switchRequested = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_air_plug_panel);
		setStatusErrFullScreenEnabled(true);
		Bundle Extras = getIntent().getExtras();
		isFromList = !isPhoneUser;
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
			isFromList = Extras.getBoolean("is_from_list", isFromList);
		}
		setTitleVisibility(Extras == null || Extras.getBoolean("ShowTitle", true));
		setTitle(getString(R.string.v3_tab_control));
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		lvKeys = (ListView) findViewById(R.id.lv_airplug_panel_keys);
		lvKeys.setEmptyView(findViewById(R.id.txtv_airplug_panel_empty));
		btnSwitch = (Button) findViewById(R.id.btn_airplug_panel_switch);
		setSubViewOnClickListener(findViewById(R.id.btn_airplug_panel_add));
		setSubViewOnClickListener(btnSwitch);
		lvKeys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// checkOnline refreshes first, so keys matches the list that was tapped.
				if (!checkOnline())
					return;
				AirPlugNoScreenKeyInfo key = keys[position];
				// A learned key is pressed; an unlearned one goes straight to learning.
				if (key.has_code) {
					int ret = airPlug.AcCtrKey(key.key_id);
					if (ret != 0)
						CLib.showRSErro(AirPlugPanelActivity.this, ret);
				} else {
					startLearn(key.key_id);
				}
			}
		});
		lvKeys.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true consumes the long press, even when offline, so no click follows
				// it.
				if (checkOnline())
					showKeyMenu(keys[position]);
				return true;
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		refreshData();
		checkStatus(0, dev);
		// Key info is requested only while the device is online; until it arrives the list shows
		// the keys the plug already holds.
		if (airPlug != null && dev.is_online)
			airPlug.AcRefreshKeyInfo();
	}

	private void refreshData() {
		dev = MyUtils.getDevByHandle(handle, !isFromList);
		airPlug = (dev != null) ? dev.airPlug : null;
		if (airPlug == null)
			return;
		// Only after this page asked for the switch; cleared before handing over so the new page
		// opens once.
		if (switchRequested && airPlug.current_pan_type == AirPlug.AC_PAN_CLOUD) {
			switchRequested = false;
			openOtherPanel();
			return;
		}
		btnSwitch.setVisibility(airPlug.is_support_switch_pan ? View.VISIBLE : View.GONE);
		// A null key array becomes empty, so the loop and the click handlers never see null.
		keys = (airPlug.keys != null) ? airPlug.keys : new AirPlugNoScreenKeyInfo[0];
		rows.clear();
		for (AirPlugNoScreenKeyInfo key : keys) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("name", getKeyName(key));
			row.put("state", getString(key.has_code ? R.string.airplug_panel_key_learned
					: R.string.airplug_panel_key_not_learned));
			rows.add(row);
			// The key being learned has its code now
			if (key.key_id == learningKey && key.has_code) {
				// Reset as soon as the code is seen, so later refreshes don't dismiss or toast
				// again.
				learningKey = -1;
				if (learnDialog != null)
					learnDialog.dismiss();
				AlertToast.showAlert(this, getString(R.string.airplug_panel_learn_ok));
			}
		}
		lvKeys.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "name", "state" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	/**
	 * The key's own name, else the name of a fixed key (AC_KEY_ID_*), else "Key n".
	 */
	private String getKeyName(AirPlugNoScreenKeyInfo key) {
		if (key.name != null && key.name.length() > 0)
			return key.name;
		String[] names = getResources().getStringArray(R.array.airplug_panel_key_names);
		// Ids above AC_KEY_ID_UN_KNOWN that are inside the names array use it; for example id 3
		// with a five-entry array gives names[3], and larger ids fall back to the numbered text.
		if (key.key_id > AirPlug.AC_KEY_ID_UN_KNOWN && key.key_id < names.length)
			return names[key.key_id];
		return String.format(getString(R.string.airplug_panel_key_default), key.key_id);
	}

	private boolean checkOnline() {
		refreshData();
		// Both a missing device and an offline one show the offline message.
		if (airPlug == null || !dev.is_online) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			return false;
		}
		return true;
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		if (!checkOnline())
			return;
		if (v.getId() == R.id.btn_airplug_panel_add) {
			// A new key takes the next id after the fixed keys and the keys there are
			int id = AirPlug.AC_KEY_ID_MODE_ENERGY_SAVE;
			for (AirPlugNoScreenKeyInfo key : keys) {
				if (key.key_id > id)
					id = key.key_id;
			}
			// With no learned keys above the fixed ones the new id is AC_KEY_ID_MODE_ENERGY_SAVE +
			// 1; otherwise it is the highest id plus one.
			editName((byte) (id + 1), "", true);
		} else if (v.getId() == R.id.btn_airplug_panel_switch) {
			// switchRequested is set only when the request was accepted, so a rejected one never
			// hands over.
			int ret = airPlug.AcSetPanelType(AirPlug.AC_PAN_CLOUD);
			if (ret != 0)
				CLib.showRSErro(this, ret);
			else
				switchRequested = true;
		}
	}

	private void showKeyMenu(final AirPlugNoScreenKeyInfo key) {
		final String learn = getString(R.string.airplug_panel_learn);
		final String rename = getString(R.string.airplug_panel_rename);
		final String delete = getString(R.string.airplug_panel_delete);
		new CustomDialog(getHostActivity()).setTitle(getKeyName(key))
				.setItems(new String[] { learn, rename, delete }, new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
						dialog.dismiss();
						// Checked again because the device can go offline while the menu is open.
						if (!checkOnline())
							return;
						// Items are told apart by their text, which is why the three strings are
						// kept as locals.
						if (item.equals(learn)) {
							startLearn(key.key_id);
						} else if (item.equals(rename)) {
							editName(key.key_id, getKeyName(key), false);
						} else if (item.equals(delete)) {
							int ret = airPlug.AcDeleteKey(key.key_id);
							if (ret != 0)
								CLib.showRSErro(AirPlugPanelActivity.this, ret);
						}
					}
				}).show();
	}

	/**
	 * Names a key; for a new key the learning starts once the name is sent.
	 */
	private void editName(final byte keyId, String name, final boolean learnAfter) {
		final CustomSlidDialog dialog = CustomSlidDialog.editDialog(getHostActivity());
		dialog.setTitle(getString(R.string.airplug_panel_key_name));
		dialog.setEditText(name);
		dialog.setCancelable(true);
		dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyName = dialog.getTypeString();
				// An empty name keeps the dialog open, with the name prompt shown as the hint.
				if (keyName == null || keyName.length() == 0) {
					AlertToast.showAlert(AirPlugPanelActivity.this, getString(R.string.airplug_panel_key_name));
					return;
				}
				dialog.dismiss();
				// Learning starts only after the name was accepted, and only for a new key.
				int ret = airPlug.AcSetKeyInfo(keyName, keyId);
				if (ret != 0)
					CLib.showRSErro(AirPlugPanelActivity.this, ret);
				else if (learnAfter)
					startLearn(keyId);
			}
		});
		dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Puts the plug in learning mode for a key until the key reports its code or the user stops.
	 */
	private void startLearn(final byte keyId) {
		// learningKey and the dialog are set only after the plug accepts the start.
		int ret = airPlug.AcStartLearnKey(keyId);
		if (ret != 0) {
			CLib.showRSErro(this, ret);
			return;
		}
		learningKey = keyId;
		// Not cancelable, so learning ends only through the stop button or through refreshData
		// seeing the key's code.
		learnDialog = new CustomDialog(getHostActivity()).setTitle(getString(R.string.airplug_panel_learn))
				.setMessage(getString(R.string.airplug_panel_learn_tip)).setCancelable(false)
				.setNegativeButton(getString(R.string.airplug_panel_learn_stop),
						new CustomDialogInterface.OnClickListener() {
							@Override
							public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
								// Cleared first so a code that still arrives afterwards doesn't
								// trigger the success toast.
								learningKey = -1;
								// airPlug can be null here after a refresh that lost the device.
								if (airPlug != null)
									airPlug.AcStopLearnKey(keyId);
								dialog.dismiss();
							}
						});
		learnDialog.show();
	}

	private void openOtherPanel() {
		Intent it = new Intent(this, AirPlugTabActivity.class);
		it.putExtra("handle", handle);
		startActivity(it);
		// Finishing the host closes the whole tab set and not only this tab.
		getHostActivity().finish();
	}

	/**
	 * The tab host when this page is shown in one (its dialogs belong to the host's window),
	 * else the page itself.
	 */
	private Activity getHostActivity() {
		return (getParent() != null) ? getParent() : this;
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
		case AirPlug.SAE_INFO_MODIFY:
			refreshData();
			checkStatus(event, dev);
			break;
		// A failed key press only shows a toast; the list is not reloaded.
		case AirPlug.SAE_AIR_CTRL_FAILED:
			AlertToast.showAlert(this, getString(R.string.v3_board_control_unsuccessfully));
			break;
		default:
			break;
		}
	}
}
