/*
 * Drives a control screen for a heat-pump device identified by an int handle from the launching
 * Intent. The device model comes from refreshData, which resolves a TbInterface handler and its
 * info object. refreshViews renders that model. Button taps and touches call the handler's set,
 * add and cut methods. Each accepted command raises a pending-operation counter and arms a
 * 10-second timeout. Incoming callback events lower the counter, and general status events only
 * redraw the screen once nothing is pending, so the value a user has just set is not overwritten
 * while the command is still in flight.
 */
package com.galmevo.htchp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HtcHp;
import com.ixnezo.clib.TbCommercial;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.HtchpDev;
import com.ixnezo.devtype.HtchpPoolDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.TbInterface;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.DenseHitDelayer;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketTimerListActivity;
import com.galmevo.airplug.SystemSettingsActivity;

import java.util.ArrayList;
import java.util.List;

public class HtcHpControlActivity extends BaseActivity {
	
	/**
	 * Delay in milliseconds passed to postDelayed for the pending-operation timeout, so 10000
	 * means OpRunnable fires ten seconds after the most recent command or acknowledgement.
	 */
	private static final int OP_OVERTIME = 10000;
	/**
	 * Text the parameter dialog compares its input against before opening HtcHpParamActivity.
	 */
	private static final String PARAM_PASSWD = "666888";
    
    private TextView tvBoxTemp;
    private TextView tvSetTemp;
    private TextView tvMode;
    private ImageButton ibFaultButton;
    private ImageView ivBtnMode;
    private ImageView ivBtnTemp;
	private ImageView ivBtnParam;
	private ImageView ivBtnDetail;
    private TextView tvTimerDesc;
    private TextView tvBoxTempUnit;
    private TextView tvSetTempUnit;
    /**
     * Device handle read from the "handle" extra, defaulting to 0, and forwarded to every handler
     * call and every child activity this screen starts.
     */
    private int handle;
    /**
     * Number of accepted commands still awaiting an acknowledgement event or a debounced
     * temperature action; isOpFinish treats any value of 0 or less as idle.
     */
    private int opCount = 0;
	/**
	 * Created lazily by the first incOpCount, and also used by decOpCount and onDestroy to cancel
	 * the timeout.
	 */
	private Handler opHandler = null;
    
    private int soundType = SoundUtls.NORMAL_PRESS ;
    
    /**
     * Debouncer shared by both temperature directions; its doAct and doIdle each release one
     * pending operation.
     */
    private TempDelaySet delayAct = new TempDelaySet();
	private OpOvertimerRunnable OpRunnable = new OpOvertimerRunnable();
	/**
	 * Set only when the device type resolves to HtchpDev; if a later lookup fails, the previous
	 * handler is kept.
	 */
	private TbInterface tbHandler;
	/**
	 * Opaque device state passed back into every tbHandler getter and setter; it is refreshed only
	 * while tbHandler is non-null.
	 */
	private Object localInfo;
	
	private SoundUtls soundUtls;
	
	/**
	 * Counts one more pending command and restarts the single timeout, so OpRunnable only fires
	 * after ten seconds with no new command; repeated calls never queue more than one timeout.
	 */
	private void incOpCount() {
		opCount++;
		if (opHandler == null) {
			opHandler = new Handler();
			opHandler.postDelayed(OpRunnable, OP_OVERTIME);
		} else {
			opHandler.removeCallbacks(OpRunnable);
			opHandler.postDelayed(OpRunnable, OP_OVERTIME);
		}
	}

	/**
	 * Releases one pending command. At zero the timeout is cancelled and the count is clamped, so
	 * an extra acknowledgement cannot drive it negative. Otherwise the timeout restarts, giving
	 * the remaining commands a fresh ten seconds.
	 */
	private void decOpCount() {
		opCount--;
		if (opCount <= 0) {
			if (opHandler != null) {
				opHandler.removeCallbacks(OpRunnable);
			}
			opCount = 0;
		} else {
			if (opHandler != null) {
				opHandler.removeCallbacks(OpRunnable);
				opHandler.postDelayed(OpRunnable, OP_OVERTIME);
			}
		}
	}

	private boolean isOpFinish() {
		return opCount <= 0;
	}
    
