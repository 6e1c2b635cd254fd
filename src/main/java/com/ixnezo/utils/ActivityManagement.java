/*
 * Keeps one process-wide stack of open activities, each paired with the extras it was opened with.
 * Screens enter through addActivity and leave through removeActivity or the finish methods. After
 * each add or remove, the class name and extras of the lowest stack entry that is not a
 * BridgeActivity are recorded for later lookup. The exit methods finish every tracked activity and
 * may log users out, stop the native service or kill the process.
 */
package com.ixnezo.utils;

import android.app.Activity;
import android.os.Bundle;

import com.ixnezo.common.UserManager;
import com.galmevo.airplug.BridgeActivity;
import com.galmevo.airplug.CLibApplication;

import java.util.Stack;

public class ActivityManagement
{
    /**
     * Created lazily on the first getInstance call, with no locking.
     */
    private static ActivityManagement instance;
    /**
     * Created only by addActivity, so the other methods expect at least one add to have happened.
     */
    private Stack<ActivityData> activityStack;
    /**
     * Keeps its value when an add or remove finds no non-bridge entry, and finishAllActivity does
     * not clear it.
     */
    private String LastActivityName;
    private Bundle LastActivityExtras;

    public class ActivityData
    {
        public Activity activity;
        public Bundle Extras;

        public ActivityData(Activity a, Bundle b)
        {
            activity = a;
            Extras = b;
        }
    }

    private ActivityManagement()
    {
    }

    public static ActivityManagement getInstance()
    {
        if (instance == null)
        {
            instance = new ActivityManagement();
        }
        return instance;
    }

    public void addActivity(Activity activity, Bundle b)
    {
        if (activityStack == null)
        {
            activityStack = new Stack<ActivityData>();
        }
        activityStack.add(new ActivityData(activity, b));

        //过滤掉BridgeActivity
        for(int i = 0; i < activityStack.size(); i++) {
            if(!activityStack.get(i).activity.getClass().getName().equals(BridgeActivity.class.getName())) {
                LastActivityName = activityStack.get(i).activity.getClass().getName();
                LastActivityExtras = activityStack.get(i).Extras;
                break;
            }
        }
    }

    /**
     * 获取当前Activity（堆栈中最后一个到）
     */
    public Activity currentActivity()
    {

        // Reads the top entry without removing it.
        Activity activity = activityStack.lastElement().activity;
        return activity;
    }

    /**
     * 结束当前Activity（堆栈中最后一个到）
     */
    public void finishActivity()
    {

        Activity activity = activityStack.lastElement().activity;
        finishActivity(activity);
    }

    /**
     * 结束指定的Activity
     */
    public void finishActivity(Activity activity)
    {
        // Removing first takes the activity off the stack before finish runs.
        if (activity != null)
        {
            removeActivity(activity);
            activity.finish();
        }
    }
    
    /**
     * Removes this instance's entry. The recorded name and extras are then recomputed.
     */
    public void removeActivity(Activity activity)
    {
        if (activity != null)
        {
            // Matches by identity, so other instances of the same class stay; only the first match
            // is removed.
            for(int i = 0; i < activityStack.size(); i++)
            {
            	if(activityStack.get(i).activity == activity)
            	{
            		activityStack.remove(i);
                    break;
            	}
            }
        }
        
        //过滤掉BridgeActivity
        for(int i = 0; i < activityStack.size(); i++) {
        	if(!activityStack.get(i).activity.getClass().getName().equals(BridgeActivity.class.getName())) {
        		LastActivityName = activityStack.get(i).activity.getClass().getName();
        		LastActivityExtras = activityStack.get(i).Extras;
        		break;
        	}
        }
    }
    
    public Bundle getLastActivityExtras() {
        return LastActivityExtras;
    }

    public int getCount() {
        return activityStack.size();
    }

    public String getLastActivityName() {
        return LastActivityName;
    }

    /**
     * 结束指定类名的Activity
     */
    public void finishActivity(Class<?> cls)
    {
        // Finds an exact class match, first hit only. The break also ends the iteration right
        // after finishActivity removes from this same stack, avoiding a concurrent-modification
        // failure.
        for (ActivityData activity : activityStack)
        {

            if (activity.activity.getClass().equals(cls))
            {
                finishActivity(activity.activity);
                break;
            }
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity()
    {
        // Finishes every tracked activity, bridge ones included, then empties the stack in one
        // step instead of removing entries inside the loop.
        for (ActivityData activity : activityStack)
        {
            if (activity != null)
            {
                activity.activity.finish();
            }
        }

        activityStack.clear();
    }

    /**
     * 结束当前Activity外的其他所有Activity
     */
    public void finishOtherActivity(Activity activityClass)
    {
        ActivityData activityData = null;
        for (ActivityData activity : activityStack)
        {
            // Compares classes, so every instance of the given activity's class survives.
            // BridgeActivity instances are not finished, though they are dropped from the stack.
            if (!activity.activity.getClass().equals(activityClass.getClass()) &&
                    !activity.activity.getClass().getName().equals(BridgeActivity.class.getName()))
            {
                activity.activity.finish();
            }
            if (activity.activity.getClass().equals(activityClass.getClass()))
            {
                activityData = activity;
            }
        }

        // Only the last entry whose class matched is put back; the recorded name and extras are
        // left as they were.
        activityStack.clear();
        activityStack.add(activityData);
    }

    /**
     * 退出应用程序
     */
    public void AppExit(Activity activity, boolean isPhoneUser)
    {
        // Phone users keep their sessions; other users are logged out before the service stops.
        if (!isPhoneUser)
        {
            // 退出登陆
            UserManager.sharedUserManager().logoutAllUsers();
        }
        CLibApplication app = (CLibApplication) activity.getApplication();
        if (app != null)
        {
            app.stopClibService();
        }
        if (activityStack.size() > 0)
        {
            finishAllActivity();
        }
    }

    public void AppExit(Boolean isBackground)
    {
        finishAllActivity();
        // A background exit only closes the screens; a foreground exit also kills the process and
        // exits with status 10.
        if (!isBackground)
        {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }
}
