package com.ixnezo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixnezo.clib.AlarmMsg;
import com.ixnezo.clib.UserInfo;

import java.util.ArrayList;

/**
 * The app's database: the saved users (table "user") and the alarm logs of the devices (table
 * "logs"). Older versions also kept the phone's uuid in table "uuid"; it is only read.
 */
public class SQLiteHelper {

	private static final String DB_NAME = "ihome.db";

	private static SQLiteHelper _instance = null;

	public static synchronized SQLiteHelper getInstance() {
		if (_instance == null)
			_instance = new SQLiteHelper();
		return _instance;
	}

	private SQLiteHelper() {
	}

	private SQLiteDatabase open(Context context) {
		return context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
	}

	/**
	 * Creates the tables that do not exist yet.
	 */
	public synchronized void create_main_db(Context context) {
		SQLiteDatabase db = open(context);
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS user (username TEXT PRIMARY KEY, password TEXT, "
					+ "user_type INTEGER DEFAULT 0, is_current INTEGER DEFAULT 0)");
			db.execSQL("CREATE TABLE IF NOT EXISTS logs (dev_sn INTEGER, alarm_uuid INTEGER, alarm_type INTEGER, "
					+ "alarm_name TEXT, alarm_msg TEXT, alarm_time INTEGER, alarm_duration INTEGER, "
					+ "is_read INTEGER, PRIMARY KEY (dev_sn, alarm_uuid))");
		} finally {
			db.close();
		}
	}

	/**
	 * Drops the table (a fixed name of this class's tables).
	 */
	public synchronized void DelTable(Context context, String table) {
		SQLiteDatabase db = open(context);
		try {
			db.execSQL("DROP TABLE IF EXISTS \"" + table + "\"");
		} finally {
			db.close();
		}
	}

	/**
	 * Saves the user (its password and type). With is_current it becomes the current user, the
	 * one logged in again at the next start; no other user stays current then.
	 */
	public synchronized void update_or_insert_user(Context context, UserInfo user, boolean is_current, int user_type) {
		SQLiteDatabase db = open(context);
		try {
			db.beginTransaction();
			if (is_current) {
				ContentValues cur = new ContentValues();
				cur.put("is_current", 0);
				db.update("user", cur, null, null);
			}
			ContentValues cv = new ContentValues();
			cv.put("username", user.username);
			cv.put("password", user.password);
			cv.put("user_type", user_type);
			cv.put("is_current", is_current ? 1 : 0);
			db.insertWithOnConflict("user", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * The current user (username, password, phone user or not), or null when there is none.
	 */
	public synchronized UserInfo get_current_user(Context context) {
		SQLiteDatabase db = open(context);
		Cursor c = null;
		try {
			c = db.query("user", new String[] { "username", "password", "user_type" }, "is_current = ?",
					new String[] { "1" }, null, null, null);
			if (!c.moveToFirst())
				return null;
			UserInfo user = new UserInfo();
			user.username = c.getString(0);
			user.password = c.getString(1);
			user.is_phone_user = c.getInt(2) == UserInfo.USER_TYPE_PHONE;
			return user;
		} finally {
			if (c != null)
				c.close();
			db.close();
		}
	}

	/**
	 * Every saved user (username and password), from the table as an older version left it.
	 */
	public synchronized ArrayList<UserInfo> get_all_old_user(Context context) {
		ArrayList<UserInfo> users = new ArrayList<UserInfo>();
		SQLiteDatabase db = open(context);
		Cursor c = null;
		try {
			if (!tableExists(db, "user"))
				return users;
			c = db.query("user", new String[] { "username", "password" }, null, null, null, null, null);
			while (c.moveToNext()) {
				UserInfo user = new UserInfo();
				user.username = c.getString(0);
				user.password = c.getString(1);
				users.add(user);
			}
			return users;
		} finally {
			if (c != null)
				c.close();
			db.close();
		}
	}

	/**
	 * The uuid an older version kept in the database, or null.
	 */
	public synchronized String get_old_uuid(Context context) {
		SQLiteDatabase db = open(context);
		Cursor c = null;
		try {
			if (!tableExists(db, "uuid"))
				return null;
			c = db.query("uuid", new String[] { "uuid" }, null, null, null, null, null);
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			if (c != null)
				c.close();
			db.close();
		}
	}

	/**
	 * Stores the alarm logs of the device sn; a log already stored (same uuid) is replaced.
	 */
	public synchronized void insertLogs(Context context, long sn, AlarmMsg[] logs) {
		SQLiteDatabase db = open(context);
		try {
			db.beginTransaction();
			for (AlarmMsg log : logs) {
				ContentValues cv = new ContentValues();
				cv.put("dev_sn", sn);
				cv.put("alarm_uuid", log.alarm_uuid);
				cv.put("alarm_type", log.alarm_type);
				cv.put("alarm_name", log.alarm_name);
				cv.put("alarm_msg", log.alarm_msg);
				cv.put("alarm_time", log.alarm_time);
				cv.put("alarm_duration", log.alarm_duration);
				cv.put("is_read", log.is_read ? 1 : 0);
				db.insertWithOnConflict("logs", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	private boolean tableExists(SQLiteDatabase db, String table) {
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { table });
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}
}