	/**
	 * Runs before initData in onCreate because refreshData and every later lookup depend on
	 * handle.
	 */
	private void getIntentData() {
		handle =  getIntent().getExtras().getInt("handle", 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_htchp_control);
		getIntentData() ;
		initData();
		initView();
		
		// The TbEn app titles the logo with the device's display name, or a fixed title if the
		// handle has no device. Other builds only tint the title bar.
		if(ConfigUtils.isTbEnApp()){
			DevInfo dev = MyUtils.getDevByHandle(handle ,isPhoneUser);
			if(dev==null)
				setLogoTitle(getString(R.string.htchp_control_title));
			else
				setLogoTitle(dev.getShowName());
		}else
			setTitleBgColor(getResources().getColor(R.color.main_blue));
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-reads the sound and vibration preferences, which may have changed on another screen
		// such as system settings.
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(soundUtls!=null) {
			soundUtls.release();
			soundUtls = null;
		}
		if(opHandler != null)
			opHandler.removeCallbacks(OpRunnable);
	}
	
	/**
	 * Looks the device up by handle, maps it to its type class and keeps it only if it is an
	 * HtchpDev. For example, a device whose type class is some other WuDev leaves tbHandler and
	 * localInfo unchanged.
	 */
	private void refreshData() {

		DevInfo dev = MyUtils.getDevByHandle(handle ,isPhoneUser);
		if (dev != null) {
			WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			if (wudev != null && wudev instanceof HtchpDev) {
				tbHandler = (HtchpDev) wudev;
			}

			if (tbHandler != null) {
				localInfo = tbHandler.getTbInfo(handle);
			}
		}
	}

	/**
	 * Prepares the sound pool before loading device data, so playSound in the click and touch
	 * callbacks has a pool to use.
	 */
	private void initData() {
		
		soundUtls = new SoundUtls() ;
		soundUtls.initAirPlugSoundPool(getBaseContext()) ;
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
		refreshData();
	}
	
	/**
	 * Builds three menu entries: system settings, version check and reboot. The listener matches
	 * the tapped item by its localized label text.
	 */
	private void initMoreMenu() {
		List<MoreMenuData> datas = new ArrayList<MoreMenuData>();
		MoreMenuData data = new MoreMenuData(R.drawable.air_plug_menu_settin,
				getString(R.string.system_settings));
		datas.add(data);
		data = new MoreMenuData(R.drawable.htchp_moremenu_vercheck,
				getString(R.string.htchp_moremenu_version_check));
		datas.add(data);
		data = new MoreMenuData(R.drawable.htchp_moremenu_reboot,
				getString(R.string.e_plug_sys_dev_reroot));
		datas.add(data);

		CustomDialogInterface.OnClickListener listener = new CustomDialogInterface.OnClickListener() {

			@Override
			public void onClick(CustomDialogInterface dialog, int which,
					CharSequence item) {
				if(item.equals( getString(R.string.system_settings) )) {
						UIHelper.showSystemSettingPage(HtcHpControlActivity.this, handle ,SystemSettingsActivity.SET_TYPE_HTCHP);
				} else if(item.equals(getString(R.string.htchp_moremenu_version_check))) {
					Bundle localBundle = new Bundle();
					Intent intent = new Intent();
					localBundle.putInt("handle", handle);
					intent.putExtras(localBundle);
					DevInfo dev = MyUtils.getDevByHandle(handle ,isPhoneUser);
					// Without device_info there is no type to choose the version screen from, so
					// the tap does nothing.
					if(dev==null || dev.com_udp_info==null || dev.com_udp_info.device_info==null)
						return;
					// Commercial units go to the upgrade screen and HtcHp units to the version
					// screen.
					if (dev.com_udp_info.device_info instanceof TbCommercial)
						intent.setClass(HtcHpControlActivity.this, HtchpUpgradeActivity.class);
					else if(dev.com_udp_info.device_info instanceof HtcHp)
						intent.setClass(HtcHpControlActivity.this, HtcHpVersionActivity.class);
					startActivity(intent);
				} else if(item.equals(getString((R.string.e_plug_sys_dev_reroot)))){
					DevInfo dev = MyUtils.getDevByHandle(handle ,isPhoneUser);
					// Reboot is offered only for an online device; an offline one just shows a
					// toast.
					if(dev!=null && dev.is_online)
					    showRebootDialog(dev);
					else 
						AlertToast.showAlert(HtcHpControlActivity.this, getString(R.string.sys_dev_offline) );
			    } else if(item.equals(getString(R.string.htchp_moremenu_product_introduce))) {
					Bundle localBundle = new Bundle();
					Intent intent = new Intent();
					localBundle.putInt("handle", handle);
					intent.putExtras(localBundle);
					intent.setClass(HtcHpControlActivity.this, HtcHpIntroduceActivity.class);
					startActivity(intent);
			    } else if(item.equals(getString(R.string.sys_settings_about))) {
			    	UIHelper.showEPlugDevAboutPage(HtcHpControlActivity.this, handle);
			    } else if(item.equals(getString(R.string.v3_list_back_title)) || item.equals(getString(R.string.pool_en_more_menu_back))) {
			    	showBindTip = true;
					finish();
				}
			}
		};
		setMoreMenu(true, datas, listener);
	}
    
