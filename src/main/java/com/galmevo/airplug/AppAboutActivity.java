package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.JustifyTextView;

import java.io.File;

public class AppAboutActivity extends BaseActivity {
    /** 报错 */
    private static final int WEB_ERROR = 1;
    /**
     * Sent as both the device type and the extended type when no device is found, so both query
     * values become 255.
     */
    private static final int IJUNKONWN = 0xff;
    /**
     * User handle passed in the "handle" extra; stays 0 when the intent has no extras.
     */
    private int handle = 0;
    /** 加载网页信息 */
    private WebView webview_about_main;
    /** 判断是否出错 */
    private boolean is_error_page = false;
    /** 设备版本号 */
    private TextView txt_local_version;
    /** app logo */
    private ImageView img_logo;
    /** app name + version */
    private TextView txt_name_version;
    /** local container */
    private View vLocalContainer;
    private boolean is_galaxy_public = true;
    private TextView tvIntroTitle;

    /**
     * Address template whose base comes from a system property with a fixed default; XX, YY, ZZ,
     * VV, AA, MM and NN are tokens that the set* methods replace one by one with regex replaceAll,
     * so a "$" or backslash inside an inserted value is read as replacement syntax.
     */
    public String ABOUT_URL = System.getProperty("stub.http.base", "http://www.vendor.example") + "/about/index.html?devsn=XX&vendorid=YY&apptype=ZZ&version=VV&clientype=android&language=AA&devtype=MM&devextendtype=NN";
    private boolean is_local_about;

