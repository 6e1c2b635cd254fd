/*
 * Shows whether the device picked by the intent's "handle" extra can take newer firmware, and
 * drives that upgrade through a state machine. setState is where each state changes the firmware
 * text view and starts or stops timers. Device events reach CallbackHandler, and refreshUpgrade
 * maps the device's upgrade status to state changes. Two Timers post to a main-thread Handler: a
 * 6-second watchdog counts toward a 60-tick timeout and nudges progress while writing, and a 100
 * ms timer runs the progress up to 100 after success.
 */
package com.galmevo.htchp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevStateInfo;
import com.ixnezo.clib.HtcHp;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.Timer;
import java.util.TimerTask;

/*
 * 版本检测界面
 */
public class HtcHpVersionActivity extends BaseActivity {

    /**
     * Serves as both the status display and the upgrade button; its clickable flag decides whether
     * a tap can reach onClickFirmware.
     */
    private TextView tvFirmware;
    private TextView tvTitle;
    /**
     * Stays 0 when the intent has no "handle" extra; CallbackHandler drops events whose handle
     * differs from it.
     */
    private int handle = 0;
    /**
     * Shared by refreshUpgrade, the watchdog ticks and the success animation, and shown by
     * refreshUpPercent.
     */
    private int upgradePercent = 0;// 升级进度
    UP_STATE state = UP_STATE.UP_NONE;
    /**
     * One Timer field serves both the download and the write watchdog, so a start finds it
     * non-null and does nothing while the other phase's timer still runs.
     */
    private Timer timer = null;
    private Timer fastTimer = null;
    /**
     * Counts watchdog ticks since the last start; the first tick fires at once, so tick 60 lands
     * 59 × 6 s = 354 s after the start.
     */
    int overCount = 0;
    /**
     * Holds the low byte of the device status, or 1 after event 1298; the UP_FAIL_NORMAL branch of
     * setState picks its message from it.
     */
    private int errno; //固件升级中的错误类型

    private DevStateInfo statInfo; //保存设备升级信息
    private String upgradeVersion = "0"; //保存要升级到的固件版本号

    /**
     * Declaration order matters: refreshUpgrade compares ordinals so progress reports only move
     * the state forward.
     */
    enum UP_STATE {
        UP_NONE,// 初始状态
        UP_PREAPARE, //点击固件升级后弹出提醒
        UP_BEGIN, // 已经点击升级
        UP_DOWN_FIRMWARE,// 开始从网络下载固件
        UP_WRITE_FIRMWARE, // 开始写固件
        UP_FAIL_NORMAL, // 升级失败,可以再次尝试
        UP_FAIL_CRITICAL, // 升级失败,再次尝试也没用，并且会使设备不可用
        UP_OVERTIME, // 升级超时
        UP_SUCCESS, // 固件发送完毕，重启中
        UP_FINISH // 升级完成
    }