	/**
	 * Enables or disables the mode and temperature buttons according to the power state, and
	 * returns the same flag so refreshViews can decide whether to fill in the live readings. When
	 * the device is off it shows the stored set and ambient temperatures, the "close" mode text,
	 * the fault icon and an empty timer. Temperature units and the parameter and detail icons are
	 * set in both states.
	 */
	private boolean setViewByOnoff(boolean onoff) {

		ivBtnMode.setClickable(onoff);
		ivBtnTemp.setClickable(onoff);
		if(onoff) {
			ivBtnMode.setImageResource(R.drawable.htchp_btn_mode_enable);
			ivBtnTemp.setImageResource(R.drawable.htchp_btn_temp_enable);
		} else {
			ivBtnMode.setImageResource(R.drawable.htchp_btn_mode_disable);
			ivBtnTemp.setImageResource(R.drawable.htchp_btn_temp_disable);
			if(tbHandler!=null) {
				int setTemp = tbHandler.getSetTemp(localInfo) ;
				// Pads single-digit set points with a leading space to keep the width steady. For
				// example, 7 becomes " 7", while 25 and -3 print unchanged.
				if(setTemp >=0 && setTemp < 10)
					tvSetTemp.setText(" "+String.valueOf(setTemp));
				else
					tvSetTemp.setText(String.valueOf(setTemp));
				tvBoxTemp.setText(String.valueOf(tbHandler.getEnvTemp(localInfo))) ;
			} else {
				tvSetTemp.setText(" "+String.valueOf(0)) ;
				tvBoxTemp.setText(String.valueOf(0)) ;
			}
			int envTemp = tbHandler != null ? tbHandler.getEnvTemp(localInfo) : 0 ;
			int envTxtSize = getResources().getDimensionPixelSize(R.dimen.text_size_curtemp);
			// A value needing three characters, such as 100 or -10, switches to the
			// text_size_settemp dimension. setTextSize takes scaled units, so the pixel size goes
			// through MyUtils.px2dip first.
			if(envTemp > 99 || envTemp < -9)
				envTxtSize = getResources().getDimensionPixelSize(R.dimen.text_size_settemp);
			envTxtSize = MyUtils.px2dip(this, envTxtSize);
			tvBoxTemp.setTextSize(envTxtSize) ;
			tvMode.setText( getString(R.string.eq_air_btn_close));
			if(tbHandler != null && tbHandler.isFault(localInfo))
		        ibFaultButton.setVisibility(View.VISIBLE) ;
		    else
		        ibFaultButton.setVisibility(View.GONE) ;
			tvTimerDesc.setText("") ;
		}
		
		if(tbHandler == null || tbHandler.isCentigree(localInfo)){
			tvBoxTempUnit.setText(getString(R.string.temp_unit_centi)) ;
			tvSetTempUnit.setText(getString(R.string.temp_unit_centi)) ;
		}
		else {
			tvBoxTempUnit.setText(getString(R.string.temp_unit_fah)) ;
			tvSetTempUnit.setText(getString(R.string.temp_unit_fah)) ;
		}
		ivBtnParam.setImageResource(R.drawable.htchp_btn_param_enable);
		ivBtnDetail.setImageResource(R.drawable.htchp_btn_detail_enable);
		return onoff;
	}
    
    /**
     * Placeholder state shown when there is no device model: zero temperatures, empty texts, fault
     * hidden and controls disabled.
     */
    private void setDefViews() {

        tvSetTemp.setText(" 0") ;
        tvBoxTemp.setText("0") ;
        tvMode.setText("") ;
        tvTimerDesc.setText("") ;
        ibFaultButton.setVisibility(View.GONE) ;
        setViewByOnoff(false);
    }
    
