/*
 * Shows a device's timers in a list and keeps that list current. onStart and onActivityResult call
 * getAndRefreshDev, which resolves the device from the handle, picks its TimerApi, filters the
 * timers and passes them to the adapter through getTimerList. A java.util.Timer posts to a
 * main-thread Handler every 5 seconds, and that Handler asks the API to refresh; event 4 in
 * CallbackHandler reruns getAndRefreshDev. Toggling a row's checkbox sends a modify and raises
 * controlCounter, and adapter updates are held back while it is positive. Row taps open the edit
 * page, long presses offer delete, and the add button opens the edit page unless the timer limit
 * is reached.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.LedeLampTimerInfo;
import com.ixnezo.clib.PeriodTimer;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.HtchpDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lists a device's timers, polls the timer API every 5 seconds, and lets the user add, edit,
 * enable or delete timers. PeriodTimer entries with a zero duration are not shown.
 */
public class SmartSocketTimerListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 定时器个数最大为20个
     */
    public final static int MAX_TIMER_COUNT = 20;
    /**
     * Htchp设备, 定时器个数最大为3个
     */
    private final static int MAX_TIMER_COUNT_HTCHP = 3;

    /**
     * onActivityResult compares the request code with this value to clear addClicked and to count
     * a successful add.
     */
    public final static int ADD_TIMER_REQUEST_CODE = 0xFF;
    private View top_pad;

    private ListView lv_timer_list;
    private TimerListAdapter myTimerAdapter;

    /**
     * Taken from the "handle" extra. Depending on isPhoneUser it is looked up as a device or as a
     * user; it is also matched against obj_handle in CallbackHandler and passed to modify and del.
     */
    private int handle;
    /**
     * Counts modify calls on row checkboxes that returned 0. While it is above 0, getTimerList
     * leaves the adapter on its older array. Some events lower it, other events and onPause reset
     * it.
     */
    private int controlCounter=0;
    private DevInfo dev = null;
    private TimerApi timerObj;
    /**
     * Filtered and sorted timers. This is null rather than empty when nothing is left to show.
     */
    private DevTimer[] timers;
    /**
     * Raw entry count before filtering, so zero-duration period timers are included;
     * onActivityResult adds one for a result code of 1.
     */
    private int timerCount = 0;
    /**
     * Blocks onClick from opening a second editor. It is cleared only when the limit toast is
     * shown or when ADD_TIMER_REQUEST_CODE returns.
     */
    private boolean addClicked = false;
    private boolean showTitle = true;
    /**
     * 20 by default and 3 once an HtchpDev is seen. getAndRefreshDev never sets it back to 20.
     */
    private int maxTimerNum = MAX_TIMER_COUNT;
    /**
     * Besides the limit, this flag also changes row layout: the week line is hidden and the single
     * on/off layout is never used.
     */
    private boolean isHtchp = false;
    private RelativeLayout rlNoContent;
    private TextView tvNoContent;

    private Handler refreshHandler;
    private TimerTask refreshTask;
    private Timer refreshTimer;

    /**
     * The TimerTask runs on the Timer's own thread and only posts message 0. The Handler created
     * here does the refresh call, so timerObj is used on the thread that runs onCreate.
     */
    private void initRefreshTask(){
        refreshTimer = new Timer();
        refreshTask = new TimerTask(){

            @Override
            public void run() {
                // releaseRefreshTask clears refreshHandler, so a run after cancel() posts nothing.
                // It is read once, as the main thread may clear it between the check and the send.
                Handler handler = refreshHandler;
                if(handler != null){
                    handler.sendEmptyMessage(0);
                }
            }
        };
        // A Handler built without a Looper binds to the calling thread's looper, which here is the
        // main thread running onCreate.
        refreshHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if(msg.what == 0){
                    //获取定时器列表
                    if(timerObj != null){
                        // timerObj is set only by getAndRefreshDev, so any tick that comes before
                        // a timer API has been found does nothing.
                        timerObj.refreshTimer(handle);
                    }
                    // True marks message 0 as consumed. Any other what value returns false.
                    return true;
                }
                return false;
            }
        });

        //每5秒执行一次
        refreshTimer.schedule(refreshTask, 200, 5000);
    }

    /**
     * cancel() stops future runs. Clearing refreshHandler keeps a run that is already in progress
     * from posting.
     */
    private void releaseRefreshTask(){
        if(refreshTimer != null){
            refreshTimer.cancel();
            refreshTimer = null;
        }

        refreshHandler = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseRefreshTask();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plug_timer_list);
        // With no extras the activity finishes inside onCreate. Android then goes straight to
        // onDestroy without onStart, so getAndRefreshDev does not run with a missing handle.
        Bundle b=getIntent().getExtras();
        if(b == null){
            AlertToast.showAlert(this, getString(R.string.error_param));
            Log.CLib.e("SmartSocketTimerListActivity---> devInfo==null");
            this.finish();
        }
        else{
            handle=b.getInt("handle", 0);
            // When ShowTitle is false the title bar is hidden, the full-screen status mode is
            // turned on, and CallbackHandler stops calling checkStatus.
            showTitle = b.getBoolean("ShowTitle", true);
            setTitleVisibility(showTitle);
            if (!showTitle) {
                setStatusErrFullScreenEnabled(true);
            }
            // initClick and the theming below use rlNoContent and lv_timer_list, so they depend on
            // the views found in initSubView.
            initClick();
            initRefreshTask();

            if (ConfigUtils.isTbEnApp()) {
                setLogoTitle();
                lv_timer_list.setBackgroundResource(R.drawable.htchp_en_bg);
                rlNoContent.setBackgroundResource(R.drawable.htchp_en_bg);
            } else {
                String airTimer=getString(R.string.air_timer);
                setTitle(airTimer);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible. It reloads the device and timers and may
        // finish the activity.
        getAndRefreshDev();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Passes event 0 with the device found in onStart.
        checkStatus(0, dev);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Resetting here means that, after the user returns, list updates are no longer held back
        // by controlCounter, even if outcome events were missed.
        handleCounter(true);
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        lv_timer_list=(ListView) findViewById(R.id.lv_timer_list);
        rlNoContent = (RelativeLayout) findViewById(R.id.rel_no_content);
        tvNoContent = (TextView) findViewById(R.id.txt_no_content);
        top_pad = findViewById(R.id.top_pad);
        top_pad.setVisibility(View.GONE);
    }

    private void initClick(){
        // The title add button and the empty-state area share onClick. It does not check which
        // view was tapped, so either one starts adding a timer.
        addTitleButton(R.drawable.com_title_add, this);
        rlNoContent.setOnClickListener(this);
    }

    /**
     * Drops the PeriodTimer entries whose duration is 0; other DevTimer types are kept.
     * Returns null, not an empty array, for null or empty input or when nothing is kept. The first
     * pass counts so the result array has exactly that size, e.g. 5 timers with 2 zero-duration
     * ones give an array of 3.
     */
    private DevTimer[] filtTimer(DevTimer[] srcTimers) {
        if (srcTimers == null || srcTimers.length == 0) {
            return null;
        }

        // 先取出个数
        int count = 0;
        for (DevTimer timer : srcTimers) {
            if (timer instanceof PeriodTimer) {
                PeriodTimer periodTimer = (PeriodTimer) timer;
                if (periodTimer.duration != 0) {
                    ++ count;
                }
            } else {
                ++ count;
            }
        }
        if (count == 0) {
            return null;
        }

        // 再进行拷贝
        int index = 0;
        DevTimer[] filtTimers = new DevTimer[count];
        for (DevTimer timer : srcTimers) {
            if (timer instanceof PeriodTimer) {
                PeriodTimer periodTimer = (PeriodTimer) timer;
                if (periodTimer.duration != 0) {
                    // 只拷贝持续时长不等于0的定时器
                    filtTimers[index ++] = timer;
                }
            } else {
                filtTimers[index ++] = timer;
            }
        }

        return filtTimers;
    }

    /**
     * Finishes the activity with a toast in three cases: no device is found, the device is
     * offline, or there is no timer API. If getDevTypeClass returns null on a later call, the
     * timerObj from the earlier call is kept.
     */
    private void getAndRefreshDev(){

        if(isPhoneUser){
            dev=CLib.DevLookup(handle);
        }else{
            UserInfo uInfo = UserManager.sharedUserManager().findUserByHandle(handle);
            dev = null;
            if(uInfo != null){
                dev = uInfo.getMasterDeviceInfo();
            }
        }
        if(dev == null){
            AlertToast.showAlert(this, getString(R.string.error_param));
            Log.CLib.e("SmartSocketTimerListActivity---> devInfo==null");
            this.finish();
            return;
        }

        if (!dev.is_online) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            this.finish();
            return;
        }
        WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        if (wuDev != null) {
            if (wuDev instanceof HtchpDev) {
                maxTimerNum = MAX_TIMER_COUNT_HTCHP;
                isHtchp = true;
            }
            timerObj = wuDev.getTimerApi(dev);
        }
        if (timerObj == null) {
            AlertToast.showAlert(this, getString(R.string.not_support_timer));
            this.finish();
            return;
        }

        // 获取定时器数据
        DevTimer[] tmpTimers = timerObj.getTimers();
        // Counts every raw entry, including the zero-duration period timers that filtTimer drops.
        timerCount = (tmpTimers != null ? tmpTimers.length : 0);
        timers = filtTimer(tmpTimers);
        if (timers != null && timers.length > 0) {
            rlNoContent.setVisibility(View.GONE);
            lv_timer_list.setVisibility(View.VISIBLE);
            getTimerList();
        } else {
            if (dev.is_online) {
                lv_timer_list.setVisibility(View.GONE);
                rlNoContent.setVisibility(View.VISIBLE);
                tvNoContent.setText(getString(R.string.air_timer_no_content));
            } else {
                lv_timer_list.setVisibility(View.GONE);
                rlNoContent.setVisibility(View.VISIBLE);
                tvNoContent.setText(getString(R.string.sys_dev_offline));
            }
        }
    }

    /**
     * The first call creates the adapter with the same array that is then sorted in place. Later
     * calls hand the adapter a new array from filtTimer, but only when no control is pending.
     */
    protected void getTimerList(){
        if(myTimerAdapter == null){
            myTimerAdapter = new TimerListAdapter(this);
            myTimerAdapter.setData(timers);
            lv_timer_list.setAdapter(myTimerAdapter);
        }

        if (timers != null) {
            // Arrays.sort on an object array uses DevTimer's natural ordering.
            Arrays.sort(timers);
        }

        // While held back, the adapter keeps its older array and the activity field already holds
        // the new one. The row listeners, which read the adapter's array, still index the older
        // data.
        if(controlCounter <= 0){
            // 没有未完成的控制时才刷新定时器列表
            myTimerAdapter.setData(timers);
            myTimerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Enabled rows get dark text on a white bar, or a transparent bar in the TbEn app. Disabled
     * rows get gray text on the timer background. A null holder or timer leaves the row untouched.
     */
    private void setTextColor(ViewHolder vHolder, DevTimer timer) {
        if (vHolder == null || timer == null) {
            return;
        }

        int tmpColor, tmpBgColor;
        if (timer.enable) {
            tmpColor = getResources().getColor(R.color.dark);
            if(ConfigUtils.isTbEnApp()){
                tmpBgColor = getResources().getColor(R.color.transparent);
            }else{
                tmpBgColor = getResources().getColor(R.color.white);
            }
        } else {
            tmpColor = getResources().getColor(R.color.timer_gray);
            tmpBgColor = getResources().getColor(R.color.timer_background);
        }

        vHolder.week.setTextColor(tmpColor);
        vHolder.tvbeginTime.setTextColor(tmpColor);
        vHolder.tvBeginOnOff.setTextColor(tmpColor);
        vHolder.tvEndTime.setTextColor(tmpColor);
        vHolder.tvEndOnOff.setTextColor(tmpColor);
        vHolder.tvEndCrossDay.setTextColor(tmpColor);
        vHolder.bar.setBackgroundColor(tmpBgColor);
    }

    /**
     * true resets the counter to 0. false decrements it and stops at 0, so extra outcome events
     * cannot take it below zero. For example, from 1, two failure events leave 0, and the next
     * successful toggle brings it to 1 again.
     */
    private void handleCounter(boolean isCleaning) {
        if (isCleaning) {
            controlCounter = 0;
        } else {
            controlCounter --;
            if(controlCounter < 0)
                controlCounter=0;
        }
    }

    /**
     * Events 1, 2, 3 and 11 reset controlCounter only when obj_handle matches this handle. Event 4
     * reloads the whole list. Events 1203, 1297, 1298 and 1250 each lower the counter by one,
     * while 1804 and 1255 only show a toast.
     */
    @Override
    public void CallbackHandler(int event,int obj_handle,int callback_handle) {
        super.CallbackHandler(event, obj_handle, callback_handle);

        switch (event) {
        case 1:
        case 2:
        case 3:
        case 11:
            if (showTitle) {
                checkStatus(event, dev);
            }

            if (handle == obj_handle) {
                handleCounter(true);
            }
            break;
            
        case 4:
            getAndRefreshDev();
            
            if (showTitle) {
                checkStatus(event, dev);
            }
            break;

        case 1203:
        case 1297:
        case 1298:
            handleCounter(false);
            break;
        case 1261:
        {
            // Opens SmartSocketEditInfoActivity for this device with the dev_handle and
            // isFromControlerBar extras, then shows a centered toast.
            Intent intentToEditInfo = new Intent(SmartSocketTimerListActivity.this, SmartSocketEditInfoActivity.class);
            intentToEditInfo.putExtra("dev_handle", handle);
            intentToEditInfo.putExtra("isFromControlerBar", true);
            startActivity(intentToEditInfo);
            AlertToast.showAlertCenter(this.getBaseContext(), getString(R.string.v3_board_unmatch));
        }
        break;
        case 1250:
            // The limit test here uses the filtered array, while onClick uses the raw one. With 20
            // raw entries of which one has zero duration, this sees 19 and shows the generic
            // failure text.
            if(timers != null && timers.length >= maxTimerNum) {
               AlertToast.showAlert(this, String.format(this.getString(R.string.v3_board_max_timer), maxTimerNum));
            } else {
                AlertToast.showAlert(this, getString(R.string.v3_board_modify_timer_failed));
            }
            handleCounter(false);
            break;
        case 1804:
            if(timers != null && timers.length >= maxTimerNum){
                AlertToast.showAlert(this, String.format(this.getString(R.string.v3_board_max_timer), maxTimerNum));
           } else {
               AlertToast.showAlert(this, getString(R.string.v3_board_modify_timer_failed));
           }
            break;
        case 1255:
            AlertToast.showAlert(this, getString(R.string.v3_board_del_timer_failed));
            break;
        default:
            break;
        }
    }

    /**
     * Checks run in this order: the double-click guard, the login type, then the timer API. At the
     * limit, the first zero-duration period timer is edited in place of adding a new one. For
     * example, an Htchp device with 3 raw entries, one of duration 0, opens that timer's id; below
     * the limit the editor opens with id 0.
     */
    @Override
    public void onClick(View v) {

        if (addClicked) {
            return;
        }

        if (!DevInfo.checkLoginType(handle, this, getBaseContext())) {
            return;
        }

        if (timerObj == null) {
            return;
        }

        // Set before any editor opens. It stays true until onActivityResult sees
        // ADD_TIMER_REQUEST_CODE.
        addClicked = true;
        DevTimer[] tmpTimers = timerObj.getTimers();
        if(tmpTimers != null && tmpTimers.length >= maxTimerNum) {
            boolean foundModTimer = false;
            for(DevTimer timer: tmpTimers) {
                if (timer instanceof PeriodTimer) {
                    PeriodTimer periodTimer = (PeriodTimer)timer;
                    if (periodTimer.duration == 0) {
                        foundModTimer = true;
                        timerObj.gotoTimerEditPage(this, handle, periodTimer.id);
                        break;
                    }
                }
            }

            if (!foundModTimer) {
                // 没有打开编辑页面, 允许再次点击添加
                addClicked = false;
                AlertToast.showAlert(this, String.format(this.getString(R.string.v3_board_max_timer), maxTimerNum));
            }
            return;
        }

        timerObj.gotoTimerEditPage(SmartSocketTimerListActivity.this, handle, 0);
    }

    /**
     * Whatever the request code, the device and list are reloaded. A result code of 1 for the add
     * request also raises timerCount.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == ADD_TIMER_REQUEST_CODE) {
            addClicked = false;
            if(resultCode == 1) {
                ++timerCount;
            }
        }
        
        getAndRefreshDev();
        
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Holds its own array reference, which is replaced only through setData. The row listeners
     * read this field, not the activity's.
     */
    private class TimerListAdapter extends BaseAdapter{
        private final LayoutInflater mInflater;
        private final Context mContext;

        /**
         * This field shadows the activity's timers field, so code inside the adapter that refers
         * to timers uses this array.
         */
        private DevTimer[] timers;

        private TimerListAdapter(Context context){
            super();
            mContext=context;
            mInflater=LayoutInflater.from(mContext);
        }

        public void setData(DevTimer[] timers) {
            this.timers = timers;
        }

        @Override
        public int getCount() {
            return timers == null? 0 : timers.length;
        }

        @Override
        public Object getItem(int i) {
            // There is no bounds check here. ListView asks only for positions below getCount.
            return timers[i];
        }

        @Override
        public long getItemId(int i) {
            // The item id is simply the position.
            return i;
        }

        /**
         * Rows are recycled through the ViewHolder stored in the view tag, so each branch sets the
         * visibility of the views it uses to replace what the row showed before.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            if(view==null){
                view = mInflater.inflate(R.layout.liststyle_smart_socket_timer_item, null);
                holder = new ViewHolder();
                holder.initSubView(view);
                view.setTag(holder);
            }else{
                holder = (ViewHolder) view.getTag();
            }

            DevTimer curTimer = timers[i];
            // The cast below assumes every entry is a PeriodTimer whenever the API reports period
            // timers, as getTimers then returns the period timers.
            if (timerObj.isPeriodTimer()) {
                // 周期型定时器
                PeriodTimer periodTimer = (PeriodTimer)curTimer;
                // Uses the single-line layout when duration equals OFF_TIMER_DISABLE on a
                // non-Htchp device; it shows only the on time or only the off time, depending on
                // onoff. Every other case, and every Htchp device, gets the begin/end layout.
                if (periodTimer.duration == PeriodTimer.OFF_TIMER_DISABLE && !isHtchp) {
                    // 如果为周期,而且只有一条,显示开或关
                    if (periodTimer.onoff) {
                        // 显示开
                        holder.tvBeginOnOff.setVisibility(View.VISIBLE);
                        holder.tvbeginTime.setVisibility(View.VISIBLE);
                        holder.tvEndTime.setVisibility(View.GONE);
                        holder.tvEndOnOff.setVisibility(View.GONE);
                        holder.tvEndCrossDay.setVisibility(View.GONE);

                        holder.tvbeginTime.setTextSize(holder.getPeriodTextSize());
                        holder.tvbeginTime.setText(periodTimer.getOnTimeDesc());
                    } else {
                        // 显示关
                        holder.tvBeginOnOff.setVisibility(View.GONE);
                        holder.tvbeginTime.setVisibility(View.GONE);
                        holder.tvEndTime.setVisibility(View.VISIBLE);
                        holder.tvEndOnOff.setVisibility(View.VISIBLE);
                        holder.tvEndCrossDay.setVisibility(View.GONE);

                        holder.tvEndTime.setTextSize(holder.getPeriodTextSize());
                        holder.tvEndTime.setText(periodTimer.getOffTimeDesc());
                    }
                } else {
                    // 其他情况,显示为开始时间,和结束时间
                    holder.tvBeginOnOff.setVisibility(View.VISIBLE);
                    holder.tvbeginTime.setVisibility(View.VISIBLE);
                    holder.tvEndTime.setVisibility(View.VISIBLE);
                    holder.tvEndOnOff.setVisibility(View.VISIBLE);

                    holder.tvbeginTime.setTextSize(holder.getPeriodTextSize());
                    holder.tvEndTime.setTextSize(holder.getPeriodTextSize());

                    holder.tvbeginTime.setText(periodTimer.getOnTimeDesc());
                    holder.tvEndTime.setText(periodTimer.getOffTimeDesc());

                    // 设置内边距
                    holder.tvBeginOnOff.setPadding(0, 0, 0, holder.getPeriodPaddingSize());
                    holder.tvEndOnOff.setPadding(0, 0, 0, holder.getPeriodPaddingSize());

                    if (periodTimer.isCrossDay()) {
                        // 跨天了，显示跨天提示
                        holder.tvEndCrossDay.setVisibility(View.VISIBLE);
                        // 设置内边距
                        holder.tvEndCrossDay.setPadding(0, 0, 0, 0);
                    } else {
                        // 未跨天，不显示跨天提示
                        holder.tvEndCrossDay.setVisibility(View.GONE);
                    }
                }
            } else {
                // A non-period timer shows one line, its getTimerDesc text.
                holder.tvEndTime.setVisibility(View.GONE);
                holder.tvEndOnOff.setVisibility(View.GONE);
                holder.tvEndCrossDay.setVisibility(View.GONE);
                holder.tvbeginTime.setText(curTimer.getTimerDesc(SmartSocketTimerListActivity.this));
            }

            // 设置图标;
            if(timerObj.isLedTimer()) {
                setTimerIconStyle(timers[i], holder.imgvListIcon);
            }
            
            // The begin label follows onoff, while the end label always shows the off text.
            if (curTimer.onoff) {
                holder.tvBeginOnOff.setText(curTimer.getOnDesc(SmartSocketTimerListActivity.this));
            } else {
                holder.tvBeginOnOff.setText(curTimer.getOffDesc(SmartSocketTimerListActivity.this));
            }

            holder.tvEndOnOff.setText(curTimer.getOffDesc(SmartSocketTimerListActivity.this));

            String weekDesc = curTimer.getRepeatDesc(SmartSocketTimerListActivity.this);
            // The week line is hidden for a null or empty repeat text, and on every Htchp device.
            if (weekDesc == null || weekDesc.length() == 0 || isHtchp) {
                holder.week.setVisibility(View.GONE);
            } else {
                holder.week.setVisibility(View.VISIBLE);
                holder.week.setText(weekDesc);
            }

            holder.enable.setChecked(curTimer.enable);
            setTextColor(holder, curTimer);

            // Listeners are bound again on each getView, because a recycled row may now stand for
            // another position.
            addClickListener(holder, i);
            return view;
        }


        /**
         * A disabled timer gets the na icon, and an enabled timer that is off gets the off icon.
         * An enabled timer that is on gets the light icon, or the white icon when action is 1 or
         * modeId is nonzero and cold exceeds 50; otherwise it is tinted with r, g and b. The
         * filter is cleared first so a recycled ImageView loses its old tint.
         */
        private void setTimerIconStyle(DevTimer devTimer, ImageView img) {
            int icon = R.drawable.img_lede_timer_list_icon_light;
            img.clearColorFilter();
            if (devTimer.enable) {
                LedeLampTimerInfo lampTimerInfo = (LedeLampTimerInfo) devTimer;
                if (lampTimerInfo.onoff) {
                    icon = R.drawable.img_lede_timer_list_icon_light;
                    if (lampTimerInfo.action == 1 || lampTimerInfo.modeId != 0) {
                        // The threshold is strict: cold 60 gives the white icon, while cold 50
                        // keeps the light icon.
                        if (lampTimerInfo.cold > 50) {
                            icon = R.drawable.img_lede_timer_list_icon_white;
                        }
                    }else {
                        img.setColorFilter(Color.rgb(lampTimerInfo.r, lampTimerInfo.g, lampTimerInfo.b));
                    }
                }else {
                    icon = R.drawable.img_lede_timer_list_icon_off;
                }
            }else {
                // 未启动定时器;
                icon = R.drawable.img_lede_timer_list_icon_na;
            }
            img.setImageResource(icon);
            img.setVisibility(View.VISIBLE);
        }

        /**
         * position is captured when the row is bound, so each listener checks it again against the
         * adapter's current array before using it.
         */
        private void addClickListener(final ViewHolder holder, final int position) {
            holder.bar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (DevInfo.checkLoginType(handle
                            , SmartSocketTimerListActivity.this
                            , getBaseContext())) {
                        if(timers == null || position >= timers.length)
                            return;

                        timerObj.gotoTimerEditPage(SmartSocketTimerListActivity.this, handle, timers[position].id);
                    }
                }
            });

            holder.bar.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(final View view) {
                    // Returning false for a stale position leaves the long press unconsumed.
                    if(timers == null || position >= timers.length)
                        return false;
                    final CustomSlidDialog dialog = new CustomSlidDialog(SmartSocketTimerListActivity.this);
                    dialog.setDialogBackgound(getResources().getDrawable(R.color.air_plug_dialog_bg));
                    dialog.setItemTextColor(0xFEFFFFFF);
                    dialog.setCancelable(true);

                    String[] items = { getString(R.string.common_del_dev) };
                    int[] icons = { R.drawable.air_plug_list_del_dev };

                    dialog.setIconItems(items, icons, new CustomSlidDialog.CustomSlidDialogItemOnClickListener(){
                        @Override
                        public void onItemClick(CustomSlidDialog dialog, String text, int witch) {
                            // The single item is matched by its text, and the witch index is not
                            // used.
                            if(text.equals(getString(R.string.common_del_dev))){
                                if(timers != null && position < timers.length)
                                    if (timers[position].del(handle) != 0) {
                                        AlertToast.showAlert(SmartSocketTimerListActivity.this, getString(R.string.v3_board_del_timer_failed));
                                    }
                            }
                            dialog.dismiss();
                        }

                    });

                    dialog.show();
                    return true;
                }
            });

            holder.enable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DevInfo.checkLoginType(handle
                            , SmartSocketTimerListActivity.this
                            , getBaseContext())) {
                        if(timers == null || position >= timers.length){
                            return;
                        }
                        DevTimer curTimer = timers[position];
                        // The enable flag on the shared timer object is changed before modify is
                        // called. The color and icon below update whatever the result.
                        curTimer.enable = holder.enable.isChecked();
                        setTextColor(holder, curTimer);
                        int ret = curTimer.modify(handle);
                        // A return of 0 counts one pending control, which holds back adapter
                        // updates in getTimerList until an outcome event or onPause lowers the
                        // counter.
                        if (ret != 0) {
                            // 执行失败, 提示
                            AlertToast.showAlert(SmartSocketTimerListActivity.this
                                    , getString(R.string.common_fail));
                        } else {
                            // 执行成功-----计数
                            ++controlCounter;
                        }

                        if(timerObj.isLedTimer()){
                            setTimerIconStyle(timers[position], holder.imgvListIcon);
                        }
                    }
                }
            });
        }
    }

    /**
     * This is a non-static inner class so it can reach getResources and the activity context for
     * the size conversions.
     */
    public class ViewHolder{
        public TextView tvbeginTime;
        public TextView tvBeginOnOff;
        public TextView tvEndTime;
        public TextView tvEndOnOff;
        public TextView week;
        public TextView tvEndCrossDay;
        RelativeLayout bar;
        CheckBox enable;
        public ImageView imgvListIcon;

        /**
         * A value of 0 means the size has not been computed yet. Each holder computes and caches
         * its own value.
         */
        private float periodTextSize = 0;
        private int periodPaddingSize = 0;

        public void initSubView(View v){
            tvbeginTime = (TextView)v.findViewById(R.id.text_main_title);
            tvBeginOnOff = (TextView)v.findViewById(R.id.text_sub_title);
            tvEndTime = (TextView)v.findViewById(R.id.text_main_title2);
            tvEndCrossDay = (TextView)v.findViewById(R.id.text_sub_title4);
            tvEndOnOff = (TextView)v.findViewById(R.id.text_sub_title2);
            week = (TextView)v.findViewById(R.id.text_sub_title3);
            enable = (CheckBox)v.findViewById(R.id.check_box);
            bar = (RelativeLayout)v.findViewById(R.id.rl_list_bar);
            imgvListIcon = (ImageView) v.findViewById(R.id.imgv_timer_icon);
        }

        /**
         * Reads the dimension and converts it with ScreenUtil.sp2px on the first call. Later calls
         * return the cached value unless the result was 0.
         */
        public float getPeriodTextSize() {
            if (periodTextSize == 0) {
                float dp = getResources().getDimension(R.dimen.text_size_period_timer_list);
                periodTextSize = ScreenUtil.sp2px(SmartSocketTimerListActivity.this, dp);
            }

            return periodTextSize;
        }

        /**
         * Computed and cached the same way as the text size, but converted with ScreenUtil.dp2px.
         */
        public int getPeriodPaddingSize() {
            if (periodPaddingSize == 0) {
                float dp = getResources().getDimension(R.dimen.period_timer_list_text_pad);
                periodPaddingSize = ScreenUtil.dp2px(SmartSocketTimerListActivity.this, dp);
            }

            return periodPaddingSize;
        }
    }
}