    /**
     * Each call reruns the state's side effects, so setting UP_PREAPARE twice shows the reminder
     * dialog twice.
     */
    private void setState(UP_STATE s) {
        Log.Activity.d("xxxddd set state " + s.toString());
        state = s;
        switch (state) {
            case UP_NONE:
                tvFirmware.setClickable(true);
                break;
            case UP_PREAPARE: {
                showRemindDialog();
                break;
            }
            case UP_BEGIN:
                tvFirmware.setText(getString(R.string.htchp_firmware_update_prepare));
                tvFirmware.setTextColor(main_color);
                tvFirmware.setClickable(false);
                // Snapshots the target version at the start; if the query returns null the
                // previous value, "0" after onStart, stays and no version match can end the
                // upgrade.
                statInfo = CLib.ClGetDevStateInfo(handle);
                if (statInfo != null) {
                    upgradeVersion = statInfo.stm_newest_version;
                }
                break;
            case UP_DOWN_FIRMWARE: {
                refreshUpPercent();
                startDownOverTimer();
                tvFirmware.setClickable(false);
                break;
            }
            case UP_WRITE_FIRMWARE: {
                refreshUpPercent();
                // The download watchdog must be stopped first because both share timer; otherwise
                // startOvertimer would keep the old timer and its tick count.
                stopDownOverTimter();
                startOvertimer();
                tvFirmware.setClickable(false);
                break;
            }
            case UP_FAIL_NORMAL: {
                stopOvertimer();
                stopSuccessTimer();
                String err = null;
                // Codes 128, 129 and 130 each get their own message; any other value, including 1
                // from event 1298 or 0 from a refused permit, gets the generic failure text.
                if (errno == 128) {
                    err = getString(R.string.htchp_upgrade_err_net);
                } else if (errno == 129) {
                    err = getString(R.string.htchp_upgrade_err_down);
                } else if (errno == 130) {
                    err = getString(R.string.htchp_upgrade_err_img);
                } else {
                    err = getString(R.string.htchp_firmware_update_fail);
                }
                tvFirmware.setText(err);
                tvFirmware.setTextColor(getResources().getColor(R.color.red));
                tvFirmware.setClickable(false);
                break;
            }
            case UP_FAIL_CRITICAL: {
                stopOvertimer();
                stopSuccessTimer();
                tvFirmware.setText(getString(R.string.htchp_upgrade_err_critical));
                tvFirmware.setTextColor(getResources().getColor(R.color.red));
                tvFirmware.setClickable(false);
                break;
            }
            case UP_OVERTIME: {
                stopOvertimer();
                stopSuccessTimer();
                tvFirmware.setText(getString(R.string.htchp_upgrade_err_critical));
                tvFirmware.setTextColor(getResources().getColor(R.color.red));
                tvFirmware.setClickable(false);
                break;
            }
            case UP_SUCCESS:
                // Leaves the timeout behind and hands over to the 100 ms animation, which reaches
                // UP_FINISH through handler message 1; from 40 percent that takes 60 ticks, about
                // 6 s.
                stopOvertimer();
                startSuccessTimer();
                tvFirmware.setClickable(false);
                break;
            case UP_FINISH:{
                stopOvertimer();
                stopSuccessTimer();
                tvFirmware.setText(getString(R.string.v3_upgrate_ok));
                tvFirmware.setTextColor(main_color);
                tvFirmware.setClickable(false);
                break;
            }
            default:
                break;
        }
    }

    /***
     * 初始化视图
     **/
    @Override
    protected void initSubView() {
        super.initSubView();
        tvFirmware = (TextView) findViewById(R.id.htchp_check_version_firmware);
        tvTitle = (TextView) findViewById(R.id.htchp_check_version_title);
        // Only this view is registered, so the switch in baseViewOnClickListerCallBack has a
        // single case.
        setSubViewOnClickListener(findViewById(R.id.htchp_check_version_firmware));
    }

    /***
     * 点击事件回调
     **/
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        if (v == null)
            return;
        int resid = v.getId();
        switch (resid) {
            case R.id.htchp_check_version_firmware:
                onClickFirmware();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopOvertimer();
        stopSuccessTimer();
        // Timer tasks read this field once and send nothing when it is null, so a tick that lands
        // after destruction posts no message.
        handler = null;
    }

