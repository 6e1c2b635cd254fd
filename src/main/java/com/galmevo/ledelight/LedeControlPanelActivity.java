/*
 * Drives one lamp from a colour wheel, a brightness bar and an on/off button. Each user change is
 * written into the shared LedeLampInfo fields and pushed with LEDECtrState(handle). A successful
 * send raises controlCounter and sets isLocalRefreshEvent, which stops refreshUI from overwriting
 * the controls with device-reported values. Reply events lower the counter, and once it reaches
 * zero a delayed runnable clears the flag again. Drag callbacks are throttled by sendSpace, while
 * finish callbacks always send, and device-state callbacks re-read the lamp object and repaint the
 * controls.
 */
package com.galmevo.ledelight;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.ColorPickerView;
import com.ixnezo.view.CustomHorizontalSeekbar;
import com.ixnezo.view.dialog.CustomProgressBarDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class LedeControlPanelActivity extends BaseActivity {

    private static final boolean DEBUG = false;
    /** 暖光灯泡的颜色值 */
    private static final int LEDE_WARM_COLOR = 0xffffd95c;
    /** 自定义离线主题色 */
    private static final int OFFLIST_THEME_COLOR = 0xff868686;
    // 主界面多发命令的最小时间间隔
    private static final int SEND_CTRL_SIGN_SPACE_LANDEV = 100;
    // 主界面多发命令的最小时间间隔
    private static final int SEND_CTRL_SIGN_SPACE_WLANDEV = 1000;
    /** 最大处理消息 */
    private final static int MAX_HANDLING_MSG = 50;
    /** 提示确认灯光等待时间，开始每个值都要发送确认 */
    private final static int COMFIRM_LIGHT_VALUES = MAX_HANDLING_MSG;
    
    /**
     * Starts at the 1000 ms value; setNetType lowers it to 100 ms only when the device's serial is
     * found in the LAN probe list.
     */
    private int sendSpace = SEND_CTRL_SIGN_SPACE_WLANDEV; // 主界面多发命令的最小时间间隔
    /**
     * Milliseconds to wait after the last outstanding reply before device-reported state may
     * repaint the controls again.
     */
    private int refreshDelaySpace = 2000; // 本地刷新UI延迟事件
    private int handle;
    /**
     * Last hue and saturation chosen in RGB mode; L is filled from lampInfo.l, so it holds the
     * brightness rather than the wheel's lightness.
     */
    private float H, S, L; // HSL值
    private SoundUtls soundUtls;
    
    /**
     * 启动后，立即启动一个定时器取消本地刷新事件
     * 创建定时器的目的是当本地刷新时候点击多个按钮，需要屏蔽掉外部服务器的LSA命令
     * 当应用场景达到，UI界面已经稳定，就需要重新获取新的LSA命令
     * 原因为防止外部其他事件修改了界面，此时如还在屏蔽服务器LSA命令，则会导致UI不跟随其他操作而改变。
     */
    private Handler delayRefreshHandler; // 本地刷新UI延迟事件
    private Runnable refreshRunable; // 本地刷新UI延迟事件
    private ColorPickerView cpView;
    private CustomHorizontalSeekbar hSeekBar;
    private ImageButton imgbSwitch; // 开关是否开启
    private ImageView viewCurColor; // 中间显示的视图
    private LedeLampInfo lampInfo = null;
    private DevInfo devInfo = null;
    private CustomProgressBarDialog cpBarDialog;

    private boolean isOn = false;
    private boolean isSwitchCliked = false; // 开关是否被点击
    private boolean isLocalRefreshEvent = false; // 本地刷新UI流程被触发，则不进行服务器发送的LSA命令引导的UI刷新
    /**
     * Count of successfully sent commands still awaiting a reply event; once it reaches
     * MAX_HANDLING_MSG (50) the wait dialog is shown.
     */
    private int controlCounter = 0; // 控制时候点击事件次数

    private SystemInfo systemInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        systemInfo = SystemInfo.getInstance();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lede_tab_panel);
        setStatusErrFullScreenEnabled(false);

        soundUtls = new SoundUtls();
        soundUtls.initEplugSoundPool(this);
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
        // 获取参数handle，有可能是dev的，也有可能是loc或者user的
        Bundle extras = getIntent().getExtras();
        // A missing extra leaves handle at 0, and every lookup and send then uses 0.
        handle = extras.getInt("handle", 0);

        setTitleVisibility(extras.getBoolean("ShowTitle", true));

        delayRefreshHandler = new Handler();
        initViewClickListener();
        initDevInfo();
        setNetType();
        // 启动一个定时器取消本地刷新事件的消息处理，用户取消本地刷新事件
        refreshRunable = new Runnable() {
            @Override
            public void run() {
                isLocalRefreshEvent = false;
            }
        };

        // isOn holds the lamp's last seen on state. onClickSwitch sends its
        // negation, which makes the button a toggle.
        if (null != lampInfo)
            isOn = lampInfo.onoff;
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        viewCurColor = (ImageView) findViewById(R.id.imgv_current_color);
        hSeekBar = (CustomHorizontalSeekbar) findViewById(R.id.seekbar_light_dark_setting);
        cpView = (ColorPickerView) findViewById(R.id.colorpickerview_lede);
        imgbSwitch = (ImageButton) findViewById(R.id.imgb_lede_switch);

        setSubViewOnClickListener(viewCurColor);
        initConfirmState();
    }

    @Override
    protected void baseOnTouchListenerCallBack(View v, MotionEvent event) {
        super.baseOnTouchListenerCallBack(v, event);
        // 设置用户透明度
        ImageView imageView = null;
        // ImageButton is a subclass of ImageView, so both kinds can be cast; any other view is
        // ignored.
        if (v instanceof ImageButton || v instanceof ImageView) {
            imageView = (ImageView) v;
        }
        if (null == imageView)
            return;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Pressing darkens the icon by 50 per colour channel; releasing restores the theme
                // tint and runs the click logic from here, so the toggle fires on ACTION_UP.
                changeLight(imageView, -50);
                break;
            case MotionEvent.ACTION_UP:
                imageView.setColorFilter(main_color);
                baseViewOnClickListerCallBack(v);
                break;
            default:
                break;
        }

    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int viewId = v.getId();
        // Both the switch button and the centre colour preview toggle power.
        if (viewId == R.id.imgb_lede_switch || viewId == R.id.imgv_current_color) {
            onClickSwitch();
        }
    }

    /**
     * Adds brightness as an offset to the red, green and blue channels and leaves alpha alone. For
     * example, -50 turns (200, 120, 30) into (150, 70, 0), because results are clamped at 0.
     */
    public void changeLight(ImageView imageView, int brightness) {
        ColorMatrix cMatrix = new ColorMatrix();
        cMatrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness, 0, 0, 1, 0,
                brightness, 0, 0, 0, 1, 0 });

        imageView.setColorFilter(new ColorMatrixColorFilter(cMatrix));
    }

    @Override
    protected void onStart() {
        super.onStart();
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The status check runs with the current devInfo; 10 ms later the lamp is looked up again
        // and, if one is found, every control is forcibly repainted.
        checkStatus(0, devInfo);
        new Handler().postDelayed(new Runnable() {
            
            @Override
            public void run() {
                if (initDevInfo())
                    refreshUI(true);
            }
        }, 10);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        soundUtls.release();
    }

    /** 开关按钮点击 */
    private void onClickSwitch() {

        if (lampInfo != null) {
            // Sends the negation of the last reported state, and modeId 0 takes the lamp out of
            // scene mode. The send result is not checked here, and the sound plays even when no
            // lamp is known.
            lampInfo.onoff = !isOn;
            lampInfo.modeId = 0;
            // Lets switchLineState repaint the preview from r, g and b once the device reports the
            // new state.
            isSwitchCliked = true;
            lampInfo.LEDECtrState(handle);
        }
        soundUtls.playSound(SoundUtls.NORMAL_PRESS);
    }

    /** 初始化确认状态 */
    private void initConfirmState() {
        Resources rs = getResources();
        Drawable switchDraw = rs.getDrawable(R.drawable.img_lede_switch);
        Drawable switchDrawOff = rs.getDrawable(R.drawable.img_lede_switch).mutate();
        switchDraw.setColorFilter(main_color, PorterDuff.Mode.SRC_ATOP);
        switchDrawOff.setColorFilter(OFFLIST_THEME_COLOR, PorterDuff.Mode.SRC_ATOP);
        imgbSwitch.setColorFilter(main_color);
        // Applies density-scaled sizes and the on and off colours to the brightness bar.
        initCustomSeekBar(hSeekBar);
    }

    private void initCustomSeekBar(CustomHorizontalSeekbar seekBar) {
        final float density = systemInfo.density;
        // Sizes are given in dp and scaled by density, so at density 2.0 the thumb radius becomes
        // 32 px.
        seekBar.setThumbStroke((int) (2 * density));
        seekBar.setThumbRadius((int) (16 * density));

        seekBar.setProcessCorner((int) (12 * density));
        seekBar.setProcessSpace((int) (10 * density));

        seekBar.setBarColor(main_color);
        seekBar.setBarFbdColor(OFFLIST_THEME_COLOR);
    }

    /**
     * 
     * @Description 设置通讯方式：LAN，WAN。以自适应不同的通讯发送命令时间间隔
     */
    private void setNetType() {
        // 从探测接口中获取设备列表
        LanDevInfo[] lan_dev = CLib.ClGetProbeList();
        if (devInfo != null && lan_dev != null) {
            for (LanDevInfo lanDevInfo : lan_dev) {
                // Serials are compared with ==; the first match switches to the shorter LAN
                // interval.
                if (lanDevInfo.dev_sn == devInfo.sn) {
                    sendSpace = SEND_CTRL_SIGN_SPACE_LANDEV;
                    break;
                }
            }
        }
    }

    /** 初始化监听事件 */
    private void initViewClickListener() {
        // 主按钮
        setSubViewOnTouchListener(imgbSwitch);
        // 初始化亮度条
        cpView.setLight(100);
        cpView.setEnableImgResId(R.drawable.img_lede_color_panel);
        cpView.setFbdImgResId(R.drawable.img_lede_color_panel_fbd);
        cpView.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            
            @Override
            public void onColorChanged(int H, int S, int L, boolean rgbMode) {
                int colorRGB = 50;
                if (lampInfo != null) {
                    // The conversion always uses lightness 50, so the wheel sets only hue and
                    // saturation; brightness is sent separately as lampInfo.l.
                    colorRGB = CLib.ClColorHSL2RGB(H, S, 50);
                }
                if (rgbMode) {
                    viewCurColor.setColorFilter(colorRGB);
                }

                // Skips the send while AppTimerManager.appearInTime(sendSpace) returns true, which
                // limits how many commands are sent during a drag.
                if (!AppTimerManager.appearInTime(sendSpace) && lampInfo != null) {
                    if (rgbMode) {
                        setLedeValues(Color.red(colorRGB), Color.green(colorRGB), Color.blue(colorRGB), lampInfo.l, 0, 0);
                        LedeControlPanelActivity.this.H = H;
                        LedeControlPanelActivity.this.S = S;
                        LedeControlPanelActivity.this.L = lampInfo.l;
                    } else {
                        // In white mode r, g and b are zeroed and action is set to 1. The cold
                        // value is taken from the wheel's L argument, and the preview shows the
                        // warm tint or no tint.
                        setLedeValues(0, 0, 0, lampInfo.l, L, 1);
                        setCurColorBaseOnColdValue(lampInfo.cold); // 设置暖光灯泡的关系
                    }
                    sendCmd();
                }
            }

        });
        cpView.setOnColorChangedFinishListener(new ColorPickerView.OnColorChangedFinishListener() {
            
            @Override
            public void onColorChanged(int H, int S, int L, boolean rgbMode) {
                // Unlike the drag listener there is no throttle here, so the value where the
                // finger stops is always sent.
                if (lampInfo != null) {
                    if (rgbMode) {
                        int colorRGB = CLib.ClColorHSL2RGB(H, S, 50);
                        viewCurColor.setColorFilter(colorRGB);
                        setLedeValues(Color.red(colorRGB), Color.green(colorRGB), Color.blue(colorRGB), lampInfo.l, 0, 0);
                        LedeControlPanelActivity.this.H = H;
                        LedeControlPanelActivity.this.S = S;
                        LedeControlPanelActivity.this.L = lampInfo.l;
                    } else {
                        setLedeValues(0, 0, 0, lampInfo.l, L, 1);
                        setCurColorBaseOnColdValue(lampInfo.cold); // 设置暖光灯泡的关系
                    }
                    sendCmd();
                }
            }

        });
        // 设置亮度
        hSeekBar.setProcessChangeListener(new CustomHorizontalSeekbar.CustomSeekBarProcessListener() {
            @Override
            public void seekBarProcessListener(int value) {
                setLightValues(value, false);
            }
        });
        // 滑动条停止的回调
        hSeekBar.setProcessChangeFinishListener(new CustomHorizontalSeekbar.CustomSeekBarProcessListener() {
            @Override
            public void seekBarProcessListener(int value) {
                setLightValues(value, true);
            }
        });
    }
    
    private void setLightValues(int value, boolean isAppear){
        // isAppear is true for the finish callback, which bypasses the throttle. When the value
        // equals lampInfo.l nothing is sent, so dragging to 40 while l is already 40 sends
        // nothing.
        if ((isAppear || !AppTimerManager.appearInTime(sendSpace)) && lampInfo != null) {
            if (lampInfo.l != value) {
                // Keeps the current colour, cold value and mode, changing only brightness.
                setLedeValues(lampInfo.r, lampInfo.g, lampInfo.b, value, lampInfo.cold, lampInfo.action);
                sendCmd();
            }
        }
    }

    /**
     * Requires lampInfo to be non-null; every write also resets modeId to 0, which leaves scene
     * mode.
     */
    private void setLedeValues(int r, int g, int b, int l, int cold, int action) {
        lampInfo.r = r;
        lampInfo.g = g;
        lampInfo.b = b;
        lampInfo.l = l;
        lampInfo.cold = cold;
        lampInfo.action = action;
        lampInfo.modeId = 0;
    }

    private void sendCmd() {
        // A non-zero result shows an error and is not counted, so controlCounter tracks only
        // commands that were actually sent.
        int ret = lampInfo.LEDECtrState(handle);
        if (ret != 0) {
            CLib.showRSErro(getBaseContext(), ret);
        } else {
            controlClick();
        }
    }

    /**
     * Phone users resolve the handle as a device; otherwise the handle names a user whose master
     * device is used. lampInfo is never reset here, so if a lookup fails the earlier lamp object
     * is kept and the method still returns true.
     */
    private boolean initDevInfo() {
        /************** 获取handle对应的信息 **************/
        if (isPhoneUser) {
            devInfo = CLib.DevLookup(handle);
        } else { // 获取子网关的LedeLampInfo
            UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle(handle);
            if (userInfo != null) {
                devInfo = userInfo.getMasterDeviceInfo();
            }
        }
        if (devInfo != null) {
            if (devInfo.com_udp_info != null) {
                if (devInfo.com_udp_info.device_info != null
                        && devInfo.com_udp_info.device_info instanceof LedeLampInfo) {
                    lampInfo = (LedeLampInfo) devInfo.com_udp_info.device_info;
                }
            }
        }
        return lampInfo != null;
    }

    private void refreshUI(boolean forceRefresh) {
        System.out.println("onoff=" + lampInfo.onoff + "  isOn=" + isOn + "  isSwitchCliked="
                + isSwitchCliked);
        // While isLocalRefreshEvent is set, device reports do not move the controls. This keeps a
        // stream of quick user changes from being undone by older reported values.
        if (lampInfo != null && !isLocalRefreshEvent) {
            // A non-forced refresh only repaints the wheel and bar when no sent command is
            // awaiting a reply. Repainting also clears the count and closes the dialog.
            if (forceRefresh || controlCounter < 1) {
                cleanClickControl();
                hSeekBar.setProcess(lampInfo.l);
                // action 0 means colour mode, so r, g and b are converted to HSL for the wheel;
                // any other action restores the cold position instead.
                if (0 == lampInfo.action) {
                    int[] hsl = new int[3];
                    CLib.ClColorRGB2HSL(lampInfo.r, lampInfo.g, lampInfo.b, hsl);
                    viewCurColor.setColorFilter(Color.rgb(lampInfo.r, lampInfo.g, lampInfo.b));
                    cpView.setHSLValue(hsl[0], hsl[1], hsl[2]);
                } else {
                    cpView.setColdValue(lampInfo.cold);
                }
            }
            isOn = lampInfo.onoff;
            switchLineState(lampInfo.onoff);
        } else if (lampInfo != null && controlCounter < 1 && isSwitchCliked) {
            isOn = lampInfo.onoff;
            switchLineState(lampInfo.onoff);
        }
    }

    /** 切换为在线或者离线的状态 */
    private void switchLineState(boolean onoff) {
        // When on, the preview is repainted from r, g and b only once after a switch tap, or from
        // the cold value in white mode. When off it turns grey, and all the controls follow the on
        // state.
        if (onoff) {
            if (0 == lampInfo.action && isSwitchCliked) {
                isSwitchCliked = false;
                viewCurColor.setColorFilter(Color.rgb(lampInfo.r, lampInfo.g, lampInfo.b));
            } else if (1 == lampInfo.action)
                setCurColorBaseOnColdValue(lampInfo.cold); // 设置暖光灯泡的关系
        } else {
            viewCurColor.setColorFilter(OFFLIST_THEME_COLOR);
        }
        hSeekBar.setSeekBarEnable(onoff);
        cpView.setEnabled(onoff);
        cpView.setViewEnable(onoff);
    }

    /***
     * 设置暖光灯泡基于冷暖白的关系 
     * 1 ~ 50：渐变到暖光色
     * 51 ~ 100：渐变到纯白色
     **/
    private void setCurColorBaseOnColdValue(int cold) {
        // With cold 51 the tint is removed, so the preview shows as white; with cold 50 it takes
        // the warm colour.
        if (cold > 50)
            viewCurColor.clearColorFilter();
        else
            viewCurColor.setColorFilter(LEDE_WARM_COLOR);
    }

    /** 显示等待dialog */
    private void showProcessBarDialog() {
        // A single dialog is created lazily and reused. It can be dismissed with back but not by
        // touching outside it.
        if (cpBarDialog == null) {
            cpBarDialog = new CustomProgressBarDialog(this);
            cpBarDialog.setCancelable(true);
            cpBarDialog.setCanceledOnTouchOutside(false);
        }
        if (!cpBarDialog.isShowing()) {
            cpBarDialog.show();
        }
    }

    /** 隐藏等待dialog */
    private void dismissProcessBarDialog() {
        if (cpBarDialog != null) {
            if (cpBarDialog.isShowing())
                cpBarDialog.dismiss();
        }
    }

    /** 取消操作计数和对话框 */
    private void cleanClickControl() {
        controlCounter = 0;
        dismissProcessBarDialog();
    }

    /** 众多控制UI中的某个UI点击属性改变时候处理句柄 */
    private void onclickEvent() {
        // Called once per reply event, each of which settles one pending command.
        controlCounter--;
        // When the last outstanding reply arrives (or a later one, after a state event cleared
        // the count), refreshRunable is rescheduled, so device reports are accepted again
        // refreshDelaySpace ms later. removeCallbacks keeps only one run pending.
        if (controlCounter <= 0) {
            delayRefreshHandler.removeCallbacks(refreshRunable);
            delayRefreshHandler.postDelayed(refreshRunable, refreshDelaySpace);
        }
        // The count is clamped to 0, because state events may already have reset it while replies
        // were still arriving.
        if (controlCounter <= 0) {
            dismissProcessBarDialog();
            controlCounter = 0;
        }
    }

    /** UI交互操作 */
    private void controlClick() {
        // The counter keeps growing while replies lag. For example, after three sends without
        // replies it is 3, and only when it reaches 50 does the wait dialog appear.
        controlCounter++;
        isLocalRefreshEvent = true;
        if (controlCounter >= MAX_HANDLING_MSG) {
            showProcessBarDialog();
        }
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        switch (event) {
            // These events reload the device and update the status display. When the event
            // concerns this handle, all pending counts are dropped and the dialog closes.
            case 1:
            case 2:
            case 3:
            case 11: {
                initDevInfo();
                checkStatus(event, devInfo);
                if (handle == obj_handle)
                    cleanClickControl();
                break;
            }
            case 4: {
                if (initDevInfo()) {
                    // A non-forced refresh, so refreshUI's pending-reply and local-change checks
                    // decide what is repainted.
                    refreshUI(false);
                    checkStatus(event, devInfo);
                }
                break;
            }
            case 1297: {// 命令正常得到响应
                onclickEvent();
                break;
            }
            case 1298: {// 命令过多
                // Handled like 1297, so this reply also settles one pending command.
                onclickEvent();
                break;
            }
        }
    }
}
