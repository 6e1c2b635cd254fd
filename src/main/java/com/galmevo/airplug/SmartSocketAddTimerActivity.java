/*
 * Reads the extras, finds the device's TimerApi and either the timer with the given id or a fresh
 * one, then lets the user edit that timer object in place. The repeat days, the on or off action
 * and the lamp light are written into mCurTimer as soon as they are picked. The time is kept in
 * mHour and mMin, or on the wheels while they are open, and is copied into the timer, together
 * with the enable box, only when Save is pressed. Save then sends the whole timer through modify
 * with the same handle.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galmevo.ledelight.LedeTimerColorSetActivity;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.LedeLampTimerInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Adds or edits one single timer (a DevTimer: one time, one on or off action, repeat days), the
 * counterpart of PeriodTimerEditActivity for devices without period timers. Extras "handle" and
 * "id" (0 = new timer). A lamp's timer also carries the light it switches on with, picked in
 * LedeTimerColorSetActivity. A sent change gives result code 1.
 */
public class SmartSocketAddTimerActivity extends BaseActivity
{
	/**
	 * These request codes let onActivityResult tell the day selector's result apart from the
	 * colour picker's result.
	 */
	private static final int REPEAT_ACTIVITY_REQUEST = PeriodTimerEditActivity.REPEAT_ACTIVITY_REQUEST;
	private static final int COLOR_ACTIVITY_REQUEST = 0xef;
	/**
	 * These are the what values the two wheels post to mWheelListener; they choose whether
	 * msg.arg1 goes into mHour or mMin.
	 */
	private static final int HOUR_WHEEL_WHAT = 0;
	private static final int MIN_WHEEL_WHAT = 1;
	/**
	 * Preview tint of a white light with cold at 50 or less, as LedeTimerColorSetActivity shows it.
	 */
	private static final int LEDE_WARM_COLOR = 0xffffd95c;

	/**
	 * For a phone user this is a device handle; otherwise it is a user handle. It is also the
	 * handle passed to checkLoginType and to modify.
	 */
	private int mHandle = 0;
	/**
	 * Zero means a new timer from generateTimer; any other value must match the id of one of the
	 * device's existing timers.
	 */
	private int mTimerId = 0;
	private TimerApi timerObj;
	/**
	 * The timer being edited; every change goes straight into this object, and nothing reaches the
	 * device until modify.
	 */
	private DevTimer mCurTimer;
	/**
	 * mHour and mMin hold the displayed time, kept apart from mCurTimer.hour and minute until Save
	 * copies them over.
	 */
	private int mHour;
	private int mMin;
	/**
	 * While this is true, the wheel positions, not mHour and mMin, hold the time being chosen.
	 */
	private boolean isWheelExpanded = false;

