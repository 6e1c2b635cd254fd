/*
 * Drives the app's phone-account flows through Robolectric: registering and signing in with a
 * phone number, the device list that follows grouped by type, adding, renaming, deleting and
 * opening devices, changing the password, exiting, the routes the splash picks on restart, and the
 * pushed alarm, bind and weather notices. Most tests reach their first page through the chained
 * helpers registerPage, loginPage and phoneList, which switch the app to Chinese, tap the list
 * menu's phone management item and sign in. Pages are followed with AppHost.next, and AppHost.idle
 * advances the main looper so the library's replies arrive before each assertion. The groups,
 * device and row helpers read the list back through its ExpandableListAdapter, matching devices by
 * serial number.
 */
package com.galmevo.airplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galmevo.eplug.JnbInterTabActivity;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.SQLiteHelper;
import com.ixnezo.view.CustomSlidDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Phone accounts, the phone device list and Splash's routes; weather, alarm and bind (JOBS.md 7, 33). */
@RunWith(RobolectricTestRunner.class)
public class PhoneAccountTest {

	/**
	 * The account the tests sign into: "123456" signs it in and "654321" is refused.
	 */
	private static final String NUM = "13800000000";

	@Test
	public void phoneManagementInChineseRefusesAWrongPasswordAndListsTheAccountsDevicesByType() {
		// With the wrong password no bridge page opens, so login returns null and only the error
		// toast shows.
		Activity login = loginPage();
		assertNull(login(login, NUM, "654321"));
		assertEquals(login.getString(R.string.sys_dev_err_pwd), ShadowToast.getTextOfLatestToast());

		Activity list = login(login, NUM, "123456");
		assertTrue(list instanceof PhoneSlaveListActivity);
		List<String> groups = groups(list);
		// The account's four devices, each group titled by its type; subList leaves out the fifth
		// group, which is the LAN scan group checked below.
		assertEquals("[热泵: 100000000001, 电力监测仪: 100000000007, 空调插座: 100000000010, 智能插座: 100000000012]",
				groups.subList(0, 4).toString());
		// Then the LAN's devices that the account does not hold.
		assertEquals(5, groups.size());
		// The LAN group must not repeat 100000000010, which the account already holds.
		assertTrue(groups.get(4), groups.get(4).startsWith(list.getString(R.string.slave_lan_scan)) && !groups.get(4).contains("100000000010"));
	}

	@Test
	public void inEnglishTheListMenuOffersNoPhoneManagement() {
		// No language is set here, so the app runs in English; the settings item is offered but
		// the phone management item is not.
		Activity list = AppHost.start();
		assertNotNull(AppHost.find(menu(list), list.getString(R.string.system_settings)));
		assertNull(AppHost.find(menu(list), list.getString(R.string.v3_list_usephone_manage)));
	}

	@Test
	public void registeringAKnownNumberIsRefusedAndANewOneOpensItsEmptyAccount() {
		// Registering NUM, which already exists, is refused with the already-registered toast and
		// no page opens.
		Activity reg = registerPage();
		assertNull(login(reg, NUM, "123456"));
		assertEquals(reg.getString(R.string.d5_num_registered), ShadowToast.getTextOfLatestToast());

		// A new number signs straight into a new account that holds no devices, so the list has a
		// single group.
		Activity list = login(reg, "13900000001", "abc123");
		assertTrue(list instanceof PhoneSlaveListActivity);
		assertEquals(0, CLib.UserLookupbyUsername("13900000001").num_dev);
		assertEquals(1, groups(list).size());
	}

