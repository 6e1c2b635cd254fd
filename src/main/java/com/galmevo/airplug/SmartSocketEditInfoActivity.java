/*
 * Drives an air plug's IR code match from this page. onStart and every relevant callback re-read
 * the device with DevLookup and rebuild the code list; the start and stop buttons and list taps
 * first call checkOnline, which refreshes, and then call AirPlug. Progress comes back only through
 * CallbackHandler events, which set the state text. The list rows and codeInfos are built in the
 * same loop, so a list position indexes codeInfos directly.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.AirPlugMatchCodeInfo;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CodeMatchState;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * IR code match of an air plug: starts and stops the match, shows its progress, and lists the
 * codes the plug knows; a tap on one makes it the code in use. Opened from the "change match"
 * menu (isLongChangematch, a match over all codes) or when the air conditioner could not be
 * controlled for want of a match (isFromControlerBar).
 */
public class SmartSocketEditInfoActivity extends BaseActivity {

	/* seconds the plug waits for the remote */
	private static final int MATCH_TIMEOUT = 60;

	/**
	 * This handle is looked up afresh on every refresh; it stays 0 when no extras were given.
	 */
	private int devHandle;
	/**
	 * Passed as the first argument of StartCodeMatch.
	 */
	private boolean isLongChangematch;
	private DevInfo dev;
	private AirPlug airPlug;
	/**
	 * Starts empty so a lookup by list position never reads a null array; it is kept in the same
	 * order as rows.
	 */
	private AirPlugMatchCodeInfo[] codeInfos = new AirPlugMatchCodeInfo[0];

	private TextView txtvState;
	private TextView txtvCode;
	private ListView lvCodes;
	/**
	 * Rebuilt on every refresh; row i describes codeInfos[i].
	 */
	private List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_air_plug_code_match);
		setTitle(getString(R.string.v3_list_long_changmatch));
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			devHandle = extras.getInt("dev_handle", 0);
			isLongChangematch = extras.getBoolean("isLongChangematch", false);
			if (extras.getBoolean("isFromControlerBar", false))
				txtvState.setText(getString(R.string.v3_board_unmatch));
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		txtvState = (TextView) findViewById(R.id.txtv_airplug_match_state);
		txtvCode = (TextView) findViewById(R.id.txtv_airplug_match_code);
		lvCodes = (ListView) findViewById(R.id.lv_airplug_match_codes);
		setSubViewOnClickListener(findViewById(R.id.btn_airplug_match_start));
		setSubViewOnClickListener(findViewById(R.id.btn_airplug_match_stop));
		lvCodes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!checkOnline())
					return;
				// A nonzero return is shown at once as an error; on success, the new code in use
				// shows up only after a later event refreshes the list.
				int ret = airPlug.SaAirResetMatchCode(codeInfos[position].c_id);
				if (ret != 0)
					CLib.showRSErro(SmartSocketEditInfoActivity.this, ret);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		refreshData();
		checkStatus(0, dev);
	}

	private void refreshData() {
		// dev and airPlug are replaced on every call; if the device or its air plug is missing,
		// the code text and list keep whatever they showed last.
		dev = CLib.DevLookup(devHandle);
		airPlug = (dev != null) ? dev.airPlug : null;
		if (airPlug == null)
			return;
		txtvCode.setText(String.format(getString(R.string.airplug_match_code_in_use), airPlug.current_code_id));
		codeInfos = (airPlug.code_infos != null) ? airPlug.code_infos : new AirPlugMatchCodeInfo[0];
		rows.clear();
		for (AirPlugMatchCodeInfo info : codeInfos) {
			Map<String, String> row = new HashMap<String, String>();
			// For example, when the code in use is 5, only the row for code 5 gets the in-use
			// suffix.
			row.put("code", String.format(getString(R.string.airplug_match_code), info.c_id)
					+ (info.c_id == airPlug.current_code_id ? " " + getString(R.string.airplug_match_in_use) : ""));
			row.put("info", info.getCodeInfoString(this));
			rows.add(row);
		}
		lvCodes.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "code", "info" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	private boolean checkOnline() {
		// Refreshes first so the online flag is current; airPlug is null whenever dev is, so dev
		// is read only when a device was found.
		refreshData();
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
		// ret starts at 0, so a click on any other view shows no error.
		int ret = 0;
		if (v.getId() == R.id.btn_airplug_match_start) {
			// The state text changes only when the start succeeds; a failure shows the error code
			// instead.
			ret = airPlug.StartCodeMatch(isLongChangematch, MATCH_TIMEOUT);
			if (ret == 0)
				txtvState.setText(getString(R.string.airplug_match_starting));
		} else if (v.getId() == R.id.btn_airplug_match_stop) {
			ret = airPlug.StopCodeMatch();
		}
		if (ret != 0)
			CLib.showRSErro(this, ret);
	}

	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle) {
		Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
				event, obj_handle, callback_handle));
		super.CallbackHandler(event, obj_handle, callback_handle);
		switch (event) {
		// Device-level events and SAE_INFO_MODIFY refresh the whole page and re-run the status
		// check for that event.
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
		case AirPlug.SAE_INFO_MODIFY:
			refreshData();
			checkStatus(event, dev);
			break;
		case AirPlug.SAE_CODE_MATCH_DEV_READY_OK:
			txtvState.setText(getString(R.string.airplug_match_ready));
			break;
		case AirPlug.SAE_CODE_MATCH_DEV_RECV_CODE:
			txtvState.setText(getString(R.string.airplug_match_recv_code));
			break;
		case AirPlug.SAE_CODE_MATCH_STAT_MODIFY:
			if (airPlug != null) {
				// The text shows the current step out of the total steps, for example step 3 of
				// 10.
				CodeMatchState state = airPlug.GetCodeMatchState();
				if (state != null)
					txtvState.setText(String.format(getString(R.string.airplug_match_progress),
							state.cur_step, state.max_step));
			}
			break;
		case AirPlug.SAE_CODE_MATCH_STOP_OK:
			txtvState.setText(getString(R.string.airplug_match_stopped));
			break;
		case AirPlug.SAE_CODE_MATCH_OK:
			txtvState.setText(getString(R.string.airplug_match_ok));
			// Refreshes so that the list marks the newly matched code as the one in use.
			refreshData();
			break;
		case AirPlug.SAE_CODE_MATCH_START_FAILED:
		case AirPlug.SAE_CODE_MATCH_STOP_FAILED:
			txtvState.setText(getString(R.string.v3_board_control_unsuccessfully));
			break;
		case AirPlug.SAE_CODE_MATCH_FAILED:
			txtvState.setText(getString(R.string.airplug_match_failed));
			break;
		default:
			break;
		}
	}
}
