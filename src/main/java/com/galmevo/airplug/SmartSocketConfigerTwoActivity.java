/*
 * Runs the screen that puts a smart socket onto the phone's current Wi-Fi network and then logs
 * the phone into it. A tap on the start button checks Wi-Fi, reads the SSID and password, and
 * starts multicast configuration through the native library. If the two-minute countdown expires
 * in that mode, dialogs offer a second mode in which the phone becomes a hotspot with fixed
 * credentials. configStatus is the shared state that every step checks before acting, and native
 * callbacks in CallbackHandler move it forward: a hotspot answer switches back to Wi-Fi, a LAN
 * probe list picks the first new supported device, and device-info or login events open the next
 * page and close this one. finish() stops native configuration, cancels the timer and restores
 * Wi-Fi if the hotspot is on.
 */
package com.galmevo.airplug;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.OperResult;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.CountDownTimer;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.WifiConnect;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.DrawRingView;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

/**
 * 功能:添加智能插线板,使用一键配置方式.
 * 支持 airkiss 和 phone-discovery(手机的AP模式)两种方式.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SmartSocketConfigerTwoActivity extends BaseActivity {
	// WIFI接口
    private WifiConnect wifiConnect;
    // 记录连接的状态
    private int configStatus = CONFIG_STATUS_IDLE;
    
    //  配置状态共有7种
    private static final int CONFIG_STATUS_IDLE = 0;
    /**
     * State values are plain ints in the order IDLE 0, STOP 1, FOUND 2, AP_RESPONSE 3, WORKING_MUT
     * 4, WORKING_AP 5, LOGIN 6. Code only compares them for equality, so the order does nothing
     * beyond keeping them distinct.
     */
    private static final int CONFIG_STATUS_STOP = CONFIG_STATUS_IDLE + 1;
    private static final int CONFIG_STATUS_FOUND = CONFIG_STATUS_STOP + 1;
    private static final int CONFIG_STATUS_AP_RESPONSE = CONFIG_STATUS_FOUND + 1;
    private static final int CONFIG_STATUS_WORKING_MUT = CONFIG_STATUS_AP_RESPONSE + 1;
    private static final int CONFIG_STATUS_WORKING_AP = CONFIG_STATUS_WORKING_MUT + 1;
    private static final int CONFIG_STATUS_LOGIN = CONFIG_STATUS_WORKING_AP+1;
    
    //配置错误码
    private static final int CONFIG_ERR_LONGI_FAIL = -1;
    /**
     * Error codes passed to enterStopStat; each one picks the toast shown before the fail page,
     * and CONFIG_NO_ERR skips the toast altogether.
     */
    private static final int CONFIG_ERR_NOT_FOUND = -2;
    private static final int CONFIG_ERR_TIME_OVER = -3;
    
    private static final int CONFIG_NO_ERR = 0;
    
    // 控制连接等待的时间
    private static final int COUNT_DOWN = 1000 * 60 * 2;
    
    // 连接过程中显示的时间
    private static final int COUNT_SPACE = 1000;

    // 编辑框控件
    private TextView etSsid;
    /**
     * Its text is read into pwd only in prepareConfig, so an edit made after a start only counts
     * at the next start.
     */
    private EditText etPwd;
    // 开始连接控件
    private Button btnBegin;
    // 开始波动显示的控件
    private View rlWaveView;
    // 显示连接错误原因的控件
    private View rlConfigFail;
    private TextView tvFailWhy;
    /**
     * Built once by initTimer and reused for every start. enterIdleStat and enterStopStat call
     * cancel on it without a null check, so it must exist before either runs; finish() checks for
     * null because the page can close before initTimer.
     */
    private CountDownTimer cDownTimer;
    // 波动图片
    private DrawRingView drvWave;
    /**
     * Read from the launching intent's extra, defaulting to 0; the phone-user path uses it to find
     * the user and to add the device.
     */
    private int user_handle;
    
    // wifi 连接需要的信息
    private String ssid;
    /**
     * A null or empty pwd sends the start through the no-password confirmation dialog instead of
     * straight into configuration.
     */
    private String pwd;
    
    // 手机AP默认密码
    private final static String DEFAULT_PHONE_PASSWORD = "smartconfig";
    // 手机AP默认的 ssid
    private final static String DEFAULT_PHONE_SSID = "phone-discovery";
    
    // 设备默认登录密码
    public static final String DEFAULT_PASSWORD = "123456";
    
    /**
     * Spacer that is hidden whenever the keyboard is dismissed, the wave area is touched or the
     * back key is pressed.
     */
    private View viewSpace;
    private int authmode;
    /**
     * Values returned by getCurrentWifiAuthType; NO_PASS is also its result when the capability
     * text is null or names none of the others.
     */
    private static final int WIFI_AUTH_MODE_NO_PASS = 0;
	private static final int WIFI_AUTH_MODE_WEP = 1;
	private static final int WIFI_AUTH_MODE_WPA = 2;
	private static final int WIFI_AUTH_MODE_WPA2 = 3;

    
    // 手机用户添加设备的返回结果
    private OperResult opret;
    /**
     * Latest probe list from the native library, refreshed on event 901 and scanned by setLanDev.
     */
    private LanDevInfo[] lan_dev;
    /**
     * Serial reported by the device that answered the hotspot. While it is zero,
     * enterLanDevFoundStat accepts any new non-zero serial.
     */
    private long apDevSn = 0;
    /**
     * A non-zero value means a device has been picked and login is under way. Callback events 3,
     * 4/26 and 11 do nothing while it is zero, and finishPage and enterStopStat reset it.
     */
    private long newDevSn = 0;//记录上次有dev info，且不再本地设备列表内的sn
    /**
     * Baseline probe list, taken in prepareConfig before configuration and replaced after each 901
     * event. A device counts as new only if it was absent from the previous list.
     */
    private LanDevInfo[] base_dev;
    
    /**
     * Called when the SSID field is tapped. ssid takes whatever the wrapper returns while Wi-Fi is
     * enabled, but the field is only updated when that name is non-null and not the text NULL.
     */
    public void onClickSSID() {
    	 if(wifiConnect.checkState() == WifiManager.WIFI_STATE_ENABLED) 
         {
        	 ssid = wifiConnect.getSSID();
        	 if(ssid != null && !ssid.equals("NULL"))
        	 {
        		 etSsid.setText(ssid);
        	 }
         }
    }

    /**
     * 设置开始配置按钮的点击监听
     */
    public void configOnclick(View v) {
    	// The listener goes onto whichever button btnBegin holds at the time, so the customized
    	// branch of onCreate calls this again after swapping the field.
    	btnBegin.setOnClickListener(new View.OnClickListener() {
    		
			@Override
			public void onClick(View v) {
				// When prepareConfig returns true it has already locked the inputs. Each branch
				// below then either starts multicast configuration or shows a dialog that puts the
				// page back to idle.
				if(prepareConfig() == true)
				{
					if (wifiConnect.isIn5GFreq(ssid)) {
						// 5g 频段的 wifi 不支持配置，提示用户
						showConfirWifiStatuDialog();
						enterIdleStat();
					} else if (pwd == null || pwd.isEmpty()) {
						// 在无加密时，提示用户是否确认配置
						showNullWifiPwdConfirDialog();
					} else {
						enterMultiStat();
					}
				}
			}
		});
    }
    
    /**
     * Returns true only when Wi-Fi is enabled and ssid is non-empty, and only then disables the
     * inputs. Every path into a start runs it first, so the password, the baseline probe list and
     * the auth type are read again at each start.
     */
    private boolean prepareConfig()
    {
		hideSoftware();
		if(wifiConnect.checkState() != WifiManager.WIFI_STATE_ENABLED)
		{
			AlertToast.showAlert(this, getString(R.string.check_wifi));
		}
		else
		{
			// 　获取手机的wifiss 名字，密码
			refreshWifiSSID();
			pwd = etPwd.getText().toString();
			// The snapshot is taken before configuration begins, so setLanDev can later skip
			// devices that were already on the LAN.
			base_dev=CLib.ClGetProbeList();
			authmode = getCurrentWifiAuthType();
			if(ssid != null && ssid.length() != 0)
			{
				setClickable(false);
				return true;
			}
			else
				AlertToast.showAlert(this, getString(R.string.check_wifi));
		}
		return false;
    }
    
    /**
     * Gives the field a tap handler that hides the spacer only while idle, plus a watcher that
     * strips newlines and spaces. initEditInputType adds a second watcher for newlines, so both
     * watchers run on each edit of etPwd.
     */
    private void setEditListener(EditText eText){
    	eText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(configStatus == CONFIG_STATUS_IDLE)
					viewSpace.setVisibility(View.GONE);
			}
		});
    	eText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				  // The loop walks from the end so that deleting a character never shifts
				  // characters still to be checked. An empty text skips the loop. Each replace
				  // runs the watchers again, which may shorten the text, so i is kept within it.
				  for(int i = s.length(); i > 0; i = Math.min(i-1, s.length())){
		                if(s.subSequence(i-1, i).toString().equals("\n")) {
		                    s.replace(i-1, i, "");//去掉换行符
		                    hideSoftware();//隐藏软键盘
		                }
		                else if(s.subSequence(i-1, i).toString().equals(" ")) {
		                	  s.replace(i-1, i, "");//去掉空格
		                }
		            }
			}
		});
    }
    
    @Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * etPwd and drvWave are used right after setContentView, so they must already be bound by
	 * then. wifiConnect must exist before initDataAndView reads the SSID.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_socket_configer_two);
        AppStyleManager.setEditTextStyle(this, etPwd);
        // 设置波动颜色
        drvWave.setRingColor(AppStyleManager.getStyleRGBColor(this));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Clears any off-screen layer on the ring view so it draws directly. setLayerType
			// exists only from API 11, which is why the call is guarded.
			drvWave.setLayerType(View.LAYER_TYPE_NONE, null);
		}
        
        wifiConnect = new WifiConnect(getApplicationContext());
        // wifi 未连接时不进入配置页
        if(wifiConnect.checkState() != WifiManager.WIFI_STATE_ENABLED)
        {
        	AlertToast.showAlert(this, getString(R.string.check_wifi));
        	// This finish() runs before initTimer, which is why the overridden finish checks
        	// cDownTimer for null.
        	finish();
        }
        else 
        {
        	// 配置页面ＵＩ控件
            initDataAndView();

            // 定制 app 需要对界面进行重新整理：
            // 框架界面风格适配为定制样式，重新计算尺寸重新布局
            if( ConfigUtils.isTbEnApp() )
            {
            	//  首先修改标题和背景
            	setLogoTitle(getString(R.string.connect_socket));
                findViewById(R.id.rel_phone_login).setBackgroundResource(R.drawable.htchp_en_bg);
                //  配置大按钮的图片
                ImageView img_config_start = (ImageView) findViewById(R.id.img_config_start);
                img_config_start.clearColorFilter();
                img_config_start.setImageResource(R.drawable.htchp_en_config_bt);
                findViewById(R.id.smart_socket_configer_begin).setVisibility(View.GONE);
                // 设置波动的颜色
                drvWave.setRingColor(getResources().getColor(R.color.tb_en_main_color));
                // 获取手机当前的宽高
                DisplayMetrics metric = new DisplayMetrics();    
                this.getWindowManager().getDefaultDisplay().getMetrics(metric);
                int height = metric.heightPixels;
                // 获取当前状态栏的高度，用高度减去当前状态栏的高度即为窗口实际的高度(手机总高度已经包含了传统栏标题的高度)
                int statusBarHeight = ScreenUtil.getStatusBarHeight(this);
                // Example: a 1920-pixel display with a 72-pixel status bar leaves 1848 pixels for
                // the sizes below.
                height -= statusBarHeight;
                
                // 　输入框布局动态调整
                LinearLayout llInput = (LinearLayout) findViewById(R.id.rl_input_container_);
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)llInput.getLayoutParams();
                param.addRule(RelativeLayout.BELOW ,R.id.smart_socket_configer_wave);
                llInput.setLayoutParams(param);
                // 根据窗口高度动态调整子界面的高度
                int imgSize = (int) (height * 0.2F);
                // imgSize is a fifth of that height, truncated, so 1848 gives 369. The wave area
                // gets that height and a top margin of a third of it: 369 × 0.33 = 121.77,
                // truncated to 121.
                RelativeLayout.LayoutParams waveParam = (RelativeLayout.LayoutParams) rlWaveView.getLayoutParams();
                waveParam.height = imgSize;
                waveParam.topMargin = (int) (waveParam.height * 0.33F);
                waveParam.addRule(RelativeLayout.BELOW, R.id.top_pad);
                rlWaveView.setLayoutParams(waveParam);
                // 隐藏中间的空白占位　view
                findViewById(R.id.smart_socket_configer_wave_).setVisibility(View.GONE);
                // 重新设置输入框的布局参数
                int margin = getResources().getDimensionPixelSize(R.dimen.space_main);
                // 设置wifi 控件的边距
                etSsid.setBackgroundResource(R.drawable.rect_gray_frame);
                LinearLayout.LayoutParams llparam = (LinearLayout.LayoutParams) etSsid.getLayoutParams();
                llparam.topMargin = llparam.leftMargin = llparam.rightMargin = llparam.bottomMargin = margin;
                etSsid.setLayoutParams(llparam);
                // 设置密码编辑框的边距
                etPwd.setBackgroundResource(R.drawable.rect_gray_frame);
                llparam = (LinearLayout.LayoutParams) etPwd.getLayoutParams();
                llparam.topMargin = llparam.leftMargin = llparam.rightMargin = llparam.bottomMargin = margin;
                etPwd.setLayoutParams(llparam);
                findViewById(R.id.htchp_en_bt).setVisibility(View.VISIBLE);
            	findViewById(R.id.config_input_tip).setVisibility(View.GONE);
                btnBegin.setEnabled(false);
                // The original start button is disabled, and btnBegin then points at the
                // customized button. Every later setText, setClickable and timer tick therefore
                // targets the new one.
                btnBegin = (Button) findViewById(R.id.htchp_en_bt);
                // 这里除去状态栏的高度来计算中间开始配置按钮的大小
                FrameLayout.LayoutParams fParams = (FrameLayout.LayoutParams) img_config_start.getLayoutParams();
                fParams.height = imgSize;
                fParams.width = imgSize;
                img_config_start.setLayoutParams(fParams);
                // 重新设置开始按钮的点击监听
                configOnclick(btnBegin);
            }
            // Registered on both layouts: touching the wave area hides the keyboard.
            setCancelSoftwareListener();
        }
    }
	
	/**
	 * Binds every view field and registers the SSID field, so taps on it arrive in
	 * baseViewOnClickListerCallBack.
	 */
	@Override
	protected void initSubView() {
		super.initSubView();
	    etSsid = (TextView) findViewById(R.id.smart_socket_configer_wifiname);
        etPwd = (EditText) findViewById(R.id.smart_socket_configer_wifipwd);
        rlWaveView = findViewById(R.id.smart_socket_configer_wave);
        rlConfigFail = findViewById(R.id.smart_socket_configer_fail);
        tvFailWhy = (TextView) findViewById(R.id.configer_fail_why);
        btnBegin = (Button) findViewById(R.id.smart_socket_configer_begin);
        drvWave = (DrawRingView) findViewById(R.id.smart_socket_configer_ring_img);
        viewSpace = findViewById(R.id.rl_space_);
        ImageView img_config_start = (ImageView) findViewById(R.id.img_config_start);
        // Tints the start image with the base class's main_color; the customized layout in
        // onCreate clears this filter again.
        img_config_start.setColorFilter(main_color);
        setSubViewOnClickListener(etSsid);
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int rs_id = v.getId();
		// Only the SSID field is handled here; taps on other ids are left to the base class alone.
		if(rs_id == R.id.smart_socket_configer_wifiname){
			onClickSSID();
		}
	}
    
    /**
     * 初始化Activity 使用的变量
     */
    private void initDataAndView() {
    	// Sets up the page once Wi-Fi is known to be on. If no usable SSID can be read, it shows a
    	// toast and closes the page, skipping the timer, the listeners and the idle state.
    	setTitle(getString(R.string.connect_socket));
		setNetworkEffect(false);
		setTitleVisibility(true);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        user_handle = getIntent().getIntExtra("user_handle", 0);
        configOnclick(btnBegin);
        // 获取手机的ＷＩＦＩ名字并显示
        ssid = wifiConnect.getSSID();
        if(ssid != null && !ssid.equals("NULL"))
        {
        	etSsid.setText(ssid);
        	//  初始化计时器
        	initTimer();
        	initFailConfigPrompt();
        	// 设置编辑框的输入监听
        	setEditListener(etPwd);
        	initEditInputType(etPwd);
        	// 延迟显示软键盘
        	ViewUtils.tryShowSoftInput(etPwd, 500);
        	// Must come after initTimer, because enterIdleStat cancels cDownTimer.
        	enterIdleStat();
        }
        // 没有获取到wifi 名提示并退出本 Activity
        else 
        {
        	AlertToast.showAlert(this, getString(R.string.check_wifi));
        	finishPage();
        }
    }
    
    /**
     * 初始化智能配置的计时器
     */
    private void initTimer()
    {
    	// Two-minute countdown that ticks each second. The button shows the whole seconds left:
    	// for example, 65400 ms remaining shows 65.
    	cDownTimer = new CountDownTimer(COUNT_DOWN, COUNT_SPACE) {
            @Override
            public void onTick(long millisUntilFinished) {
                int t = (int) (millisUntilFinished / 1000);
                btnBegin.setText(String.valueOf(t));
            }

            @Override
            public void onFinish() {
            	btnBegin.setText(getString(R.string.config_begin));
            	// Any state other than multicast, including hotspot mode or a login in progress,
            	// ends on the fail page with the timeout code.
            	if(configStatus == CONFIG_STATUS_WORKING_MUT)
            	{
            		// 多播配置超时，停掉配置，提示用户是否改用 ap 模式配置
            		stopConfig(configStatus);
            		enterIdleStat();
            		showModeChangeDialog();
            	}
            	else 
            		enterStopStat(CONFIG_ERR_TIME_OVER);
            }
        };
    }
    
    /**
     * 配置wifi ap 的计时器
     */
    private void startApTimer()
    {
    	// Builds the same countdown as initTimer and stores it in cDownTimer, replacing any
    	// previous instance without cancelling it.
    	cDownTimer = new CountDownTimer(COUNT_DOWN, COUNT_SPACE) {
            @Override
            public void onTick(long millisUntilFinished) {
                int t = (int) (millisUntilFinished / 1000);
                btnBegin.setText(String.valueOf(t));
            }

            @Override
            public void onFinish() {
            	btnBegin.setText(getString(R.string.config_begin));
            	if(configStatus == CONFIG_STATUS_WORKING_MUT)
            	{
            		// 多播配置超时，停掉配置，提示用户是否改用 ap 模式配置
            		stopConfig(configStatus);
            		enterIdleStat();
            		showModeChangeDialog();
            	}
            	else 
            		enterStopStat(CONFIG_ERR_TIME_OVER);
            }
        };
    }
    
    /**
     * 初始化配置失败时候的提示信息
     */
    private void initFailConfigPrompt()
    {
    	// The fail-reason text opens a tips dialog. Its OK button reads the SSID again and returns
    	// to idle, which hides the fail page and re-enables the inputs.
    	tvFailWhy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				View view = getLayout(R.layout.pop_tips);
		    	CustomDialog cDialog = new CustomDialog(SmartSocketConfigerTwoActivity.this);
		    	cDialog.setCancelable(true).setView(view)
		    	.setTitle(getString(R.string.configer_fail_why))
		    	.setPositiveButton(getString(R.string.positive_ok), new CustomDialogInterface.OnClickListener() {
					
					@Override
					public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
						dialog.dismiss();
						refreshWifiSSID();
						enterIdleStat();
					}
				});
		    	cDialog.show();
			}
		});
    }
    
    /**
     * 显示提示用户，确认是否输入 wifi 密码的提示
     */
    private void showNullWifiPwdConfirDialog()
    {
    	// Shows the SSID in the no-password warning. The enterIdleStat call after show re-enables
    	// the inputs at once, so the confirm button must run prepareConfig again before it starts
    	// multicast.
    	View view = getLayout(R.layout.pop_tips_nopwd);
    	TextView txt_ssid = (TextView) view.findViewById(R.id.txt_nopwd_tip1);
    	txt_ssid.setText(ssid);
    	CustomDialog cDialog = new CustomDialog(this);
    	cDialog.setTitle(getString(R.string.smart_config_mode_change))
    	.setView(view).setCancelable(true)
    	.setPositiveButton(getString(R.string.smart_config_null_pwd_positive), new CustomDialogInterface.OnClickListener() {
			
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
				if(prepareConfig())
				{
					enterMultiStat();
				}
				dialog.dismiss();
			}
		})
		.setNegativeButton(getString(R.string.smart_config_null_pwd_negtivie), new CustomDialogInterface.OnClickListener() {
			
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
				enterIdleStat();
				dialog.dismiss();
			}
		}).show();
    	enterIdleStat();
    }
    
    
    private void showConfirWifiStatuDialog()
    {
    	// Message-only dialog for the 5 GHz case. Both the OK button and the line after show
    	// return to idle, so the page is idle whether or not the dialog is dismissed.
    	CustomDialog cDialog = new CustomDialog(this);
    	cDialog.setCancelable(true).setTitle(getString(R.string.smart_config_mode_change))
    	.setMessage(getString(R.string.smart_config_mode_remind))
    	.setCancelable(true)
    	.setPositiveButton(getString(R.string.positive_ok), new CustomDialogInterface.OnClickListener() {
			
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
				dialog.dismiss();
				enterIdleStat();
			}
		})
		.show();
    	enterIdleStat();
    }
    
    /**
     * 在多波配置失败时候可选择使用 AP 模式进行配置的提示对话框
     */
    private void showApConfigDialog()
    {
    	// Second step of the switch to hotspot mode. The confirm button runs prepareConfig again;
    	// if it passes, the dialog closes and hotspot mode starts, and if it fails the dialog
    	// stays open.
    	CustomDialog cDialog = new CustomDialog(this);
    	cDialog.setCancelable(false).setTitle(getString(R.string.smart_config_mode_change))
    	.setMessage(getString(R.string.smart_config_mode_ap_msg))
    	.setCancelable(true)
    	.setPositiveButton(getString(R.string.smart_config_null_pwd_positive), new CustomDialogInterface.OnClickListener() {
			
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
				if(prepareConfig())
				{
					dialog.dismiss();
					enterPhoneAPModeStat();
				}
			}
		})
		.setNegativeButton(getString(R.string.smart_config_mode_change_negtivie), new CustomDialogInterface.OnClickListener() {
			
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
				dialog.dismiss();
				enterIdleStat();
			}
		}).show();
    	enterIdleStat();
    }
    
    /**
     * 如果在多波配置失败的时候，提示用户改变 wifi ap 配置方式
     */
    private void showModeChangeDialog()
    {
    	// First step after a multicast timeout, reusing the pop_tips layout with the third tip
    	// hidden. Confirming runs prepareConfig and opens showApConfigDialog; declining returns to
    	// idle.
    	CustomDialog cDialog = new CustomDialog(this);
    	View view = getLayout(R.layout.pop_tips);
    	View view_lin_tips_3 = view.findViewById(R.id.lin_tips_3);
    	TextView txt_tips_title = (TextView) view.findViewById(R.id.txt_tip_title);
    	TextView txt_tips1 = (TextView) view.findViewById(R.id.txt_tip1);
    	TextView txt_tips2 = (TextView) view.findViewById(R.id.txt_tip2);
    	txt_tips_title.setText(getString(R.string.smart_config_mode_change_msg_title));
    	txt_tips1.setText(getString(R.string.smart_config_mode_change_msg1));
    	txt_tips2.setText(getString(R.string.smart_config_mode_change_msg2));
    	view_lin_tips_3.setVisibility(View.GONE);
    	cDialog.setCancelable(false).setTitle(getString(R.string.smart_config_mode_change_msg_title)).setView(view)
    	.setCancelable(true)
    	.setPositiveButton(getString(R.string.smart_config_mode_change_positive), new CustomDialogInterface.OnClickListener() {
			
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
				if(prepareConfig())
				{
					dialog.dismiss();
					showApConfigDialog();
				}
			}
		})
		.setNegativeButton(getString(R.string.smart_config_mode_change_negtivie), new CustomDialogInterface.OnClickListener() {
			
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
				dialog.dismiss();
				enterIdleStat();
			}
		}).show();
    	enterIdleStat();
    }
    
    /**
     * 如果wifi的ssid改掉了，那需要同时修改编辑框里面的 ssid
     */
    private void refreshWifiSSID(){
    	// Same rule as onClickSSID: ssid takes the new value even when it is null or NULL, but the
    	// field is only updated for a usable name.
    	if(wifiConnect.checkState() == WifiManager.WIFI_STATE_ENABLED) 
         {
    		ssid = wifiConnect.getSSID();
        	 if(ssid != null && !ssid.equals("NULL"))
        	 {
        		 etSsid.setText(ssid);
        	 }
         }
    }
    
    /**
     * Second watcher on etPwd that only drops newlines; it runs alongside the watcher from
     * setEditListener on every edit.
     */
    private void initEditInputType(EditText editText)
    {
    	// 在 changed 之后强制去掉换行符
    	editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				  // Same backwards scan as in setEditListener; Math.min keeps i inside the text
				  // after a replace has shortened it.
				  for(int i = s.length(); i > 0; i = Math.min(i-1, s.length())){
		                if(s.subSequence(i-1, i).toString().equals("\n")) {
		                    s.replace(i-1, i, "");//去掉换行符
		                    hideSoftware();//隐藏软键盘
		                }
		            }
			}
		});
    }
    
    /**
     * 开启手机的　AP 模式
     */
    private void startAp() {
    	// Saves the current Wi-Fi configuration only when Wi-Fi is on, then starts the hotspot
    	// with the fixed SSID and password. startWifi is the reverse step.
    	if (wifiConnect.isWifiEnabled()) {
    		wifiConnect.saveCurwificonfig();
    	}
    	wifiConnect.stratWifiAp(DEFAULT_PHONE_SSID, DEFAULT_PHONE_PASSWORD);
	}
    
    /**
     * 关闭手机 ap 模式，同时开启 wifi
     */
    private void startWifi() {
    	// Called on each way out of hotspot mode: a failed start, a device answer, a stop, a
    	// switch to multicast, and finish().
    	wifiConnect.closeWifiAp();
    	if(!wifiConnect.isWifiEnabled())
    		wifiConnect.openWifi();
	}
    
    /**
     * Looks up the capability text of the network matching ssid and maps it to one of the
     * WIFI_AUTH_MODE values.
     */
    private int getCurrentWifiAuthType(){
    	int type = WIFI_AUTH_MODE_NO_PASS;//默认
    	String cap = wifiConnect.getCurwifiConfigInfo(ssid);
    	if (null != cap) {
    		// WPA2 is tested before WPA because any text containing WPA2 also contains WPA. For
    		// example, text with WPA2-PSK gives 3, text with only WPA-PSK gives 2, and null or
    		// open text gives 0.
    		if (cap.contains("WPA2")) {
    			type = WIFI_AUTH_MODE_WPA2;
    		}else if (cap.contains("WPA")) {
    			type = WIFI_AUTH_MODE_WPA;
    		} else if (cap.contains("WEP")) {
    			type = WIFI_AUTH_MODE_WEP;
    		}
    	}
    	return type;
    }
    

    /**
     * 配置没有开始，或者配置失败再次配置的时候 button 显示开始;UI 恢复到初始状态,同时设置各种控件可响应
     */
    private void enterIdleStat() {
    	// Resets the UI and the state to idle whatever the previous state was. It neither stops
    	// native configuration nor restores Wi-Fi, so a caller leaving an active mode calls
    	// stopConfig first.
    	rlWaveView.setVisibility(View.VISIBLE);
		rlConfigFail.setVisibility(View.GONE);
		btnBegin.setText(getString(R.string.config_begin));
    	// 取消波动效果
		cancalWaveAnimation();
		// 取消连接倒计时
		cDownTimer.cancel();
		// 设置界面可用
		setClickable(true);
		// 编辑框获得焦点
		etPwd.setFocusableInTouchMode(true);
		// Focus goes back to the password field so the user can retype it before the next start.
		etPwd.requestFocus();
		// 设置状态
		configStatus = CONFIG_STATUS_IDLE;
    }
    
    /**
     * 使用手机 ap 配置方式，把手机变成AP
     */
    private void enterPhoneAPModeStat() {
    	
    	// Only accepted from idle; any other state is logged and ignored. The dialogs that lead
    	// here bring the page back to idle first.
    	if(configStatus != CONFIG_STATUS_IDLE)
    	{
    		Log.CLib.e("一键配置状态错误 "+configStatus);
    		return ;
    	}
    	// The auth type is read before startAp, while the phone is still on its Wi-Fi network.
    	authmode = getCurrentWifiAuthType();
    	// 启动 AP
    	startAp();
    	
    	// 启动配置
    	startConfig(CONFIG_STATUS_WORKING_AP);
    	// A refused start has shown the fail page already; the hotspot gives way to Wi-Fi again.
    	if(configStatus != CONFIG_STATUS_WORKING_AP)
    	{
    		startWifi();
    		return;
    	}
    	
    	// 波动及倒计时
    	showWaveAnimation();
    	// The wave and the countdown start only after the hotspot start has succeeded; a timeout
    	// then ends on the fail page.
    	cDownTimer.start();
    }
    
    /**
     * 使用 airkiss 微信智能配置方式配置
     */
    private void enterMultiStat() {
    	// 如果之前是ap 那么现在要把手机ap置为wifi状态，之前有倒计时仍然在配置,不用重新起倒计时
    	if(configStatus == CONFIG_STATUS_WORKING_AP)
    	{
    		stopConfig(configStatus);
    		// 切换ap 和 wifi
			startWifi();
    	}
    	// 已经在多播配置中，直接返回
    	else if(configStatus == CONFIG_STATUS_WORKING_MUT)
    	{
    		return;
    	}
    	else if(configStatus != CONFIG_STATUS_IDLE)
    	{
    		// FOUND, AP_RESPONSE, LOGIN and STOP are refused here; a STOP page returns to idle
    		// through the fail prompt first. From idle, the timer and wave start before the native
    		// call, and a failed start is undone by enterStopStat, which cancels both.
    		Log.CLib.e("一键配置状态错误 "+configStatus);
    		return ;
    	}
    	else 
    	{
    		//  启动计时器
        	cDownTimer.start();
        	// 波动
        	showWaveAnimation();
    	}
    	//  启动一键配置
    	startConfig(CONFIG_STATUS_WORKING_MUT);
    }
    
    /**
     * 在phone-discovery 模式下，发现一键配置模块之后，把手机ap切到wifi模式
     */
    private void enterLanDeviceProbeStat() {
    	// Runs on event 907 and only acts in hotspot mode. It records the responder's serial,
    	// stops native configuration, returns to Wi-Fi and waits in AP_RESPONSE for a LAN probe
    	// list. The countdown keeps running, so a timeout from AP_RESPONSE lands on the fail page
    	// with the found-device toast.
    	if(configStatus == CONFIG_STATUS_WORKING_AP)
    	{
    		// 记录手机ap模式下响应的设备sn
    		apDevSn = CLib.ClGetApSmartConfigDestSn();
    		
    		stopConfig(configStatus);
    		
    		startWifi();
    		configStatus = CONFIG_STATUS_AP_RESPONSE;
    	}
    	else {
    		Log.CLib.e("一键配置状态错误 "+configStatus);
    	}
    }
    
    /**
     * 发现新设备之后进入登录流程
     */
    private boolean enterLanDevFoundStat(long sn) {
    	// sn 有效，并且与手机ap模式下的设备sn相同
    	if(configStatus == CONFIG_STATUS_AP_RESPONSE || configStatus == CONFIG_STATUS_WORKING_MUT)
    	{
    		// Example: after a hotspot answer, apDevSn is 1001, so a probe entry of 1002 is
    		// rejected and 1001 is accepted. With apDevSn at 0, as when no hotspot answered, any
    		// non-zero serial is accepted. A true result makes setLanDev stop scanning.
    		if(sn != 0 && (apDevSn == 0 || apDevSn == sn))
    		{
    			newDevSn = sn;
    			configStatus = CONFIG_STATUS_FOUND;
    			enterLoginModeStat();
    			return true;
    		}
    	}
    	else {
    		Log.CLib.e("一键配置状态错误 "+configStatus);
    	}
    	return false;
    }
    
    // 发现设备之后登录设备

    private void enterLoginModeStat() {
    	// Called from enterLanDevFoundStat right after the state becomes FOUND. The state turns to
    	// LOGIN once loginDevice returns, even when loginDevice found no user.
    	if(configStatus == CONFIG_STATUS_FOUND || configStatus == CONFIG_STATUS_AP_RESPONSE)
    	{
    		loginDevice(newDevSn);
    		configStatus = CONFIG_STATUS_LOGIN;
    	}
    	else {
    		Log.CLib.e("一键配置状态错误 "+configStatus);
    	}
    }
    
    /**
     * 中断所有连接，显示配置失败界面，提示连接失败
     * @param conf_err
     */
    private void enterStopStat(int conf_err) {
    	// The toast depends on conf_err and, for a timeout, on the state before it is overwritten.
    	// NOT_FOUND shows config_fail; LONGI_FAIL, or a timeout in AP_RESPONSE or LOGIN, shows
    	// smart_config_found_dev; a timeout in any other state shows no toast.
    	if(conf_err != CONFIG_NO_ERR)
    	{
    		if(conf_err == CONFIG_ERR_NOT_FOUND)
    		{
    			AlertToast.showAlertCenter(this, getString(R.string.config_fail));
    		}
    		else if (conf_err == CONFIG_ERR_LONGI_FAIL) {
    			AlertToast.showAlertCenter(this, getString(R.string.smart_config_found_dev));
    		}
    		// CONFIG_ERR_TIME_OVER
    		else if(configStatus == CONFIG_STATUS_AP_RESPONSE || configStatus == CONFIG_STATUS_LOGIN)
    			AlertToast.showAlertCenter(this, getString(R.string.smart_config_found_dev));
    	}
    	// Cleanup runs for every code: native stop, timer, picked serial and wave, and then the
    	// fail page replaces the wave area.
    	stopConfig(configStatus);
    	cDownTimer.cancel();
    	newDevSn = 0;
    	cancalWaveAnimation();
    	rlWaveView.setVisibility(View.GONE);
		rlConfigFail.setVisibility(View.VISIBLE);
    	// The old state is checked before STOP is stored, so a stop during hotspot mode restores
    	// Wi-Fi.
    	if(configStatus == CONFIG_STATUS_WORKING_AP)
    		startWifi();
    	configStatus = CONFIG_STATUS_STOP;
    }
    
    /**
     * 启动设备配置,记录状态
     * @param stat
     */
    private void startConfig(int stat) {
    	// ret starts at -1, so any stat other than the two working modes counts as a failure. Only
    	// a zero native result stores stat. Anything else goes to the fail page with NOT_FOUND
    	// while configStatus keeps the old value, which enterPhoneAPModeStat checks afterwards.
    	int ret = -1;
    	if(stat == CONFIG_STATUS_WORKING_AP)
    		ret = CLib.ClSmartMbroadcastConfigStartHotspot(ssid, pwd);
    	else if(stat == CONFIG_STATUS_WORKING_MUT)
    		ret = LanDevInfo.startAirKissConfig(ssid, pwd);
		if(ret != 0)
		{
			// 设备配置出现错误
			enterStopStat(CONFIG_ERR_NOT_FOUND);
		}
		else 
		{
			configStatus = stat;
		}
    }
    
    private void stopConfig(int stat) {
    	// The native stop runs on a new thread, so the caller does not wait for it.
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				CLib.ClStopSmartConfig();
			}
		}).start();
	}
    
    /**
     * 登陆设备,用户和设备对象都需要查询，
     */
    private void loginDevice(long dev_sn) {
    	// The path depends on the base class's isPhoneUser. For phone users, a known device that
    	// is online and supported finishes the page at once, and a known offline one waits for
    	// callbacks. An unknown device is added with its serial as text and DEFAULT_PASSWORD, and
    	// opret is kept for the callbacks.
    	if(isPhoneUser)
    	{
    		UserInfo user = CLib.UserLookup(user_handle);
    		if(user == null)
    			AlertToast.showAlert(this, getString(R.string.v3_board_phoneuser_not_found));
    		else 
    		{
	    		DevInfo dev = CLib.DevLookup(dev_sn);
	    		if(dev != null)
	    		{
	    			// 已经把设备添加到了本地用户，并且已经在线
	    			if(dev.is_online == true && Config.getInstance(this).isAppSupportDevice(dev.sub_type,dev.ext_type)){
	    				AlertToast.showAlertCenter(this, getString(R.string.finish_config));
	    				gotoNextPage(dev);
	    				finishPage();
	    			}
	    		}
	    		else
	    		{
	    			// The device is added by sn text with DEFAULT_PASSWORD. opret is kept for events
	    			// 3, 4/26 and 11.
	    			opret = CLib.ClUserAddDev(user_handle, dev_sn+"",DEFAULT_PASSWORD);
	    			if(opret == null)
	    			{
	    				Log.Activity.e("Phone add config device error!");
	    			}
	    			else if(opret.ret != 0)
	    			{
	    				// A non-zero result is reported through the library's error display, and
	    				// the state still becomes LOGIN.
	    				CLib.showRSErro(this,opret.ret);
	    			}
	    		}
    		}
    	}
    	else
    	{
    		// 可能有些设备已经添加了，但是没有在线，这里重新添加
    		UserInfo user = UserManager.sharedUserManager().findUserBySn(dev_sn);
    		// Other users: a user whose master device is already online returns here. Otherwise a
    		// user is added with the serial as its name and DEFAULT_PASSWORD.
    		if(user != null)
    		{
	    		DevInfo info = user.getMasterDeviceInfo();
	    		if(info != null && info.is_online)
	    		{
	    			if(Config.getInstance(this).isAppSupportDevice(info.sub_type,info.ext_type)){
	    				AlertToast.showAlertCenter(this, getString(R.string.finish_config));
	    				gotoNextPage(info);
	    				finishPage();
	    			}
    				// Returns even for unsupported devices, so no second user is added for a
    				// serial that already has an online one.
    				return ;
	    		}
    		}
    		UserManager.sharedUserManager().addUser(dev_sn +"", DEFAULT_PASSWORD);
    	}
    }

    /**
     * 设置在此界面点击其它地方去掉软键盘的处理监听
     */
    private void setCancelSoftwareListener() {
		// On touch down with a focused window, it hides the keyboard and the spacer and consumes
		// the event. An up event calls performClick, so the view still receives its click.
		rlWaveView.setOnTouchListener(new View.OnTouchListener(){
			   @Override	   
			   public boolean onTouch(View v, MotionEvent event) {
				   boolean ret =false;    
			       if (event.getAction() == MotionEvent.ACTION_DOWN) {
			    	   if(getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null)
			    	   {
				    	        InputMethodManager immManager = (InputMethodManager) SmartSocketConfigerTwoActivity.this.getSystemService(INPUT_METHOD_SERVICE);    
				    	        immManager.hideSoftInputFromWindow(SmartSocketConfigerTwoActivity.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);   
				    	   
						    	viewSpace.setVisibility(View.GONE);
						        ret = true;
			    	   }
			       } else {
			    	   if (event.getAction() == MotionEvent.ACTION_UP) {
			    		   v.performClick();
			    	   }
			       }
			   return ret;
		}});
	}
    
	private void showWaveAnimation(){
    	drvWave.startAnim();
    }
    
    private void cancalWaveAnimation() {
    	drvWave.stopAnim();
    }
    
    /**
     * 设置界面控件可不可以操作的
     * @param canClick
     */
    private void setClickable(boolean canClick) {
    	// Inputs are locked by prepareConfig and unlocked only by enterIdleStat, so the fail page
    	// leaves them locked.
    	btnBegin.setClickable(canClick);
    	etSsid.setEnabled(canClick);
    	etPwd.setEnabled(canClick);
    	etPwd.setFocusable(canClick);
    }
    
    /**
     * Clears opret and the picked serial before finishing, so callbacks 3, 4/26 and 11 that still
     * arrive find newDevSn at zero and do nothing.
     */
    private void finishPage(){
    	opret = null;
    	newDevSn = 0;
    	finish();
    }
    
    private void setLanDev() {
		// Walks the probe list in order and stops at the first device that is absent from
		// base_dev, supported by the app and accepted by enterLanDevFoundStat. Example: with
		// baseline [A] and probe [A, B, C], where B is supported, A is skipped as known and B is
		// tried; once B is accepted, C is never checked.
		if(lan_dev != null && lan_dev.length>0)
		{
			for(int i = 0;i<lan_dev.length;i++)
			{
				if(!DeviceExist(lan_dev[i].dev_sn)&&Config.getInstance(this).isAppSupportDevice(lan_dev[i].dev_type, lan_dev[i].ext_type))
				{
					if(enterLanDevFoundStat(lan_dev[i].dev_sn))
						break;
				}
			}
		}
	}
    
    /**
     * Linear search by serial; a null baseline means every device counts as new.
     */
    private boolean DeviceExist(long t_devsn) {
    	if(base_dev != null)
    	{
    		for(int i = 0;i<base_dev.length;i++)
        	{
        		if(t_devsn == base_dev[i].dev_sn)
        			return true;
        	}
    	}
    	return false;
	}
    
	@Override
	public void finish() {
		// Cleanup after super.finish: restores Wi-Fi if the hotspot is running, stops native
		// configuration even when idle, drops the timer and stops the wave.
		super.finish();
		if(configStatus == CONFIG_STATUS_WORKING_AP)
    		startWifi();
		stopConfig(configStatus);
		if (cDownTimer != null) {
			cDownTimer.cancel();
			cDownTimer = null;
		}
		cancalWaveAnimation();
	}

	/**
     * 配置完成之后跳转到SmartSocketEditInfoActivity
     */
    private void gotoEditInfo(int dev_handle, long dev_sn){
    	// 跳转到编辑页，同时finish　本页
    	AlertToast.showAlertCenter(this, getString(R.string.finish_config));
    	// Passes the handle, the serial and the new-device flag to the edit page, then closes this
    	// page through finishPage.
    	Intent intentToEditInfo = new Intent(this, SmartSocketEditInfoActivity.class);
		intentToEditInfo.putExtra("dev_handle", dev_handle);
		intentToEditInfo.putExtra("dev_sn", dev_sn);
		intentToEditInfo.putExtra("is_new_config_dev", true);
		startActivity(intentToEditInfo);
		finishPage();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	// The back key only hides the spacer here; the base class still handles the key.
    	if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
    	{
    		viewSpace.setVisibility(View.GONE);
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    /**
     * 设备已经添加到本地，并且发现新设备之后，可以跳转到下一界面啦
     * @param dev
     */
    private void gotoNextPage(DevInfo dev) {
    	// Reads newDevSn for the dev_sn extra, so callers must call it before finishPage sets that
    	// field to zero. The handle goes in under both dev_handle and handle, and the device-type
    	// callback picks the next page from sub_type and ext_type.
    	Bundle b = new Bundle();
		b.putInt("dev_handle",dev.handle);
    	b.putLong("dev_sn", newDevSn);
    	b.putBoolean("is_new_config_dev", true);
    	b.putInt("handle", dev.handle);
    	ShareData.getDevTypeCallback().gotoSmartconfigNextPage(dev.sub_type, dev.ext_type, this, b);
	}

   /**
    * 获取设备信息
    * @param obj_handle
    */
    private void devInfoReady(int obj_handle) {
    	// Used for users other than phone users on events 3 and 4/26. It finishes the page only
    	// when the user's master device is supported, and then saves all users.
    	UserInfo user = UserManager.sharedUserManager().findUserByHandle(obj_handle);
    	if(user != null)
    	{
    		DevInfo dev = user.getMasterDeviceInfo();
    		if(dev != null)
    		{
	    		if(Config.getInstance(this).isAppSupportDevice(dev.sub_type,dev.ext_type))
	    		{
	    			AlertToast.showAlertCenter(this, getString(R.string.finish_config));
	    			gotoNextPage(dev);
	    			finishPage();
	    			// 保存所有用户信息
	    			UserManager.sharedUserManager().saveAllUserInfo(this);
	    			newDevSn = 0;
	    		}
			}
    	} 
	}
    
    /**
     * Always hides the spacer, but hides the keyboard only when a focused view has a window token.
     */
    private void hideSoftware(){
    	viewSpace.setVisibility(View.GONE);
	     InputMethodManager immManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

	    	if(getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null&&immManager!=null){
	    	    immManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	    	}
    }
    
    /**
     * 处理配置过程中的底层回调事件
     */
	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle) {
		// The base class handles the event first. Events 3, 4/26 and 11 act only after a device
		// has been picked; 901 and 907 drive discovery.
		super.CallbackHandler(event, obj_handle, callback_handle);
		switch (event) {
		
			// 设备信息变化
			case 3:
				// Phone users look up the device by the handle returned from the add call when
				// there was one, otherwise by serial. Other users go through devInfoReady once the
				// device-type callback reports valid sub-device info.
				if(newDevSn != 0){
					UserInfo userInfo = null;
					if(isPhoneUser){
						userInfo = CLib.UserLookup(user_handle);
					}
					else {
						userInfo = UserManager.sharedUserManager().findUserBySn(newDevSn);
					}
					if(userInfo!=null)
					{
				    	DevInfo dev = null;
				    	// 电话用户
				    	if(isPhoneUser){
				    		if(opret != null)
				    			dev = CLib.DevLookup(opret.int_out);
				    		else 
				    			dev = CLib.DevLookup(newDevSn);
				    	}else {
				    		dev = userInfo.getMasterDeviceInfo();
						}
					    if(dev!=null)
					    {
					    	if(ShareData.getDevTypeCallback().isSubDevInfoValid(dev))
							{
					    		// 发现设备 － ＞　跳转下一页　－＞　退出本界面
					    		if(isPhoneUser){
					    			if(Config.getInstance(this).isAppSupportDevice(dev.sub_type,dev.ext_type)){
					    				AlertToast.showAlertCenter(this, getString(R.string.finish_config));
						            	// 跳转到下一页
						            	gotoNextPage(dev);
							            //　本页finish
						            	finishPage();
						                //重置newDev
						            	newDevSn = 0;
						            }
					    		}else {
					    			devInfoReady(userInfo.UserHandle);
								}
							}
					    }
					}
				}
				break;
			// 登录成功或设备在线
			case 4:
			case 26:
				// Phone users need the device to be logged in, online and supported. Other users
				// need the master device online, and devInfoReady then checks support.
				if(newDevSn != 0){
			    	// 电话用户
			    	if(isPhoneUser){
				    	DevInfo dev = null;
			    		if (opret == null) {
			    			dev = CLib.DevLookup(newDevSn);
			    		} else {
			    			dev = CLib.DevLookup(opret.int_out);
			    		}
					    if(dev!=null&&dev.is_login){
					    	if(dev.is_online&&Config.getInstance(this).isAppSupportDevice(dev.sub_type,dev.ext_type))
					    	{
					    		// 发现设备 － ＞　跳转下一页　－＞　退出本界面
					    		AlertToast.showAlertCenter(this, getString(R.string.finish_config));
				            	// 跳转到下一页
				            	gotoNextPage(dev);
					            //　本页finish
				            	finishPage();
				                //重置newDev
				            	newDevSn = 0;
				            	opret = null;
						    }
					    }
				       }
			    	// 网关用户
			    	else {
			    		UserInfo userInfo = UserManager.sharedUserManager().findUserBySn(newDevSn);
			    		if(userInfo != null)
			    		{
			    			DevInfo dev = userInfo.getMasterDeviceInfo();
			    			if(dev != null && dev.is_online)
			    			{
			    				devInfoReady(userInfo.UserHandle);
			    			}
			    		}
					}
				}
				break;
			// 添加设备失败
			case 11:
			    // last_err 3 is the value showErrorDialog maps to the password message. For phone
			    // users, any other error deletes the added device, stops with the login-failure
			    // toast and shows the error, while 3 retries the login with DEFAULT_PASSWORD and
			    // keeps opret. Nothing happens when opret is null or no device is found.
			    if(newDevSn != 0)
			    {
			    	if(isPhoneUser){
			    		//如果add 失败 需要在这里清空opret　
				    	if(opret != null)
				    	{
				    		DevInfo dev = CLib.DevLookup(newDevSn);
				    		if(dev!=null&&dev.last_err!=3)
					    	{
					    		CLib.ClUserDelDev(opret.int_out);
					    		opret=null;
					    		enterStopStat(CONFIG_ERR_LONGI_FAIL);
					    		showErrorDialog(dev.last_err);
				            } else if (dev != null && dev.last_err == 3) {
				            	// 密码错误时使用默认密码登入
				            	CLib.ClUserModifyLogin(dev.handle, DEFAULT_PASSWORD, 1);
				            }
				    	}
			    	}
			    	else {
			    		UserInfo userInfo = UserManager.sharedUserManager().findUserBySn(newDevSn);
			    		// For other users, the error branch requires the event to be for this
			    		// user's handle: it shows the message, deletes the user and stops. When
			    		// last_err is 3, the user is added again with DEFAULT_PASSWORD, with no
			    		// handle check.
			    		if(userInfo!=null&&userInfo.UserHandle == obj_handle&&userInfo.last_err!=3)
			    		{
			    			showErrorDialog(userInfo.last_err);
			    			UserManager.sharedUserManager().deleteUserByHandle(obj_handle);
				    		enterStopStat(CONFIG_ERR_LONGI_FAIL);
			    		}
			    		else if (userInfo != null && userInfo.last_err == 3) {
			    			// 如果是密码错误，使用默认密码重新添加
			    			UserManager.sharedUserManager().addUser(userInfo.username, DEFAULT_PASSWORD);
			    		}
					}
			    }
			    break;
			// 查询到局域网设备列表
			case 901:
				// The list is always fetched and always becomes the new baseline, but it is
				// scanned only in multicast mode or AP_RESPONSE.
				lan_dev=CLib.ClGetProbeList();
				if(configStatus == CONFIG_STATUS_WORKING_MUT || configStatus == CONFIG_STATUS_AP_RESPONSE)
				{
					setLanDev();
				}
				base_dev=lan_dev;
				break;
			// 手机AP模式下收到设备响应
			case 907:
				// 配置设备要切换到手机可联的局域网
				enterLanDeviceProbeStat();
				break;
			default:
				break;
		}
	}
	/**
     * 响应错误码显示错误信息
     * @param errno
     */
    private void showErrorDialog(int errno){
    	// Maps a library error number to a message string; any number not listed, for example 7,
    	// gets the generic add_air_failure text.
    	String msg = null;
    	switch(errno){
		case 5:
			msg = getString(R.string.bind_tip);
			break;
		case -2:
			msg = getString(R.string.sys_dev_err_nikname);
			break;
		case 3:
			msg = getString(R.string.sys_dev_err_pwd);
			break;
		case 4:
			msg = getString(R.string.sys_dev_err_phone);
			break;
		case 1:
			msg = getString(R.string.sys_dev_err_sn);
			break;
		case 8:
			msg = getString(R.string.sys_dev_net_err);
			break;
		case 14:
			msg = getString(R.string.sys_clone_dev);
			break;
		case 9:
			msg = getString(R.string.sys_dev_server_busy);
			break;
		case 13:
			msg = getString(R.string.sys_dev_offline);
			break;
		case 6:
			msg = getString(R.string.bind_full);
			break;
    	default:
    		msg = getString(R.string.add_air_failure);
    		break;
		}
    	AlertToast.showAlert(this, msg);
    }
}