	@Test
	public void thePhoneListAddsRenamesDeletesAndOpensDevices() {
		Activity list = phoneList();
		// The title's second button shows a list dialog; item taps its add-plug entry and returns
		// the page that opens.
		list.findViewById(R.id.img_custom_title_btn2).performClick();
		Activity add = item(list, R.string.add_pluged_air);
		type(add, R.id.edit_adddevice_name, "100000000013");
		type(add, R.id.edit_adddevice_pwd, "654321");
		add.findViewById(R.id.btn_adddevice_login).performClick();
		// The library needs a turn of the looper to refuse the wrong device password before the
		// toast can be read.
		AppHost.idle(2);
		assertEquals(add.getString(R.string.sys_dev_err_pwd), ShadowToast.getTextOfLatestToast());
		type(add, R.id.edit_adddevice_pwd, "123456");
		add.findViewById(R.id.btn_adddevice_login).performClick();
		AppHost.idle(2);
		assertTrue(AppHost.next(add) instanceof JnbInterTabActivity);
		// The list is only refreshed when it comes back to the front, so its restart, start and
		// resume are replayed; the added plug then joins 100000000012 in the smart plug group.
		back(list);
		assertTrue(groups(list).contains("智能插座: 100000000012 100000000013"));

		// The row's long-press button opens its menu; rename then shows a CustomSlidDialog whose
		// edit field takes the new name.
		row(list, "100000000012").findViewById(R.id.ib_air_plug_list_item_lc).performClick();
		AppHost.tapDialog(list.getString(R.string.v3_list_long_rename2));
		((CustomSlidDialog) ShadowDialog.getLatestDialog()).getEdit().setText("Hall plug");
		AppHost.tapDialog(list.getString(R.string.common_ok));
		AppHost.idle(1);
		assertTrue(AppHost.texts(row(list, "100000000012")).contains("Hall plug"));

		row(list, "100000000001").findViewById(R.id.ib_air_plug_list_item_lc).performClick();
		AppHost.tapDialog(list.getString(R.string.common_del_dev));
		AppHost.idle(1);
		assertFalse(groups(list).toString(), groups(list).get(0).contains("100000000001"));
		// The account held 4 devices, 5 after the add, and 4 again once 100000000001 is deleted.
		assertEquals(4, CLib.UserLookupbyUsername(NUM).num_dev);

		// Opening a row passes a handle whose device and user both belong to the phone account.
		row(list, "100000000010").findViewById(R.id.rel_list_defualt).performClick();
		Activity page = AppHost.next(list);
		assertTrue(page instanceof AirPlugTabActivity);
		// The account's own device object, not the local list's
		int handle = page.getIntent().getIntExtra("handle", 0);
		assertEquals(100000000010L, CLib.DevLookup(handle).sn);
		assertEquals(NUM, CLib.UserLookup(handle).username);
	}

	@Test
	public void theAccountsBoxAndPlugOfferMyDevicesWhichLeavesTheLocalListLoggedIn() {
		// For the distribution box and the plug alike, the page's menu item for the account's
		// devices finishes the page.
		Activity list = phoneList();
		for (String sn : new String[] {"100000000007", "100000000012"}) {
			row(list, sn).findViewById(R.id.rel_list_defualt).performClick();
			Activity page = AppHost.next(list);
			AppHost.tap(menu(page), page.getString(R.string.phone_main_title));
			assertTrue(page.isFinishing());
			// A user named by the device's serial stays logged in, while the page's handle still
			// belongs to the phone user.
			assertTrue(CLib.UserLookupbyUsername(sn).is_login);
			assertTrue(CLib.UserLookup(page.getIntent().getIntExtra("handle", 0)).is_phone_user);
		}
	}

	@Test
	public void startedAgainWhileLoggedInSplashOpensTheListAndAfterExitTheAccountPage() {
		// phoneList leaves the account logged in, so restarting sends the splash to the bridge and
		// then the phone list.
		phoneList();
		Activity bridge = restart();
		assertTrue(String.valueOf(bridge), bridge instanceof BridgeActivity);
		Activity list = AppHost.next(bridge);
		assertTrue(list instanceof PhoneSlaveListActivity);
		// One group is the LAN scan group; the other four are the account's devices.
		assertEquals(4, groups(list).size() - 1);

		AppHost.tap(menu(list), list.getString(R.string.v3_list_long_changpwd));
		Activity pwd = AppHost.next(list);
		type(pwd, R.id.edit_changepwd_input1, "123456");
		type(pwd, R.id.edit_changepwd_input2, "abc654");
		type(pwd, R.id.edit_changepwd_input3, "abc654");
		pwd.findViewById(R.id.btn_changepwd_ok).performClick();
		// Sent, not yet answered: it may still fail.
		assertEquals("123456", SQLiteHelper.getInstance().get_current_user(list).password);
		AppHost.idle(1);
		assertEquals(pwd.getString(R.string.sys_settings_pwd_ok), ShadowToast.getTextOfLatestToast());
		assertEquals("abc654", SQLiteHelper.getInstance().get_current_user(list).password);

		back(list);
		// Exiting logs the account out of the library and opens the account page, prefilled with
		// the new password.
		AppHost.tap(menu(list), list.getString(R.string.phone_more_exit));
		Activity account = AppHost.next(list);
		assertTrue(account instanceof SwitchAccountActivity);
		assertEquals("abc654", ((EditText) account.findViewById(R.id.edit_phone_login_pwd)).getText().toString());
		assertNull(CLib.UserLookupbyUsername(NUM));

		// The launcher again, the service still running: the account is not logged in.
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AppHost.idle(2);
		account = AppHost.next(splash);
		assertTrue(account instanceof SwitchAccountActivity);
		account.findViewById(R.id.btn_phone_login_ok).performClick();
		AppHost.idle(1);
		// The sign-in goes through the bridge, hence two steps to reach the list.
		assertTrue(AppHost.next(AppHost.next(account)) instanceof PhoneSlaveListActivity);
	}

