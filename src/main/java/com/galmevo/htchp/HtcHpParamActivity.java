/*
 * Shows a heat pump's parameter list, lets the user change values through a wheel dialog and sends
 * the changes to the device by its handle. `onStart` and `refreshData` reload the device info into
 * `localInfo` and build `items` from it. A row click opens `WheelSlideDialog`, and `setDialogRet`
 * writes the chosen index back into `localInfo`. The done button's `doSetParam` submits
 * `localInfo`; `CallbackHandler` then counts the replies down in `actCount` and either finishes or
 * waits out a reboot countdown. `setParam` and `actCount` together decide whether incoming device
 * updates may overwrite the user's unsent edits.
 */
package com.galmevo.htchp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HtcHp;
import com.ixnezo.clib.TbCommercial;
import com.ixnezo.devtype.HtchpDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.TbInterface;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.DialogActivityCallback;
import com.ixnezo.view.WheelSlideDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class HtcHpParamActivity extends BaseActivity implements DialogActivityCallback,
        View.OnClickListener
{

    /**
     * Adapter over the activity's `items` list; it reads `items`, `expandIndex` and `localInfo`
     * straight from the enclosing activity and keeps no data of its own.
     */
    public class SettingAdapter extends BaseAdapter
    {
        SettingAdapter(Context ctx)
        {
        }

        @Override
        public int getCount()
        {
            // `items` stays null until `refreshData` finds a device handler, so the list shows no
            // rows rather than failing.
            return items == null ? 0 : items.size();
        }

        @Override
        public TbParamItem getItem(int position)
        {
            return items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // 初始化ListView的Adapter
            if (convertView == null)
            {
                holder = new ViewHolder();
                // New row views are built only when there is no recycled one; the holder stored in
                // the tag lets recycled rows skip the `findViewById` lookups.
                convertView = getLayout(R.layout.expand_list_style_arrow);
                // 初始化ListView句柄
                holder.initHolderView(convertView);
                AppStyleManager.setListItemClickSelectorStyle(HtcHpParamActivity.this, holder.bar);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // Recycled views may have shown another position, so both the content and the click
            // listener are rebound on every call.
            holder.refreshView(position);
            // 为每个列表项点击事件绑定点击监听函数
            addClickListener(holder, position);
            return convertView;
        }

        /**
         * ListView每个item点击事件
         * 
         * @param holder
         *            :列表项的holder
         * @param position
         *            :每个listitem的位置
         */
        public void addClickListener(ViewHolder holder, final int position)
        {
            holder.bar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onClickBar(position);
                }
            });
        }

        /**
         * 打开弹出框 ListView每个item点击事件响应
         * 
         * @param position
         *            :每个listitem的位置
         */
        private void onClickBar(int position)
        {
            WheelSlideDialog dialog = new WheelSlideDialog(HtcHpParamActivity.this,
                    HtcHpParamActivity.this);
            dialog.setBackgroud(getResources().getDrawable(R.color.air_plug_dialog_bg));
            TbParamItem item = items.get(position);
            // Records which row the dialog edits; `setDialogRet` reads this index to find the item
            // when the dialog returns a value.
            expandIndex = position;

            // Redraws the list so the clicked row shows the down arrow while the dialog is open.
            refreshView();
            // 字符列表
            if (item.type == TbParamItem.ParamType.TYPE_STR)
            {
                String[] itemStrs = getResources().getStringArray(item.strValuesRid);
                ArrayList<String> wheelStrs = new ArrayList<String>();
                for (String str : itemStrs)
                    wheelStrs.add(str);
                dialog.setWheelStrings(wheelStrs);
            }
            else
            {
                // Numeric rows use a wheel from `intMin` to `intMax`, so the selected index is an
                // offset from `intMin`, matching how `refreshView` adds `intMin` back for display.
                dialog.setWheelRange(item.intMin, item.intMax);
            }
            dialog.setCancelable(true);
            // For string rows `valueIndex` indexes the string array directly; for numeric rows it
            // is the offset from `intMin` described above.
            dialog.setCurItem(item.valueIndex);
            // 打开弹出框
            dialog.show();
        }
    }

    /**
     * Holds a label, a value and a min/max range; the constructor starts `value` at the lower
     * bound.
     */
    public class SettingItem
    {
        public SettingItem(String l, int min, int max)
        {
            label = l;
            rangeMin = min;
            rangeMax = max;
            value = rangeMin;
        }

        public void setRange(int min, int max)
        {
            rangeMin = min;
            rangeMax = max;
        }

        public String label;
        public int value;
        public int rangeMin;
        public int rangeMax;
        public String unit;
        public boolean expanded;
    }

    public class ViewHolder
    {
        public ImageView arrow;
        public ImageView icon;
        public TextView title;
        public TextView content;
        public View bar;

        public void initHolderView(View parent)
        {
            bar = parent.findViewById(R.id.expand_list_arrow_layout);
            icon = (ImageView) parent.findViewById(R.id.list_icon);
            title = (TextView) parent.findViewById(R.id.list_title);
            content = (TextView) parent.findViewById(R.id.list_content);
            arrow = (ImageView) parent.findViewById(R.id.list_arrow);
        }

        public void refreshView(int position)
        {
            // The label comes from `itemLabels[item.id.ordinal()]`, so the `tb_param_labels` array
            // must list labels in the same order as the `ParamId` constants.
            TbParamItem item = items.get(position);
            String minUnit = getString(R.string.common_time_unit_min);
            String secUnit = getString(R.string.timeformat_second);
            String centiUint = getString(R.string.temp_unit_centi);
            String fahUnit = getString(R.string.temp_unit_fah);
            boolean isCentiDegree = tbHandler.isCentigree(localInfo);
            int titleSize;

            icon.setVisibility(View.GONE);
            title.setSingleLine(false);
            // Prefixes the row number as two digits, e.g. position 3 gives "03 " before the label.
            String seq = String.format("%02d ", position);
            title.setText(seq + itemLabels[item.id.ordinal()]);
            // The dimension is read in pixels and converted to dip because `setTextSize(int)`
            // treats its argument as scaled pixels.
            titleSize = MyUtils.px2dip(HtcHpParamActivity.this, getResources().getDimensionPixelSize(
                    R.dimen.text_size_default));
            title.setTextSize(titleSize);
            title.setGravity(Gravity.LEFT);
            content.setTextColor(main_color);
            content.setTextSize(titleSize);

            String strContent = "";
            switch (item.type)
            {
                case TYPE_NUM:
                    // Numeric values are shown as `valueIndex + intMin`; e.g. with `intMin` 5 and
                    // `valueIndex` 3 the row reads "8", and the minute, second and temperature
                    // cases add their unit to the same sum.
                    strContent = String.valueOf(item.valueIndex + item.intMin);
                    break;
                case TYPE_STR:
                    String[] strValues = getResources().getStringArray(item.strValuesRid);
                    strContent = strValues[item.valueIndex];
                    break;
                case TYPE_MIN:
                    strContent = String.valueOf(item.valueIndex + item.intMin) + minUnit;
                    break;
                case TYPE_SEC:
                    strContent = String.valueOf(item.valueIndex + item.intMin) + secUnit;
                    break;
                case TYPE_TEMP:
                    // Temperature rows pick the Celsius or Fahrenheit unit from the current
                    // `localInfo`, so changing the unit item redraws every temperature row with
                    // the new unit.
                    if (isCentiDegree)
                        strContent = String.valueOf(item.valueIndex + item.intMin) + centiUint;
                    else
                        strContent = String.valueOf(item.valueIndex + item.intMin) + fahUnit;
                    break;
                default:
                    break;
            }
            content.setText(strContent);
            // 设置向下的箭头
            arrow.setColorFilter(main_color);
            // Only the row whose dialog is open gets the down arrow; `expandIndex` is -1
            // otherwise, so every row shows the collapsed arrow.
            if (position == expandIndex)
            {
                arrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
            }
            else
            {
                arrow.setImageDrawable(getResources().getDrawable(R.drawable.air_plug_led_expland));
            }
        }

    }

    private TbInterface tbHandler;

    private static final int REBOOT_WAIT_TIME = 25000; // 重启等待时间
    /**
     * Index of the row being edited, -1 when none; it is set by `onClickBar` and reset at the end
     * of `setDialogRet`.
     */
    private int expandIndex = -1;
    /**
     * Device handle from the intent extras; every library call and device lookup in this activity
     * uses it.
     */
    private int handle;
    /**
     * Number of set operations still waiting for a reply, taken from the return of
     * `tbHandler.setParam` and decremented by each success or failure event.
     */
    private int actCount = 0;
    /**
     * True once the user edits a value or a submit is pending; while true, the device-update event
     * does not reload data over `localInfo`.
     */
    private boolean setParam = false;
    /**
     * Result of `setParamReboot` for the last submit; when true, a success reply does not finish
     * the activity and the reboot countdown dialog does instead.
     */
    private boolean needReboot = false;
    private SettingAdapter settingsAdapter;
    private int setValueIndex;
    private ArrayList<TbParamItem> items;
    private String[] itemLabels;
    /**
     * Working copy of the device info (`TbCommercial` or `HtcHp`) that the items read from and
     * edits are written into before being sent.
     */
    private Object localInfo;

    private ListView exListSettings;
    private Button btDone;

    private CountDownTimer timer; // 定义的倒计时器
    private ProgressDialog pbDialog; // 进度条对话框
    private int progress = 0; // 进度条进度

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_htchp_param_settings);
        getIntentData();
        initData();
        initView();

        // This runs after `initView`, so for this app variant it replaces the list background
        // `initView` set.
        if (ConfigUtils.isTbEnApp())
        {
            exListSettings.setBackgroundResource(R.drawable.htchp_en_bg);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        refreshData();
        refreshView();
    }

    private void getIntentData()
    {
        // A missing "handle" extra gives 0.
        handle = getIntent().getExtras().getInt("handle", 0);
    }

    private void initData()
    {
        // 刷新数据
        CLib.ClCommUdpRefreshDevAllInfo(handle);
        // 设置显示
        itemLabels = getResources().getStringArray(R.array.tb_param_labels);
        // If the device for the handle is not an `HtchpDev`, `tbHandler` stays null and the
        // loading, redrawing and submitting methods below do nothing.
        getTbInterface();
        if (tbHandler != null)
        {
            Object tbInfo = tbHandler.getTbInfo(handle);
            if (tbInfo instanceof TbCommercial)
            {
                TbCommercial commInfo = (TbCommercial) tbInfo;
                // Edits go to the `clone()` result kept in `localInfo`, not to the object
                // `getTbInfo` returned.
                localInfo = commInfo.clone();
                Log.Activity.d("clone");
            }
            else if (tbInfo instanceof HtcHp)
            {
                HtcHp houseInfo = (HtcHp) tbInfo;
                localInfo = houseInfo.clone();
            }
        }
    }

    private void getTbInterface()
    {
        DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (dev != null)
        {
            WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
            if (wuDev != null && wuDev instanceof HtchpDev)
                tbHandler = (HtchpDev) wuDev;
        }
    }

    /**
     * Reloads `localInfo` from the device and rebuilds `items` from it, which discards any edits
     * not yet sent; it is called from `onStart` and from the device-update event only when nothing
     * is pending.
     */
    private void refreshData()
    {
        if (tbHandler == null)
            getTbInterface();
        if (tbHandler != null)
        {
            Object tbInfo = tbHandler.getTbInfo(handle);
            if (tbInfo instanceof TbCommercial)
            {
                TbCommercial commInfo = (TbCommercial) tbInfo;
                localInfo = commInfo.clone();
            }
            else if (tbInfo instanceof HtcHp)
            {
                HtcHp houseInfo = (HtcHp) tbInfo;
                localInfo = houseInfo.clone();
            }
            items = tbHandler.getParamItems(localInfo);
        }
    }

    private void refreshView()
    {
        if (tbHandler != null && localInfo != null)
        {
            // Parameters cannot be set while the unit is powered on (`doSetParam` refuses then),
            // so the done button is greyed out and made unclickable to match.
            if (tbHandler.isPowerOn(localInfo))
            {
                btDone.setBackgroundColor(getResources().getColor(R.color.gray));
                btDone.setClickable(false);
                btDone.setTextColor(getResources().getColor(R.color.white));
            }
            else
            {
                if (ConfigUtils.isTbEnApp())
                {
                    btDone.setBackgroundColor(getResources().getColor(R.color.main_blue));
                }
                else
                {
                    AppStyleManager.setBtnClickSelectorStyle(this, btDone);
                }
                btDone.setTextColor(getResources().getColor(R.color.white));
                btDone.setClickable(true);
            }
            settingsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses `exListSettings` and `btDone`, so it needs `initSubView` to have assigned them first.
     */
    private void initView()
    {
        // 初始标题栏
        setTitleVisibility(true);
        setBackButtonVisibility(true);
        if (ConfigUtils.isTbEnApp())
        {
            setLogoTitle();
        }
        else
        {
            setTitle(getString(R.string.param_settings_title));
        }
        // 显示参数设置listview
        exListSettings.setBackgroundResource(R.drawable.air_plug_list_w_bg);
        exListSettings.setDivider(getResources().getDrawable(R.drawable.com_line_bottom_bond));
        exListSettings.setDividerHeight(0);
        settingsAdapter = new SettingAdapter(this);
        exListSettings.setAdapter(settingsAdapter);
    }

    @Override
    protected void initSubView()
    {
        super.initSubView();
        exListSettings = (ListView) this.findViewById(R.id.param_setting_expandview);
        btDone = (Button) findViewById(R.id.param_done);
        setSubViewOnClickListener(btDone);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v)
    {
        if (v != null)
        {
            int resid = v.getId();
            if (resid == R.id.param_done)
            {
                onClickDone();
            }
        }
    }

    void onClickDone()
    {
        /* 提交参数 */
        doSetParam();
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no)
    {
        DevInfo dev;
        switch (event)
        {
        // 设备信息更新
            case 1:
            // These event codes look up the device again and pass the event to `checkStatus`.
            case 2:
            case 3:
            case 11:
                dev = MyUtils.getDevByHandle(handle, isPhoneUser);
                if (dev != null)
                {
                    checkStatus(event, dev);
                }
                break;

            case 4:
                // Device data is reloaded only when the user has no unsent edits and no set
                // replies are outstanding, so a refresh cannot overwrite values being changed or
                // submitted.
                if (!setParam && actCount == 0)
                {
                    refreshData();
                    refreshView();
                }
                break;
            // 参数设置
            // 设置成功 重启或结束界面
            case 1297:
                // Once the last outstanding reply arrives, a full refresh is requested so the
                // device's current values are fetched.
                actCount--;
                if (actCount == 0)
                    CLib.ClCommUdpRefreshDevAllInfo(handle);
                // Without a reboot the first success reply closes the page; with a reboot the
                // progress dialog's OK button closes it after the countdown.
                if (!needReboot)
                    finish();
                break;

            // 设置失败
            case 1298:
                // When no replies are left, `setParam` is cleared so later device updates may
                // reload the data again; the failure toast shows for each failed reply.
                actCount--;
                if (actCount == 0)
                {
                    setParam = false;
                    // 刷新数据
                    CLib.ClCommUdpRefreshDevAllInfo(handle);
                }
                AlertToast.showAlert(this, getString(R.string.htchp_param_set_fail));
                break;
            default:
                break;
        }
    }

    private void printHtcHp(HtcHp devSubInfo)
    {
        Log.Activity.d("devSubInfo.w_config.fan_mode = " + devSubInfo.w_config.fan_mode);
        Log.Activity.d("devSubInfo.u_config.work_mode = " + devSubInfo.u_config.work_mode);
        Log.Activity.d("devSubInfo.u_config.temp = " + devSubInfo.u_config.temp);
        Log.Activity.d("devSubInfo.w_config.return_diff_temp = "
                + devSubInfo.w_config.return_diff_temp);
        Log.Activity.d("devSubInfo.w_config.heat_defrost_circle = "
                + devSubInfo.w_config.heat_defrost_circle);
        Log.Activity.d("devSubInfo.w_config.start_heat_defrost_temp = "
                + devSubInfo.w_config.start_heat_defrost_temp);
        Log.Activity.d("devSubInfo.w_config.stop_heat_defrost_temp = "
                + devSubInfo.w_config.stop_heat_defrost_temp);
        Log.Activity.d("devSubInfo.w_config.stop_heat_defrost_time = "
                + devSubInfo.w_config.stop_heat_defrost_time);
        Log.Activity.d("devSubInfo.w_config.devSubInfo.w_config.return_cold_switch "
                + devSubInfo.w_config.return_cold_switch);
        Log.Activity.d("devSubInfo.w_config.backlight_delay_time = "
                + devSubInfo.w_config.backlight_delay_time);
        Log.Activity.d("devSubInfo.w_config.sysfunc = " + devSubInfo.w_config.sysfunc);
        Log.Activity.d("---------------------------------------------------------");
    }

    /**
     * Shows a non-cancelable progress dialog whose OK button finishes the activity, but only after
     * the countdown ends and re-enables the button.
     */
    private void showRebootTip()
    {
        pbDialog = new ProgressDialog(this);
        pbDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pbDialog.setTitle(getString(R.string.param_set_reboot_waiting));
        pbDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.common_ok),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                    }
                });
        pbDialog.show();
        // Buttons of an `AlertDialog` exist only after `show()`, so the OK button is looked up and
        // disabled after showing.
        pbDialog.setCancelable(false);
        Button bt = pbDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (bt != null)
            bt.setEnabled(false);
        timer = new CountDownTimer(REBOOT_WAIT_TIME, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                // Adds 4 per step, capped at 100; with one step roughly each second over the
                // 25-second wait, 25 steps of 4 reach 100.
                progress += 4;
                if (progress >= 100)
                    progress = 100;
                pbDialog.setProgress(progress);
            }

            @Override
            public void onFinish()
            {
                progress += 4;
                if (progress >= 100)
                    progress = 100;
                pbDialog.setProgress(progress);
                // Re-enables OK and back-cancel only here, so the user cannot leave before the
                // device has had the full wait time.
                timer = null;
                Button bt = pbDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (bt != null)
                    bt.setEnabled(true);
                pbDialog.setCancelable(true);
            }
        };
        timer.start();
    }

    private void doSetParam()
    {
        if (tbHandler != null && localInfo != null)
        {
            // While powered on, nothing is sent and only a toast is shown.
            if (tbHandler.isPowerOn(localInfo))
            {
                AlertToast.showAlert(this, getString(R.string.htchp_param_set_fail_poweron));
            }
            else
            {
                // The reboot decision is taken from `localInfo` before the items are written into
                // it.
                needReboot = tbHandler.setParamReboot(localInfo, handle);
                // 设置参数修改
                tbHandler.setParamItems(localInfo, items);
                // 设置参数
                actCount = tbHandler.setParam(handle, localInfo);
                if (actCount != 0)
                {
                    setParam = true;
                    // The reboot dialog is shown only when something was actually sent.
                    if (needReboot)
                        showRebootTip();
                }
                else
                {
                    setParam = false;
                    AlertToast.showAlert(this, getString(R.string.htchp_param_set_fail));
                }
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        doSetParam();
    }

    @Override
    public int getDialogRet()
    {
        return setValueIndex;
    }

    /**
     * 取得自定义Dialog选择的自定义项
     * 
     * @valueIndex: 每一项Item的index
     */
    @Override
    public void setDialogRet(int valueIndex)
    {
        setValueIndex = valueIndex;

        // Relies on `expandIndex` having been set by the row click that opened the dialog; picking
        // the same value changes nothing and only collapses the row.
        TbParamItem item = items.get(expandIndex);
        if (item.valueIndex != setValueIndex)
        {
            item.valueIndex = setValueIndex;
            // Marks the page as edited so the device-update event no longer reloads and overwrites
            // `localInfo`.
            setParam = true;
            // Writes the new index into the working copy, which is what `doSetParam` later sends.
            item.setObjValue(localInfo);
            if (item.id == TbParamItem.ParamId.STR_TEMP_UNIT)
            {
                // A change of temperature unit rebuilds the whole list, since other items' ranges
                // and values depend on the unit; `setTempType` is then called on the item that was
                // edited.
                items = tbHandler.getParamItems(localInfo);
                item.setTempType(localInfo);
            }
            else if (localInfo instanceof HtcHp)
            {
                // For the `HtcHp` info, changing the mode or the work condition also rebuilds the
                // list because the available items depend on them.
                if (item.id == TbParamItem.ParamId.STR_MODE
                        || item.id == TbParamItem.ParamId.STR_TEMP_WORK_CONDITION)
                {
                    items = tbHandler.getParamItems(localInfo);
                }
            }
            refreshView();
        }
        // Clears the selection so no row is treated as open until the next click sets it again,
        // and redraws the rows so the arrow goes back.
        expandIndex = -1;
        settingsAdapter.notifyDataSetChanged();
    }
}
