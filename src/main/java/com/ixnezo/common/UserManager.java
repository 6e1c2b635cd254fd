package com.ixnezo.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The device logins of the local (non-phone) mode: one user per saved device (username = SN).
 * They are kept in the preferences file "user_manager" and logged in through CLib as
 * CLibService logs in a phone user (AddUser, then ClUserLogin). CLibService replaces each user by
 * the library's fresh copy when an event arrives for it.
 */
public class UserManager {
    private static final String PREF_USERS = "user_manager";
    private static final String KEY_USERS = "users";

    private static UserManager _instance = null;
    private final ArrayList<UserInfo> users = new ArrayList<UserInfo>();
    private boolean isLoaded = false;

    public static synchronized UserManager sharedUserManager() {
        if (_instance == null) {
            _instance = new UserManager();
        }
        return _instance;
    }

    /**
     * Loads the saved users once; later calls keep the users already held (and logged in).
     */
    public synchronized void initFormLocalSaveInfo(Context ctx) {
        if (isLoaded || ctx == null)
            return;
        isLoaded = true;
        SharedPreferences pref = ctx.getSharedPreferences(PREF_USERS, Context.MODE_PRIVATE);
        try {
            JSONArray arr = new JSONArray(pref.getString(KEY_USERS, "[]"));
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                UserInfo user = new UserInfo();
                user.username = o.getString("username");
                user.password = o.optString("password", "");
                user.local_nickname = o.optString("local_nickname", null);
                user.vendor_id = o.optString("vendor_id", null);
                user.local_devtype = o.optInt("local_devtype", Slave.IJ_SUBTYPE_UNKOWN);
                user.local_devExtType = o.optInt("local_devExtType", Slave.IJ_EXTTYPE_UNKOWN);
                user.local_devsn = o.optLong("local_devsn", 0);
                users.add(user);
            }
        } catch (JSONException e) {
            Log.CLib.e("UserManager: saved users unreadable, " + e.getMessage());
        }
    }

    public synchronized void saveAllUserInfo(Context ctx) {
        JSONArray arr = new JSONArray();
        try {
            for (UserInfo user : users) {
                // The device's own types and SN are kept so the list can group the user before it
                // logs in again.
                DevInfo dev = user.getMasterDeviceInfo();
                if (dev != null) {
                    if (dev.sub_type != Slave.IJ_SUBTYPE_UNKOWN)
                        user.local_devtype = dev.sub_type;
                    if (dev.ext_type != Slave.IJ_EXTTYPE_UNKOWN)
                        user.local_devExtType = dev.ext_type;
                    if (dev.sn != 0)
                        user.local_devsn = dev.sn;
                }
                JSONObject o = new JSONObject();
                o.put("username", user.username);
                o.put("password", user.password);
                o.put("local_nickname", user.local_nickname);
                o.put("vendor_id", user.vendor_id);
                o.put("local_devtype", user.local_devtype);
                o.put("local_devExtType", user.local_devExtType);
                o.put("local_devsn", user.local_devsn);
                arr.put(o);
            }
        } catch (JSONException e) {
            Log.CLib.e("UserManager: saving users failed, " + e.getMessage());
            return;
        }
        ctx.getSharedPreferences(PREF_USERS, Context.MODE_PRIVATE).edit()
                .putString(KEY_USERS, arr.toString()).commit();
    }

    public synchronized ArrayList<UserInfo> getAllUserInfo() {
        return new ArrayList<UserInfo>(users);
    }

    /**
     * By user handle, or by the handle of one of the user's devices (pages get either).
     */
    public synchronized UserInfo findUserByHandle(int handle) {
        for (UserInfo user : users) {
            if (user.UserHandle == handle)
                return user;
        }
        for (UserInfo user : users) {
            for (int i = 0; user.dev != null && i < user.dev.length; i++) {
                if (user.dev[i] != null && user.dev[i].handle == handle)
                    return user;
            }
        }
        return null;
    }

    /**
     * The owner of an event's object: the user itself, one of its devices or one of their objects.
     */
    public synchronized UserInfo findUserInfoByObjectHandle(int handle) {
        UserInfo user = findUserByHandle(handle);
        if (user != null)
            return user;
        for (UserInfo u : users) {
            for (int i = 0; u.dev != null && i < u.dev.length; i++) {
                DevInfo dev = u.dev[i];
                for (int j = 0; dev != null && dev.objs != null && j < dev.objs.length; j++) {
                    if (dev.objs[j] != null && dev.objs[j].handle == handle)
                        return u;
                }
            }
        }
        return null;
    }

    public synchronized UserInfo findUserBySn(long sn) {
        for (UserInfo user : users) {
            DevInfo dev = user.getMasterDeviceInfo();
            if ((dev != null && dev.sn == sn) || snOfName(user.username) == sn)
                return user;
        }
        return null;
    }

    private static long snOfName(String username) {
        try {
            return Long.valueOf(username);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public void addUser(String username, String password) {
        addUser(username, password, Slave.IJ_SUBTYPE_UNKOWN);
    }

    /**
     * Saves the device login and logs it in. A user already saved under this username (e.g. one
     * whose password was wrong) is logged out and replaced, keeping its local name and types.
     */
    public synchronized void addUser(String username, String password, int subType) {
        UserInfo user = new UserInfo();
        user.username = username;
        user.password = password;
        user.local_devtype = subType;
        for (int i = 0; i < users.size(); i++) {
            UserInfo old = users.get(i);
            if (username != null && username.equals(old.username)) {
                logout(old);
                user.local_nickname = old.local_nickname;
                if (subType == Slave.IJ_SUBTYPE_UNKOWN)
                    user.local_devtype = old.local_devtype;
                user.local_devExtType = old.local_devExtType;
                user.local_devsn = old.local_devsn;
                users.remove(i);
                break;
            }
        }
        users.add(user);
        login(user);
    }

    public synchronized void deleteUserByHandle(int handle) {
        UserInfo user = findUserByHandle(handle);
        if (user != null) {
            logout(user);
            users.remove(user);
        }
    }

    /**
     * By username (the SN), or by the name of the user's device.
     */
    public synchronized void deleteUserByName(String name) {
        if (name == null)
            return;
        for (UserInfo user : users) {
            DevInfo dev = user.getMasterDeviceInfo();
            if (name.equals(user.username) || (dev != null && name.equals(dev.name))) {
                logout(user);
                users.remove(user);
                return;
            }
        }
    }

    /**
     * Puts the library's fresh copy of a user in place of the one with the same handle; the
     * fields only the app keeps are carried over.
     */
    public synchronized void replaceUserInfoByNewUser(UserInfo newUser) {
        if (newUser == null)
            return;
        for (int i = 0; i < users.size(); i++) {
            UserInfo old = users.get(i);
            if (old.UserHandle == newUser.UserHandle) {
                if (old != newUser) {
                    newUser.local_nickname = old.local_nickname;
                    newUser.local_devtype = old.local_devtype;
                    newUser.local_devExtType = old.local_devExtType;
                    newUser.local_devsn = old.local_devsn;
                    users.set(i, newUser);
                }
                return;
            }
        }
    }

    /**
     * Logs every saved user out and in again (service start). The saved users are loaded first,
     * since the service may start before any list page has loaded them.
     */
    public synchronized void allUserForceRelogin() {
        initFormLocalSaveInfo(CLibApplication.getAppContext());
        for (UserInfo user : users) {
            logout(user);
            login(user);
        }
    }

    public synchronized void logoutAllUsers() {
        for (UserInfo user : users) {
            logout(user);
        }
    }

    private void login(UserInfo user) {
        CLib.AddUser(user);
        int ret = CLib.ClUserLogin(user, user.username, user.password, 0);
        Log.CLib.d("UserManager login " + user.username + " ret=" + ret + " handle=" + user.UserHandle);
    }

    private void logout(UserInfo user) {
        if (user.UserHandle != 0) {
            CLib.ClUserLogout(user.UserHandle);
            CLib.removeUserByUserHandle(user.UserHandle);
            user.UserHandle = 0;
            user.is_login = false;
        }
    }
}