	@Test
	public void aDeviceThatRefusedItsPasswordTakesAPastedOneWithoutItsSpaces() {
		Activity list = phoneList();
		int plug = device(list, "100000000012").handle;
		// The plug is given a password different from the stored one, so it refuses its login.
		CLib.ClUserModifyLogin(plug, "654321", 1);
		AppHost.idle(1);
		row(list, "100000000012").findViewById(R.id.rel_list_defualt).performClick();
		// Tapping a device whose login was refused shows an AlertDialog whose view is the password
		// field.
		EditText pwd = (EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
		pwd.setText("123456  ");
		// The field drops the spaces as the text is set, so a pasted "123456  " reads back as
		// "123456".
		assertEquals("123456", pwd.getText().toString());
		AppHost.tapDialog(list.getString(R.string.common_ok));
		AppHost.idle(1);
		assertTrue(CLib.DevLookup(plug).is_login);
	}

	@Test
	public void splashRoutesAStoredLoggedInDeviceUserToItsDevicesPage() {
		// Signing in with a device serial and its password stores that device user as logged in.
		assertTrue(login(loginPage(), "100000000010", "123456") instanceof PhoneSlaveListActivity);
		Activity page = restart();
		assertTrue(String.valueOf(page), page instanceof AirPlugTabActivity);
		// On restart the splash goes straight to that device's page, passing its handle.
		assertEquals(CLib.DevLookup(100000000010L).handle, page.getIntent().getIntExtra("handle", 0));
	}

	@Test
	public void splashOpensThePageOfAPlugWithoutObjectsWithNoObjectHandle() {
		AppHost.start();
		// A plug of sub type IJ_008 with an empty objs array has no object to hand on.
		DevInfo plug = new DevInfo();
		plug.sub_type = Slave.IJ_008;
		plug.objs = new Obj[0];
		((SplashActivity) AppHost.splash).gotoPageByType(plug);
		Intent page = shadowOf(AppHost.splash).getNextStartedActivity();
		assertEquals(PlugInforActivity.class.getName(), page.getComponent().getClassName());
		// The default of -1 makes sure the page got a handle extra, and that its value is 0.
		assertEquals(0, page.getIntExtra("handle", -1));
	}

	@Test
	public void theAccountsWeatherAlarmAndBindRequestsShowOnThePhoneList() {
		Activity list = phoneList();
		// Every dialog still showing is read, since the alarm and bind notices arrive as separate
		// dialogs.
		String push = "";
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing())
				push += AppHost.texts(d.getWindow().getDecorView());
		assertTrue(push, push.contains("Over-voltage\nThe voltage rose above 250 V\nS/N: 100000000007"));
		// The alarm is also written to the logs table of ihome.db under the device's serial.
		SQLiteDatabase db = list.openOrCreateDatabase("ihome.db", Context.MODE_PRIVATE, null);
		assertEquals("Over-voltage", DatabaseUtils.stringForQuery(db, "SELECT alarm_name FROM logs WHERE dev_sn = ?",
				new String[] {"100000000007"}));
		db.close();

		// The bind tip's XX placeholder holds the number of pending requests, here 1.
		assertTrue(push, push.contains(list.getString(R.string.bind_resave_tip).replace("XX", "1")));
		// The look button of the bind notice opens the bind page, which lists the requesting
		// number.
		AppHost.tapDialog(list.getString(R.string.common_look));
		AppHost.idle(0);
		Activity bind = AppHost.next(list);
		assertTrue(String.valueOf(bind), bind instanceof BindPhoneTabActivity);
		assertTrue(AppHost.texts(bind.getWindow().getDecorView()).contains("13900000000"));

		// The weather strip is visible and shows the temperature and air quality; tapping it opens
		// the weather page for the city.
		View env = list.findViewById(R.id.LinearLayout_page_equipment_list_envinfo);
		assertEquals(View.VISIBLE, env.getVisibility());
		assertTrue(AppHost.texts(env), AppHost.texts(env).contains("26") && AppHost.texts(env).contains("Good"));
		env.performClick();
		Activity weather = AppHost.next(list);
		assertTrue(weather instanceof EnvironmentInfo);
		assertTrue(AppHost.texts(weather.getWindow().getDecorView()).contains("Shenzhen"));
	}

