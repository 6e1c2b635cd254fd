/*
 * Hosts the three tab pages of a plug device (control, electricity use and intelligent mode) and
 * the title bar's more-menu. onCreate reads the device handle and builds the Extras bundle that
 * every tab intent carries. When the device's panel type is AC_PAN_WINDOW it forwards to
 * AirPlugPanelTabActivity; otherwise initPage builds the tabs. initData finds the DevInfo for the
 * handle, either through the user's master device or by direct lookup depending on isPhoneUser,
 * and retitles the page as device name plus currentPage. It is rerun on start, on each tab change
 * and on each menu click, so those paths see the current device, while the tab listener recolours
 * the tabs so only the selected one uses the style colour.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.List;

public class AirPlugTabActivity extends BaseTabActivity {

    /**
     * Views of each tab's indicator, filled by initPage; the tab listener and clearTabImgFilter
     * read all three, so they must exist before either runs.
     */
    private TabwidgetHolder controlTab, elecTab, intelligentTab;
    /**
     * Copied once from AppStyleManager.appStyle in initPage and used as the index into theme_color
     * and each tab_line_imgs pair.
     */
    private int style;
    private int[] theme_color;/* 标题字体颜色 */
    private ArrayList<int[]> tab_line_imgs = new ArrayList<int[]>();/* 图片数组 */
    /**
     * Title suffix used by initData; set to the control label in initPage and to the tab id on
     * each change, and the tab ids are the tab label strings.
     */
    private String currentPage;// 当前页面
    /**
     * Read from the "handle" extra, 0 when absent; it is the key for the UserManager lookup when
     * not a phone user and for CLib.DevLookup otherwise.
     */
    private int handle;// handle
    /**
     * Copied into every tab intent; holds ShowTitle false, the handle and is_from_list.
     */
    private Bundle Extras;// 从列表传递过来的值

    /**
     * Read from ConfigUtils in onCreate; it picks the device lookup path in initData and the exit
     * item in initTitle.
     */
    private boolean isPhoneUser = false;// 是否是手机接入

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewpager);
        // Missing extras become an empty bundle, so handle falls back to 0 and the forwarded
        // intent below carries no extras.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (Extras == null) {
            Extras = new Bundle();
        }
        handle = bundle.getInt("handle", 0);
        isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();
        Extras.putBoolean("ShowTitle", false);
        Extras.putInt("handle", handle);
        // Tab pages receive is_from_list as the inverse of isPhoneUser.
        if (isPhoneUser) {
            Extras.putBoolean("is_from_list", false);
        } else {
            Extras.putBoolean("is_from_list", true);
        }
        // A plug on the learned-key panel opens the panel tabs instead.
        DevInfo panelDev = initData();
        if (panelDev != null && panelDev.airPlug != null
                && panelDev.airPlug.current_pan_type == AirPlug.AC_PAN_WINDOW) {
            // The original extras are forwarded, and finish plus return keep initPage from
            // building tabs for a page that is closing.
            startActivity(new Intent(this, AirPlugPanelTabActivity.class).putExtras(bundle));
            finish();
            return;
        }
        // Runs after initData has already set a title, so the plain tab title replaces it until a
        // later initData call.
        setTitle(getString(R.string.v3_tab));
        initPage();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the title and rebuilds the more-menu each time the page becomes visible, so
        // the menu reflects the current user lookup.
        initData();
        initTitle();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 初始化数据
     */
    public DevInfo initData() {
        // Stays null when no user, master device or device is found, and in that case the title is
        // left unchanged unless a user nickname exists.
        DevInfo dev = null;
        if (!isPhoneUser) {
            UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
            if (user != null) {
                dev = user.getMasterDeviceInfo();
                // The user's local nickname wins over the device's display name when it is
                // non-empty; the returned device does not depend on which name is shown.
                if (user.local_nickname != null && user.local_nickname.length() > 0) {
                    setTitle(user.local_nickname + " - " + currentPage);
                } else {
                    if (dev != null) {
                        setTitle(dev.getShowNickorName() + " - " + currentPage);
                    }
                }
            }
        } else {
            dev = CLib.DevLookup(handle);
            if (dev != null) {
                setTitle(dev.getShowNickorName() + " - " + currentPage);
            }
        }
        return dev;
    }

    private void initTitle() {
        // Menu order is fixed: settings, long changmatch, reboot and about, then one back or exit
        // item chosen below.
        List<MoreMenuData> data = new ArrayList<MoreMenuData>();
        MoreMenuData menuItem = new MoreMenuData(R.drawable.air_plug_menu_settin,
                getString(R.string.system_settings));
        data.add(menuItem);

        menuItem = new MoreMenuData(R.drawable.air_plug_menu_cloud_analysis,
                getString(R.string.v3_list_long_changmatch));
        data.add(menuItem);

        menuItem = new MoreMenuData(R.drawable.air_plug_menu_restart,
                getString(R.string.sys_dev_reroot));
        data.add(menuItem);

        menuItem = new MoreMenuData(R.drawable.air_plug_menu_about,
                getString(R.string.sys_settings_about));
        data.add(menuItem);
        // A looked-up user flagged is_phone_user gets the phone_main_title item; otherwise
        // isPhoneUser decides between the list-back item and phone_more_exit.
        UserInfo user = CLib.UserLookup(handle);
        if (user != null && user.is_phone_user) {
            menuItem = new MoreMenuData(R.drawable.air_plug_menu_my_dev,
                    getString(R.string.phone_main_title));
            data.add(menuItem);
        } else {
            if (!isPhoneUser) {
                menuItem = new MoreMenuData(R.drawable.air_plug_menu_my_dev,
                        getString(R.string.v3_list_back_title));
                data.add(menuItem);
            } else {
                menuItem = new MoreMenuData(R.drawable.air_plug_menu_my_dev,
                        getString(R.string.phone_more_exit));
                data.add(menuItem);
            }
        }
        // Clicks are routed by comparing the item text with string resources, so two items sharing
        // a text would reach the first matching branch.
        setMoreMenu(true, data, new CustomDialogInterface.OnClickListener() {

            @Override
            public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {

                // The device is looked up again on each click so online checks use current state;
                // a missing or offline device gives the offline toast for the info, reboot and
                // changmatch items.
                DevInfo dev = initData();
                // Items recognised by SlaveStatInfo.is_gateway_title open the device info page
                // with the device's name, handle, sn and sub type.
                if (SlaveStatInfo.is_gateway_title(AirPlugTabActivity.this, item)) {// 设备信息

                    if (dev != null && dev.is_online) {
                        Intent it = new Intent(AirPlugTabActivity.this, DevInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("slave_name", dev.getShowNickorName());
                        bundle.putInt("slave_handle", dev.handle);
                        bundle.putLong("slave_sn", dev.sn);
                        bundle.putInt("slave_type", dev.sub_type);
                        bundle.putBoolean("isAirPlug", true);
                        it.putExtras(bundle);
                        startActivity(it);
                    } else {
                        AlertToast.showAlert(AirPlugTabActivity.this,
                                getString(R.string.sys_dev_offline));
                    }

                } else if (item.equals(getString(R.string.sys_settings_about))) {// 关于
                    Intent it = new Intent();
                    it.putExtra("handle", handle);
                    it.putExtra("is_v3_list", true);
                    it.setClass(AirPlugTabActivity.this, AppAboutActivity.class);
                    startActivity(it);
                } else if (item.equals(getString(R.string.quik_configer))) {
                    Intent it = new Intent(AirPlugTabActivity.this, QuikConfigerOne.class);
                    Bundle b = new Bundle();
                    b.putInt("dev_handle", 0);
                    it.putExtras(b);
                    startActivity(it);

                } else if (item.equals(getString(R.string.system_settings))) {// 系统设置
                    UIHelper.showSystemSettingPage(AirPlugTabActivity.this, handle, SystemSettingsActivity.SET_TYPE_AIRPLUGSET);
                } else if (item.equals(getString(R.string.sys_dev_reroot))) {// 重启
                    if (dev != null && dev.is_online) {
                        showRebootDialog(dev);
                    } else {
                        AlertToast.showAlert(AirPlugTabActivity.this,
                                getString(R.string.sys_dev_offline));
                    }

                } else if (item.equals(getString(R.string.phone_more_exit))) {
                    // Logs the user out and removes it before closing. The user here is the one
                    // looked up when the menu was built; when none was found, the page just closes.
                    if (user != null) {
                        CLib.ClUserLogout(user.UserHandle);
                        CLib.removeUserByUserHandle(user.UserHandle);
                    }
                    finish();
                } else if (item.equals(getString(R.string.v3_list_back_title))) {// 返回
                    // Both back items set the shared BaseActivity.showBindTip flag before closing.
                    BaseActivity.showBindTip = true;
                    finish();
                } else if (item.equals(getString(R.string.phone_main_title))) {// 返回
                    BaseActivity.showBindTip = true;
                    finish();
                } else if (item.equals(getString(R.string.v3_list_long_changmatch))) {
                    // Opens SmartSocketEditInfoActivity in long-changmatch mode for the device
                    // handle.
                    if (dev != null && dev.is_online) {
                        Intent intentToEditInfo = new Intent(AirPlugTabActivity.this,
                                SmartSocketEditInfoActivity.class);
                        intentToEditInfo.putExtra("dev_handle", dev.handle);
                        intentToEditInfo.putExtra("isLongChangematch", true);
                        startActivity(intentToEditInfo);
                    } else {
                        AlertToast.showAlert(AirPlugTabActivity.this,
                                getString(R.string.sys_dev_offline));
                    }
                }
            }
        });
    }

    /**
     * The positive button calls CLib.ClSlaveReboot with the device handle. It shows the success
     * toast on 0 and CLib's error text for any other code, and dismisses in both cases; the
     * negative button has no listener.
     */
    private void showRebootDialog(final DevInfo dev) {
        new CustomDialog(this).setTitle(getString(R.string.warn))
                .setMessage(getString(R.string.slave_reboot_sure)).setCancelable(true)
                .setPositiveButton(getString(R.string.slave_reboot_reboot),
                        new CustomDialogInterface.OnClickListener() {

                            @Override
                            public void onClick(CustomDialogInterface dialog, int which,
                                    CharSequence item) {
                                int ret = CLib.ClSlaveReboot(dev.handle);
                                if (ret == 0) {
                                    AlertToast.showAlert(AirPlugTabActivity.this,
                                            getString(R.string.sys_dev_reroot_ok));
                                } else {
                                    CLib.showRSErro(AirPlugTabActivity.this, ret);
                                }
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(getString(R.string.slave_reboot_cancel), null).show();

    }

    /**
     * 初始化其他页面
     */
    private void initPage() {
        // theme_color and each tab_line_imgs entry are indexed by style, so AppStyleManager.appStyle
        // must be 0 or 1. tab_line_imgs is indexed by tab position 0 to 2.
        theme_color = new int[] {
                R.color.main_blue, R.color.main_orange
        };
        // Each pair is {style 0 image, style 1 image}; with style 1, for example, the control
        // tab's selected line image is v3_bottom_contral and its title colour is main_orange.
        int[] drawable_bg = new int[] {
                R.drawable.v3_bottom_contral_b, R.drawable.v3_bottom_contral
        };
        tab_line_imgs.add(drawable_bg);
        int[] drawable_bg1 = new int[] {
                R.drawable.v3_bottom_elec_b, R.drawable.v3_bottom_elec
        };
        tab_line_imgs.add(drawable_bg1);
        int[] drawable_bg2 = new int[] {
                R.drawable.v3_bottom_intell_b, R.drawable.v3_bottom_intell
        };
        tab_line_imgs.add(drawable_bg2);
        // The initial title suffix matches the tab that is selected at the end of this method.
        currentPage = getString(R.string.v3_tab_control);
        Intent controlIntent = new Intent(this, AirPlugControlActivity.class);
        controlIntent.putExtras(Extras);

        Intent elecIntent = new Intent(this, AirPlugElecticMonthsInfoActivity.class);
        elecIntent.putExtras(Extras);

        Intent intelligentIntent = new Intent(this, AirPlugIntelligentActivity.class);
        intelligentIntent.putExtras(Extras);

        tabHost.setup();
        style = AppStyleManager.appStyle;
        // 控制开关
        View tabIndicator1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        controlTab = new TabwidgetHolder();
        controlTab.initHolderView(tabIndicator1);
        controlTab.tabwidget_title.setText(getString(R.string.v3_tab_control));
        // Only the control tab starts with its style image; the other two start with their _w
        // images.
        controlTab.img_line.setImageResource(tab_line_imgs.get(0)[style]);
        // 用电量
        View tabIndicator2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        elecTab = new TabwidgetHolder();
        elecTab.initHolderView(tabIndicator2);
        elecTab.tabwidget_title.setText(getString(R.string.v3_tab_eletric));
        elecTab.img_line.setImageResource(R.drawable.v3_bottom_elec_w);
        // 智能模式
        View tabIndicator3 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        intelligentTab = new TabwidgetHolder();
        intelligentTab.initHolderView(tabIndicator3);
        intelligentTab.tabwidget_title.setText(getString(R.string.v3_tab_intell));
        intelligentTab.img_line.setImageResource(R.drawable.v3_bottom_intell_w);

        // Greys every tab first, then recolours the control tab, giving the initial selected look
        // without going through the listener.
        clearTabImgFilter();
        colorUtils.SetTextColor(controlTab.tabwidget_title, theme_color[style]);
        controlTab.img_line.setColorFilter(main_color);

        tabHost.addTab(tabHost.newTabSpec(getString(R.string.v3_tab_control))
                .setIndicator(tabIndicator1).setContent(controlIntent));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.v3_tab_eletric))
                .setIndicator(tabIndicator2).setContent(elecIntent));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.v3_tab_intell))
                .setIndicator(tabIndicator3).setContent(intelligentIntent));

        // Attached only after the holders and initial styling exist, since the listener reads all
        // three holders.
        tabHost.setOnTabChangedListener(MyTabChangedListener);
        tabHost.setCurrentTab(0);
    }

    private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {

        @Override
        public void onTabChanged(String tabId) {
            // Each change greys all tabs first and then sets images and colours for the selected
            // one; a tabId matching no label leaves every tab grey.
            clearTabImgFilter();
            currentPage = tabId;
            // Rerun so the title suffix shows the new tab label.
            initData();
            if (getString(R.string.v3_tab_control).equals(tabId)) {
                controlTab.img_line.setImageResource(tab_line_imgs.get(0)[style]);
                controlTab.img_line.setColorFilter(main_color);
                elecTab.img_line.setImageResource(R.drawable.v3_bottom_elec_w);
                intelligentTab.img_line.setImageResource(R.drawable.v3_bottom_intell_w);

                colorUtils.SetTextColor(controlTab.tabwidget_title, theme_color[style]);
                colorUtils.SetTextColor(elecTab.tabwidget_title, R.color.gray);
                colorUtils.SetTextColor(intelligentTab.tabwidget_title, R.color.gray);
            } else if (getString(R.string.v3_tab_eletric).equals(tabId)) {
                controlTab.img_line.setImageResource(R.drawable.v3_bottom_contral_w);
                elecTab.img_line.setImageResource(tab_line_imgs.get(1)[style]);
                elecTab.img_line.setColorFilter(main_color);
                intelligentTab.img_line.setImageResource(R.drawable.v3_bottom_intell_w);

                colorUtils.SetTextColor(controlTab.tabwidget_title, R.color.gray);
                colorUtils.SetTextColor(elecTab.tabwidget_title, theme_color[style]);
                colorUtils.SetTextColor(intelligentTab.tabwidget_title, R.color.gray);
            } else if (getString(R.string.v3_tab_intell).equals(tabId)) {
                controlTab.img_line.setImageResource(R.drawable.v3_bottom_contral_w);
                elecTab.img_line.setImageResource(R.drawable.v3_bottom_elec_w);
                intelligentTab.img_line.setImageResource(tab_line_imgs.get(2)[style]);
                intelligentTab.img_line.setColorFilter(main_color);

                colorUtils.SetTextColor(controlTab.tabwidget_title, R.color.gray);
                colorUtils.SetTextColor(elecTab.tabwidget_title, R.color.gray);
                colorUtils.SetTextColor(intelligentTab.tabwidget_title, theme_color[style]);
            }
        }
    };

    /**
     * Depends on the three tab holders already being built by initPage.
     */
    private void clearTabImgFilter() {
        controlTab.img_line.setColorFilter(main_gray_color);
        elecTab.img_line.setColorFilter(main_gray_color);
        intelligentTab.img_line.setColorFilter(main_gray_color);

        controlTab.tabwidget_title.setTextColor(main_gray_color);
        elecTab.tabwidget_title.setTextColor(main_gray_color);
        intelligentTab.tabwidget_title.setTextColor(main_gray_color);
    }

    @Override
    public void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
    }

    /**
     * Holds the title and line views of one inflated tabwidget layout; initHolderView must run
     * before the fields are read.
     */
    public class TabwidgetHolder {
        TextView tabwidget_title;
        ImageView img_line;

        public void initHolderView(View parent) {
            tabwidget_title = (TextView) parent.findViewById(R.id.TextView_tabwidget_title);
            img_line = (ImageView) parent.findViewById(R.id.ImageView_tabwidget_line);
        }
    }

}