	/**
	 * For a powered device, setViewByOnoff(true) enables the controls, and this method then fills
	 * in the set point, units, ambient temperature, mode text, fault icon and timer description
	 * from localInfo.
	 */
	private void refreshViews() {
		if(tbHandler==null && localInfo==null)
			setDefViews();
		else {
			boolean isOn = tbHandler.isPowerOn(localInfo) ;
			if(setViewByOnoff(isOn)) {
			    
				int setTemp = tbHandler.getSetTemp(localInfo) ;
				if(setTemp >=0 && setTemp < 10)
				    tvSetTemp.setText(" "+String.valueOf(setTemp));
                else
                    tvSetTemp.setText(String.valueOf(setTemp));
				if(tbHandler.isCentigree(localInfo)) {
					tvBoxTempUnit.setText(getString(R.string.temp_unit_centi)) ;
					tvSetTempUnit.setText(getString(R.string.temp_unit_centi)) ;
				} else {
					tvBoxTempUnit.setText(getString(R.string.temp_unit_fah)) ;
					tvSetTempUnit.setText(getString(R.string.temp_unit_fah)) ;
				}
				int envTemp = tbHandler.getEnvTemp(localInfo) ;
				int envTxtSize = getResources().getDimensionPixelSize(R.dimen.text_size_curtemp);
				if(envTemp > 99 || envTemp < -9)
					envTxtSize = getResources().getDimensionPixelSize(R.dimen.text_size_settemp);
				envTxtSize = MyUtils.px2dip(this, envTxtSize);
				tvBoxTemp.setTextSize(envTxtSize) ;
		        tvBoxTemp.setText(String.valueOf(envTemp)) ;
		        tvMode.setText(tbHandler.getModeString(this ,localInfo)) ;
		        if(tbHandler.isFault(localInfo))
		            ibFaultButton.setVisibility(View.VISIBLE) ;
		        else
		            ibFaultButton.setVisibility(View.GONE) ;
		        tvTimerDesc.setText(tbHandler.getTimerDesc(handle,this));
			}
		}
	}
	
	private void initView() {
		setBackButtonVisibility(true);
		setTitleVisibility(true);
		DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if(devInfo == null)
		    setTitle(getString(R.string.htchp_control_title)) ;
		else
		    setTitle(devInfo.getShowName()) ;
		// Hidden up front; refreshViews shows it again only when the handler reports a fault.
		ibFaultButton.setVisibility(View.GONE) ;
		initMoreMenu();
		refreshViews();
	}

	@Override
	protected void initSubView() {
		tvBoxTemp = (TextView)findViewById(R.id.waterbox_temp);
		tvSetTemp = (TextView)findViewById(R.id.set_temp);
		tvMode = (TextView)findViewById(R.id.mod_desc);
		ibFaultButton = (ImageButton)findViewById(R.id.fault_button);
		tvTimerDesc = (TextView)findViewById(R.id.timer_desc);
		ivBtnMode = (ImageView)findViewById(R.id.button_mode);
		ivBtnTemp = (ImageView)findViewById(R.id.button_temp);
		ivBtnParam = (ImageView)findViewById(R.id.button_param);
		ivBtnDetail = (ImageView)findViewById(R.id.button_detail);
		tvBoxTempUnit = (TextView)findViewById(R.id.waterbox_temp_unit) ;
		tvSetTempUnit = (TextView)findViewById(R.id.temp_unit) ;
		
		setSubViewOnClickListener(findViewById(R.id.fault_button));
		
		setSubViewOnClickListener(findViewById(R.id.button_mode));
		setSubViewOnClickListener(findViewById(R.id.button_power));
		setSubViewOnClickListener(findViewById(R.id.button_param));
		setSubViewOnClickListener(findViewById(R.id.button_timer));
		setSubViewOnClickListener(findViewById(R.id.button_detail));
		
		// The temperature button uses a touch listener rather than a click listener, because the
		// half that was touched decides the direction.
		setSubViewOnTouchListener(findViewById(R.id.button_temp));
	}
	
	@Override
	protected void baseOnTouchListenerCallBack(View view, MotionEvent me) {
	        
		if(view == null)
		    return;
	    int resid = view.getId();
        // Reacts only on ACTION_UP, and only while the button is clickable, which setViewByOnoff
        // ties to the power state. For example, with a height of 100 a release at y=70 is past 50,
        // so the temperature is cut.
        if(tbHandler != null && resid == R.id.button_temp && me.getAction()==MotionEvent.ACTION_UP && ivBtnTemp.isClickable()){
            float height = view.getHeight();
            float clickPosV = me.getY();
            // lower half lowers the temperature, upper half raises it
            if(clickPosV > height/2)
                onClickTempCut() ;
            else
                onClickTempAdd() ;
            soundUtls.playSound(SoundUtls.NORMAL_PRESS);
        }
	}

