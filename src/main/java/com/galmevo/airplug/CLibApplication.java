/*
 * Application object that sets up process-wide state at launch and owns the intent that starts and
 * stops CLibService. onCreate stores the application context for static access, marks the app as
 * alive and active, then in order installs the crash handler, creates the main database, loads
 * phone info, registers the device type callback, and finally starts the service. isAppActive is
 * meant to be updated by other code through setisAppActive, while isLiving is only set here.
 */
package com.galmevo.airplug;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuJiaTypeHelper;
import com.ixnezo.utils.CrashHandler;
import com.ixnezo.utils.SQLiteHelper;
import com.ixnezo.utils.SystemInfo;

public class CLibApplication extends Application {
    /**
     * Set in onCreate; getAppContext returns null before then.
     */
    private static Context ctx;
    protected CrashHandler crashHandle;
    private Intent clib_intent;
    private boolean isAppActive;//该应用前后台的状态
    private boolean isLiving;//该应用是否存活

    public boolean getisAppActive() {
        return isAppActive;
    }

    public boolean getIsLiving() {
        return isLiving;
    }

    public void setisAppActive(boolean isAppActive) {
        this.isAppActive = isAppActive;
    }

    public static Context getAppContext() {
        return ctx;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        ctx = this.getApplicationContext();
        isLiving = true;
        isAppActive = true;
        // Built before startService is called, so the null check there passes from then on;
        // stopClibService stops the same service through it.
        clib_intent = new Intent(getApplicationContext(), CLibService.class);

        // 程序开始。
        System.out.println("----------------------------------------------------------");
        System.out.println("--------本程序由示例软件有限公司开发--------------");
        System.out.println("准备启动程序..");
        {
            System.out.println("启动程序崩溃转储信息...");
            crashHandle = CrashHandler.getInstance();
            crashHandle.init(this.getApplicationContext());
        }
        {
            System.out.println("数据库准备...");
            SQLiteHelper.getInstance().create_main_db(this);
        }
        {
            System.out.println("配置文件转换处理...");
        }
        {
            System.out.println("初始化手机环境信息...");
            SystemInfo.getInstance().initConstantInfo(this);
        }
        {
            System.out.println("配置程序信息...");
            OnSetAppDevType();
        }
        {
            System.out.println("启动 Clib 服务...");
            startService(); //open the service
        }


        System.out.println("程序启动结束，进入欢迎界面");
        System.out.println("-------------------------------------------------");
    }

    public void stopClibService() {
        stopService(clib_intent);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public void startService() {
        if (clib_intent != null) {
            startService(clib_intent);
        }
    }

    protected void OnSetAppDevType() {
        // Registers the helper first so that setConfig runs on the callback just installed.
        ShareData.setDevTypeCallback(new WuJiaTypeHelper());
        ShareData.getDevTypeCallback().setConfig();
    }
}
