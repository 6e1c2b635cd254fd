/*
 * Base Activity for the app's screens. It wraps each subclass layout in a shared frame that has a
 * title bar, a right-side drawer menu, a reminder line and an offline/error bar, and it sends view
 * events to overridable hooks. In onResume it registers its MyHandler as the static
 * CLib.ServiceHandler, so library events and network-state messages reach whichever activity
 * resumed last. They are routed to checkStatus, the alarm push dialog, the bind-phone prompt or
 * the subclass CallbackHandler. It also shows weather data and a downloadable banner image, whose
 * file path, text color and download time are kept in the "i+Home" preferences and checked on
 * later visits.
 */
package com.galmevo.airplug;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.AlarmMsg;
import com.ixnezo.clib.AlarmMsgList;
import com.ixnezo.clib.BindPhone;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EnvMonitorInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.http.HttpPacket;
import com.ixnezo.reflect.GetOtherApkRes;
import com.ixnezo.reflect.ReflectResource;
import com.ixnezo.skin.Resource;
import com.ixnezo.upperclass.BannerImgDown;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.ColorUtils;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DownloadFile;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SQLiteHelper;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 控制界面的顶层类,设置回调处理
 */
public class BaseActivity extends Activity {

    /**
     * Right-hand drawer holding List_more_menu. initViews locks it closed, so only the more
     * button, which opens it from code, can show it.
     */
    protected DrawerLayout Layout_more_menu;
    /**
     * Number of occupied title-bar slots on the right. It starts at 1 for the more button, and
     * each addTitleButton call raises it before checking for room, so slots 2 and 3 are the only
     * ones ever filled.
     */
    private int btn_count = 1;
    protected LinearLayout Layout_title;
    protected LinearLayout Layout_content;
    protected View ViewBack;
    protected ImageView imgvMore, imgvBtn2, imgvBtn3;

    protected ImageView ivWeatherIc;
    protected TextView tvWeatherTemp;
    protected TextView tvWeatherAir;
    protected ListView List_more_menu;
    protected TextView text_title;
    protected Bundle _mExtras;
    protected MyHandler myHandler;
    protected LinearLayout llLeftContainer;
    protected LinearLayout llRightContainer;
    protected View remindViewSpace;
    protected TextView remindTxtv;
    /**
     * Cast from getApplication() in onCreate; onStart re-fetches it if it is null before starting
     * the service.
     */
    protected CLibApplication application; // application 类，类库初始化

    // 皮肤包的颜色设置
    public int main_color;
    /**
     * Style colors read in onCreate through AppStyleManager, before any view exists, so subclasses
     * can use them while building views.
     */
    public int main_light_color;

    protected Config ConfigUtils;
    protected BitmapUtils bitmapUtils; // 图片工具类
    protected ColorUtils colorUtils;
    protected SQLiteHelper SQLiteUtils;
    protected EnvMonitorInfo env_info;
    protected View view_dev_offline;
    protected TextView tv_dev_offline;
    /**
     * Static, so turning it off in one activity stops the bind-phone prompt for every activity in
     * the process.
     */
    public static boolean showBindTip = true;
    protected SharedPreferences ihomePref;
    /**
     * When false, neither checkStatus overload touches the offline bar. The View overload of
     * setContentView clears it because that path never finds the offline views.
     */
    protected boolean isNetworkEffect = true;
    // 下载显示
    private static final String PREF_IHOME = "i+Home";
    /**
     * Preference keys for the banner cache. DownloadLogoHandler writes the path, and the year,
     * month and minute-of-month stamps, after a banner is displayed; cleanCache removes all of
     * them together.
     */
    private static final String BANNER_IMG_PATH = "banner_path";
    private static final String BANNER_LANGUAGE = "banner_language";
    private static final String BANNER_TXT_COLIR = "banner_txt_color";
    private static final String BANNER_IMG_NAME = "_banner_img.png";
    protected String banner_img_path;
    protected RelativeLayout banner_bg;
    /**
     * Set while a banner request is outstanding so GetBannerbg sends only one request at a time;
     * setDownloadStart arms a 60 second timer that clears it even if no reply arrives.
     */
    protected boolean isDownloading = false;
    protected String language;
    /**
     * True only between onResume and onPause.
     */
    protected boolean isPageVisible = false;
    public boolean isPhoneUser = false;
    public boolean is_net_ok = true;
    /**
     * Backing list read directly by MoreMenuListAdapter; setMoreMenu swaps the reference and then
     * notifies the adapter.
     */
    protected List<MoreMenuData> moreMenuData; // 新设置界面的显示数据

    protected MoreMenuListAdapter MoreMenuAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content view is set, which is why it comes
        // first here and before setContentView in any subclass.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        application = (CLibApplication) getApplication();
        final Context context = application.getApplicationContext();
        bitmapUtils = BitmapUtils.getInstance(context);
        colorUtils = ColorUtils.getInstance(context);
        SQLiteUtils = SQLiteHelper.getInstance();
        ConfigUtils = Config.getInstance(context);
        myHandler = new MyHandler();
        main_color = AppStyleManager.getStyleRGBColor(this);
        main_light_color = AppStyleManager.getStyleRGBLightColor(this);
        // Registers this activity with its launch extras in the shared activity list; onDestroy
        // removes it.
        ActivityManagement.getInstance().addActivity(this,
                getIntent().getExtras());
        ihomePref = this.getSharedPreferences(PREF_IHOME,
                Context.MODE_PRIVATE);
        isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();
        // Locale and style are applied before super.onCreate, so the activity is created with the
        // chosen language and theme already in place.
        setSuperLanguage();
        setActivityStyle();
        super.onCreate(savedInstanceState);