	@Override
	protected void baseViewOnClickListerCallBack(View view) {
	    
	    // With no handler, none of the buttons act and no sound plays.
	    if(view == null || tbHandler==null)
	        return;
	    // Reset before dispatch because onClickPower may replace it with an on or off sound that
	    // the final playSound then uses.
	    soundType = SoundUtls.NORMAL_PRESS ;
	    int resid = view.getId();
        if (resid == R.id.fault_button)
            onClickFault();
        else if(resid == R.id.button_mode)
            onClickMod() ;
        else if(resid == R.id.button_power)
            onClickPower() ;
        else if(resid == R.id.button_param)
        	onClickParamSetting() ;
        else if(resid == R.id.button_timer)
            onClickTimer() ;
        else if(resid == R.id.button_detail)
            onClickDetail() ;
        
        soundUtls.playSound(soundType) ;
	    
	}
	
	
	public void onClickDetail() { 
		Bundle localBundle = new Bundle();
        Intent intent = new Intent();
        localBundle.putInt("handle", handle);
        intent.putExtras(localBundle);
        intent.setClass(this, HtcHpDetailActivity.class);
        startActivity(intent);
	}
	
	public void onClickTimer() { 
		Bundle localBundle = new Bundle();
        Intent intent = new Intent();
        localBundle.putInt("handle", handle);
        intent.putExtras(localBundle);
        intent.setClass(this, SmartSocketTimerListActivity.class);
        startActivity(intent);
	}
	
	
	/**
	 * Opens a password dialog with input limited to 16 characters. A wrong entry shows an error
	 * toast and leaves the dialog open. A matching entry opens the parameter screen and closes the
	 * dialog.
	 */
	public void onClickParamSetting() { 
		final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
		dialog.setEditHintText(getString(R.string.htchp_param_passwd));
		dialog.setEditMaxLength(16);
		int foreground = getResources().getColor(R.color.foreground);
		dialog.setTitleTextColor(AppStyleManager.getStyleRGBColor(this));
		dialog.setButtonTextColor(foreground);
		dialog.setEditTextColor(foreground);
		dialog.setEditInputType();
		dialog.setCancelable(true);
		dialog.setTitle(getString(R.string.htchp_param_passwd));
		dialog.setLineColor(AppStyleManager.getStyleRGBColor(this));
		dialog.setDialogBackgound(getResources().getDrawable(R.color.air_plug_dialog_dark_bg_li));
		ViewUtils.tryShowSoftInput(dialog.getEdit(), 300);
		dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String paramPwd = dialog.getTypeString();
				if (paramPwd == null || !paramPwd.equals(PARAM_PASSWD)) {
					AlertToast.showAlert(HtcHpControlActivity.this, getString(R.string.sys_dev_err_pwd));
					return;
				}
				Bundle localBundle = new Bundle();
		        Intent intent = new Intent();
		        localBundle.putInt("handle", handle);
		        intent.putExtras(localBundle);
		        intent.setClass(HtcHpControlActivity.this, HtcHpParamActivity.class);
		        startActivity(intent);
				dialog.dismiss();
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
	
	public void onClickFault() { 
		Bundle localBundle = new Bundle();
        Intent intent = new Intent();
        localBundle.putInt("handle", handle);
        intent.putExtras(localBundle);
        // Pool devices use HtchpFaultActivity; all other handler types use HtcHpBreakdownActivity.
        if(tbHandler instanceof HtchpPoolDev) {
	        intent.setClass(this, HtchpFaultActivity.class);
        } else {
	        intent.setClass(this, HtcHpBreakdownActivity.class);
        }
        startActivity(intent);
	}
	
	public void onClickMod() { 
		// A return of 0 counts as a pending operation and shows the new mode at once. A return of
		// 1 shows nothing, and any other value shows a failure alert.
		int ret = tbHandler.setMode(handle ,localInfo) ;
		if(ret == 0) {
			incOpCount();
	        tvMode.setText(tbHandler.getModeString(this ,localInfo)) ;
		} else if(ret != 1)
			showAlert(getString(R.string.htchp_ctrl_fail)) ;
	}
	
	public void onClickPower() { 
		// Unlike the other controls, any nonzero result here triggers the failure alert. On
		// success the on or off sound follows the power state that localInfo reports after
		// setPower.
		int ret = tbHandler.setPower(handle ,localInfo) ;
		if(ret == 0) {
			incOpCount();
			soundType = tbHandler.isPowerOn(localInfo)?SoundUtls.AIRPLUG_ON:SoundUtls.AIRPLUG_OFF  ;
			refreshViews();
		} else
			showAlert(getString(R.string.htchp_ctrl_fail)) ;
	}
	
	
	public void onClickTempCut() { //削减温度
		//通信成功,才刷新界面
		int ret =  tbHandler.cutTemp(handle ,localInfo);
		if(ret == 0) {
			incOpCount();
			delayAct.delayAct();
			int newTemp = tbHandler.getSetTemp(localInfo) ;
			if(newTemp >=0 && newTemp < 10)
				tvSetTemp.setText(" "+String.valueOf(newTemp));
			else
				tvSetTemp.setText(String.valueOf(newTemp));
		} else if(ret != 1)
			showAlert(getString(R.string.htchp_ctrl_fail));
	}
	
	
	public void onClickTempAdd() { 
		//通信成功,才刷新界面
		int ret = tbHandler.addTemp(handle ,localInfo) ;
		if( ret ==  0) {
			incOpCount();
			delayAct.delayAct() ;
			int newTemp = tbHandler.getSetTemp(localInfo) ;
			if(newTemp >=0 && newTemp < 10)
				tvSetTemp.setText(" "+String.valueOf(newTemp));
			else
				tvSetTemp.setText(String.valueOf(newTemp));
		} else  if(ret != 1)
			showAlert(getString(R.string.htchp_ctrl_fail));
	}
		
	
	@Override
	protected void onResume() {
		
		super.onResume();
		// Clears any count left from before the screen was paused, so the refresh below and later
		// status events are not held back.
		opCount = 0;
		refreshData();
		refreshViews();
		// Passes 0 and the device found by handle to BaseActivity.checkStatus.
		checkStatus(0 , MyUtils.getDevByHandle(handle ,isPhoneUser));
	}
	
	private void showAlert(String msg) {
		AlertToast.showAlert(this, msg);
	}
	
	
	 public void showRebootDialog(final DevInfo dev){
            new CustomDialog(this).setTitle(getString(R.string.warn))
                    .setMessage(getString(R.string.slave_reboot_sure))
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.slave_reboot_reboot), new CustomDialogInterface.OnClickListener() {

                        @Override
                        public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
                            // Sends the reboot through CLib with the device's own handle. A 0
                            // result shows a success toast, and any other code goes to
                            // CLib.showRSErro.
                            int ret = CLib.ClSlaveReboot(dev.handle);
                            if(ret==0)
                                AlertToast.showAlert(HtcHpControlActivity.this , getString(R.string.sys_dev_reroot_ok) );
                            else
                                CLib.showRSErro(HtcHpControlActivity.this ,ret );
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(getString(R.string.slave_reboot_cancel), null)
                    .show();
    } 
	 
	@Override
	protected void CallbackHandler(int event, int objHandle, int errNo) {
		Log.Activity.d("xxxddd control event = "+event) ;
		// These status events redraw the screen only when no command is pending, so an unconfirmed
		// set point stays on screen.
		switch(event) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 11:
			    if(isOpFinish()) {
			        refreshData() ;
			        refreshViews() ;
			    }
			    break ;
			// Event 1297 releases one pending operation; event 1298 releases one and also shows a
			// control-failure alert.
			case 1297:
				decOpCount();
			    break;
			case 1298:
				decOpCount();
			    showAlert(getString(R.string.htchp_ctrl_fail));
			    break ;
		}
	}
	
	
	/**
	 * Fires when ten seconds pass with commands still pending. It drops the whole count, reports
	 * failure, and reloads the model and views so the screen shows device state again.
	 */
	private class OpOvertimerRunnable implements Runnable {
		@Override
		public void run() {
			opCount = 0;
			showAlert(getString(R.string.common_fail));
			refreshData();
			refreshViews();
		}
	}
	
	/**
	 * Debounced temperature sender whose two callbacks each release one pending operation. doAct
	 * sends setTemp through the handler and alerts on any nonzero result; doIdle sends nothing.
	 */
	private class TempDelaySet extends DenseHitDelayer {

		@Override
		public void doAct() {
			decOpCount();
			if (tbHandler != null && localInfo != null) {
				int rs = tbHandler.setTemp(handle, localInfo);
				if (rs != 0) {
					showAlert(getString(R.string.common_fail));
				}
			}
		}

		@Override
		public void doIdle() {
			decOpCount();
		}
	}

}