	private TextView mTime;
	private ImageView mTimeImage;
	private LinearLayout mSelectorLayout;
	private WheelView mHourWheel;
	private WheelView mMinWheel;
	private RadioGroup mActionGroup;
	private View mColorLayout;
	private View mColorView;
	private TextView mRepeatTime;
	private CheckBox mEnable;
	private Button mBtnSave;

	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		if (v == null) { return; }
		int resid = v.getId();
		if( resid == R.id.add_timer_time_layout ) { onClickTimeLayout(); }
		else if( resid == R.id.add_timer_repeat_layout ) { onClickRepeat(); }
		else if( resid == R.id.add_timer_color_layout ) { onClickColor(); }
		else if( resid == R.id.add_timer_btn_save ) { onClickSaveBtn(); }
	}

	@Override
	protected void onDestroy()
	{
		mHourWheel.unRegsterListener();
		mMinWheel.unRegsterListener();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_socket_add_timer);
		AppStyleManager.setBtnClickSelectorStyle(this, mBtnSave);
		// initView and refreshView read timerObj and mCurTimer, so they run only when both lookups
		// succeed; otherwise doParamError has already started finishing the page.
		if( getIntentData() && initData() )
		{
			initView();
			refreshView();
		}
		if(ConfigUtils.isTbEnApp()){
			findViewById(R.id.add_timer_container).setBackgroundResource(R.drawable.htchp_en_bg);
		}
	}

	private void doParamError()
	{
		AlertToast.showAlert(this, getString(R.string.error_param));
		setResult(RESULT_CANCELED);
		finish();
	}

	private boolean getIntentData()
	{
		Bundle bd = getIntent().getExtras();
		if( bd == null )
		{
			doParamError();
			return false;
		}
		mHandle = bd.getInt("handle", 0);
		// A missing "id" extra reads as 0, which initData treats as a request for a new timer.
		mTimerId = bd.getInt("id", 0);
		return true;
	}

	private DevTimer findTimerById(int id)
	{
		DevTimer[] timers = timerObj.getTimers();
		if( timers != null )
		{
			for( DevTimer timer : timers )
			{
				if( timer != null && timer.id == id ) { return timer; }
			}
		}
		return null;
	}

	/**
	 * Same lookup as PeriodTimerEditActivity: a phone user's handle names the device, any other
	 * handle names a user whose master device is edited.
	 */
	private boolean initData()
	{
		DevInfo dev = null;
		if( isPhoneUser ) { dev = CLib.DevLookup(mHandle); }
		else
		{
			UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle(mHandle);
			if( userInfo != null ) { dev = userInfo.getMasterDeviceInfo(); }
		}
		// Any null link in the chain from device to WuDev to TimerApi leaves timerObj null, and
		// that ends the page.
		WuDev wudev = (dev == null) ? null : ShareData.getDevTypeCallback().getDevTypeClass(dev);
		timerObj = (wudev == null) ? null : wudev.getTimerApi(dev);
		if( timerObj == null )
		{
			doParamError();
			return false;
		}
		if( mTimerId != 0 )
		{
			mCurTimer = findTimerById(mTimerId);
		}
		else
		{
			mCurTimer = timerObj.generateTimer();
			if( mCurTimer != null )
			{
				// A new timer starts at the phone's current time, enabled and switching on; for
				// example, at 14:05 the wheels and label start at 14:05.
				Calendar c = Calendar.getInstance();
				mCurTimer.hour = c.get(Calendar.HOUR_OF_DAY);
				mCurTimer.minute = c.get(Calendar.MINUTE);
				mCurTimer.enable = true;
				mCurTimer.onoff = true;
			}
		}
		if( mCurTimer == null )
		{
			doParamError();
			return false;
		}
		mHour = mCurTimer.hour;
		mMin = mCurTimer.minute;
		return true;
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();
		mTime = (TextView)findViewById(R.id.add_timer_time_content);
		mTimeImage = (ImageView)findViewById(R.id.add_timer_time_img);
		mSelectorLayout = (LinearLayout)findViewById(R.id.add_timer_selector);
		mHourWheel = (WheelView)findViewById(R.id.add_timer_hour);
		mMinWheel = (WheelView)findViewById(R.id.add_timer_min);
		mActionGroup = (RadioGroup)findViewById(R.id.add_timer_action);
		mColorLayout = findViewById(R.id.add_timer_color_layout);
		mColorView = findViewById(R.id.add_timer_color_view);
		mRepeatTime = (TextView)findViewById(R.id.add_timer_repeat_content);
		mEnable = (CheckBox)findViewById(R.id.add_timer_enable);
		mBtnSave = (Button)findViewById(R.id.add_timer_btn_save);
		AppStyleManager.setTextColorStyle(this, mTime, mRepeatTime);
		setSubViewOnClickListener(findViewById(R.id.add_timer_time_layout));
		setSubViewOnClickListener(findViewById(R.id.add_timer_repeat_layout));
		setSubViewOnClickListener(mColorLayout);
		setSubViewOnClickListener(mBtnSave);
	}

	private StringWheelAdapter getAdapter(int count)
	{
		ArrayList<String> valuesList = new ArrayList<String>();
		for(int i=0; i<count; i++) {
			valuesList.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(valuesList, 0);
	}

	private void initView()
	{
		if(ConfigUtils.isTbEnApp()){
			setLogoTitle();
		} else {
			if( mTimerId == 0 ) { setTitle(getString(R.string.plug_time_add)); }
			else { setTitle(getString(R.string.plug_time_edit)); }
		}

		mHourWheel.SetTimerWheel(0);
		mHourWheel.setAdapter(getAdapter(24));
		// Cyclic wheels wrap around, so scrolling past 23 comes back to 00.
		mHourWheel.setCyclic(true);
		mHourWheel.regsterListener(mWheelListener, HOUR_WHEEL_WHAT);
		mMinWheel.SetTimerWheel(1);
		mMinWheel.setAdapter(getAdapter(60));
		mMinWheel.setCyclic(true);
		mMinWheel.regsterListener(mWheelListener, MIN_WHEEL_WHAT);

		// The action is checked before the listener is set, so this first check does not trigger
		// onCheckedChanged.
		mActionGroup.check(mCurTimer.onoff ? R.id.add_timer_action_on : R.id.add_timer_action_off);
		mActionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching to off hides the colour row on refresh, because a lamp light is only
				// shown for an on action.
				mCurTimer.onoff = (checkedId == R.id.add_timer_action_on);
				refreshView();
			}
		});
		mEnable.setChecked(mCurTimer.enable);
	}

	private Handler mWheelListener = new Handler( new Handler.Callback() {
		@Override
		public boolean handleMessage( Message msg ) {
			// msg.arg1 is the wheel's item index, which equals the hour or minute value because of
			// getAdapter; an unknown what is reported as not handled.
			boolean ret = true;
			switch( msg.what ) {
				case HOUR_WHEEL_WHAT: mHour = msg.arg1; break;
				case MIN_WHEEL_WHAT: mMin = msg.arg1; break;
				default: ret = false; break;
			}
			if( ret ) { refreshView(); }
			return ret;
		}
	} );

	private void refreshView()
	{
		mTime.setText(String.format("%02d:%02d", mHour, mMin));
		mRepeatTime.setText(TimeUtils.getWeek(mCurTimer.week, getBaseContext()));
		if( isWheelExpanded )
		{
			mSelectorLayout.setVisibility(View.VISIBLE);
			mTimeImage.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
		}
		else
		{
			mSelectorLayout.setVisibility(View.GONE);
			mTimeImage.setImageDrawable(getResources().getDrawable(R.drawable.air_plug_led_expland));
		}
		// A lamp's light is chosen only for an on action.
		if( timerObj.isLedTimer() && mCurTimer instanceof LedeLampTimerInfo && mCurTimer.onoff )
		{
			LedeLampTimerInfo lamp = (LedeLampTimerInfo) mCurTimer;
			mColorLayout.setVisibility(View.VISIBLE);
			// Action 0 previews the stored RGB colour; any other action previews a white light,
			// for example cold 60 gives white and cold 50 gives the warm tint.
			if( lamp.action == 0 ) { mColorView.setBackgroundColor(Color.rgb(lamp.r, lamp.g, lamp.b)); }
			else { mColorView.setBackgroundColor(lamp.cold > 50 ? Color.WHITE : LEDE_WARM_COLOR); }
		}
		else
		{
			mColorLayout.setVisibility(View.GONE);
		}
	}

	private void onClickTimeLayout()
	{
		// Opening moves the wheels to the time shown; closing takes the wheels' time.
		if( isWheelExpanded )
		{
			mHour = mHourWheel.getCurrentItems();
			mMin = mMinWheel.getCurrentItems();
		}
		else
		{
			mHourWheel.setCurrentItem(mHour);
			mMinWheel.setCurrentItem(mMin);
		}
		isWheelExpanded = !isWheelExpanded;
		refreshView();
	}

	private void onClickRepeat()
	{
		// The current week mask goes to the selector, so it opens with the days already chosen.
		Intent it = new Intent(this, TimerDaySelectActivity.class);
		it.putExtra("weekRepeat", mCurTimer.week);
		startActivityForResult(it, REPEAT_ACTIVITY_REQUEST);
	}

	private void onClickColor()
	{
		// The colour row is visible only when mCurTimer is a LedeLampTimerInfo, so this cast
		// matches what refreshView checked.
		LedeLampTimerInfo lamp = (LedeLampTimerInfo) mCurTimer;
		Intent it = new Intent(this, LedeTimerColorSetActivity.class);
		it.putExtra("r", lamp.r);
		it.putExtra("g", lamp.g);
		it.putExtra("b", lamp.b);
		it.putExtra("l", lamp.l);
		it.putExtra("action", lamp.action);
		it.putExtra("cold", lamp.cold);
		startActivityForResult(it, COLOR_ACTIVITY_REQUEST);
	}

	private void onClickSaveBtn()
	{
		// If checkLoginType fails, the page stays open with all edits kept.
		if( !DevInfo.checkLoginType(mHandle, this, getBaseContext()) )
		{
			return;
		}
		// While the wheels are open, their positions have not yet been copied to mHour and mMin,
		// so they are read here.
		if( isWheelExpanded )
		{
			mHour = mHourWheel.getCurrentItems();
			mMin = mMinWheel.getCurrentItems();
		}
		mCurTimer.hour = mHour;
		mCurTimer.minute = mMin;
		mCurTimer.enable = mEnable.isChecked();
		// modify returns 0 on success; result code 1 then tells the opener that a timer changed,
		// while a failure keeps the page open for another try.
		if( mCurTimer.modify(mHandle) == 0 )
		{
			setResult(1);
			finish();
		}
		else
		{
			AlertToast.showAlert(this, getString(R.string.common_fail));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if( requestCode == REPEAT_ACTIVITY_REQUEST )
		{
			// The day selector hands the week mask back as its result code.
			mCurTimer.week = resultCode;
			refreshView();
		}
		else if( requestCode == COLOR_ACTIVITY_REQUEST && resultCode == RESULT_OK && data != null )
		{
			// This request is started only from onClickColor, which already required a lamp timer.
			LedeLampTimerInfo lamp = (LedeLampTimerInfo) mCurTimer;
			// Each missing extra keeps the current value, so a partial result changes only the
			// fields it carries.
			lamp.r = data.getIntExtra("r", lamp.r);
			lamp.g = data.getIntExtra("g", lamp.g);
			lamp.b = data.getIntExtra("b", lamp.b);
			lamp.l = data.getIntExtra("l", lamp.l);
			lamp.action = data.getIntExtra("action", lamp.action);
			lamp.cold = data.getIntExtra("cold", lamp.cold);
			// A picked light is a manual one, out of any scene, as LedeControlPanelActivity writes it.
			lamp.modeId = 0;
			refreshView();
		}
		// The base activity still gets every result after this page has handled its own request
		// codes.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
