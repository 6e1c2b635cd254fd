/*
 * Screen that shows and switches the on/off state of one plug device, found through an integer
 * handle passed in the launching intent's extras. onCreate reads the handle and builds the title
 * bar, and onStart, onResume and the library's event callbacks all run refreshData, which looks
 * the device up again and redraws the switch image and next-timer text. A tap on the switch first
 * records which half was touched, then the click sends the opposite state to the device and marks
 * it pending. Later device reports either confirm the pending state or, on a failure event, flip
 * it back.
 */
package com.galmevo.eplug;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EPlug;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WunengDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SystemSettingsActivity;

import java.util.ArrayList;
import java.util.List;

public class EPlugContralActivity extends BaseActivity 
{
	/**
	 * Device handle from the "handle" extra, 0 when there are no extras; used for every lookup,
	 * page launch and control call.
	 */
	private int handle = 0;
	private DevInfo dev;
	private EPlug e_plug;
	private Bundle Extras;
	private UserInfo user;
	/**
	 * True while a switch command has been sent but no device report has yet matched it.
	 */
	private boolean setPower = false;
	/**
	 * State the button shows: the requested state while setPower is true, otherwise the last
	 * reported plug state.
	 */
	private boolean setState = false;
	private SoundUtls soundUtls;
    private ImageView  btn_switch;
    private TextView tex_next_time;
    
    /* 是否点击在开关按钮的下半部 */
    private boolean clickOnLowerHalf = true;
	
    /* 显示开关按钮 */
    private void showPowerBtn(boolean onOff) {
        // Only device types that resolve to WunengDev supply a switch image; any other type, or a
        // null dev, leaves the image as it is.
        WuDev devType = null;
        if (dev != null) {
            devType = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        }
        if (devType != null) {
            if (devType instanceof WunengDev) {
                btn_switch.setImageResource(((WunengDev)devType).getSwitchImage(onOff));
            }
        }
    }
    
	public void onClickPower(View v)
	{
	    // Ignores taps until a plug has been loaded and while an earlier command is still pending.
	    if (e_plug == null || setPower) {
	        return;
	    }
	    // A lower-half tap only turns the plug on and an upper-half tap only turns it off, so a
	    // tap asking for the state already shown does nothing; with setState false, a lower-half
	    // tap passes and requests on.
	    if (clickOnLowerHalf == setState) {
	        return;
	    }
		// Sends the inverse of the last reported state; on success the button changes right away
		// and setPower holds it until a report confirms it.
		if(CLib.ClEbCtrlWork(handle, !e_plug.on_off) == 0)
		{
			setPower = true;
			setState = !e_plug.on_off;
			soundUtls.playSound(SoundUtls.NORMAL_PRESS);
			showPowerBtn(setState);
		}
		else
		{
			Log.CLib.d("control power fail\n");
		}
	}
	
    @Override
	protected void initSubView() {
		btn_switch = (ImageView)findViewById(R.id.btn_switch);
		tex_next_time = (TextView) findViewById(R.id.e_plug_next_time);
		
		setSubViewOnClickListener(findViewById(R.id.btn_switch));
		setErrStausClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setSubViewOnTouchListener(findViewById(R.id.btn_switch));
	}

	@Override
	protected void baseOnTouchListenerCallBack(View v, MotionEvent event) {
	    if (null != v) {
	        switch (v.getId()) {
	        case R.id.btn_switch:
	            if (MotionEvent.ACTION_UP == event.getAction()) {
	                // 根据（获取button的一半高度）来判断
	                float height = v.getHeight();
	                float clickPosV = event.getY();
	                // A release below half the view height counts as the lower half; for a 200 px
	                // button, a release at y = 150 is lower and one at y = 80 is upper.
	                if (clickPosV > height / 2f) {
	                    clickOnLowerHalf = true;
	                } else {
	                    clickOnLowerHalf = false;
	                }
	            }
	            break;
	            
	        default:
	            break;
	        }
	    }
	}
	