    /*************************************** 一些对话框 *************************************************/
    /**
     * 升级过程中的提示对话框
     */
    private void showUpgradeDialog() {
        CustomDialog cDialog = new CustomDialog(this);
        cDialog.setTitle(getString(R.string.kind_remind));
        cDialog.setMessage(getString(R.string.v3_is_upgrating));
        cDialog.setCancelable(true);
        cDialog.setPositiveButton(getString(R.string.common_ok),
                new CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick(CustomDialogInterface dialog,
                                        int which, CharSequence item) {
                        cDialog.dismiss();
                    }
                });
        cDialog.show();
    }

    /**
     * 如果当前在升级中,弹出提示对话框
     */
    @Override
    protected void onBackBtnClick() {
        // Leaving is blocked only in the three active phases; after a failure, a timeout, success
        // or finish the normal back action runs.
        if (state == UP_STATE.UP_BEGIN || state == UP_STATE.UP_DOWN_FIRMWARE || state == UP_STATE.UP_WRITE_FIRMWARE) {
            showUpgradeDialog();
        } else {
            super.onBackBtnClick();
        }
    }

    @Override
    public void onBackPressed() {
        if (state == UP_STATE.UP_BEGIN || state == UP_STATE.UP_DOWN_FIRMWARE || state == UP_STATE.UP_WRITE_FIRMWARE) {
            showUpgradeDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_htchp_check_version);
        if (ConfigUtils.isTbEnApp()) {
            setLogoTitle();
        } else {
            setTitle(getString(R.string.htchp_moremenu_version_check));
        }

        int textSize;
        // 非中文时使用小字号
        if ("zh".equals(language)) {
            textSize = getResources().getDimensionPixelSize(R.dimen.text_size_default);
        } else {
            textSize = getResources().getDimensionPixelSize(R.dimen.text_size_small);
        }
        // setTextSize with one argument takes scaled-pixel units, so the pixel dimension is
        // converted back to density-independent units first.
        textSize = MyUtils.px2dip(HtcHpVersionActivity.this, textSize);
        tvFirmware.setTextSize(textSize);
        tvTitle.setTextSize(textSize);
        getIntentData();
    }

    /**
     * 延迟检查版本
     * @param second 延迟的毫秒数
     */
    private void checkVersionLater(int second) {
        // The delay is in milliseconds because it goes straight to postDelayed; onStart passes
        // 6000, a 6 s recheck.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initView();
            }
        }, second);
    }

    /***
     * 初始化界面，显示版本信息
     **/
    private void initView() {
        // 只在没有状态改变的时候才会去检查版本号
        if (state == UP_STATE.UP_NONE) {
            // An update is offered when the device flags one or when the current version string
            // sorts before the newest, a plain lexicographic comparison such as "1.2" before
            // "1.3".
            statInfo = CLib.ClGetDevStateInfo(handle);
            if (statInfo != null && (statInfo.stm_can_update
                    || statInfo.stm_cur_version.compareTo(statInfo.stm_newest_version) < 0)) {
                tvFirmware.setText(getString(R.string.htchp_version_check_true));
                tvFirmware.setTextColor(getResources().getColor(R.color.red));
                // The label becomes tappable only when an update is offered, so the reminder
                // dialog cannot open otherwise.
                tvFirmware.setClickable(true);
            } else {
                tvFirmware.setText(getString(R.string.htchp_version_check_false));
                tvFirmware.setTextColor(getResources().getColor(R.color.dark));
                tvFirmware.setClickable(false);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The target version is kept while an upgrade is under way.
        if (state == UP_STATE.UP_NONE) {
            // Clearing the target only when idle means a restart in mid-upgrade keeps the version
            // refreshUpgrade matches against.
            upgradeVersion = "0";
        }
        initView();
        // The delayed recheck goes through the same UP_NONE guard, so it leaves the label alone
        // once an upgrade has begun.
        checkVersionLater(6000);
    }

    private void getIntentData() {
        handle = getIntent().getExtras().getInt("handle", 0);
    }

    private void onClickFirmware() {
        setState(UP_STATE.UP_PREAPARE);
    }

    /**
     * 升级提醒对话框
     */
    private void showRemindDialog() {
        final CustomDialog cDialog = new CustomDialog(this);
        cDialog.setTitle(getString(R.string.kind_remind));
        cDialog.setMessage(getString(R.string.htchp_firmware_update_remind));
        cDialog.setCancelable(true);
        cDialog.setPositiveButton(getString(R.string.common_ok),
                new CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick(CustomDialogInterface dialog,
                                        int which, CharSequence item) {
                        cDialog.dismiss();
                        // A nonzero return from the permit call fails at once; zero moves to
                        // UP_BEGIN, which event 1297 in CallbackHandler also does.
                        if (CLib.ClCommUdpPermitStmUpgrade(handle) != 0) {
                            setState(UP_STATE.UP_FAIL_NORMAL);
                        } else {
                            setState(UP_STATE.UP_BEGIN);
                        }
                    }
                });
        cDialog.setNegativeButton(getString(R.string.common_cancle),
                new CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick(CustomDialogInterface dialog,
                                        int which, CharSequence item) {
                        cDialog.dismiss();
                    }
                });
        cDialog.show();
    }

    /**
     * 把进度显示在textview上
     */
    private void refreshUpPercent() {
        String format = getString(R.string.v3_upgrate_process);
        // Every "X" in the format is replaced, so a percent of 37 turns "X%" into "37%".
        String showStr = format.replace("X", String.valueOf(upgradePercent));
        tvFirmware.setTextColor(main_color);
        tvFirmware.setText(showStr);
    }

    private void startOvertimer() {
        // The start is skipped while a timer exists, and overCount is reset only on a real start.
        if (timer == null) {
            overCount = 0;
            timer = new Timer();
            // A TimerTask can be scheduled only once, so every start takes a new one.
            task = new OverTask();
            timer.schedule(task, 0, 6000);
        }
    }

    private void startDownOverTimer() {
        if (timer == null) {
            overCount = 0;
            timer = new Timer();
            downTask = new OverTask();
            timer.schedule(downTask, 0, 6000);
        }
    }

    private void stopDownOverTimter() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            overCount = 0;
        }
    }

    private void stopOvertimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            overCount = 0;
        }
    }

    private void stopSuccessTimer() {
        if (fastTimer != null) {
            fastTimer.cancel();
            fastTimer = null;
        }
    }

    private void startSuccessTimer() {
        // fastTask is one shared instance and is not created again here.
        if (fastTimer == null) {
            fastTimer = new Timer();
            fastTimer.schedule(fastTask, 0, 100);
        }
    }

    /**
     * 升级过程中,设备返回数值,根据此数值来更新界面
     **/
    private void refreshUpgrade() {
        // Does nothing unless the handle resolves to a device whose info is an HtcHp.
        DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (dev != null && dev.com_udp_info.device_info instanceof HtcHp) {
            HtcHp htcDev = (HtcHp)dev.com_udp_info.device_info;
            if (state == UP_STATE.UP_WRITE_FIRMWARE || state == UP_STATE.UP_DOWN_FIRMWARE
                    || state == UP_STATE.UP_BEGIN) {
                statInfo = CLib.ClGetDevStateInfo(handle);
                // Once the device reports the target version, the upgrade counts as successful
                // whatever the status byte says. upgradeVersion is reset to "0" in onStart before
                // any upgrade and set only at UP_BEGIN.
                if (statInfo != null && upgradeVersion.equals(statInfo.stm_cur_version)) {
                    // 当前版本已是目标版本，视为升级成功
                    Log.Activity.d("xxxddd my ver = " + upgradeVersion
                            + " cur ver = " + statInfo.stm_cur_version
                            + " value = " + htcDev.other_info.stm_up_stat);
                    setState(UP_STATE.UP_SUCCESS);
                    return;
                }
            }

            // Status 0 counts as a failure only while downloading; in other states it is ignored.
            if (htcDev.other_info.stm_up_stat == 0) {
                if (state == UP_STATE.UP_DOWN_FIRMWARE) {
                    setState(UP_STATE.UP_FAIL_NORMAL);
                }
            } else if (htcDev.other_info.stm_up_stat >= 0
                    && htcDev.other_info.stm_up_stat < 20) {
                // 第一个20%用于从网络下载固件
                upgradePercent = htcDev.other_info.stm_up_stat;
                // The first status from 1 to 19 moves NONE, PREAPARE or BEGIN into the download
                // view; later values in that range only refresh the percent shown.
                if (state.ordinal() < UP_STATE.UP_DOWN_FIRMWARE.ordinal()) { // 收到进度才进入下载界面
                    setState(UP_STATE.UP_DOWN_FIRMWARE);
                } else if (state == UP_STATE.UP_DOWN_FIRMWARE) {
                    refreshUpPercent();
                }
            } else if (htcDev.other_info.stm_up_stat == 20) {
                // Status 20 starts the write phase once and seeds the percent at 20; repeats are
                // ignored once writing.
                if (state.ordinal() < UP_STATE.UP_WRITE_FIRMWARE.ordinal()) { // 收到进度才进入写固件界面
                    upgradePercent = 20;
                    setState(UP_STATE.UP_WRITE_FIRMWARE);
                }
            } else if (htcDev.other_info.stm_up_stat == 127) {
                // Status 127 counts only during writing; in other states it changes nothing.
                if (state == UP_STATE.UP_WRITE_FIRMWARE) {
                    setState(UP_STATE.UP_SUCCESS);
                }
            } else {
                // Masking to the low byte maps negative values onto 128 to 255, for example -127 &
                // 0xFF = 129, a normal failure; codes outside 128 to 132 leave the state alone.
                errno = htcDev.other_info.stm_up_stat & 0xFF;
                switch (errno) {
                    case 128:
                    case 129:
                    case 130:
                        setState(UP_STATE.UP_FAIL_NORMAL);
                        break;
                    case 131:
                    case 132:
                        setState(UP_STATE.UP_FAIL_CRITICAL);
                        break;
                    default:
                        break;
                }
            }

        }
    }

    /**
     * Posts message 0 to the handler on each watchdog tick, from the Timer's own thread.
     */
    class OverTask extends TimerTask {
        @Override
        public void run() {
            // Read once: onDestroy may clear the field between the check and the send.
            Handler h = handler;
            if (h != null) {
                h.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Posts message 1 every 100 ms while the success animation runs.
     */
    private TimerTask fastTask = new TimerTask() {

        @Override
        public void run() {
            Handler h = handler;
            if (h != null) {
                h.sendEmptyMessage(1);
            }
        }

    };

    /**
     * Replaced on each start of the write watchdog.
     */
    private OverTask task = new OverTask();

    /**
     * Replaced on each start of the download watchdog.
     */
    private OverTask downTask = new OverTask();

    @Override
    protected void CallbackHandler(int event, int objHandle, int result) {
        if (objHandle != handle) {
            return;
        }
        switch (event) {
            case 4:
                refreshUpgrade();
                break;
            case 1297:
                setState(UP_STATE.UP_BEGIN);
                break;
            case 1298:
                errno = 1;
                setState(UP_STATE.UP_FAIL_NORMAL);
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the thread that builds the activity, so the state and view changes from timer ticks
     * happen there and not on Timer threads.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                // Ticks are counted in any state; while downloading, only the 60-tick timeout
                // applies.
                overCount++;
                if (state == UP_STATE.UP_WRITE_FIRMWARE) {
                    // While writing, each tick adds one percent; entering at 20, ticks 1 to 59
                    // show 21 to 79 and tick 60 times out, and the cap of 99 bounds longer runs.
                    upgradePercent++;
                    if (overCount == 60) {
                        setState(UP_STATE.UP_OVERTIME);
                    } else {
                        if (upgradePercent > 99) {
                            upgradePercent = 99;
                        }
                        refreshUpPercent();
                    }
                } else {
                    if (overCount == 60) {
                        setState(UP_STATE.UP_OVERTIME);
                    }
                }
                return true;
            } else if (msg.what == 1) {
                upgradePercent++;
                // Exact equality works because the write phase caps the percent at 99 before this
                // animation adds one per tick.
                if (upgradePercent == 100) {
                    stopOvertimer();
                    stopSuccessTimer();
                    setState(UP_STATE.UP_FINISH);
                } else {
                    refreshUpPercent();
                }
                return true;
            } else {
                return false;
            }
        }
    });
}
