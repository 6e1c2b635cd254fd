/*
 * Edits one periodic on/off timer of a device, or creates a new one when the intent carries no
 * timer id. The handle and id extras lead to a device, its TimerApi and its list of period timers.
 * The screen state lives in four fields: on hour, on minute, off hour and off minute. Four wheels
 * update these fields through one Handler, and only one wheel pair is expanded at a time. On save,
 * the two times become either a single on or off action or a start time plus a duration in
 * minutes, which is then sent with modify.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.PeriodTimer;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.HtchpDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;

import java.util.ArrayList;
import java.util.Calendar;

public class PeriodTimerEditActivity extends BaseActivity
{
	/**
	 * Request code for the repeat-day picker; onActivityResult stores the returned resultCode as
	 * the timer's week mask.
	 */
	public static final int REPEAT_ACTIVITY_REQUEST = 0xee;
	
	/**
	 * Which wheel pair is expanded: none, the on pair, or the off pair. setExpandEffect lays out
	 * the screen from this value.
	 */
	private static final int WHEEL_EXPAND_NONE = 0;
	private static final int WHEEL_EXPAND_FIRST = 1;
	private static final int WHEEL_EXPAND_SECOND = 2;
	
	/**
	 * Taken from the "handle" extra; used to find the device and passed to modify and the login
	 * check.
	 */
	private int mHandle = 0;
	/**
	 * Taken from the "id" extra; 0 means a new timer is being added.
	 */
	private int mTimerId = 0;
	private PeriodTimer mPeriodTimers[] = null;
	private PeriodTimer mCurTimer = null;
	private int wheelExpandIndex = WHEEL_EXPAND_NONE;
	/**
	 * Minutes added to the start time to prefill the off time of a new timer. A timer created at
	 * 23:45 gets (23+(45+30)/60)%24 = 0 and (45+30)%60 = 15, so off is 00:15.
	 */
	public static final int DEF_OFF_INTERVAL = 30;

	/**
	 * Marks a timer with no duration, meaning a single on or off action. It is also the starting
	 * off time before initData runs.
	 */
	private final static int TIME_INVALID = 0xffff;
	private int mOffHour = TIME_INVALID;
	private int mOffMin = TIME_INVALID;
	private int mOnHour = 0;
	private int mOnMin = 0;
	private String actionRepeat = "";
	
	/**
	 * Hour 24 and minute 60 mean "none". They are the wheel indexes just past 23 and 59, where the
	 * adapters add the "none" label when the device is not an HtchpDev.
	 */
	private final static int OFF_HOUR_DISABLE = 24;
	private final static int OFF_MIN_DISABLE = 60;
	/**
	 * Message what codes, one per wheel, so the shared handler knows which field a selection
	 * belongs to.
	 */
	private final static int ON_HOUR_WHEEL_WHAT = 0;
	private final static int ON_MIN_WHEEL_WHAT = 1;
	private final static int OFF_HOUR_WHEEL_WHAT = 2;
	private final static int OFF_MIN_WHEEL_WHAT = 3;
	
	/**
	 * Views registered with setSubViewOnClickListener in initSubView are sent here and dispatched
	 * by their id.
	 */
	@Override 
	protected void baseViewOnClickListerCallBack(View v)
	{
		if (v == null) { return; }
		int resid = v.getId();
        if( resid == R.id.period_timer_on_layout ) { onClickOnLayout(v); }
		else if( resid == R.id.period_timer_off_layout ) { onClickOffLayout(v); }
		else if( resid == R.id.period_timer_btn_save ) { onClickSaveBtn(v); }
		else if( resid == R.id.period_repeat_layout ) { onClickRepeat(v); }
	}
	
    /**
     * Unregisters the four wheels from mWheelListener so they stop posting selections after the
     * activity is gone.
     */
    @Override
    protected void onDestroy()
    {
        mOnHourWheel.unRegsterListener();
        mOnMinWheel.unRegsterListener();
        mOffHourWheel.unRegsterListener();
        mOffMinWheel.unRegsterListener();
        mWheelListener = null;
        super.onDestroy();
    }

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.period_timer_edit);		
		AppStyleManager.setBtnClickSelectorStyle(this, mBtnSave);
		
		// getIntentData runs first because initData needs mHandle and mTimerId. With &&, a failed
		// intent read skips initData. The views are only filled when both succeed, and each
		// failure has already called doParamError.
		if( getIntentData() && initData() )
		{
			initView();
			refreshView();
		}
		if(ConfigUtils.isTbEnApp()){
		    findViewById(R.id.container).setBackgroundResource(R.drawable.htchp_en_bg);
		}
	}
	
	/**
	 * Shows an error, returns RESULT_CANCELED and finishes. finish does not leave the caller, so
	 * each caller returns false after this.
	 */
	private void doParamError()
	{
		AlertToast.showAlert(PeriodTimerEditActivity.this, getString(R.string.error_param));
		setResult(RESULT_CANCELED);
		finish();	
	}
	
	/**
	 * Linear scan of the loaded timers. It returns null when the list is missing or no id matches;
	 * with duplicate ids the first one wins.
	 */
	private PeriodTimer findTimerById(int id)
	{
		if( mPeriodTimers == null )
		{
			return null;
		}
		
		for( PeriodTimer timer : mPeriodTimers )
		{
			if( id == timer.id ) { return timer; }
		}
		
		return null;
	}
	
	/**
	 * Resolves the device, its timer API and the timer being edited, then fills the four time
	 * fields. Returns true only when all of these are found.
	 */
	private boolean initData()
	{
		boolean ret = false;
		DevInfo dev = null;
		// For a phone user the handle names the device directly; otherwise it names a user, whose
		// master device is used.
		if( isPhoneUser ) { dev = CLib.DevLookup(mHandle); }
		else 
		{
			UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle(mHandle);
    		if( userInfo != null ) { dev = userInfo.getMasterDeviceInfo(); }
		}
			
		if( dev == null )
		{
			doParamError();
		}
		else
		{
			WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			if( wudev == null )
			{
				doParamError();
			}
			else
			{
			    // An HtchpDev gets wheels without a "none" entry and a fixed week.
			    if(wudev instanceof HtchpDev){
			        isHtchp = true;
			    }
				timerObj = wudev.getTimerApi(dev);
				if( timerObj == null )
				{
					doParamError();
				}
				else
				{
					mPeriodTimers = timerObj.getPeriodTimers();
					if( mTimerId != 0 )
					{ //编辑之前的定时器
						mCurTimer = findTimerById(mTimerId);
						if(mCurTimer == null)
						{
							doParamError();
							return ret;
						}
						Log.Activity.d("xxxddd onoff = "+mCurTimer.onoff);
						// Single-action timer: onoff decides whether the stored time fills the on
						// side or the off side, and the other side is set to none.
						if( mCurTimer.duration == TIME_INVALID )
						{ //没有duration，只有onOff
							if( mCurTimer.onoff )
							{ //开启
								mOnHour = mCurTimer.hour;
								mOnMin = mCurTimer.minute;
								mOffHour = OFF_HOUR_DISABLE;
								mOffMin = OFF_MIN_DISABLE;
							}
							else
							{ //关闭
								mOnHour = OFF_HOUR_DISABLE;
								mOnMin = OFF_MIN_DISABLE;
								mOffHour = mCurTimer.hour;
								mOffMin = mCurTimer.minute;
							}
						}
						else
						{ //有duration
							mOnHour = mCurTimer.hour;
							mOnMin = mCurTimer.minute;
							// The off time is the start time plus duration, wrapped at midnight.
							// For 22:50 with duration 90: (22+(50+90)/60)%24 = 0 and 140%60 = 20,
							// giving 00:20.
							mOffHour = (mCurTimer.hour+(mCurTimer.minute+mCurTimer.duration)/60)%24;
							mOffMin = (mCurTimer.minute+mCurTimer.duration)%60;
						}
					}
					else
					{ //新增
						// A new timer starts at the current clock time, enabled and switching on,
						// with the off time DEF_OFF_INTERVAL minutes later.
						mCurTimer = timerObj.generatePeriodTimer();
						Calendar c = Calendar.getInstance();
						mCurTimer.hour = c.get(Calendar.HOUR_OF_DAY); 
						mCurTimer.minute = c.get(Calendar.MINUTE); 
						mCurTimer.enable = true;
						mCurTimer.onoff = true;
						
						mOnHour = mCurTimer.hour;
						mOnMin = mCurTimer.minute;
						mOffHour = (mCurTimer.hour+(mCurTimer.minute+DEF_OFF_INTERVAL)/60)%24;
						mOffMin = (mCurTimer.minute+DEF_OFF_INTERVAL)%60;
					}
					ret = true;
				}	
			}
		}
		
		return ret;
	}
	
	private boolean getIntentData()
	{
		boolean ret = false;
		// Without extras the screen cannot work. A missing "id" key defaults to 0 and opens the
		// add-timer flow.
		Bundle bd = this.getIntent().getExtras();
		if( bd == null )
		{
			doParamError();
		}
		else
		{
			mHandle = bd.getInt("handle", 0); 
			mTimerId = bd.getInt("id", 0); 
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Binds the views used by setExpandEffect and refreshView, and registers the four clickable
	 * areas that baseViewOnClickListerCallBack handles.
	 */
	@Override
	protected void initSubView()
	{
		super.initSubView();
		mOnTitle = (TextView)findViewById(R.id.period_timer_on_title);
		mOnTime = (TextView)findViewById(R.id.period_timer_on_content);
		mOnLine = findViewById(R.id.period_timer_on_line);

		mOnPadTop = (LinearLayout)findViewById(R.id.period_timer_on_padtop);
		mOnPadBottom = (LinearLayout)findViewById(R.id.period_timer_on_padbottom);
		mOnSelectorLayout = (LinearLayout)findViewById(R.id.period_timer_selector_on);
		mOnImage = (ImageView)findViewById(R.id.period_timer_on_img);
		mOnHourWheel = (WheelView)findViewById(R.id.period_timer_hour_on);
		mOnMinWheel = (WheelView)findViewById(R.id.period_timer_min_on);
		
		mOffTitle = (TextView)findViewById(R.id.period_timer_off_title);
		mOffTime = (TextView)findViewById(R.id.period_timer_off_content);
		mOffLine = findViewById(R.id.period_timer_off_line);

		mOffPadTop = (LinearLayout)findViewById(R.id.period_timer_off_padtop);
		mOffPadBottom = (LinearLayout)findViewById(R.id.period_timer_off_padbottom);
		mOffSelectorLayout = (LinearLayout)findViewById(R.id.period_timer_selector_off);
		mOffImage = (ImageView)findViewById(R.id.period_timer_off_img);
		mOffHourWheel = (WheelView)findViewById(R.id.period_timer_hour_off);
		mOffMinWheel = (WheelView)findViewById(R.id.period_timer_min_off);

		weekLayout = (RelativeLayout)findViewById(R.id.period_repeat_layout);
		RepeatTopPad=findViewById(R.id.repeat_top_pad);
		mPad1 = (LinearLayout)findViewById(R.id.period_timer_pad1);
		mRepeatTime = (TextView)findViewById(R.id.period_timer_repeat_content);
		mBtnSave = (Button)findViewById(R.id.period_timer_btn_save);
		AppStyleManager.setTextColorStyle(PeriodTimerEditActivity.this, mOnTime, mOffTime, mRepeatTime);
		setSubViewOnClickListener(findViewById(R.id.period_timer_on_layout));
		setSubViewOnClickListener(findViewById(R.id.period_timer_off_layout));
		setSubViewOnClickListener(findViewById(R.id.period_timer_btn_save));
		setSubViewOnClickListener(findViewById(R.id.period_repeat_layout));
	}
	
	/**
	 * Labels "00" to "23" put each wheel index equal to its hour, so a selected index can be
	 * stored as the hour. When the device is not an HtchpDev, index 24 is the "none" label,
	 * matching OFF_HOUR_DISABLE.
	 */
	StringWheelAdapter getHourAdapter()
	{
		ArrayList<String> valuesList = new ArrayList<String>();
		int i = 0;
		for(i=0; i<24; i++) {
			valuesList.add(String.format("%02d", i));
		}
		if(!isHtchp) {
		    valuesList.add(getString(R.string.plug_timer_none));
		}
		return new StringWheelAdapter(valuesList, 0);
	}
	
	/**
	 * Same layout for minutes: index equals minute, and index 60 is "none" (OFF_MIN_DISABLE) for
	 * devices that are not an HtchpDev.
	 */
	StringWheelAdapter getMinAdapter()
	{
		ArrayList<String> valuesList = new ArrayList<String>();
		int i = 0;
		for(i=0; i<60; i++) {
			valuesList.add(String.format("%02d", i));
		}
		if(!isHtchp) {
		    valuesList.add(getString(R.string.plug_timer_none));
		}
		return new StringWheelAdapter(valuesList, 0);
	}
	
	/**
	 * Sets the title and side labels and configures the four cyclic wheels. Each wheel is
	 * registered with its own what code, so a selection reaches mWheelListener tagged with the
	 * field it changes.
	 */
	private void initView()
	{
		if(ConfigUtils.isTbEnApp()){ 
			this.setLogoTitle();
		} else {
			if( mTimerId == 0 ) { this.setTitle(getString(R.string.plug_time_add)); }
			else { this.setTitle(getString(R.string.plug_time_edit)); }
		}

		mOnTitle.setText(this.mCurTimer.getPeriodEditOnDesc(this));
		mOffTitle.setText(this.mCurTimer.getPeriodEditOffDesc(this));
		
		mOnHourWheel.SetTimerWheel(0);
		mOnHourWheel.setAdapter(getHourAdapter());
		mOnHourWheel.setCyclic(true);
		mOnHourWheel.regsterListener(mWheelListener, ON_HOUR_WHEEL_WHAT);

		mOnMinWheel.SetTimerWheel(1);
		mOnMinWheel.setAdapter(getMinAdapter());
		mOnMinWheel.setCyclic(true);
		mOnMinWheel.regsterListener(mWheelListener, ON_MIN_WHEEL_WHAT);

		mOffHourWheel.SetTimerWheel(0);
		mOffHourWheel.setAdapter(getHourAdapter());
		mOffHourWheel.setCyclic(true);
		mOffHourWheel.regsterListener(mWheelListener, OFF_HOUR_WHEEL_WHAT);

		mOffMinWheel.SetTimerWheel(1);
		mOffMinWheel.setAdapter(getMinAdapter());
		mOffMinWheel.setCyclic(true);
		mOffMinWheel.regsterListener(mWheelListener, OFF_MIN_WHEEL_WHAT);
		// The repeat row is hidden and made unclickable here; onClickSaveBtn forces the week mask
		// for this device type instead.
		if(isHtchp) {
		    //耗材的循环永远为周日到周六，并且固定设置，不可更改
		    weekLayout.setVisibility(View.INVISIBLE);
		    weekLayout.setClickable(false);
		    RepeatTopPad.setVisibility(View.GONE);
		} 
		if(ConfigUtils.isTbEnApp()){
		    mOnHourWheel.setBgRid(R.drawable.transparent_bg);
		    mOnMinWheel.setBgRid(R.drawable.transparent_bg);
		    mOffHourWheel.setBgRid(R.drawable.transparent_bg);
		    mOffMinWheel.setBgRid(R.drawable.transparent_bg);
		    mOnHourWheel.setCenterBgRid(R.drawable.tb_timer_wheel_center_bg);
		    mOnMinWheel.setCenterBgRid(R.drawable.tb_timer_wheel_center_bg);
		    mOffHourWheel.setCenterBgRid(R.drawable.tb_timer_wheel_center_bg);
		    mOffMinWheel.setCenterBgRid(R.drawable.tb_timer_wheel_center_bg);
		}
		
	}
	
	private TextView mOnTitle;
	private TextView mOnTime;
	private WheelView mOnHourWheel;
	private WheelView mOnMinWheel;
	private TextView mOffTitle;
	private TextView mOffTime;
	private WheelView mOffHourWheel;
	private WheelView mOffMinWheel;
	private Button mBtnSave;
	private ImageView mOnImage;
	private ImageView mOffImage;
	private LinearLayout mOnPadTop;
	private LinearLayout mOnPadBottom;
	private LinearLayout mOnSelectorLayout;
	private LinearLayout mOffPadTop;
	private LinearLayout mOffPadBottom;
	private LinearLayout mOffSelectorLayout;
	private View mOnLine;
	private View mOffLine;
	private LinearLayout mPad1;
	private RelativeLayout weekLayout;
	private View RepeatTopPad;
	private TextView mRepeatTime;
	
	/**
	 * msg.arg1 is the selected wheel index, stored as the hour or minute. Picking "none" on one
	 * wheel of a pair also sets its partner to "none", so the save logic can see a side as fully
	 * disabled.
	 */
	private Handler mWheelListener = new Handler( new Handler.Callback() {
		@Override
		public boolean handleMessage( Message msg ) {
			boolean ret = true;
			switch( msg.what ) {
				case ON_HOUR_WHEEL_WHAT: mOnHour = msg.arg1; if(mOnHour==OFF_HOUR_DISABLE) {mOnMin=OFF_MIN_DISABLE;} break;
				case ON_MIN_WHEEL_WHAT: mOnMin = msg.arg1; if(mOnMin==OFF_MIN_DISABLE) {mOnHour=OFF_HOUR_DISABLE;} break;
				case OFF_HOUR_WHEEL_WHAT: mOffHour = msg.arg1; if(mOffHour==OFF_HOUR_DISABLE) {mOffMin=OFF_MIN_DISABLE;} break;
				case OFF_MIN_WHEEL_WHAT: mOffMin = msg.arg1; if(mOffMin==OFF_MIN_DISABLE) {mOffHour=OFF_HOUR_DISABLE;} break;
				default: ret = false; break; 
			}
			// Only recognized wheel messages redraw the screen; any other what is reported as not
			// handled.
			if( ret ) { refreshView(); }
			return ret;
		}
	} );
	
	/**
	 * Redraws the expand state, the repeat-day text from the week mask, and both times. A side's
	 * hour or minute that equals its "none" value shows the "none" label in place of digits.
	 */
	private void refreshView()
	{
		setExpandEffect();
		actionRepeat=TimeUtils.getWeek(mCurTimer.week, getBaseContext());
		mRepeatTime.setText(actionRepeat);
		mOnTime.setText(String.format("%02d:%02d", this.mOnHour, this.mOnMin));
		String noneText = getString(R.string.plug_timer_none);
		String hourText = mOffHour == OFF_HOUR_DISABLE ? noneText : String.format("%02d", mOffHour);
		String minText = mOffMin == OFF_MIN_DISABLE ? noneText : String.format("%02d", mOffMin);
		mOffTime.setText(hourText+":"+minText);
		hourText = mOnHour == OFF_HOUR_DISABLE ? noneText : String.format("%02d", mOnHour);
		minText = mOnMin == OFF_MIN_DISABLE ? noneText : String.format("%02d", mOnMin);
		mOnTime.setText(hourText+":"+minText);
	}
	/**
	 * Only the expanded pair shows its pads, selector and line, with an arrow_down icon. mPad1
	 * shows only when nothing is expanded. On expanding, the wheels move to the stored values,
	 * which works because index equals value, "none" included.
	 */
	private void setExpandEffect()
	{
				switch (wheelExpandIndex) {
				case WHEEL_EXPAND_NONE:
					mOnPadTop.setVisibility(View.GONE);
					mOnPadBottom.setVisibility(View.GONE);
					mOnSelectorLayout.setVisibility(View.GONE); 
					mOnLine.setVisibility(View.GONE);
					mOnImage.setImageDrawable(getResources().getDrawable(R.drawable.air_plug_led_expland));
					mOffPadTop.setVisibility(View.GONE);
					mOffPadBottom.setVisibility(View.GONE);
					mOffSelectorLayout.setVisibility(View.GONE); 
					mOffLine.setVisibility(View.GONE);
					mOffImage.setImageDrawable(getResources().getDrawable(R.drawable.air_plug_led_expland));
					mPad1.setVisibility(View.VISIBLE);
					break;
				case WHEEL_EXPAND_FIRST:
					mOnPadTop.setVisibility(View.VISIBLE);
					mOnPadBottom.setVisibility(View.VISIBLE);
					mOnSelectorLayout.setVisibility(View.VISIBLE);
					mOnLine.setVisibility(View.VISIBLE);
					mOnImage.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
					mOnHourWheel.setCurrentItem(this.mOnHour);
					mOnMinWheel.setCurrentItem(this.mOnMin);

					mOffPadTop.setVisibility(View.GONE);
					mOffPadBottom.setVisibility(View.GONE);
					mOffSelectorLayout.setVisibility(View.GONE);
					mOffImage.setImageDrawable(getResources().getDrawable(R.drawable.air_plug_led_expland));
					mOffLine.setVisibility(View.GONE);
					mPad1.setVisibility(View.GONE);
					break;
				case WHEEL_EXPAND_SECOND:
					
					mOnPadTop.setVisibility(View.GONE);
					mOnPadBottom.setVisibility(View.GONE);
					mOnSelectorLayout.setVisibility(View.GONE);
					mOnLine.setVisibility(View.GONE);
					mOnImage.setImageDrawable(getResources().getDrawable(R.drawable.air_plug_led_expland));
					
					mOffPadTop.setVisibility(View.VISIBLE);
					mOffPadBottom.setVisibility(View.VISIBLE);
					mOffSelectorLayout.setVisibility(View.VISIBLE); 
					mOffImage.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
					mOffLine.setVisibility(View.VISIBLE);
					mOffHourWheel.setCurrentItem(this.mOffHour);
					mOffMinWheel.setCurrentItem(this.mOffMin);
					mPad1.setVisibility(View.GONE);
					break;
				default:
					break;
				}
	}
	
	private void onClickSaveBtn(View v)
	{
		int duration = TIME_INVALID;
		
		// The login check comes first, so a user who may not operate the device changes nothing.
		if( !DevInfo.checkLoginType(mHandle, PeriodTimerEditActivity.this, getBaseContext()) ) 
		{ //非登录用户不允许操作
			return;
		}
		
		if( mOnHour == OFF_HOUR_DISABLE && mOnMin == OFF_MIN_DISABLE && mOffHour == OFF_HOUR_DISABLE && mOffMin == OFF_MIN_DISABLE ) //这个判断要放在最前面才有效
		{ //都是none
			// The X and Y placeholders in the warning text are replaced by the timer's on and off
			// descriptions.
			String warnning = getString(R.string.select_on_or_off_time);
			String onDesc = mCurTimer.getOnDesc(this).trim();
			String offDesc = mCurTimer.getOffDesc(this).trim();
			warnning = warnning.replace("X", onDesc);
			warnning = warnning.replace("Y", offDesc);
			AlertToast.showAlert(PeriodTimerEditActivity.this, warnning);
			return;
		}	
		
		// Off time is none, so the timer becomes a single "turn on" at the on time.
		if( mOffHour == OFF_HOUR_DISABLE || mOffMin == OFF_MIN_DISABLE )
		{ //关闭为none，只有开启
			duration = TIME_INVALID;
			mCurTimer.onoff = true;
			mCurTimer.hour = mOnHour;
			mCurTimer.minute = mOnMin;
		}
		else if( mOnHour == OFF_HOUR_DISABLE && mOnMin == OFF_MIN_DISABLE )
		{ //开启为none，只有关闭
			duration = TIME_INVALID;
			mCurTimer.onoff = false;
			mCurTimer.hour = mOffHour;
			mCurTimer.minute = mOffMin;
		}
		else
		{
			// Both times are set, so duration is the minutes from on to off, wrapped past
			// midnight. On 22:00 and off 01:30 give 90-1320 = -1230, plus 1440, which is 210.
			int startMin = mOnHour*60+mOnMin; 
			int endMin = mOffHour*60+mOffMin;
			duration = endMin-startMin;
			if(duration<0) { duration += 24*60; }
			mCurTimer.onoff = true;
			mCurTimer.hour = mOnHour;
			mCurTimer.minute = mOnMin;
		}
		mCurTimer.duration = duration;
		// The existing comment says this device's cycle is always Sunday to Saturday. 0x7f sets
		// the seven low bits of the week mask.
		if(isHtchp) {
		    //耗材的循环永远为周日到周六，并且固定设置，不可更改
		    mCurTimer.week = 0x7f;
		}
		// A duration of 0 comes only from equal on and off times and is rejected. Single-action
		// timers carry TIME_INVALID, not 0.
		if(duration == 0) {
			AlertToast.showAlert(PeriodTimerEditActivity.this, getString(R.string.htchp_timer_invalid));
			return;
		}
		
		// modify returning 0 is treated as success: the activity returns result 1 and closes. Any
		// other value leaves the screen open with a failure toast.
		int ret = mCurTimer.modify(mHandle);
		if( ret == 0 ) 
		{ 
			setResult(1); 
			finish();
		}
		else
		{
			AlertToast.showAlert(PeriodTimerEditActivity.this, getString(R.string.common_fail));
		}
	}
	
	/**
	 * Set by initData when the device type is HtchpDev. It changes the wheel contents, the repeat
	 * row and the saved week mask.
	 */
	private boolean isHtchp = false;
	private TimerApi timerObj;
	
	/**
	 * Toggles the on pair. Collapsing it copies the wheel positions into the on fields. Clicking
	 * while the off pair is open switches the expansion to the on pair.
	 */
	private void onClickOnLayout(View v)
	{
		if(wheelExpandIndex==WHEEL_EXPAND_FIRST) {
			wheelExpandIndex=WHEEL_EXPAND_NONE;
			mOnHour = mOnHourWheel.getCurrentItems();
			mOnMin = mOnMinWheel.getCurrentItems();
		} else {
			wheelExpandIndex=WHEEL_EXPAND_FIRST;
		}
		// For a new timer whose hour was never set, fills in the current clock time and moves the
		// on wheels to it.
		if( mTimerId == 0 && mCurTimer.hour == TIME_INVALID) //新增定时，第一次展开
		{
			Calendar c = Calendar.getInstance();
			mCurTimer.hour = c.get(Calendar.HOUR_OF_DAY); 
			mCurTimer.minute = c.get(Calendar.MINUTE); 
			mOnHourWheel.setCurrentItem(mCurTimer.hour);
			mOnMinWheel.setCurrentItem(mCurTimer.minute);
		}
		refreshView();
	}
	
	/**
	 * Toggles the off pair in the same way, copying its wheel positions into the off fields when
	 * it collapses.
	 */
	private void onClickOffLayout(View v)
	{
		if(wheelExpandIndex==WHEEL_EXPAND_SECOND) {
			wheelExpandIndex=WHEEL_EXPAND_NONE;
			mOffHour = mOffHourWheel.getCurrentItems();
			mOffMin = mOffMinWheel.getCurrentItems();
		} else {
			wheelExpandIndex=WHEEL_EXPAND_SECOND;
		}
		if( mTimerId == 0 && mOffHour == TIME_INVALID ) //新增定时，第一次展开
		{
			Calendar c = Calendar.getInstance();
			mOffHour = c.get(Calendar.HOUR_OF_DAY); 
			mOffMin = c.get(Calendar.MINUTE); 
			mOnHourWheel.setCurrentItem(mOffHour);
			mOnMinWheel.setCurrentItem(mOffMin);
		}
		refreshView();
	}
	
	/**
	 * Opens the day picker with the current week mask under the "weekRepeat" extra. The chosen
	 * mask comes back as the result code.
	 */
	private void onClickRepeat(View v)
	{
		Intent it = new Intent(PeriodTimerEditActivity.this, TimerDaySelectActivity.class);
        it.putExtra("weekRepeat", mCurTimer.week);
        startActivityForResult(it, REPEAT_ACTIVITY_REQUEST);
	}

	/**
	 * For the repeat request, whatever resultCode the picker returns is stored as the week mask
	 * and shown at once. Other requests only go to the superclass.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent param){
	    if(requestCode == REPEAT_ACTIVITY_REQUEST){
	        mCurTimer.week = resultCode;
	        refreshView();
	    }
	    super.onActivityResult(requestCode, resultCode, param);
	}
}