    @Override
	protected void baseViewOnClickListerCallBack(View v) {
	    if (null != v) {
	        switch (v.getId()) {
	        case R.id.btn_switch:
	            onClickPower(v);
	            break;

	        default:
	            break;
	        }
	    }
	}
	
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) 
	{  
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.page_contral_plug);
		setStatusErrFullScreenEnabled(true);
		
		soundUtls = new SoundUtls();
		soundUtls.initEplugSoundPool(this);
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
        
		// The handle must be read before initTitle, because initTitle calls refreshData, which
		// looks the device up by handle.
		Extras = getIntent().getExtras();
		if(Extras != null)
		{
			handle = Extras.getInt("handle", 0);
		}
        // The title shows unless the extras carry "ShowTitle" set to false.
        setTitleVisibility(Extras == null || Extras.getBoolean("ShowTitle", true));
        initTitle();
        addTimeBtn();
    }
	
	@Override
	protected void onRestart() {
		super.onRestart();
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}
	
	
	
	private void initTitle()
    {
		boolean devOperatable = true;
		List<MoreMenuData> data = new ArrayList<MoreMenuData>();
		refreshData();
		
		// Reads the offline view that the base class keeps, after refreshData, to decide whether
		// the reboot entry is offered.
		if(view_dev_offline.getVisibility() == View.VISIBLE)
		{
			devOperatable = false;
		}
		
	    MoreMenuData menuItem = new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.system_settings));
        data.add(menuItem);
        
        if(devOperatable)
        {
	        menuItem = new MoreMenuData(R.drawable.air_plug_menu_restart, getString(R.string.e_plug_sys_dev_reroot));
	        data.add(menuItem);
        }
        
        menuItem = new MoreMenuData(R.drawable.air_plug_menu_about, getString(R.string.sys_settings_about));
		data.add(menuItem);
		
		menuItem = new MoreMenuData(R.drawable.air_plug_menu_my_dev, getString(R.string.v3_list_back_title));
        data.add(menuItem);
 		
        // Entries are told apart by comparing the chosen text with the same string resources used
        // to build them, so every label must stay unique.
        setMoreMenu(true, data, new CustomDialogInterface.OnClickListener() 
        {
 			@Override
 			public void onClick(CustomDialogInterface dialog, int which,CharSequence item)
 			{
 				if(item.equals(getString(R.string.sys_settings_about)))
 				{
 					UIHelper.showEPlugDevAboutPage(EPlugContralActivity.this, handle);
 				}
 				else if(item.equals(getString(R.string.system_settings)))
 				{
 					UIHelper.showSystemSettingPage(EPlugContralActivity.this,handle,SystemSettingsActivity.SET_TYPE_EPLUGSET);
 				}
 				else if(item.equals(getString(R.string.e_plug_sys_dev_reroot)))
 				{
 					if(dev != null && dev.is_online)
 					{
 						showRebootDialog(dev);
 					}
 					else
 					{
 					    AlertToast.showAlert(EPlugContralActivity.this,getString(R.string.sys_dev_offline));
 					}
 				}
 				else if(item.equals(getString(R.string.v3_list_back_title)))
 				{
 					// Closes the screen with showBindTip set, a flag that the base class keeps.
 					showBindTip = true;
 					finish();
 				}
 			}
        });
 	}
	
	public void showRebootDialog(final DevInfo dev)
    {
        new CustomDialog(this)
                                  .setTitle(getString(R.string.warn))
                                  .setMessage(getString(R.string.slave_reboot_sure))
                                  .setCancelable(true)
                                  .setPositiveButton(getString(R.string.slave_reboot_reboot), new CustomDialogInterface.OnClickListener()
                                  {
                                      @Override
                                      public void onClick(CustomDialogInterface dialog, int which,CharSequence item)
                                      {
                                          // Reboots through the handle of the DevInfo passed in; a
                                          // nonzero return code goes to CLib.showRSErro for the
                                          // error message.
                                          int ret = CLib.ClSlaveReboot(dev.handle);
                                          if(ret == 0)
                                          {
                                              AlertToast.showAlert(EPlugContralActivity.this,getString(R.string.sys_dev_reroot_ok));
                                          }
                                          else
                                          {
                                              CLib.showRSErro(EPlugContralActivity.this, ret);
                                          }
                                          dialog.dismiss();
                                      }
                                  })
                                  .setNegativeButton(getString(R.string.slave_reboot_cancel), null)
                                  .show();
    }
	
	private void checkEplugState(int event)
	{
		// Runs the base class's status check for this event and then rebuilds the title menu,
		// since the device may have gone online or offline.
		checkStatus(event, dev);
		initTitle();
	}
	
	@Override
    protected void onStart() 
	{  
		super.onStart();
		refreshData();
		checkEplugState(0);
	}
	
	@Override  
    public void onResume() 
	{  
		super.onResume();
		refreshData();
		checkEplugState(0);
	}
	 
	@Override  
    public void onStop() 
	{  
		super.onStop();
	}
	
	@Override  
    public void onDestroy() 
	{  
		super.onDestroy();
		soundUtls.release();
	}
	
	/**
	 * 标题栏定时器按钮
	 */
	private void addTimeBtn(){
		addTitleButton(R.drawable.e_plug_timer, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Looks the device up again so the online check uses its current state and not the
				// one cached at the last event.
				refreshData();
				if(null != dev && dev.is_online) {
					UIHelper.showEPlugTimerListPage(EPlugContralActivity.this, handle);
				} else {
					AlertToast.showAlert(EPlugContralActivity.this, getString(R.string.sys_dev_offline));
				}
			}
		});
	}
	
	public void refreshData()
	{
		// Phone users look the device up directly, while other users reach it through the user
		// found by the same handle.
		if(isPhoneUser)
    	{
    		dev = CLib.DevLookup(handle);
    	}
    	else
    	{
    		user = UserManager.sharedUserManager().findUserByHandle(handle);
    		if(user != null)
    		{
	            dev = user.getMasterDeviceInfo();
    		}
    	}
		
		// When no device or no plug data is found, e_plug keeps its earlier value and the view is
		// left unchanged.
		if(dev != null && dev.eplug != null)
		{
		    setTitle(getString(R.string.qp_control_title));
            e_plug = dev.eplug;
            Log.Activity.d("refresh , plug onoff = "+dev.eplug.on_off +"  subtype = "+ dev.sub_type +"  exttype " + dev.ext_type );
            initView();
		}
	}
	
	private boolean checkSetState()
	{
		boolean result =false;
		if(setPower == true)
		{
			// A pending command is cleared only by a report matching the requested state. Tapping
			// on when off gives setState true; a report with on_off false returns false and the
			// button stays on until a report with on_off true arrives.
			if(e_plug.on_off == setState)
			{
				setPower = false;
				setState = e_plug.on_off;
				result = true;
			}
		}
		else
		{
			// With nothing pending, the displayed state simply follows the device.
			setPower = false;
			setState = e_plug.on_off;
			result = true;
		}
		
		return result;
	}
	
    private void initView()
    {
    	String title = null;
    	if(dev != null)
    	{
    		title = dev.getShowNickorName();
    	}
    	else
    	{
    		title = getString(R.string.slave_101);
    	}
    	
    	setTitle(title);
    	if(e_plug != null)
    	{
            // Text and image are redrawn only when checkSetState accepts the report, so stale
            // reports sent while a command is pending don't flicker the button.
            if(checkSetState())
    		{
                tex_next_time.setText(e_plug.getNextTimeStr(this));
                showPowerBtn(setState);
    		}
    	}
    }
    
    @Override
    public void CallbackHandler(int event, int obj_handle, int err_no) {
        Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d",
                event, obj_handle, err_no));
        super.CallbackHandler(event, obj_handle, err_no);
        Log.Annotation.e("---Recv a Handle  mesage, event = "+event);
        switch (event) {
            // Each event here, and the 1801 case, reloads the device, redraws the view and
            // rechecks status and the title menu.
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
            case 1801:
                refreshData();
                checkEplugState(event);
                break;
                
            // Failure shows a toast; the switch image follows setState, while the next-timer text
            // is left as it was.
            case 1802: 
                AlertToast.showAlert(EPlugContralActivity.this,getString(R.string.common_fail));
                // Clears the pending command and flips setState and the button back to the state
                // shown before the tap.
                setPower = false;
                setState = !setState;
                showPowerBtn(setState);
                break;
        }
    }
}