	/** The generic app in Chinese (the language the settings page sets), at the list menu's phone registration. */
	private static Activity registerPage() {
		// Phone management is only offered in Chinese, so the language is set before the app
		// starts.
		Config.getInstance(RuntimeEnvironment.getApplication()).setLanguage("zh");
		Activity list = AppHost.start();
		AppHost.tap(menu(list), list.getString(R.string.v3_list_usephone_manage));
		return AppHost.next(list);
	}

	private static Activity loginPage() {
		Activity reg = registerPage();
		// The registration page's other link leads to the login page.
		reg.findViewById(R.id.txt_phone_login_other).performClick();
		return AppHost.next(reg);
	}

	private static Activity phoneList() {
		return login(loginPage(), NUM, "123456");
	}

	/** Signs in on page; the page the bridge opens then (the devices' notices arrived), or null. */
	private static Activity login(Activity page, String num, String pwd) {
		type(page, R.id.edit_phone_login_num, num);
		type(page, R.id.edit_phone_login_pwd, pwd);
		page.findViewById(R.id.btn_phone_login_ok).performClick();
		AppHost.idle(1);
		// No bridge page means the sign-in was refused, and callers read the toast instead.
		Activity bridge = AppHost.next(page);
		if (bridge == null)
			return null;
		Activity next = AppHost.next(bridge);
		// Idling after the bridge opens the list lets the devices' notices reach it before the
		// caller checks.
		AppHost.idle(2);
		return next;
	}

	/** The app started again as a new process (application, service, splash); the page the splash opens. */
	private static Activity restart() {
		// HostApplication.onCreate calls AppHost.newProcess first, so the singletons and simulated
		// devices are forgotten before the app starts again.
		RuntimeEnvironment.getApplication().onCreate();
		return AppHost.start();
	}

	/** Back on page from the one above it. */
	private static void back(Activity page) {
		// The list refreshes when the top page returns, so the lifecycle calls are replayed in
		// Android's order: restart, start, resume.
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		in.callActivityOnRestart(page);
		in.callActivityOnStart(page);
		in.callActivityOnResume(page);
	}

	/**
	 * The "more" menu list that AppHost.tap and AppHost.find search by item text.
	 */
	private static View menu(Activity a) {
		return a.findViewById(R.id.ListView_main_page_more_menu);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps an item of the list dialog shown last; the page it opens. */
	private static Activity item(Activity a, int text) {
		// Every item whose text matches is clicked; if none matches, nothing is clicked and the
		// page returned is whatever opened last.
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getCount(); i++) {
			if (a.getString(text).equals(String.valueOf(items.getItemAtPosition(i))))
				items.performItemClick(null, i, i);
		}
		return AppHost.next(a);
	}

	private static ExpandableListView listView(Activity list) {
		return (ExpandableListView) list.findViewById(R.id.ExpandableListView_page_equipment_list);
	}

	/** Each group as "title: SN SN ...". */
	private static List<String> groups(Activity list) {
		ExpandableListAdapter a = listView(list).getExpandableListAdapter();
		List<String> out = new ArrayList<String>();
		for (int g = 0; g < a.getGroupCount(); g++) {
			// Each group title is followed by its children's serials, e.g. "智能插座: 100000000012
			// 100000000013".
			String group = AppHost.texts(a.getGroupView(g, true, null, listView(list))).trim() + ":";
			for (int c = 0; c < a.getChildrenCount(g); c++)
				group += " " + ((DevInfo) a.getChild(g, c)).sn;
			out.add(group);
		}
		return out;
	}

	private static DevInfo device(Activity list, String sn) {
		ExpandableListAdapter a = listView(list).getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++)
			for (int c = 0; c < a.getChildrenCount(g); c++)
				if (String.valueOf(((DevInfo) a.getChild(g, c)).sn).equals(sn))
					return (DevInfo) a.getChild(g, c);
		// A missing serial fails the test and names the serial.
		throw new AssertionError("no device " + sn);
	}

	/**
	 * A fresh row view is built with no view to reuse; its buttons still call the adapter's
	 * listeners.
	 */
	private static View row(Activity list, String sn) {
		ExpandableListAdapter a = listView(list).getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++)
			for (int c = 0; c < a.getChildrenCount(g); c++)
				if (String.valueOf(((DevInfo) a.getChild(g, c)).sn).equals(sn))
					return a.getChildView(g, c, false, null, listView(list));
		throw new AssertionError("no row " + sn);
	}
}
