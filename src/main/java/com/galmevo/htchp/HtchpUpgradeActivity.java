/*
 * Runs a device firmware upgrade screen as a small state machine. On start it reads the device
 * state and, when an update is available, shows the firmware text in red as a clickable prompt.
 * Tapping it opens a reminder dialog; confirming asks CLib to permit the upgrade and moves to
 * BEGIN, or to FAIL on a nonzero result. Native callbacks for this handle then move the screen to
 * WORKING or FAIL, or reload the device's upgrade info, which sets WORKING, SUCCESS or FAIL. Each
 * WORKING update rearms a 60-second delayer that shows a timeout if the state is still WORKING,
 * and back navigation is blocked with a dialog during BEGIN or WORKING.
 */
package com.galmevo.htchp;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevStateInfo;
import com.ixnezo.clib.TbCommercial;
import com.ixnezo.utils.DenseHitDelayer;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class HtchpUpgradeActivity extends BaseActivity {

	/**
	 * 60 × 1000 = 60000 ms.
	 */
	private static final long OVERTIME = 60 * 1000;
	private UpOvertimeHandler overtimeHandler = new UpOvertimeHandler();
	private UP_STATE state = UP_STATE.UP_NONE;
	enum UP_STATE{
		UP_NONE,
		UP_PREAPARE,
		UP_BEGIN,	
		UP_WORKING,
		UP_FAIL,
		UP_OVERTIME,
		UP_SUCCESS,
	}
	/**
	 * doAct checks the state first, so a timeout that fires after the upgrade has left WORKING
	 * changes nothing.
	 */
	class UpOvertimeHandler extends DenseHitDelayer {
		@Override
		public void doAct() {
			if (state == UP_STATE.UP_WORKING) {
				setState(UP_STATE.UP_OVERTIME);
			}
		}
	};

	
	private TbCommercial tbDev;
	private DevStateInfo statInfo;
	private TextView tvFirmware;
	private TextView tvTitle;
	private int handle = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_htchp_check_version);
        if (ConfigUtils.isTbEnApp()) {
			setLogoTitle();
			findViewById(R.id.container).setBackgroundResource(R.drawable.htchp_en_bg);
        } else
            setTitle(getString(R.string.htchp_moremenu_version_check));
        getIntentData();
		// The delay is set before any doWorking call can arm the delayer.
		overtimeHandler.setDelay(OVERTIME);
        int textSize = 0;
        // Chinese uses the default text size, and every other language uses the smaller one.
        if ("zh".equals(language))
        	textSize = getResources().getDimensionPixelSize(R.dimen.text_size_default);
        else
        	textSize = getResources().getDimensionPixelSize(R.dimen.text_size_small);
		// setTextSize takes scaled pixels, so the pixel dimension is converted back with px2dip.
		textSize = MyUtils.px2dip(this, textSize);
		tvFirmware.setTextSize(textSize);
		tvTitle.setTextSize(textSize);
	}

	private void getIntentData(){
		handle=getIntent().getExtras().getInt("handle", 0);
	}
	
	private void refreshData(){
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		// The cast requires device_info to be a TbCommercial. When the lookup fails, tbDev keeps
		// its earlier value.
		if(null!=dev&&null!=dev.com_udp_info&&null!=dev.com_udp_info.device_info)
			tbDev=(TbCommercial)dev.com_udp_info.device_info;
	}
	@Override
	protected void onStart() {
		super.onStart();
		refreshData();
		// initView returns false only in UP_NONE with no update available; in that case the
		// version check is retried once after 6 seconds.
		if(!initView()) {
			checkVersionLater(6000);
		}
	}
	
	private void showUpgradeDialog() {
		
		final CustomDialog cDialog = new CustomDialog(this);
		cDialog.setTitle(getString(R.string.kind_remind));
		cDialog.setMessage(getString(R.string.v3_is_upgrating));
		cDialog.setCancelable(true);
		cDialog.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
			
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
				cDialog.dismiss();
			}
		});
		cDialog.show();
	}
	
	@Override
	protected void onBackBtnClick() {
		// Both the title-bar back button and the system back key show this dialog while the
		// upgrade is starting or running.
		if(state == UP_STATE.UP_BEGIN || state == UP_STATE.UP_WORKING) {
			showUpgradeDialog();
		}
		else {
			super.onBackBtnClick();
		}
	}
	
	@Override
	public void onBackPressed() {
		if(state == UP_STATE.UP_BEGIN || state == UP_STATE.UP_WORKING) {
			showUpgradeDialog();
		}
		else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (overtimeHandler != null) {
			// The overtime delayer is released when the screen is destroyed.
			overtimeHandler.release();
		}
	}

	private boolean initView() {
		statInfo = CLib.ClGetDevStateInfo(handle);
		boolean needCheck = true;
		// The text is changed only in UP_NONE, so a delayed check cannot overwrite progress or
		// result text.
		if(state == UP_STATE.UP_NONE){
			// The versions are compared as strings, so the order is lexicographic: "1.10" sorts
			// before "1.9". A null statInfo takes the no-update branch.
			if(statInfo != null && (statInfo.stm_can_update || statInfo.stm_cur_version.compareTo(statInfo.stm_newest_version) < 0)) {
				tvFirmware.setText(getString(R.string.htchp_version_check_true));
				tvFirmware.setTextColor(getResources().getColor(R.color.red));
				tvFirmware.setClickable(true);		//给控件添加点击事件，会自动设置 Click=true,这里不需要添加，但是判断那里有用
			}
			else {
				tvFirmware.setText(getString(R.string.htchp_version_check_false));
				tvFirmware.setTextColor(getResources().getColor(R.color.dark));
				tvFirmware.setClickable(false); 	//设置 Click=false; 但没有清除点击事件
				needCheck = false;
			}
		}
		
		return needCheck;
	}
	
	private void checkVersionLater(int milliSecond) {
		// The Handler is created on the thread that calls onStart, and initView runs once after
		// the delay.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				initView();
			}
		}, milliSecond);
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		tvFirmware=(TextView)findViewById(R.id.htchp_check_version_firmware);
		tvTitle=(TextView)findViewById(R.id.htchp_check_version_title);
		setSubViewOnClickListener(findViewById(R.id.htchp_check_version_firmware));
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if(null!=v)
			switch(v.getId()){
			case R.id.htchp_check_version_firmware:
				onClickFirmware();
				break;
			}
	}
	
	/**
	 * A tap only opens the reminder dialog; the upgrade request is sent after the user confirms.
	 */
	private void onClickFirmware() {
		setState(UP_STATE.UP_PREAPARE);
	}


	private void showRemindDialog() {
		final CustomDialog cDialog = new CustomDialog(this);
		cDialog.setTitle(getString(R.string.kind_remind));
		cDialog.setMessage(getString(R.string.htchp_firmware_update_remind));
		cDialog.setCancelable(true);
		cDialog.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
			
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
				cDialog.dismiss();
				// A return of 0 from the permit call moves to BEGIN, and any other value is
				// treated as failure.
				if(0 != CLib.ClCommUdpPermitStmUpgrade(handle)) {
					setState(UP_STATE.UP_FAIL);
				}
				else {
					setState(UP_STATE.UP_BEGIN);
				}
			}
		});
		cDialog.setNegativeButton(getString(R.string.common_cancle), new CustomDialogInterface.OnClickListener() {
			
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
				cDialog.dismiss();
			}
		});
		cDialog.show();
	}
	
	private void doPrepare() {
		showRemindDialog();
	}
	
	private void doBegin() {
		tvFirmware.setText(getString(R.string.htchp_firmware_update_prepare));
		tvFirmware.setTextColor(main_color);
		// Clicks are disabled so a second upgrade request cannot be started while the first is
		// under way.
		tvFirmware.setClickable(false);
	}
	
	private void doWorking() {
		refreshUpPercent();
		// Every progress update rearms the overtime delayer, so the timeout is measured from the
		// latest report.
		overtimeHandler.delayAct();
	}
	
	private void doFail() {
		tvFirmware.setTextColor(getResources().getColor(R.color.red));
		String errStr = getString(R.string.htchp_firmware_update_fail);
		if(tbDev != null) {
			// Error codes: above 130 shows the critical text, 128, 129 and 130 each have their own
			// text, and 127 or below keeps the generic failure text. For example, 129 shows the
			// download error.
			int errno = tbDev.upgrade_info.upgrade_state;
			if(errno > 130) {
				errStr = getString(R.string.htchp_upgrade_err_critical);
			}
			else if(errno > 127){
				if(errno == 128) {
					errStr = getString(R.string.htchp_upgrade_err_net);
				}
				else if(errno == 129) {
					errStr = getString(R.string.htchp_upgrade_err_down);
				}
				else if(errno == 130) {
					errStr = getString(R.string.htchp_upgrade_err_img);
				}
			}
		}
		tvFirmware.setText(errStr);
	}

	private void doOvertime() {
		tvFirmware.setText(getString(R.string.htchp_upgrade_err_critical));
		tvFirmware.setTextColor(getResources().getColor(R.color.red));
	}

	private void doSuccess() {
		tvFirmware.setText(getString(R.string.v3_upgrate_ok));
		tvFirmware.setTextColor(main_color);
	}
	/**
	 * The handler for the new state runs before state is stored, so it still sees the previous
	 * state. UP_NONE has no handler.
	 */
	private void setState(UP_STATE stat){
		Log.Activity.d("xxxddd set stat to " + stat);
		switch(stat){
		case UP_PREAPARE:
			doPrepare();
			break;
		case UP_BEGIN:
			doBegin();
			break;
		case UP_WORKING:
			doWorking();
			break;
		case UP_FAIL:
			doFail();
			break;
		case UP_OVERTIME:
			doOvertime();
			break;
		case UP_SUCCESS:
			doSuccess();
		default:
			break;
		}
		state = stat;
	}

	
	private void refresh(){
		refreshData();
		if(tbDev != null) {

			// up_state is read as a percentage. 1–99 with upgrade_state below 128 means WORKING,
			// 100 with 127 means SUCCESS, and any upgrade_state above 127 means FAIL. For example,
			// up_state 100 with upgrade_state 50 matches none of these, and the state is left
			// unchanged.
			if(tbDev.upgrade_info.up_state > 0 && tbDev.upgrade_info.up_state < 100 && tbDev.upgrade_info.upgrade_state < 128){
				setState(UP_STATE.UP_WORKING);
			}
			else if(tbDev.upgrade_info.upgrade_state == 127 && tbDev.upgrade_info.up_state == 100) {
				setState(UP_STATE.UP_SUCCESS);
			}
			else if(tbDev.upgrade_info.upgrade_state > 127) {
				setState(UP_STATE.UP_FAIL);		//设备内部错误也认为是升级失败
			}
		}
	}
	
	private void refreshUpPercent() {
		if(null!=tbDev){
			String format = getString(R.string.v3_upgrate_process);
			// Every "X" in the format is replaced with the percentage, so up_state 42 shows 42.
			String showStr = format.replace("X", String.valueOf(tbDev.upgrade_info.up_state));
			tvFirmware.setTextColor(main_color);
			tvFirmware.setText(showStr);
		}
	}
	
	@Override
	protected void CallbackHandler(int event, int obj_handle,int err_no){
		// Events for other device handles are ignored.
		if(obj_handle == handle)
		switch(event){
		case 1297:      //收到设备返回来可以升级的消息
			setState(UP_STATE.UP_WORKING);
			break;
		case 1298:
			setState(UP_STATE.UP_FAIL);
			break;
		// Event 4 reloads tbDev and derives the state from its upgrade info.
		case 4:
			refresh();
			break;
		}
	}
}
