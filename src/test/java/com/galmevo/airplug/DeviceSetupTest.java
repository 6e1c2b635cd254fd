/*
 * Tests adding devices and their Wi-Fi setup by driving the app's pages through AppHost and
 * reading the simulated devices' state from SimDevices and CLib. Pages are reached by tapping the
 * list's add button and a dialog item, a row or a menu; AppHost.next then launches whatever
 * activity was started. AppHost.idle moves the main looper's clock, so timed setups and login
 * answers complete or time out. The phone's Wi-Fi is set beforehand with joinWifi, and results
 * from the scanner or add pages are delivered by hand with receiveResult, followed by a replayed
 * onResume.
 */
package com.galmevo.airplug;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.eplug.JnbInterTabActivity;
import com.galmevo.htchp.HtcHpControlActivity;
import com.galmevo.ledelight.LedeTabActivity;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.SimDevices;
import com.ixnezo.clib.TbCommercial;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Adding and setting up devices (JOBS.md 8-11). Devices of stubs/devices.txt: 13 is on the LAN
 * unsaved; 14 (air plug, HomeWiFi), 17 (pool heat pump, PoolWiFi) and 18 (camera, CamWiFi) join
 * it only after a Wi-Fi setup with their network's password.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSetupTest {

	@Test
	public void addFromALanScanRowSavesLogsInAndOpensTheControlPage() {
		Activity list = AppHost.start();
		// The unsaved LAN row opens the add page with the SN already filled in, so add is given a
		// null SN and only types the password.
		rowView(list, "1000 0000 0013").findViewById(R.id.rel_list_defualt).performClick();
		Activity add = AppHost.next(list);
		assertEquals("1000 0000 0013", text(add, R.id.edit_adddevice_name));
		assertTrue(add(add, null, "123456") instanceof JnbInterTabActivity);
		// Success shows the add-ok toast, and the saved user's master device is logged in.
		assertEquals(add.getString(R.string.phone_adddevice_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(UserManager.sharedUserManager().findUserBySn(100000000013L).getMasterDeviceInfo().is_login);
	}

	@Test
	public void addFromTheAddDialogNeedsBothFieldsAndEndsInTheErrorOfAWrongPasswordOrSn() {
		Activity list = AppHost.start();
		Activity add = openAddDialogItem(list, R.string.add_pluged_air);
		View login = add.findViewById(R.id.btn_adddevice_login);
		// Login stays disabled until both the SN and the password fields hold text.
		assertFalse(login.isEnabled());
		type(add, R.id.edit_adddevice_name, "100000000013");
		// Twelve typed digits are shown in groups of four separated by spaces.
		assertEquals("1000 0000 0013", text(add, R.id.edit_adddevice_name));
		assertFalse(login.isEnabled());
		type(add, R.id.edit_adddevice_pwd, "654321");
		assertTrue(login.isEnabled());
		// Passing null for both fields retries with what was typed: 654321 is the wrong password,
		// so no page opens and the password-error toast shows.
		assertNull(add(add, null, null));
		assertEquals(add.getString(R.string.sys_dev_err_pwd), ShadowToast.getTextOfLatestToast());
		// An SN that no simulated device has gives the SN-error toast.
		assertNull(add(add, "100000000099", "123456"));
		assertEquals(add.getString(R.string.sys_dev_err_sn), ShadowToast.getTextOfLatestToast());
		// 0001 is already saved, so adding it again gives the same-SN toast.
		assertNull(add(add, "100000000001", "123456"));
		assertEquals(add.getString(R.string.phone_adddevice_samesn), ShadowToast.getTextOfLatestToast());
		// None of the failed attempts saved device 0013.
		assertNull(UserManager.sharedUserManager().findUserBySn(100000000013L));

		// The SN from the scanner: its digits, twelve of them; the password is typed again.
		scan(add, R.id.btn_adddevice_barcode, "ABC");
		// "ABC" has no digits, so the scanner's answer is refused with the scan-our-bar-code
		// toast.
		assertEquals(add.getString(R.string.scan_our_bar_code), ShadowToast.getTextOfLatestToast());
		scan(add, R.id.btn_adddevice_barcode, "SN:1000-0000-0013");
		assertEquals("1000 0000 0013", text(add, R.id.edit_adddevice_name));
		// An accepted scan fills the SN field and clears the password field, so the password has
		// to be typed again.
		assertEquals("", text(add, R.id.edit_adddevice_pwd));
		assertTrue(add(add, null, "123456") instanceof JnbInterTabActivity);
	}

	@Test
	public void oneKeySetupLogsTheJoiningDeviceInAndItsFirstInfoLeadsToItsControlPage() {
		Activity conf = oneKeySetupPage("HomeWiFi");
		// oneKeySetupPage joined HomeWiFi before the start, so the page fills in the SSID from the
		// phone's connection info.
		assertEquals("HomeWiFi", text(conf, R.id.smart_socket_configer_wifiname));
		// With the right password, ten seconds of looper time are enough for device 0014 to join
		// and for its first info page to open.
		Activity info = airKiss(conf, "wifi12345", 10);
		assertTrue(info instanceof EplugModInfoActivity);
		assertEquals("100000000014", text(info, R.id.edit_socket_sn));
		// The device is saved with the default password 123456.
		assertEquals("123456", UserManager.sharedUserManager().findUserBySn(100000000014L).password);

		// Its checks: a name of at most 15 bytes; the default password only when confirmed.
		type(info, R.id.edit_socket_name, "Bedroom air plug");
		// "Bedroom air plug" is 16 bytes, one over the limit of 15, so the page refuses it with
		// the nickname-too-long toast.
		type(info, R.id.edit_socket_pwd, "654321");
		info.findViewById(R.id.btn_begin_match).performClick();
		assertEquals(info.getString(R.string.eplug_modinfo_nickname_toolong), ShadowToast.getTextOfLatestToast());
		type(info, R.id.edit_socket_name, "Bedroom plug");
		type(info, R.id.edit_socket_pwd, "123456");
		info.findViewById(R.id.btn_begin_match).performClick();
		// Answering yes to the default-password question leaves the password field empty, so
		// nothing has been sent yet.
		tapDialog(info.getString(R.string.eplug_modinfo_dialog_yes));
		assertEquals("", text(info, R.id.edit_socket_pwd));

		type(info, R.id.edit_socket_pwd, "654321");
		info.findViewById(R.id.btn_begin_match).performClick();
		// Two seconds let the new password and nickname reach the device, CLib and the saved user.
		AppHost.idle(2);
		assertEquals("654321", SimDevices.device(100000000014L).password);
		assertEquals("Bedroom plug", CLib.DevLookup(100000000014L).nickname);
		assertEquals("654321", UserManager.sharedUserManager().findUserBySn(100000000014L).password);
		assertTrue(AppHost.next(info) instanceof AirPlugTabActivity);
	}

	@Test
	public void aPastedWifiPasswordIsSentWithoutItsTrailingSpaces() {
		Activity conf = oneKeySetupPage("HomeWiFi");
		assertTrue(airKiss(conf, "wifi12345  ", 10) instanceof EplugModInfoActivity);
		// lastSetup gives the SSID and the password last sent; the two trailing spaces of
		// "wifi12345  " are gone.
		assertArrayEquals(new String[] {"HomeWiFi", "wifi12345"}, SimDevices.lastSetup());
	}

	@Test
	public void aNewDeviceWithoutABarCodeLeavesItsFirstInfoPageByBack() {
		Activity info = airKiss(oneKeySetupPage("HomeWiFi"), "wifi12345", 10);
		// Without a bar code to bind, a back press is enough to finish the info page.
		info.onBackPressed();
		assertTrue(info.isFinishing());
	}

	@Test
	public void aPhoneUsersOneKeySetupAddsTheDeviceToItsAccountWithTheDefaultPassword() {
		joinWifi("HomeWiFi");
		// phoneList signs in to the phone account, and add_new_air from its add dialog starts the
		// one-key setup there.
		Activity info = airKiss(openAddDialogItem(phoneList(), R.string.add_new_air), "wifi12345", 10);
		assertTrue(info instanceof EplugModInfoActivity);
		assertTrue(CLib.DevLookup(100000000014L).is_login);
		assertEquals("123456", CLib.DevLookup(100000000014L).password);
	}

	@Test
	public void aNewHeatPumpBindsTheScannedBarCodeOnItsFirstInfoPage() {
		Activity info = airKiss(oneKeySetupPage("PoolWiFi"), "pool12345", 10);
		// The bar code section is shown for the pool heat pump 0017.
		assertEquals(View.VISIBLE, info.findViewById(R.id.layout_bar_code).getVisibility());
		type(info, R.id.edit_socket_pwd, "654321");
		info.findViewById(R.id.btn_begin_match).performClick();
		// Without a bar code the page refuses to continue; the expected toast is the empty-barcode
		// string with X replaced by 17.
		assertEquals(info.getString(R.string.plug_modinfo_barcode_empty).replace("X", "17"), ShadowToast.getTextOfLatestToast());

		scan(info, R.id.edit_stripe_code, "ABCD-1234-EFGH-5678-9");
		// The scanner's answer keeps only letters and digits: "ABCD-1234-EFGH-5678-9" becomes the
		// 17 characters "ABCD1234EFGH56789".
		assertEquals("ABCD1234EFGH56789", text(info, R.id.edit_stripe_code));
		info.findViewById(R.id.btn_begin_match).performClick();
		AppHost.idle(2);
		// The bound code ends up in the device's commercial info, in bindinfo.tb_sn.
		assertEquals("ABCD1234EFGH56789", ((TbCommercial) CLib.DevLookup(100000000017L).com_udp_info.device_info).bindinfo.tb_sn);
		assertEquals("654321", SimDevices.device(100000000017L).password);
		assertTrue(AppHost.next(info) instanceof HtcHpControlActivity);
	}

	@Test
	public void aWrongWifiPasswordTimesOutAndTheHotspotWayWithItEndsInTheFailPanel() {
		Activity conf = oneKeySetupPage("HomeWiFi");
		// With the wrong password the device never joins within 121 seconds, so no page opens and
		// the hotspot way is then offered.
		assertNull(airKiss(conf, "wifi54321", 121));
		hotspot(conf, "wifi54321");
		// Another 121 seconds pass without success, and the fail panel shows.
		AppHost.idle(121);
		assertArrayEquals(new String[] {"HomeWiFi", "wifi54321"}, SimDevices.lastSetup());
		assertEquals(View.VISIBLE, conf.findViewById(R.id.smart_socket_configer_fail).getVisibility());
		// Even after a failure the phone's Wi-Fi is turned back on, and device 0014 is unknown to
		// CLib.
		assertTrue(wifi().isWifiEnabled());
		assertNull(CLib.DevLookup(100000000014L));
	}

	@Test
	public void theHotspotWayWithTheRightPasswordLogsTheDeviceInAndRestoresTheWifi() {
		Activity conf = oneKeySetupPage("HomeWiFi");
		assertNull(airKiss(conf, "wifi54321", 121));
		hotspot(conf, "wifi12345");
		// The hotspot way turns the phone's Wi-Fi off while it runs; after ten seconds the Wi-Fi
		// is on again and the info page is waiting.
		assertFalse(wifi().isWifiEnabled());
		AppHost.idle(10);
		assertTrue(wifi().isWifiEnabled());
		assertTrue(AppHost.next(conf) instanceof EplugModInfoActivity);
		assertTrue(UserManager.sharedUserManager().findUserBySn(100000000014L).getMasterDeviceInfo().is_login);
	}

	@Test
	public void aFiveGigahertzNetworkIsRefused() {
		Activity conf = oneKeySetupPage("HomeWiFi");
		// 5180 MHz puts the connection in the 5 GHz band, so starting the setup only shows the
		// mode reminder dialog and sends nothing.
		shadowOf(wifi().getConnectionInfo()).setFrequency(5180);
		type(conf, R.id.smart_socket_configer_wifipwd, "wifi12345");
		conf.findViewById(R.id.smart_socket_configer_begin).performClick();
		assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(conf.getString(R.string.smart_config_mode_remind)));
		assertNull(SimDevices.lastSetup());
	}

	@Test
	public void anOfflineCameraAddedToThePhoneListGetsTheQuickSetup() {
		joinWifi("CamWiFi");
		Activity phoneList = phoneList();
		Activity add = openAddDialogItem(phoneList, R.string.add_pluged_air);
		// For the camera the add page opens no page of its own; it finishes and hands a result
		// back to the phone list.
		assertNull(add(add, "100000000018", "123456"));
		assertTrue(add.isFinishing());
		// The list's follow-up for the device it gets back: offline camera, quick setup.
		Intent started = shadowOf(phoneList).peekNextStartedActivityForResult().intent;
		// receiveResult gives the add page's result code and intent to the list as the answer to
		// the request it started; resuming the list and idling six seconds lets its follow-up
		// dialog show.
		shadowOf(phoneList).receiveResult(started, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(phoneList);
		AppHost.idle(6);
		tapDialog(phoneList.getString(R.string.common_ok));
		Activity quick = AppHost.next(phoneList);
		assertEquals("CamWiFi", text(quick, R.id.quik_configer_ssid));

		type(quick, R.id.quik_configer_pwd, "cam54321");
		quick.findViewById(R.id.quik_configer_begin).performClick();
		// The wrong camera password runs 121 seconds to the config-fail toast, and the camera
		// stays offline.
		AppHost.idle(121);
		assertEquals(quick.getString(R.string.config_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(CLib.DevLookup(100000000018L).is_online);

		// The WLAN mode button switches the quick setup's mode before it is retried with the right
		// password.
		quick.findViewById(R.id.quik_configer_mode_wlan).performClick();
		type(quick, R.id.quik_configer_pwd, "cam12345");
		quick.findViewById(R.id.quik_configer_begin).performClick();
		AppHost.idle(10);
		assertArrayEquals(new String[] {"CamWiFi", "cam12345"}, SimDevices.lastSetup());
		assertTrue(CLib.DevLookup(100000000018L).is_online);
		assertTrue(AppHost.next(quick) instanceof EplugModInfoActivity);
	}

	@Test
	public void resetWifiFromTheLampMenuSendsThePhonesSsidAndThePassword() {
		// joinWifi comes before the start, so the reset page reads HomeWiFi from the connection
		// info.
		joinWifi("HomeWiFi");
		Activity list = AppHost.start();
		rowView(list, "1000 0000 0004").findViewById(R.id.rel_list_defualt).performClick();
		Activity lamp = AppHost.next(list);
		assertTrue(lamp instanceof LedeTabActivity);
		AppHost.tap(lamp.findViewById(R.id.ListView_main_page_more_menu), lamp.getString(R.string.dev_reset_wifi));
		Activity reset = AppHost.next(lamp);
		assertEquals("HomeWiFi", text(reset, R.id.txtv_ssid));
		type(reset, R.id.edt_pwd, "wifi12345");
		reset.findViewById(R.id.btn_change).performClick();
		// Confirming sends the phone's SSID and the typed password straight to lamp 0004.
		tapDialog(reset.getString(R.string.common_ok));
		assertEquals("HomeWiFi", SimDevices.device(100000000004L).wifiSsid);
		assertEquals("wifi12345", SimDevices.device(100000000004L).wifiPwd);
		// Five seconds let the first reset finish before the second one starts.
		AppHost.idle(5);

		// An empty password is sent only after the open-network question.
		type(reset, R.id.edt_pwd, "");
		reset.findViewById(R.id.btn_change).performClick();
		// An empty password first raises the open-network question; common_switch answers it, and
		// OK then sends the empty password.
		tapDialog(reset.getString(R.string.common_switch));
		tapDialog(reset.getString(R.string.common_ok));
		assertEquals("", SimDevices.device(100000000004L).wifiPwd);
	}

	/** Adds on the add page (null keeps a field as it is); the page it opens, or null. */
	private static Activity add(Activity add, String sn, String pwd) {
		// A null argument leaves its field as it is, which lets a caller keep a prefilled SN or
		// retry with the same input.
		if (sn != null) {
			type(add, R.id.edit_adddevice_name, sn);
		}
		if (pwd != null) {
			type(add, R.id.edit_adddevice_pwd, pwd);
		}
		add.findViewById(R.id.btn_adddevice_login).performClick();
		// Two seconds give the login answer time to arrive; next returns null when no page was
		// started.
		AppHost.idle(2);
		return AppHost.next(add);
	}

	/** The one-key setup from the list's add dialog, with the phone on the given Wi-Fi. */
	private static Activity oneKeySetupPage(String ssid) {
		// The Wi-Fi must be joined before AppHost.start, so the setup page finds this SSID.
		joinWifi(ssid);
		return openAddDialogItem(AppHost.start(), R.string.add_new_air);
	}

	/** Starts the AirKiss setup with pwd; the page it opens within the seconds, or null. */
	private static Activity airKiss(Activity conf, String pwd, int seconds) {
		type(conf, R.id.smart_socket_configer_wifipwd, pwd);
		conf.findViewById(R.id.smart_socket_configer_begin).performClick();
		// The caller picks the seconds: 10 for a setup that should succeed, 121 for one that
		// should time out.
		AppHost.idle(seconds);
		return AppHost.next(conf);
	}

	/** After the AirKiss timeout: takes the offered hotspot way with pwd. */
	private static void hotspot(Activity conf, String pwd) {
		type(conf, R.id.smart_socket_configer_wifipwd, pwd);
		// The hotspot way takes two dialogs in turn: the mode change, then the null-password
		// question.
		tapDialog(conf.getString(R.string.smart_config_mode_change_positive));
		tapDialog(conf.getString(R.string.smart_config_null_pwd_positive));
	}

	/** Signs in the file's phone account from the list's menu (shown in Chinese): the phone list. */
	private static Activity phoneList() {
		// The language is set before the start, so the process that starts next builds its pages
		// in Chinese.
		Config.getInstance(RuntimeEnvironment.getApplication()).setLanguage("zh");
		Activity list = AppHost.start();
		AppHost.tap(list.findViewById(R.id.ListView_main_page_more_menu), list.getString(R.string.v3_list_usephone_manage));
		Activity reg = AppHost.next(list);
		reg.findViewById(R.id.txt_phone_login_other).performClick();
		Activity login = AppHost.next(reg);
		type(login, R.id.edit_phone_login_num, "13800000000");
		type(login, R.id.edit_phone_login_pwd, "123456");
		login.findViewById(R.id.btn_phone_login_ok).performClick();
		AppHost.idle(1);
		// The login leads through one more page before the phone list, hence the two nested calls
		// to next.
		Activity phoneList = AppHost.next(AppHost.next(login));
		AppHost.idle(2);
		return phoneList;
	}

	/** Taps the title's add button and the given item of its dialog; the page it opens. */
	private static Activity openAddDialogItem(Activity list, int item) {
		list.findViewById(R.id.img_custom_title_btn2).performClick();
		// The add dialog is an AlertDialog, and its items are matched by the string value of each
		// adapter item.
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getCount(); i++) {
			if (list.getString(item).equals(String.valueOf(items.getItemAtPosition(i)))) {
				// No view is passed; the position doubles as the item id.
				items.performItemClick(null, i, i);
				return AppHost.next(list);
			}
		}
		throw new AssertionError("no item " + list.getString(item));
	}

	/** Opens the scanner from button, types code there and hands its answer back to page. */
	private static void scan(Activity page, int button, String code) {
		page.findViewById(button).performClick();
		// peek leaves the intent queued, so next can still launch the scanner, while started is
		// kept as the request that receiveResult answers.
		Intent started = shadowOf(page).peekNextStartedActivityForResult().intent;
		Activity scanner = AppHost.next(page);
		type(scanner, R.id.edit_capture_code, code);
		scanner.findViewById(R.id.btn_capture_ok).performClick();
		// The scanner's result code and intent are delivered to page as the answer to started.
		shadowOf(page).receiveResult(started, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		// Back on page: it takes the events again.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(page);
	}

	/** Taps a button of the dialog shown last; its answer runs through the main looper. */
	private static void tapDialog(String text) {
		AppHost.tapDialog(text);
		// Idling zero seconds runs only what is already due, such as the dialog answer posted to
		// the main looper.
		AppHost.idle(0);
	}

	private static WifiManager wifi() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	private static void joinWifi(String ssid) {
		// A new WifiInfo with the SSID set becomes the connection info that pages read from the
		// WifiManager.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(wifi()).setConnectionInfo(info);
	}

	/**
	 * setText fires the field's text watchers, so pages that enable buttons or reformat input
	 * react as they would to typing.
	 */
	private static void type(Activity page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** The device list's row that shows the given SN text. */
	private static View rowView(Activity list, String sn) {
		ExpandableListView parent = (ExpandableListView) list.findViewById(R.id.ExpandableListView_page_equipment_list);
		ExpandableListAdapter adapter = parent.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				View row = adapter.getChildView(g, c, false, null, parent);
				if (AppHost.find(row, sn) != null) {
					return row;
				}
			}
		}
		// Unlike the list test's helper, this one fails the test when no row shows the SN.
		throw new AssertionError("no row " + sn);
	}
}
