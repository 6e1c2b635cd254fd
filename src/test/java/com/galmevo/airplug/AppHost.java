package com.galmevo.airplug;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.SimDevices;
import com.ixnezo.common.UserManager;
import com.ixnezo.stub.HttpStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * Does the Android host's part under Robolectric: runs the service the application started,
 * launches the activities the app starts, and lets the main looper's delays pass. Each start is
 * a new process: the app's singletons and the simulated devices start afresh.
 */
public class AppHost {

	private static final String[] SINGLETONS = {"com.ixnezo.common.UserManager",
			"com.ixnezo.utils.ActivityManagement", "com.ixnezo.utils.SQLiteHelper",
			"com.ixnezo.utils.DownloadFile", "com.ixnezo.utils.BitmapUtils", "com.ixnezo.utils.Config",
			"com.ixnezo.utils.SystemInfo", "com.ixnezo.utils.ColorUtils",
			"com.ixnezo.utils.DevLocalInfoUtil", "com.galmevo.htchp.LastEnvTemp",
			"com.ixnezo.clib.DevUpgradeInfo", "com.ixnezo.utils.CmtMsgManager"};

	/** The splash of the last start. */
	public static Activity splash;

	/** Starts the app as the launcher does, with the file's "saved" devices added earlier, and
	 *  returns the screen the splash leads to. */
	public static Activity start() {
		Application app = RuntimeEnvironment.getApplication();
		Intent service = shadowOf(app).getNextStartedService();
		Robolectric.buildService(CLibService.class, service).create().startCommand(0, 1);
		for (SimDevices.Dev dev : SimDevices.fileDevices()) {
			if (dev.saved) {
				UserManager.sharedUserManager().addUser(String.valueOf(dev.sn), dev.password);
			}
		}
		UserManager.sharedUserManager().saveAllUserInfo(app);
		idle(1);
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idle(2);
		return next(splash);
	}

	/** Forgets the previous test's process; HostApplication calls it before the app starts. */
	public static void newProcess() {
		SimDevices.reset();
		CLib.ServiceHandler = null;
		try {
			HttpStub.start(0);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		for (String name : SINGLETONS) {
			try {
				Class<?> cls = Class.forName(name);
				for (Field f : cls.getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers()) && f.getType() == cls) {
						f.setAccessible(true);
						f.set(null, null);
					}
				}
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Points the CLib stand-in at a devices file of these lines, for the process that starts next. */
	public static void devices(String lines) {
		try {
			File f = File.createTempFile("devices", ".txt");
			f.deleteOnExit();
			Files.write(f.toPath(), lines.getBytes("UTF-8"));
			System.setProperty("clib.devices", f.getPath());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Launches the activity that {@code from} started last, or returns null when it started none. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		if (intent == null) {
			return null;
		}
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Opens the page of a tab host's tab, as TabHost would (Robolectric does not run tab intents). */
	public static Activity tab(Activity host, int index) {
		TabHost tabs = (TabHost) host.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(index);
		Intent intent = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs what the main looper has due within the given seconds (events, splash delays). */
	public static void idle(int seconds) {
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
	}

	/** Taps the shown view whose text is {@code text} (a button, a row or a menu item) under root. */
	public static void tap(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			throw new AssertionError("no view shows \"" + text + "\"");
		}
		for (View v = view; v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int pos = list.getPositionForView(v);
				list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
				return;
			}
			if (v.isClickable()) {
				v.performClick();
				return;
			}
		}
		view.performClick();
	}

	/** Taps a text in the dialog shown last. */
	public static void tapDialog(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		tap(dialog.getWindow().getDecorView(), text);
	}

	/** The shown view under root whose text is text, or null. */
	public static View find(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** All texts shown under root, one per line. */
	public static String texts(View root) {
		StringBuilder out = new StringBuilder();
		if (root.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
			out.append(((TextView) root).getText()).append('\n');
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				out.append(texts(group.getChildAt(i)));
			}
		}
		return out.toString();
	}
}