    private Bundle Extras;
    /** 声明一个Handler*/
    @SuppressLint("HandlerLeak")
	protected Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    dismissDefualtViews();
                    break;
                case WEB_ERROR:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras the handle stays 0, and getDev then looks up handle 0.
        Extras = this.getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle", 0);
        }

        DevInfo dev = getDev();
        is_local_about = Config.getInstance(this).use_local_about;
        if (is_local_about) {
            is_galaxy_public = false;
            is_local_about = true;
            setContentView(R.layout.page_about_us_local_info);
        } else {
            if (dev != null && dev.vendor_id != null) {
                if (!dev.vendor_id.equals("ixnezo")) {
                    is_local_about = false;
                    is_galaxy_public = false;
                    setContentView(R.layout.page_aboutus);
                } else {
                    is_local_about = true;
                    is_galaxy_public = true;
                    setContentView(R.layout.page_about_us_local_info);
                }
            } else {
                is_local_about = true;
                is_galaxy_public = true;
                setContentView(R.layout.page_about_us_local_info);
            }
        }

        StringBuffer sBuffer = new StringBuffer();
        // Builds "V" + local version + "." + version code, e.g. local version 2.1 and code 35 give
        // "V2.1.35".
        sBuffer.append("V").append(ConfigUtils.getLocalVersion()).append(".").append(ConfigUtils.getVersionCode());
        txt_local_version.setText(sBuffer);

        // 更改标题
        setTitle(getString(R.string.sys_settings_about));

        StringBuffer versionStringBuf = new StringBuffer();
        // Only writes the native library's revision number to the log; the screen does not use it.
        CLibInfo cInfo = CLib.ClGetInfo();
        if (cInfo != null) {
            versionStringBuf.append("xxxaaa current sdk version = ");
            versionStringBuf.append("(").append(String.valueOf(cInfo.svn)).append(")");
            Log.Activity.d(versionStringBuf.toString());
        }

        // The device data must be put into ABOUT_URL before getAboutData loads it, so this order
        // of calls is required.
        if (!is_local_about) {
            /** 获取相关设备信息 */
            getDevData(dev);
            /** 获取about 页面数据 */
            getAboutData();
        } else {
            if (txt_name_version != null) {
                String str_version = ConfigUtils.getLocalVersion() + "." + ConfigUtils.getVersionCode();
                txt_name_version.setText(getString(R.string.app_name) + " V" + str_version);
                txt_name_version.setTextColor(main_color);
                txt_local_version.setVisibility(View.GONE);

            }
        }

        if (ConfigUtils.isTbEnApp()) {
            setLogoTitle(getString(R.string.sys_settings_about));
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) img_logo.getLayoutParams();
            // The compound assignment casts the product back to int, truncating it: a width of 100
            // becomes 190.
            param.width *= 1.9090909f;
            img_logo.setLayoutParams(param);
            img_logo.setBackgroundDrawable(null);
            img_logo.setVisibility(View.GONE);
            vLocalContainer.setBackgroundResource(R.drawable.htchp_en_bg);
            // The name, contact and intro views are only in the local layout, not the web page's.
            if (is_local_about) {
                txt_name_version.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams rParam = (RelativeLayout.LayoutParams) txt_name_version.getLayoutParams();
                rParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                txt_name_version.setLayoutParams(rParam);
                txt_name_version.setText(getString(R.string.pool_en_about_band));
                int pxSize = getResources().getDimensionPixelSize(R.dimen.text_size_bigger);
                // setTextSize takes sp here, so the pixel dimension is converted to dip before it
                // is passed in.
                txt_name_version.setTextSize(MyUtils.px2dip(this, pxSize));
                findViewById(R.id.tv_connect_way).setVisibility(View.GONE);
                JustifyTextView tvDesc = (JustifyTextView)findViewById(R.id.tv_intro_msg);
                tvDesc.setTextSize(12);
            }
            findViewById(R.id.txt_local_version).setVisibility(View.GONE);
        }
    }

    @Override
    protected void initSubView() {
    	super.initSubView();
    	img_logo = (ImageView) findViewById(R.id.img_about_logo);
        txt_local_version = (TextView) findViewById(R.id.txt_local_version);
        // Only the views of the chosen layout are looked up, so in web mode txt_name_version stays
        // null and in local mode webview_about_main does.
        if (!is_local_about) {
            webview_about_main = (WebView) findViewById(R.id.web_about);
        } else {
            txt_name_version = (TextView) findViewById(R.id.tv_app_name);
            JustifyTextView just_txt = (JustifyTextView) findViewById(R.id.tv_intro_msg);
            TextView txt_contact = (TextView) findViewById(R.id.tv_connect_way);
            TextView txt_local_copyright = (TextView) findViewById(R.id.txt_local_copyright);
            if(is_galaxy_public){
            	  just_txt.setVisibility(View.INVISIBLE);
                  txt_contact.setVisibility(View.INVISIBLE);
                  txt_local_copyright.setVisibility(View.INVISIBLE);
            }else{
            	  String copyRight = txt_local_copyright.getText().toString();
                  String str_version = ConfigUtils.getLocalVersion() + "." + ConfigUtils.getVersionCode();
                  copyRight += "\n" + getString(R.string.app_name) + " V" + str_version;
                  txt_local_copyright.setText(copyRight);
            }
        }

        vLocalContainer = findViewById(R.id.rel_local_container_);
        tvIntroTitle = (TextView)findViewById(R.id.tv_intro_title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private DevInfo getDev() {
        UserInfo userInfo;
        DevInfo dev = null;
        // Phone users are looked up in the native library and use its first device; other users
        // come from UserManager and use their master device. Either way null is returned when the
        // user or device is missing.
        if (isPhoneUser) {
            userInfo = CLib.UserLookup(handle);
            if (userInfo != null && userInfo.dev != null && userInfo.dev.length > 0) {
                dev = userInfo.dev[0];
            }
        } else {
            UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
            if (user != null) {
                dev = user.getMasterDeviceInfo();
            }
        }

        return dev;
    }


    private void getDevData(DevInfo dev) {
        /** 获取设备SN号 */
        setDevSn(dev);

        /** 获取厂商信息 */
        setDevVendorid(dev);

        /** 类型问题 */
        setAppType();

        /** 设置版本号 V1.0 */
        setVersion();

        /** 设置页面语言 */
        setAboutPageLanguage();

        /** 获取设备类型，ID */
        setDevType(dev);

        /** 获取设备扩展类型，ID */
        setDevExpType(dev);

    }

    /**
     * Each set* method replaces every copy of its token in the whole current URL, so text put in
     * by an earlier step that contains a later token is rewritten too.
     */
    private void setAppType() {
        ABOUT_URL = ABOUT_URL.replaceAll("ZZ", Config.getInstance(this).airplug_apptype);
    }

    private void setDevVendorid(DevInfo dev) {
        if (dev != null) {
            // An empty or missing vendor id on the device falls back to the vendor id from Config,
            // as when there is no device at all.
            if (dev.vendor_id == null || dev.vendor_id.equals(""))
                ABOUT_URL = ABOUT_URL.replaceAll("YY", Config.getInstance(this).airplug_vendorid);
            else
                ABOUT_URL = ABOUT_URL.replaceAll("YY", dev.vendor_id);
        } else {
            ABOUT_URL = ABOUT_URL.replaceAll("YY", Config.getInstance(this).airplug_vendorid);
        }
    }

    private void setDevSn(DevInfo dev) {
        if (dev != null) {
            ABOUT_URL = ABOUT_URL.replaceAll("XX", MyUtils.FormatSn(dev.sn));
        } else {
            // With no device the serial number is left empty, so the query sends "devsn=" with no
            // value.
            ABOUT_URL = ABOUT_URL.replaceAll("XX", "");
        }
    }

    private void setDevType(DevInfo dev) {
        if (dev != null) {
            ABOUT_URL = ABOUT_URL.replaceAll("MM", dev.sub_type + "");
        } else {
            ABOUT_URL = ABOUT_URL.replaceAll("MM", IJUNKONWN + "");
        }
    }

    private void setDevExpType(DevInfo dev) {
        if (dev != null) {
            ABOUT_URL = ABOUT_URL.replaceAll("NN", dev.ext_type + "");
        } else {
            ABOUT_URL = ABOUT_URL.replaceAll("NN", IJUNKONWN + "");
        }
    }

    protected void setAboutPageLanguage() {
        // Any language other than "en", null included, asks for the Chinese page.
        if (language != null && language.equals("en")) {
            ABOUT_URL = ABOUT_URL.replaceAll("AA", "english");
        } else {
            ABOUT_URL = ABOUT_URL.replaceAll("AA", "chinese");
        }
    }

    private void setVersion() {
        String str_version = ConfigUtils.getLocalVersion() + "." + ConfigUtils.getVersionCode();
        // The concatenation always holds at least ".", so this test passes and VV gets local
        // version + "." + version code.
        if (str_version != null && str_version.length() > 0) {
            ABOUT_URL = ABOUT_URL.replaceAll("VV", ConfigUtils.getLocalVersion() + "." + ConfigUtils.getVersionCode());
        } else {
            // 获取手机版本号
            String verName = null;
            double versionCode = 0;
            try {
                verName = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
                versionCode = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
                // Takes the part of versionName before the first space as a number, e.g. "3.2
                // beta" gives 3.2.
                double localVersion = Double.parseDouble(verName.split(" ")[0].trim());
                ABOUT_URL = ABOUT_URL.replaceAll("VV", versionCode + "." + localVersion);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * handler message.what == 0,dismiss the defualt views
     */
    private void dismissDefualtViews() {
        // Called for message 0; the WebView is made visible only in web mode, where it exists.
        vLocalContainer.setVisibility(View.GONE);
	    if(!is_local_about&&!is_galaxy_public){
	    	webview_about_main.setVisibility(View.VISIBLE);
	    }
    }

    /**
     * Called when a page finishes after a load error: hides the WebView in web mode, brings back
     * the local container and puts the bare version string, without "V", in the version view.
     */
    private void showDefualtViews() {
        if (!is_local_about) {
            webview_about_main.setVisibility(View.GONE);
        } else {
            if ((is_local_about && is_galaxy_public)) {
                webview_about_main.setVisibility(View.GONE);
            }
        }
        vLocalContainer.setVisibility(View.VISIBLE);

        String str_version = ConfigUtils.getLocalVersion() + "." + ConfigUtils.getVersionCode();
        txt_local_version.setText(str_version);
    }

    @SuppressLint("SetJavaScriptEnabled")
	private void getAboutData() {
    	   WebSettings webSettings_cache= webview_about_main.getSettings();
           // JavaScript is turned on for the about page, and LOAD_DEFAULT lets the WebView use its
           // cache by the usual HTTP rules.
           webSettings_cache.setJavaScriptEnabled(true);

           webSettings_cache.setCacheMode(WebSettings.LOAD_DEFAULT);
           webview_about_main.setWebViewClient(new WebViewClient() {
               @Override
               public boolean shouldOverrideUrlLoading(WebView view, String url) {
                   // Each link followed first removes cached files older than one day under the
                   // app's files directory, then loads the link in this same view; returning true
                   // keeps navigation out of other apps.
                   clearCacheFolder(new File(getFilesDir().getAbsolutePath() + CACHE_PATH), 1);
                    view.loadUrl(url);
                   return true;
               }

               @Override
               public void onPageStarted(WebView view, String url, Bitmap favicon) {
                   super.onPageStarted(view, url, favicon);
               }

               @Override
               public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                   super.onReceivedError(view, errorCode, description, failingUrl);
                   view.stopLoading();
                   view.clearView();
                   // Marks the load as failed so that onPageFinished, which still follows, shows
                   // the local views instead of posting message 0.
                   is_error_page = true;
                   android.os.Message msg = handler.obtainMessage();
                   msg.what = WEB_ERROR;
                   handler.sendMessage(msg);
               }

               @Override
               public void onPageFinished(WebView view, String url) {
                   super.onPageFinished(view, url);
                   if (!is_error_page) {
                       android.os.Message msg = handler.obtainMessage();
                       msg.what = 0;
                       handler.sendMessage(msg);
                   } else {
                       showDefualtViews();
                   }
               }
           });

           /** load web a page */
           webview_about_main.loadUrl(ABOUT_URL);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean dealed = false;
        // Back first steps back through the WebView's history; only when there is none, or in
        // local mode with no WebView, does the base class handle the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview_about_main != null) {
            if (webview_about_main.canGoBack()) {
                webview_about_main.goBack();
                dealed = true;
            }
        }

        if (!dealed)
        	dealed = super.onKeyDown(keyCode, event);
        return dealed;
    }

    private static final String CACHE_PATH = "/webcache";

    /**
     * days以前的缓存
     */
    private int clearCacheFolder(File dir, long numDays) {
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                // A null listing throws inside the try; the exception is caught and the count
                // reached so far is returned.
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, numDays);
                    }
                    if (child.lastModified() < System.currentTimeMillis() - numDays * 24L * 60 * 60 * 1000) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }
}