        Log.AirPlug.d(getClass().getName() + " onCreate called");
    }

    protected void setActivityStyle() {
        AppStyleManager.setActivityStyle(this);
    }

    protected void setNetworkEffect(boolean enabled) {
        isNetworkEffect = enabled;
    }

    protected void setSuperLanguage() {
        language = ConfigUtils.getLanguage();
        // Only "en" and "zh" are kept from the stored setting. Any other value falls back to the
        // device locale's language code, and switchLanguage decides the final value kept in
        // language.
        if (!language.equals("en")
                && !language.equals("zh")) {
            Locale locale = Locale.getDefault(); // 获取手机默认语言
            language = locale.getLanguage();
        }
        language = ConfigUtils.switchLanguage(language, getBaseContext());

    }

    // ----------------------------------------------------------------------------------//

    private Handler DownloadLogoHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            boolean result = true;

            // Only this message code is treated as the end of a banner download. Other messages
            // return false, so the Handler's own handleMessage still sees them.
            if (msg.what == 1193046) {
                // Cancels the 60 second timeout and clears isDownloading before the result is
                // used.
                setDownloadStop();
                // A file that cannot be displayed is treated as bad. Its cached prefs and file are
                // removed and the weather text falls back to black.
                if (!bitmapUtils.display(banner_bg, banner_img_path)) {
                    cleanCache(banner_img_path);
                    setWeatherTxtColor(Color.BLACK);
                } else
                // save txt color and downloadtime
                {
                    setWeatherTxtColor(ihomePref.getInt(BANNER_TXT_COLIR,
                            Color.BLACK));
                    Time time = new Time();
                    /* 取得系统当前时间 */
                    time.setToNow();

                    // Minutes since the start of the month, counting day numbers from 1. For
                    // example, day 5 at 10:30 gives (5*24+10)*60+30 = 7830. initBannerImg compares
                    // this with the same formula to decide whether more than a day has passed.
                    int time_now = (time.monthDay * 24 + time.hour) * 60
                            + time.minute;
                    // Month is stored 1-based because Time.month is 0-based; initBannerImg
                    // compares it with time.month + 1.
                    ihomePref.edit().putString(BANNER_IMG_PATH, banner_img_path)
                            .putInt("last_banner_time_year", time.year)
                            .putInt("last_banner_month", time.month + 1)
                            .putInt("last_banner_time", time_now).commit();
                }
            } else {
                result = false;
            }
            return result;
        }
    });

    /**
     * Receives the GetBannerImg HTTP reply. It overrides MyHandler.handleMessage without calling
     * it, so network-state messages are not processed here. It is also the Handler that the
     * download-timeout Runnable is posted on.
     */
    private Handler GetBannerbgHandler = new MyHandler() {
        @Override
        public void handleMessage(Message msg) {
            String simple_lang = "zh"; // default language
            Bundle rData = msg.getData();
            DownloadFile down = new DownloadFile(BaseActivity.this);
            ArrayList<BannerImgDown> BannerImgDownList = (ArrayList<BannerImgDown>) rData
                    .getSerializable("BannerImgDownList");
            String banner_language = rData.getString("language");

            // The request sent "english" or "chinese"; the reply's language is mapped back to
            // "en", with anything else treated as "zh", to name the cached file.
            if (banner_language != null
                    && banner_language.equals("english"))
                simple_lang = "en";
            // Only the first entry of the list is used; an empty or missing list leaves
            // isDownloading set until the 60 second timer clears it.
            if (BannerImgDownList != null && BannerImgDownList.size() > 0) {
                String down_url = BannerImgDownList.get(0).down_url;
                String str_img_name = BannerImgDownList.get(0).str_img_name;
                String txt_color = BannerImgDownList.get(0).str_txt_color;
                Integer color;

                // The color text may carry a "0x" prefix, for example "0xFF3366" becomes "ff3366"
                // and then 16724838. Eight-digit values above 7fffffff overflow Integer.valueOf
                // and are caught, which leaves the stored color unchanged.
                if (txt_color != null && !txt_color.isEmpty())
                    try {
                        color = Integer.valueOf(txt_color.toLowerCase(
                                Locale.getDefault()).replaceAll("0x", ""), 16);
                        if (color != null) {
                            ihomePref.edit().putInt(BANNER_TXT_COLIR, color)
                                    .commit();
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                // banner_img_path is set before the download starts so DownloadLogoHandler can
                // display and record it when the download finishes.
                banner_img_path = getBannerPath(simple_lang);
                String img_name = simple_lang + BANNER_IMG_NAME;
                down.StartDownloadFile(down_url, img_name,
                        2, DownloadLogoHandler);
            }

        }
    };

    /**
     * Drops every banner preference, the in-memory bitmap for the path and the file itself, so the
     * next initBannerImg sees no file and requests a new banner.
     */
    private void cleanCache(String path) {
        Log.Activity.d("cleanCache  " + path);
        ihomePref.edit().remove(BANNER_TXT_COLIR).remove(BANNER_LANGUAGE)
                .remove(BANNER_IMG_PATH).remove("last_banner_time_year")
                .remove("last_banner_month").remove("last_banner_time").commit();
        bitmapUtils.clearCache(path);

        FileUtils fileUtils = new FileUtils(getBaseContext());
        fileUtils.deleteSDFile(path);

    }

    /**
     * Builds the per-language file path, for example "en" gives dirForApp() +
     * "/banner_imgs/en_banner_img.png". A null lang uses the current language.
     */
    private String getBannerPath(String lang) {

        // download file
        FileUtils fileUtils = new FileUtils(getBaseContext());
        if (lang == null)
            lang = language;
        return new StringBuffer().append(fileUtils.dirForApp())
                .append("/banner_imgs/").append(lang)
                .append(BANNER_IMG_NAME).toString();
    }

    private void GetBannerbg(String devsn, String vendername, String version) {

        // A second call while a request is pending does nothing. If HttpPacket.clone returns null
        // nothing is sent and isDownloading stays false.
        if (!isDownloading) {
            HttpPacket pkt = HttpPacket.clone(this, "GetBannerImg",
                    GetBannerbgHandler);
            if (pkt != null) {
                Bundle sData = new Bundle();
                sData.putString("devsn", devsn);
                sData.putString("vendorid", vendername);
                sData.putString("version", version);
                sData.putString("apptype",
                        Config.getInstance(this).airplug_apptype);
                if (language
                        .equals("en")) {
                    sData.putString("language", "english");
                } else
                    sData.putString("language", "chinese");
                pkt.makeSendBuffer(sData);
                pkt.SendRequest("GET");
                // Marked as started only after the request is sent, which arms the timeout that
                // clears isDownloading after 60 seconds.
                setDownloadStart();
            }
        }
    }

    /**
     * Must run before initWeatherInfo, which returns false while ivWeatherIc is null.
     */
    protected void initWeatherView() {
        ivWeatherIc = (ImageView) findViewById(R.id.iv_weather_ic);
        tvWeatherTemp = (TextView) findViewById(R.id.tv_weather_temp);
        tvWeatherAir = (TextView) findViewById(R.id.tv_weather_info);
    }

    // 是否要下载背景图片
    protected void initBannerImg(RelativeLayout rel_banner_bg, String devsn,
                                 String vendername) {
        /* 定义一个Time对象 */
        Time time = new Time();
        /* 取得系统当前时间 */
        time.setToNow();
        // banner_bg is kept even when there is no SD card, so later display calls have a target.
        banner_bg = rel_banner_bg;
        FileUtils fileUtils = new FileUtils(this);
        if (!fileUtils.hasSD())
            return;
        String path = getBannerPath(language);
        int last_banner_year = ihomePref.getInt("last_banner_time_year", 0);
        int last_banner_month = ihomePref.getInt("last_banner_month", 0);
        int last_banner_time = ihomePref.getInt("last_banner_time", 0);

        // A refresh is needed if the file is missing, the stored year is older, the stored month
        // is older in the same year, or more than 1440 minutes have passed in the same month. For
        // example, last 6360 (day 4, 10:00) and now 7830 give 1470 > 1440, so a refresh happens.
        int time_now = (time.monthDay * 24 + time.hour) * 60 + time.minute;
        if (!fileUtils.FileExists(path)
                || ((last_banner_year < time.year)
                || ((last_banner_year == time.year)
                && (last_banner_month < (time.month + 1)) || (last_banner_year == time.year)
                && (last_banner_month == (time.month + 1))
                && ((time_now - last_banner_time) > 24 * 60)))) {
            // The version sent is the local version and version code joined by a dot.
            String version = ConfigUtils.getLocalVersion() + "."
                    + ConfigUtils.getVersionCode();
            // The old banner and its prefs are removed before the request, so a failed download
            // leaves no banner rather than the stale one.
            cleanCache(path);
            if (vendername == null)
                vendername = "";
            GetBannerbg(devsn, vendername, version);
        } else {

            // With a fresh file already on disk it is just displayed; a file that fails to decode
            // is purged, so the next call downloads again.
            if (path != null && !path.isEmpty()
                    && !bitmapUtils.display(banner_bg, path)) {
                cleanCache(path);
            }
        }

    }

    /**
     * Returns false, changing nothing, when the container or handle is missing or initWeatherView
     * has not run. It hides the container and returns false when the library has no city for this
     * handle.
     */
    protected boolean initWeatherInfo(LinearLayout env_lin, final int handle) {
        if (env_lin == null || handle == 0 || ivWeatherIc == null) {
            return false;
        }
        env_info = CLib.ClEnvMonitorGetInfo(handle);
        if (env_info == null || env_info.city == null
                || env_info.city.equals("")) {
            env_lin.setVisibility(View.GONE);
            return false;
        }
        // The icon is only changed for a non-blank weather string and is tinted with the style
        // color.
        if (env_info.weather != null && !env_info.weather.trim().isEmpty()) {
            ivWeatherIc.setColorFilter(AppStyleManager
                    .getStyleRGBColor(BaseActivity.this));
            int weatherId = getWeatherIconRes(env_info.weather);
            ivWeatherIc.setImageResource(weatherId);
        }

        tvWeatherTemp.setText(MyUtils.getDisplayTemp(this,
                env_info.temperature) + MyUtils.getTempUintString(this));
        if (env_info.air_quality != null && !env_info.air_quality.equals("")) {
            tvWeatherAir.setText(env_info.air_quality);
        }
        // The text color comes from the last banner reply, defaulting to black, so weather text
        // matches the banner image.
        int color = ihomePref.getInt(BANNER_TXT_COLIR, Color.BLACK);
        setWeatherTxtColor(color);
        // The weather panel is hidden whenever the language is English, even when data was found.
        if ("en".equals(language))
            env_lin.setVisibility(View.GONE);
        else
            env_lin.setVisibility(View.VISIBLE);
        env_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getBaseContext(), EnvironmentInfo.class);
                it.putExtra("handle", handle);
                startActivity(it);
            }
        });
        return true;
    }

    /**
     * Checks the localized words in a fixed order and the first one contained wins, so a
     * description containing both the thunder and rain words gets the thunder icon. With no match
     * it returns env_sunshine_cloudy.
     */
    private int getWeatherIconRes(String weatherStr) {
        int ret = R.drawable.env_sunshine_cloudy;
        if (weatherStr.contains(getString(R.string.env_snow))) {
            ret = R.drawable.ic_weather_snow;
        } else if (weatherStr.contains(getString(R.string.env_thunder))) {
            ret = R.drawable.ic_weather_thunder;
        } else if (weatherStr.contains(getString(R.string.env_rain))) {
            ret = R.drawable.ic_weather_rain;
        } else if (weatherStr.contains(getString(R.string.env_cloudy))) {
            ret = R.drawable.ic_weather_cloudy;
        } else if (weatherStr.contains(getString(R.string.env_sunshine_cloudy))) {
            ret = R.drawable.ic_weather_cloud;
        } else if (weatherStr.contains(getString(R.string.env_sunshine))) {
            ret = R.drawable.ic_weather_sunny;
        } else if (weatherStr.contains(getString(R.string.env_fog))) {
            ret = R.drawable.ic_weather_fog;
        }
        return ret;
    }

    private void setWeatherTxtColor(int color) {
        if (tvWeatherAir != null && tvWeatherTemp != null) {
            // Forces full alpha because banner colors are parsed from six hex digits; 0xFF3366
            // becomes 0xFFFF3366. It does nothing until initWeatherView has run.
            color = color | 0xFF000000;
            tvWeatherAir.setTextColor(color);
            tvWeatherTemp.setTextColor(color);
        }
    }

    // 初始化下载天气
    public void initEnvInfo(RelativeLayout rel_banner_bg,
                            LinearLayout enfLayout, int handle, String devsn, String vendername) {
        // An empty or null vendor name is replaced with the configured airplug_vendorid before the
        // banner lookup.
        banner_bg = rel_banner_bg;
        initBannerImg(rel_banner_bg, devsn,
                vendername == null || vendername.equals("") ? ConfigUtils.airplug_vendorid
                        : vendername);
        initWeatherInfo(enfLayout, handle);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every subclass layout is placed inside main_page. initViews fills its title and content
        // areas, and only then the initSubView hook runs, so subclasses can find their views
        // there.
        super.setContentView(R.layout.main_page);
        initViews(layoutResID); // 初始化界面

        initSubView();
    }

    // ----------------------------------------------------------------------------------//

    protected void initSubView() {
    }

    /**
     * Hook run just before the drawer opens from the more button, so subclasses can refresh menu
     * data first.
     */
    protected void onclickMoreListener() {
    };

    protected void baseViewOnClickListerCallBack(View v) {

    }

    protected void baseViewOnLongClickListenCallBack(View v) {

    }

    protected void baseOnTouchListenerCallBack(View view, MotionEvent event) {

    }

    /**
     * All three setters share one lazily built listener per kind, which forwards to the
     * overridable callbacks above; a null view is ignored.
     */
    protected void setSubViewOnClickListener(View SubView) {
        if (SubView != null)
            SubView.setOnClickListener(getBaseOnClickListener());
    }

    protected void setSubViewOnLongClickListener(View SubView) {
        if (SubView != null)
            SubView.setOnLongClickListener(getBaseOnLongClickListener());
    }

    protected void setSubViewOnTouchListener(View SubView) {
        if (SubView != null)
            SubView.setOnTouchListener(getBaseOnTouchListener());
    }

    protected View.OnClickListener baseOnClickListener;

    protected View.OnLongClickListener baseOnLongClickListener;

    protected View.OnTouchListener baseOnTouchListener;

    private View.OnTouchListener getBaseOnTouchListener() {
        if (baseOnTouchListener == null) {
            // The touch listener forwards every event and then consumes it. Clicks happen only
            // because ACTION_UP calls performClick, which runs any click listener set on the view.
            baseOnTouchListener = new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    baseOnTouchListenerCallBack(v, event);

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        return v.performClick();
                    }

                    return true;
                }
            };
        }
        return baseOnTouchListener;
    }

    protected View.OnClickListener getBaseOnClickListener() {
        if (baseOnClickListener == null) {
            baseOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    baseViewOnClickListerCallBack(v);
                }
            };
        }
        return baseOnClickListener;
    }

    protected View.OnLongClickListener getBaseOnLongClickListener() {
        if (baseOnLongClickListener == null) {
            baseOnLongClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    baseViewOnLongClickListenCallBack(v);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            };
        }
        return baseOnLongClickListener;
    }

    protected View getLayout(int layoutResID) {
        LayoutInflater mInflater = LayoutInflater.from(this);
        View resApkLayoutView;

        // With a skin configured, the layout is looked up by resource name in the external
        // package. If that package has no matching layout, the local one is inflated instead.
        if (ConfigUtils.Skin != null) {
            String resApkPath = ConfigUtils.Skin.Path;
            Resource.SkinRes = GetOtherApkRes.getResources(this, resApkPath);
            Resource.SkinReflect = new ReflectResource(Resource.SkinRes,
                    "com.example.resapk");
            String layoutName = Resource.getResourceName(this, layoutResID);
            resApkLayoutView = Resource.SkinReflect.getResApkLayoutView(this,
                    layoutName);
            // 如果用外部资源包不能够获得想要的layout 则加载本地的 避免界面解析有误。
            if (resApkLayoutView == null)
                resApkLayoutView = LayoutInflater.from(this).inflate(
                        layoutResID, null);
        } else {
            resApkLayoutView = mInflater.inflate(layoutResID, null);
        }
        return resApkLayoutView;
    }

    /**
     * Null or empty text hides both the reminder line and its spacer. The views come from
     * initViews, so this must not run after the View overload of setContentView.
     */
    public void setRemindText(String txt) {
        if (TextUtils.isEmpty(txt)) {
            remindViewSpace.setVisibility(View.GONE);
            remindTxtv.setVisibility(View.GONE);
        } else {
            remindViewSpace.setVisibility(View.VISIBLE);
            remindTxtv.setVisibility(View.VISIBLE);
            remindTxtv.setText(txt);
        }
    }

    public void setTitleBgColor(int color) {
        // The first child is the custom_title view that initViews adds, so this recolors the title
        // bar itself and not the container.
        if (Layout_title.getChildCount() > 0) {
            final View title = Layout_title.getChildAt(0);
            title.setBackgroundColor(color);
        }
    }

    protected void initViews(int layoutResID) {
        LayoutInflater mInflater = LayoutInflater.from(this);
        View TitleView = mInflater.inflate(R.layout.custom_title, null);
        View ContentView = getLayout(layoutResID);
        Layout_title = (LinearLayout) findViewById(R.id.LinearLayout_main_page_title);
        Layout_content = (LinearLayout) findViewById(R.id.LinearLayout_main_page_content);
        Layout_more_menu = (DrawerLayout) findViewById(R.id.DrawerLayout_main_page_title);
        List_more_menu = (ListView) findViewById(R.id.ListView_main_page_more_menu);

        view_dev_offline = findViewById(R.id.rl_control_dev_offline);
        tv_dev_offline = (TextView) findViewById(R.id.tv_dev_offline_txt);

        // RelativeLayout params are passed to LinearLayout parents; addView accepts them because
        // they extend ViewGroup.LayoutParams, and both children get MATCH_PARENT in each
        // direction.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        Layout_title.addView(TitleView, params);
        Layout_content.addView(ContentView, params);

        ViewBack = TitleView
                .findViewById(R.id.Button_custom_title_back);
        llLeftContainer = (LinearLayout) findViewById(R.id.LinearLayout_custom_title_back);
        llRightContainer = (LinearLayout) findViewById(R.id.LinearLayout_custom_title_right);
        imgvMore = (ImageView) findViewById(R.id.img_custom_title_btn1);
        imgvBtn2 = (ImageView) findViewById(R.id.img_custom_title_btn2);
        imgvBtn3 = (ImageView) findViewById(R.id.img_custom_title_btn3);
        text_title = (TextView) TitleView
                .findViewById(R.id.TextView_custom_title_title);

        remindViewSpace = findViewById(R.id.view_space);
        remindTxtv = (TextView) findViewById(R.id.txtv_search_remind_txt);

        imgvMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onclickMoreListener();
                // Closing first and then opening shows the locked-closed drawer from code; the
                // lock only blocks swipe gestures.
                Layout_more_menu.closeDrawer(Gravity.RIGHT);
                Layout_more_menu.openDrawer(Gravity.RIGHT);
            }
        });
        ViewBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackBtnClick();
            }
        });
        moreMenuData = new ArrayList<MoreMenuData>();
        MoreMenuAdapter = new MoreMenuListAdapter(this);
        List_more_menu.setAdapter(MoreMenuAdapter);
        List_more_menu.setDivider(getResources().getDrawable(
                R.drawable.air_plug_list_gray_line));
        List_more_menu.setDividerHeight(1);
        // Locked closed, so the drawer opens only through the more button.
        Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

    }

    @Override
    public void setContentView(View view) {
        // This overload skips main_page and initViews. The title, drawer, remind and offline
        // fields stay null, so methods that use them must not be called; the network state is
        // not shown (no offline bar) and onStart leaves the title alone.
        super.setContentView(view);
        isNetworkEffect = false;
        initSubView();

    }

    protected void onBackBtnClick() {
        finish();
    }

    /**
     * Swaps the text title for the logo. The 48dp left padding is added only when the back view is
     * GONE; setBackButtonVisibility(false) uses INVISIBLE, so it does not trigger this padding.
     */
    protected void setLogoTitle() {
        text_title.setVisibility(View.GONE);
        ImageView logoView = (ImageView) findViewById(R.id.Button_custom_title_logo);
        logoView.setVisibility(View.VISIBLE);
        if (ViewBack.getVisibility() == View.GONE) {
            int paddingLeft = MyUtils.dip2px(this, 48);
            llLeftContainer.setPadding(paddingLeft, 0, 0, 0);
        }
    }

    /**
     * Same as setLogoTitle() but also puts the text in the reminder line under the title.
     */
    protected void setLogoTitle(String title) {
        setRemindText(title);
        text_title.setVisibility(View.GONE);
        ImageView logoView = (ImageView) findViewById(R.id.Button_custom_title_logo);
        logoView.setVisibility(View.VISIBLE);
        if (ViewBack.getVisibility() == View.GONE) {
            int paddingLeft = MyUtils.dip2px(this, 48);
            llLeftContainer.setPadding(paddingLeft, 0, 0, 0);
        }
    }

    protected void setTitle(String title) {
        text_title.setText(title);
    }

    protected void setTitleVisibility(boolean Visibility) {
        if (Visibility)
            Layout_title.setVisibility(View.VISIBLE);
        else
            Layout_title.setVisibility(View.GONE);
    }

    protected void setBackButtonVisibility(boolean Visibility) {
        if (Visibility)
            ViewBack.setVisibility(View.VISIBLE);
        else
            ViewBack.setVisibility(View.INVISIBLE);
    }

    /**
     * The first accepted button goes in slot 2 and the second in slot 3; later calls return false.
     * A call rejected because ResID <= 0 still consumes a slot, since btn_count rises first.
     */
    protected boolean addTitleButton(int ResID,
                                     View.OnClickListener imgvBtnOnClickListener) {
        boolean result = false;
        btn_count++;
        if (btn_count > 3 || ResID <= 0)
            return result;
        switch (btn_count) {
            case 2:
                imgvBtn2.setImageResource(ResID);
                imgvBtn2.setOnClickListener(imgvBtnOnClickListener);
                imgvBtn2.setVisibility(View.VISIBLE);
                break;
            case 3:
                imgvBtn3.setImageResource(ResID);
                imgvBtn3.setOnClickListener(imgvBtnOnClickListener);
                imgvBtn3.setVisibility(View.VISIBLE);
                break;
            default:
                return result;
        }
        result = true;
        return result;
    }

    /**
     * Text buttons are inserted into the right container instead of filling the image slots. The
     * first goes at child index 2 and the second at index 1, so the second sits before the first.
     * These calls share btn_count with the image overload.
     */
    protected boolean addTitleButton(String text,
                                     View.OnClickListener textOnClickListener) {
        boolean result = false;
        btn_count++;
        if (btn_count > 3)
            return result;
        TextView txtv = buildTitleTextView(text, 12);
        txtv.setOnClickListener(textOnClickListener);
        switch (btn_count) {
            case 2:
                llRightContainer.addView(txtv, 2);
                break;
            case 3:
                llRightContainer.addView(txtv, 1);
                break;

            default:
                return result;
        }
        result = true;
        return result;
    }

    private TextView buildTitleTextView(String txt, int spSize) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        TextView txtv = new TextView(this);
        txtv.setGravity(Gravity.CENTER);
        txtv.setText(txt);
        txtv.setTextSize(TypedValue.COMPLEX_UNIT_SP, spSize);
        txtv.setLayoutParams(lp);
        txtv.setTextColor(Color.WHITE);
        txtv.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_custom_title_item));
        return txtv;
    }

    protected CustomDialogInterface.OnClickListener MoreMenuListener;

    /**
     * Hiding the more button also relocks the drawer closed. The listener receives the row
     * position and title when a row is tapped.
     */
    protected void setMoreMenu(boolean Visibility, List<MoreMenuData> data,
                               CustomDialogInterface.OnClickListener listener) {
        if (Visibility) {
            imgvMore.setVisibility(View.VISIBLE);
        } else {
            imgvMore.setVisibility(View.GONE);
            Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        MoreMenuListener = listener;
        moreMenuData = data;
        MoreMenuAdapter.notifyDataSetChanged();
    }

    // 对title按钮大小进行纠正
    private void adjustTitleSize() {

        // Balances the left and right title areas so the title stays centered. With back visible,
        // the more button visible, btn_count 2 and a 48px item size, left is 48 and right is 96,
        // so the left container is widened to 96.
        if (Layout_title == null || Layout_title.getVisibility() == View.GONE) {
            return;
        }
        int itemSize = getResources().getDimensionPixelSize(
                R.dimen.custom_title_size);
        int rightItemNum = (imgvMore.getVisibility() == View.VISIBLE) ? btn_count
                : btn_count - 1;
        int left = (ViewBack.getVisibility() == View.VISIBLE) ? itemSize : 0;
        int right = rightItemNum * itemSize;
        if (left != right) {
            if (left > right) {
                ViewGroup.LayoutParams lp = llRightContainer.getLayoutParams();
                lp.width = left;
                llRightContainer.setLayoutParams(lp);
            } else {
                ViewGroup.LayoutParams lp = llLeftContainer.getLayoutParams();
                lp.width = right;
                llLeftContainer.setLayoutParams(lp);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.AirPlug.d(getClass().getName() + " onStart called");
        // Title balancing is skipped when isTbEnApp() is true.
        if (!ConfigUtils.isTbEnApp())
            adjustTitleSize();
        // Restarts the library service whenever any screen starts and finds it not running.
        if (!CLibService.isServiceRunning(getBaseContext(), CLibService.class.getName())) {
            if (application == null)
                application = (CLibApplication) getApplication();
            application.startService();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.AirPlug.d(getClass().getName() + " onRestart called");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.AirPlug.d(getClass().getName() + " onResume called");
        isPageVisible = true;
        // The first resume after the app was marked inactive in onStop tells CLib the phone is
        // back in the foreground.
        if (!application.getisAppActive()) {
            CLib.ClSetPhoneBackground(false);
            application.setisAppActive(true);
            Log.Activity.d("The app enters from the backstage.");
        }
        // Registering here makes the most recently resumed activity the single receiver of CLib
        // service events.
        setHandler();
        // Applies the current network state at once, because a change while this screen was hidden
        // would not have reached it.
        checkStatus(SystemInfo.getInstance().netState); // 对所有界面的网络初始化状态进行检测

    }

    @Override
    protected void onPause() {
        super.onPause();
        isPageVisible = false;
        Log.AirPlug.d(getClass().getName() + " onPause called");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.AirPlug.d(getClass().getName() + " onStop called");
        // The stop of one screen marks the app as backgrounded only when no process with this
        // package name has foreground importance.
        if (!isAppOnForeground()) {
            // 应用已不在前台，通知 CLib 进入后台状态
            CLib.ClSetPhoneBackground(true);
            application.setisAppActive(false);
            Log.Activity.d("The app runs in the background.");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManagement.getInstance().removeActivity(this);
        Log.AirPlug.d(getClass().getName() + " onDestroy called");
    }

    /**
     * Network-state messages update the offline bar. Other messages carry event, obj_handle and
     * err_no in their data bundle. They are passed to CallbackHandler, which subclasses override,
     * after which event 20 may raise the bind-phone prompt.
     */
    public class MyHandler extends Handler {
        public MyHandler() {
        }

        public MyHandler(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SystemInfoBroadcast.WHAT_NET_STATE) {
                Bundle msgData = msg.getData();
                if (msgData != null) {
                    int netState = msgData.getInt("net_state");
                    checkStatus(netState);
                }
            } else {
                Bundle bundle = msg.getData();
                int event = bundle.getInt("event");
                int obj_handle = bundle.getInt("obj_handle");
                int err_no = bundle.getInt("err_no");
                if (event == 503) {// 接收所有的安防推送消息
                    AlarmMsgList msg_list = CLib.ClGetAlarmMsg(obj_handle);
                    showPushDialog(msg_list);
                } else {
                    CallbackHandler(event, obj_handle, err_no);// 在子activity中处理
                    if (showBindTip && event == 20) {
                        showBindTips(obj_handle);
                    }
                }
            }
        }
    }

    protected void setHandler() {

        CLib.ServiceHandler = myHandler;
    }

    protected void showPushDialog(AlarmMsgList msg_list) {

        // Nothing is shown for an empty list or a device that CLib.DevLookup does not know.
        if (msg_list == null || msg_list.msg.length <= 0)
            return;
        DevInfo dev = CLib.DevLookup(msg_list.dev_sn);
        if (dev == null)
            return;

        final AlarmMsg log = msg_list.msg[0];

        AlarmMsg[] log_list = msg_list.msg;
        if (log_list != null) {

            // Every received message is marked read before saving, because the dialog counts as
            // showing them.
            for (int k = 0; k < log_list.length; k++)
                log_list[k].is_read = true;
            SQLiteUtils.insertLogs(this, msg_list.dev_sn, log_list);
            int max_uuid = 0;
            // The last element's alarm_uuid is stored as the device's highest log id; an empty
            // array stores 0.
            if (log_list.length > 0)
                max_uuid = log_list[log_list.length - 1].alarm_uuid;
            ConfigUtils.setLogsMaxUUID(msg_list.dev_sn, max_uuid);
        }

        View layout_push = getLayout(R.layout.liststyle_safe_push);
        View view_push = layout_push
                .findViewById(R.id.RelativeLayout_safepush_main);
        ImageView img_eq = (ImageView) layout_push
                .findViewById(R.id.img_safepush);
        TextView text_name = (TextView) layout_push
                .findViewById(R.id.text_safepush_name);
        TextView text_msg = (TextView) layout_push
                .findViewById(R.id.text_safepush_sms);
        TextView text_start = (TextView) layout_push
                .findViewById(R.id.text_safepush_start);
        TextView text_last = (TextView) layout_push
                .findViewById(R.id.text_safepush_last);
        TextView text_sn = (TextView) layout_push
                .findViewById(R.id.text_safepush_sn);
        view_push.setBackgroundResource(0);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d H:mm:ss",
                Locale.getDefault());

        bitmapUtils.display(img_eq, Equipment.getEqImg(log.alarm_type));
        text_name.setText(log.alarm_name);
        text_msg.setText(log.alarm_msg);
        text_sn.setText("S/N: " + MyUtils.FormatSn(log.dev_sn));
        // alarm_time is in seconds; multiplying by 1000L makes the product a long and avoids int
        // overflow.
        text_start.setText(sdf.format(new Date(log.alarm_time * 1000L)));
        // A negative duration is clamped to 0. Exactly 1 second is built from the "last" and
        // second strings directly; other values go through TimeUtils.durationFormatSecond.
        if (log.alarm_duration < 0)
            log.alarm_duration = 0;
        if (log.alarm_duration == 1)
            text_last.setText(getString(R.string.timer_desp_last) + "1"
                    + getString(R.string.timeformat_second));
        else
            text_last.setText(getString(R.string.timer_desp_last)
                    + TimeUtils.durationFormatSecond(this, log.alarm_duration));

        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(getString(R.string.safe_detail_log_title)).setView(
                layout_push);
        dialog.setPositiveButton(getString(R.string.common_ok),
                new CustomDialogInterface.OnClickListener() {

                    @Override
                    public void onClick(CustomDialogInterface dialog, int which,
                                        CharSequence item) {
                    }
                });
        dialog.show();

    }

    /**
     * Empty by default; subclasses override it to react to library events delivered through
     * MyHandler.
     */
    protected void CallbackHandler(int event, int obj_handle, int err_no) {

    }

    private class MoreMenuViewHolder {

        public ImageView image;
        public TextView title;
        public View bar;

        public void initSubView(View page_view) {
            image = (ImageView) page_view.findViewById(R.id.img_list_defualt);
            title = (TextView) page_view
                    .findViewById(R.id.txt_list_defualt_desp1);
            bar = page_view.findViewById(R.id.rel_list_defualt);

        }
    }

    /**
     * Reads the outer moreMenuData on every call, so setMoreMenu only has to replace the list and
     * notify.
     */
    public class MoreMenuListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context mContext;

        public MoreMenuListAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return moreMenuData != null ? moreMenuData.size() : 0;
        }

        @Override
        public MoreMenuData getItem(int position) {
            // Out-of-range positions and a null list return null instead of throwing.
            return moreMenuData != null && position < moreMenuData.size() ? moreMenuData.get(position)
                    : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final MoreMenuViewHolder holder;
            // Rows are recycled. The holder is built and styled once per inflated view, while the
            // text, icon and click listener are reset on every call for the current position.
            if (convertView == null) {
                holder = new MoreMenuViewHolder();
                convertView = mInflater.inflate(R.layout.liststyle_main, null);
                holder.initSubView(convertView);

                AppStyleManager.setMenuItemClickSelectorStyle(mContext, holder.bar);
                convertView.setTag(holder);
            } else {
                holder = (MoreMenuViewHolder) convertView.getTag();
            }
            MoreMenuData data = moreMenuData.get(position);

            holder.title.setText(data.Title);
            holder.title.setTextColor(getResources().getColor(R.color.foreground));
            bitmapUtils.display(holder.image, data.ResID);

            addClickListener(holder, position);

            return convertView;
        }

        private void addClickListener(final MoreMenuViewHolder holder,
                                      final int position) {
            holder.bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is looked up again at click time from the current list. The
                    // listener gets a null dialog, the position and the title, and the drawer
                    // closes afterwards.
                    MoreMenuData data = moreMenuData.get(position);
                    if (MoreMenuListener != null)
                        MoreMenuListener.onClick(null, position, data.Title);
                    Layout_more_menu.closeDrawer(Gravity.RIGHT);
                }
            });

        }
    }

    public void showBindTips(final int handle) {
        // Nothing is shown when the library returns no request list. The message replaces "XX"
        // with the number of pending requests, and "Look" opens BindPhoneTabActivity on its apply
        // view for the same handle.
        BindPhone bindInfo = CLib.ClUserGetBindPhoneRequestList(handle);
        if (bindInfo == null || bindInfo.items == null)
            return;

        String msg = getString(R.string.bind_resave_tip).replace("XX",
                bindInfo.items.length + "");

        msg = msg + getString(R.string.bind_phone_apply);
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(getString(R.string.common_prompt)).setMessage(msg)
                .setNegativeButton(getString(R.string.common_cancle), null)
                .setPositiveButton(getString(R.string.common_look),
                        new CustomDialogInterface.OnClickListener() {

                            @Override
                            public void onClick(CustomDialogInterface dialog,
                                                int which, CharSequence item) {
                                Intent it = new Intent(BaseActivity.this,
                                        BindPhoneTabActivity.class);
                                it.putExtra("handle", handle);
                                it.putExtra("view_apply", true);
                                startActivity(it);
                            }
                        }).show();

    }

    /**
     * 设置StatusErr的是否是背景全屏的
     */
    protected void setStatusErrFullScreenEnabled(boolean enabled) {
        // Width is always set to MATCH_PARENT, but height is changed only when enabled, so passing
        // false keeps whatever height the bar already had.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view_dev_offline.getLayoutParams();
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        if (enabled)
            lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        view_dev_offline.setLayoutParams(lp);
    }

    /**
     * 为statusErrDialog 设置点击事件
     * @param listener
     */
    protected void setErrStausClickListener(View.OnClickListener listener) {
        // A null listener is ignored and leaves any earlier listener in place.
        if (listener != null) {
            view_dev_offline.setOnClickListener(listener);
        }
    }

    protected void checkStatus(int netState) {
        if (isNetworkEffect) {
            Log.Activity.d("检查网络状态");
            // -1 is the only value that shows the network error bar and sets is_net_ok false; any
            // other value hides the bar.
            if (netState == -1) {
                tv_dev_offline.setText(R.string.sys_net_err);
                view_dev_offline.setVisibility(View.VISIBLE);
                is_net_ok = false;
            } else {
                view_dev_offline.setVisibility(View.GONE);
                is_net_ok = true;
            }
        }

    }

    protected void checkStatus(int event, DevInfo dev) {

        if (isNetworkEffect) {
            if (dev == null)
                return;
            // Device status is shown only while the network itself is up, so it does not hide the
            // network error shown by checkStatus(int).
            if (SystemInfo.getInstance().netState != -1) {
                int status = R.string.sys_dev_offline;
                int visible = View.GONE;
                // An online device with event 1 shows sys_dev_net_err. An offline device shows
                // sys_dev_offline, or sys_dev_err_pwd when last_err is 3. Any other case hides the
                // bar.
                if (event == 1
                        && dev.is_online) {
                    status = R.string.sys_dev_net_err;
                    visible = View.VISIBLE;
                } else if (!dev.is_online) {
                    visible = View.VISIBLE;
                    if (dev.last_err == 3) {
                        status = R.string.sys_dev_err_pwd;
                    }
                }
                tv_dev_offline.setText(status);
                view_dev_offline.setVisibility(visible);

            }
        }
    }

    protected Runnable downloadCancel;

    protected void setDownloadStart() {
        isDownloading = true;
        if (downloadCancel == null)
            downloadCancel = new Runnable() {
                @Override
                public void run() {
                    isDownloading = false;
                }
            };
        // If no download result arrives within 60 seconds, isDownloading is cleared so a later
        // initBannerImg can request again.
        GetBannerbgHandler.postDelayed(downloadCancel, 60 * 1000l);
    }

    protected void setDownloadStop() {
        GetBannerbgHandler.removeCallbacks(downloadCancel);
        isDownloading = false;
    }

    protected boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        // A null process list is treated as background.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

    protected void startSelfActivity() {
        // Relaunches this same activity class with its original intent and extras;
        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing instance in the task.
        Intent intent = getIntent();
        intent.setClass(this, getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

}
