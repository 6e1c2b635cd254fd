/*
 * Tests the settings pages reached from the list's and a device's "more" menu, the password change
 * page, About, the list banner, firmware download and upload, and the debug-log upload and file
 * download, against the HTTP stub and the simulated devices. The nested OtherVendor applications
 * put a device of vendor acme into AppHost.devices before the usual application start, and a test
 * picks one through Robolectric's Config annotation. The @After method clears the clib.devices
 * system property between tests. HTTP work runs on other threads, so waitFor polls a condition
 * while running the main looper, while in-process steps use AppHost.idle. Helpers open pages by
 * menu text or by the displayed serial and read their texts back.
 */
package com.galmevo.airplug;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galmevo.pdc.jcx.PdcJCXInfoActivity;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevUpgradeInfo;
import com.ixnezo.clib.ElecStatInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.http.HttpPacket;
import com.ixnezo.stub.HttpStub;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.BadgeView;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DownloadFile;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.PhoneHandleDevUpgrade;
import com.ixnezo.view.CustomSlidDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** Settings, password, About, banner, firmware upgrade and debug upload (JOBS.md 7 banner, 12-15). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The default air plug, whose displayed serial is "1000 0000 0010", and the acme plug the
	 * OtherVendor application adds.
	 */
	private static final long PLUG = 100000000010L;
	private static final long ACME_PLUG = 100000000021L;

	/** The generic app with one saved air plug of another vendor, whose upload fails half way. */
	public static class OtherVendor extends HostApplication {
		@Override
		public void onCreate() {
			// The device line goes in before super.onCreate, so it is there when the application
			// starts; upfail=1 is what makes its upload stop half way.
			AppHost.devices("device | 100000000021 | 123456 | 16 | 1 | Acme plug | lan | saved vendor=acme upgrade=1.0.1 upfail=1\n");
			super.onCreate();
		}
	}

	/** The water-pump app with one saved pool heat pump of another vendor. */
	public static class OtherVendorWaterPump extends HostApplication.WaterPump {
		@Override
		public void onCreate() {
			// The water-pump version of the same setup, which runs before the WaterPump
			// application's own start.
			AppHost.devices("device | 100000000022 | 123456 | 28 | 2 | Acme pool | lan | saved vendor=acme\n");
			super.onCreate();
		}
	}

	@After
	public void defaultDevices() {
		// Clears the clib.devices property after each test so it does not carry into the next
		// test's application.
		System.clearProperty("clib.devices");
	}

	@Test
	public void appSettingsFromTheListSaveTheSwitchesAndRestartInTheChosenLanguageAndTheme() {
		// From the list the settings show the language row, but not the account or
		// temperature-unit rows; sound and vibration start on, and one click on each turns it off
		// in Config.
		Activity list = AppHost.start();
		Activity set = menu(list, R.string.system_settings);
		Config config = Config.getInstance(set);
		assertEquals(View.VISIBLE, set.findViewById(R.id.rel_lang).getVisibility());
		assertEquals(View.GONE, set.findViewById(R.id.ll_accout_set).getVisibility());
		assertEquals(View.GONE, set.findViewById(R.id.rel_temp_unit_set).getVisibility());
		set.findViewById(R.id.cb_sound).performClick();
		set.findViewById(R.id.cb_viabate).performClick();
		assertFalse(config.getSoundEnable());
		assertFalse(config.getViabrateEnable());

		// A language choice finishes the settings and restarts the app through the splash, which
		// opens the list in Chinese.
		set.findViewById(R.id.rel_lang_cn).performClick();
		assertTrue(set.isFinishing());
		list = throughSplash(set);
		assertTrue(list instanceof AirPlugListActivty);
		assertEquals("zh", list.getResources().getConfiguration().locale.getLanguage());

		set = menu(list, R.string.system_settings);
		// The sound switch stays off across the restart, so it is read from Config.
		assertFalse(((CheckBox) set.findViewById(R.id.cb_sound)).isChecked());
		// A theme choice also finishes the list; the red theme is style 1, kept both in
		// AppStyleManager and in Config.
		set.findViewById(R.id.rl_theme_red).performClick();
		assertTrue(list.isFinishing());
		assertTrue(throughSplash(set) instanceof AirPlugListActivty);
		assertEquals(1, AppStyleManager.appStyle);
		assertEquals(1, config.getAppStyle());
	}

	@Test
	public void chineseFromTheSettingsShowsTheListInChinese() {
		Activity set = menu(AppHost.start(), R.string.system_settings);
		set.findViewById(R.id.rel_lang_cn).performClick();
		assertEquals("设备列表", ((TextView) throughSplash(set).findViewById(R.id.TextView_custom_title_title)).getText().toString());
	}

	@Test
	public void deviceSettingsRenameSwitchToFahrenheitAndOpenTheInfoPage() {
		// Opening a device shows its settings without the language row; in English the electricity
		// row is hidden too.
		Activity tabs = open(AppHost.start(), "1000 0000 0010");
		Activity set = menu(tabs, R.string.system_settings);
		assertEquals(View.GONE, set.findViewById(R.id.rel_lang).getVisibility());
		assertEquals(View.GONE, set.findViewById(R.id.rel_elec_setting_bar).getVisibility());

		set.findViewById(R.id.rel_nickname).performClick();
		((CustomSlidDialog) ShadowDialog.getLatestDialog()).getEdit().setText("");
		AppHost.tapDialog(set.getString(R.string.common_ok));
		assertEquals(set.getString(R.string.slave_input_name), ShadowToast.getTextOfLatestToast());
		((CustomSlidDialog) ShadowDialog.getLatestDialog()).getEdit().setText("Bedroom plug");
		AppHost.tapDialog(set.getString(R.string.common_ok));
		AppHost.idle(1);
		assertEquals(set.getString(R.string.sys_settings_name_ok), ShadowToast.getTextOfLatestToast());
		assertEquals("Bedroom plug", CLib.DevLookup(PLUG).nickname);

		set.findViewById(R.id.rel_temp_fah).performClick();
		// Fahrenheit is unit 2; the 26 °C shown on the plug's tab becomes 26 × 1.8 + 32 = 78.8,
		// displayed as 79.
		assertEquals(2, Config.getInstance(set).getTempUnit());
		// 26 °C set on the air conditioner
		assertEquals("79" + set.getString(R.string.temp_unit_fah), text(AppHost.tab(tabs, 0), R.id.txtv_airplug_ctrl_temp));
		// 25.5 °C gives 25.5 × 1.8 + 32 = 77.9, and -20 °C gives -36 + 32 = -4.
		assertEquals(77.9f, MyUtils.getDisplayTemp(set, 25.5f), 0.01f);
		assertEquals(-4, MyUtils.getDisplayTemp(set, -20));

		set.findViewById(R.id.rel_info).performClick();
		Activity info = AppHost.next(set);
		assertTrue(info instanceof DevInfoActivity);
		// The info page shows the name just set, the spaced serial, firmware 1.0.0 and the 1.0.1
		// on offer.
		assertTrue(AppHost.find(info.getWindow().getDecorView(), info.getString(R.string.devinfo_title_808)) != null);
		assertEquals("Bedroom plug", text(info, R.id.dev_info_name));
		assertEquals("1000 0000 0010", text(info, R.id.dev_info_sn));
		assertEquals("1.0.0", text(info, R.id.dev_info_version));
		assertEquals("1.0.1", text(info, R.id.dev_info_new_version));
	}

	@Test
	public void inChineseTheDeviceSettingsSaveThePeakAndValleyPeriods() {
		// The peak and valley rows appear in Chinese, and the peak period starts at 08:00 - 22:00.
		Config.getInstance(RuntimeEnvironment.getApplication()).setLanguage("zh");
		Activity set = menu(open(AppHost.start(), "1000 0000 0010"), R.string.system_settings);
		assertEquals("08:00 - 22:00", text(set, R.id.txtv_peak_time));

		set.findViewById(R.id.rel_elec_peak_setting).performClick();
		// A period is kept as its start minute and its length: 09:30 to 11:00 is 570 and 90.
		period(9, 30, 11, 0);
		// the valley period runs past midnight
		set.findViewById(R.id.rel_elec_valley_setting).performClick();
		period(23, 0, 7, 0);
		ElecStatInfo stat = CLib.DevLookup(PLUG).airPlug.getElecStatInfo();
		assertEquals(9 * 60 + 30, stat.peak_time.begin_minute);
		assertEquals(90, stat.peak_time.last_minute);
		assertEquals(23 * 60, stat.valley_time.begin_minute);
		// 23:00 to 07:00 crosses midnight: it starts at 1380 and lasts 1440 - 1380 + 420 = 480
		// minutes.
		assertEquals(8 * 60, stat.valley_time.last_minute);
		assertEquals("09:30 - 11:00", text(set, R.id.txtv_peak_time));
		assertEquals("23:00 - 07:00", text(set, R.id.txtv_valley_time));
	}

	@Test
	public void inChineseALampWithoutElectricityStatisticsHasNoPeakAndValleyPeriods() {
		Config.getInstance(RuntimeEnvironment.getApplication()).setLanguage("zh");
		// The lamp at 1000 0000 0004 has no electricity statistics, so its peak row is hidden.
		Activity set = menu(open(AppHost.start(), "1000 0000 0004"), R.string.system_settings);
		assertEquals(View.GONE, set.findViewById(R.id.rel_elec_peak_setting).getVisibility());
	}

	@Test
	public void distributionBoxSettingsSwitchItsPushAndOpenItsInfoPage() {
		// The distribution box shows a push switch, on at first; turning it off is stored under
		// the device's serial.
		Activity set = menu(open(AppHost.start(), "1000 0000 0007"), R.string.system_settings);
		assertEquals(View.VISIBLE, set.findViewById(R.id.rel_push).getVisibility());
		assertTrue(((CheckBox) set.findViewById(R.id.cb_push)).isChecked());
		set.findViewById(R.id.cb_push).performClick();
		assertFalse(Config.getInstance(set).getPushEnable("100000000007"));

		set.findViewById(R.id.rel_info).performClick();
		Activity info = AppHost.next(set);
		// Its info page is the box's own page, which shows its type and spaced serial.
		assertTrue(info instanceof PdcJCXInfoActivity);
		String shown = AppHost.texts(info.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Distribution box") && shown.contains("1000 0000 0007"));
	}

	@Test
	public void changePasswordShowsEachCheckThenTheDeviceTakesOnlyTheNewPassword() {
		Activity set = menu(open(AppHost.start(), "1000 0000 0010"), R.string.system_settings);
		set.findViewById(R.id.rel_pwd).performClick();
		Activity page = AppHost.next(set);
		assertTrue(page instanceof PhoneChangePwdActivity);
		View ok = page.findViewById(R.id.btn_changepwd_ok);
		// The OK button stays disabled until the fields hold text.
		assertFalse(ok.isEnabled());
		// Each row holds the old password, the new one, the confirmation and the toast expected:
		// empty old, empty new, new equal to old, 17 characters (too long), mismatched
		// confirmation, then a wrong old password that only the device refuses.
		String[][] refused = {
				{"", "654321", "654321", page.getString(R.string.layout_change_oldpwd)},
				{"123456", "", "", page.getString(R.string.layout_change_newpwd)},
				{"123456", "123456", "123456", page.getString(R.string.info_changepwd_same)},
				{"123456", "12345678901234567", "12345678901234567", "密码过长!"},
				{"123456", "654321", "654320", page.getString(R.string.info_changepwd_notsame)},
				{"111111", "654321", "654321", page.getString(R.string.info_changepwd_errold)}};
		for (String[] c : refused) {
			passwords(page, c[0], c[1], c[2]);
			ok.performClick();
			// Idling lets the device answer the last case before its toast is read; every refusal
			// leaves the page open.
			AppHost.idle(1);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
			assertFalse(page.isFinishing());
		}
		passwords(page, "123456", "654321", "654321");
		assertTrue(ok.isEnabled());
		ok.performClick();
		AppHost.idle(1);
		assertEquals(page.getString(R.string.sys_settings_pwd_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
		int handle = CLib.DevLookup(PLUG).handle;
		// After the change the device accepts only the new password, and the stored user for the
		// serial has it too.
		assertTrue(CLib.ClUserSamePassword(handle, "654321"));
		assertFalse(CLib.ClUserSamePassword(handle, "123456"));
		assertEquals("654321", UserManager.sharedUserManager().findUserBySn(PLUG).password);
	}

	@Test
	public void withoutTheLibrarysLimitsThePasswordIsStillChanged() {
		Activity set = menu(open(AppHost.start(), "1000 0000 0010"), R.string.system_settings);
		// The library's info, with its limits, is not there (yet).
		Config.getInstance(set).setCLibInfo(null);
		set.findViewById(R.id.rel_pwd).performClick();
		Activity page = AppHost.next(set);
		passwords(page, "123456", "654321", "654321");
		page.findViewById(R.id.btn_changepwd_ok).performClick();
		AppHost.idle(1);
		assertTrue(CLib.ClUserSamePassword(CLib.DevLookup(PLUG).handle, "654321"));
	}

	@Test
	public void aboutShowsTheLocalPageWithTheVersion() throws Exception {
		Activity about = menu(AppHost.start(), R.string.sys_settings_about);
		assertTrue(about instanceof AppAboutActivity);
		PackageInfo pi = about.getPackageManager().getPackageInfo(about.getPackageName(), 0);
		// The version line reads as the app name, " V", the versionName, then "." and the
		// versionCode.
		assertEquals(about.getString(R.string.app_name) + " V" + pi.versionName + "." + pi.versionCode,
				text(about, R.id.tv_app_name));
		assertEquals(View.VISIBLE, about.findViewById(R.id.rel_local_container_).getVisibility());
	}

	@Test
	@org.robolectric.annotation.Config(application = OtherVendor.class)
	public void withoutTheLocalAboutAnotherVendorsDeviceLoadsTheServersPage() throws Exception {
		Activity list = AppHost.start();
		// Turning off the local About sends the page to the server's About for the listed device.
		Config.getInstance(list).use_local_about = false;
		Activity about = menu(list, R.string.sys_settings_about);
		WebView web = (WebView) about.findViewById(R.id.web_about);
		String url = shadowOf(web).getLastLoadedUrl();
		// The query carries the acme device's serial, vendor, app type, version, client, language,
		// device type and extended type after the stub's base URL.
		assertEquals(System.getProperty(HttpStub.BASE_PROPERTY) + "/about/index.html?devsn=100000000021&vendorid=acme&apptype=ixnezo&version=1.0.1"
				+ "&clientype=android&language=english&devtype=16&devextendtype=1", url);
		// The "\A" delimiter reads the whole stream as one token, which must equal the stub's
		// file.
		assertEquals(new String(bytes("stubs/http/about/index.html"), "UTF-8"),
				new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next());
		// Only when the page finishes loading is the web view shown and the local part hidden.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		AppHost.idle(1);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, about.findViewById(R.id.rel_local_container_).getVisibility());
	}

	@Test
	@org.robolectric.annotation.Config(application = OtherVendorWaterPump.class)
	public void theWaterPumpAppWithoutTheLocalAboutLoadsTheServersPageToo() {
		Activity list = AppHost.start();
		Config.getInstance(list).use_local_about = false;
		Activity about = menu(list, R.string.sys_settings_about);
		String url = shadowOf((WebView) about.findViewById(R.id.web_about)).getLastLoadedUrl();
		// The water-pump application builds the same query for its acme pool device.
		assertTrue(url, url.contains("devsn=100000000022&vendorid=acme"));
	}

	@Test
	public void theListShowsTheBannerTheServerServedInItsTextColour() throws Exception {
		final Activity list = AppHost.start();
		final View banner = list.findViewById(R.id.RelativeLayout_page_equipment_list);
		// The banner is downloaded on another thread; once the background is the 360-pixel-wide
		// bitmap, its height must be 120.
		waitFor(() -> banner.getBackground() instanceof BitmapDrawable
				&& ((BitmapDrawable) banner.getBackground()).getBitmap().getWidth() == 360);
		assertEquals(120, ((BitmapDrawable) banner.getBackground()).getBitmap().getHeight());
		File saved = new File(list.getExternalFilesDir(null), list.getPackageName() + "/banner_imgs/en_banner_img.png");
		// The downloaded banner is also saved under the package's banner_imgs folder, with the
		// same bytes as the stub's file.
		assertArrayEquals(bytes("stubs/http/banner/banner_sky.png"), bytes(saved.getPath()));
		// banner_sky.png.color: 0xFFFFFF
		assertEquals(0xFFFFFFFF, ((TextView) list.findViewById(R.id.tv_weather_temp)).getCurrentTextColor());
	}

	@Test
	public void anUpgradableDeviceDownloadsItsFirmwareAndTheRowMenuUploadsItTo100Percent() throws Exception {
		Activity list = AppHost.start();
		final DevInfo plug = CLib.DevLookup(PLUG);
		// Idling starts the upgrade check; waitFor then waits for the firmware download, which is
		// saved under upgrade and the serial.
		AppHost.idle(5);
		waitFor(() -> plug.upInfo.getCurrentStatus() == PhoneHandleDevUpgrade.DOWNLOAD_READY);
		File firmware = new File(list.getExternalFilesDir(null), list.getPackageName() + "/upgrade/100000000010/firmware.bin");
		assertArrayEquals(bytes("stubs/http/firmware/firmware.bin"), bytes(firmware.getPath()));
		String upgrade = list.getString(R.string.v3_dev_upgrate_desc);
		// Only the device with a newer firmware offers the upgrade in its row menu.
		assertFalse(rowMenu(list, "1000 0000 0005").contains(upgrade));
		assertTrue(rowMenu(list, "1000 0000 0010").contains(upgrade));

		AppHost.tapDialog(upgrade);
		AppHost.idle(1);
		// Mid-upload the progress is strictly between 0 and 100, and exiting is refused with the
		// upgrading toast.
		assertEquals(PhoneHandleDevUpgrade.UPLOADING, plug.upInfo.getCurrentStatus());
		int percent = plug.upInfo.getProcess();
		assertTrue("" + percent, percent > 0 && percent < 100);
		AppHost.tap(list.findViewById(R.id.ListView_main_page_more_menu), list.getString(R.string.phone_more_exit));
		assertEquals(list.getString(R.string.v3_is_upgrating), ShadowToast.getTextOfLatestToast());
		assertFalse(list.isFinishing());

		// The rest of the upload ends with the success toast, version 1.0.1, and no upgrade item
		// in the row menu.
		AppHost.idle(10);
		assertEquals(list.getString(R.string.v3_upgrate_ok), ShadowToast.getTextOfLatestToast());
		assertEquals("1.0.1", CLib.ClGetDevStateInfo(plug.handle).stm_cur_version);
		assertFalse(rowMenu(list, "1000 0000 0010").contains(upgrade));
	}

	@Test
	public void theNewMarkOfAPendingUpgradeIsOnTheMenuListedLast() {
		Activity list = AppHost.start();
		int handle = CLib.DevLookup(PLUG).handle;
		DevUpgradeInfo up = DevUpgradeInfo.getInstance(list);
		// Marks the plug as having an upgrade pending, before the menu is built.
		up.devUpCallBack(34, handle, 0);
		String title = list.getString(R.string.dev_firmware_upgrade);
		View item = null;
		// The "more" menu is listed twice; each time its upgrade item is refreshed.
		for (int i = 0; i < 2; i++) {
			LinearLayout menu = new LinearLayout(list);
			item = new TextView(list);
			menu.addView(item);
			up.getDevUpMenuItemCallBack(item, title);
			up.refreshDevUpMenuItem(list, handle);
		}
		// The mark is added to the item's parent right after the item, and it stays visible after
		// the second listing.
		View mark = ((ViewGroup) item.getParent()).getChildAt(1);
		assertTrue(mark instanceof BadgeView);
		assertEquals(View.VISIBLE, mark.getVisibility());
	}

	@Test
	public void twoUploadsAtOnceLetTheScreenSleepWhenTheLastEnds() throws Exception {
		Activity list = AppHost.start();
		final DevInfo plug = CLib.DevLookup(PLUG);
		AppHost.idle(5);
		waitFor(() -> plug.upInfo.getCurrentStatus() == PhoneHandleDevUpgrade.DOWNLOAD_READY);
		// Two upgraders of the same plug each start an upload and hold the wake lock.
		PhoneHandleDevUpgrade first = new PhoneHandleDevUpgrade(list, plug), second = new PhoneHandleDevUpgrade(list, plug);
		assertTrue(first.update());
		assertTrue(second.update());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// The lock is still held after the first upgrader's event and is released only after the
		// second's.
		first.filterEvent(39, plug.handle, 100, plug.vendor_id);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		second.filterEvent(39, plug.handle, 100, plug.vendor_id);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	@org.robolectric.annotation.Config(application = OtherVendor.class)
	public void anUploadCutOffHalfWayShowsTheFailure() throws Exception {
		Activity list = AppHost.start();
		final DevInfo plug = CLib.DevLookup(ACME_PLUG);
		AppHost.idle(5);
		waitFor(() -> plug.upInfo.getCurrentStatus() == PhoneHandleDevUpgrade.DOWNLOAD_READY);
		// Called only to open the acme plug's row menu, which holds the upgrade item tapped next.
		rowMenu(list, "1000 0000 0021");
		AppHost.tapDialog(list.getString(R.string.v3_dev_upgrate_desc));
		AppHost.idle(10);
		// Only the failure toast appears, and the firmware stays at 1.0.0.
		assertTrue(ShadowToast.showedToast(list.getString(R.string.v3_upgrate_failed)));
		assertFalse(ShadowToast.showedToast(list.getString(R.string.v3_upgrate_ok)));
		assertEquals("1.0.0", CLib.ClGetDevStateInfo(plug.handle).stm_cur_version);
	}

	@Test
	public void aDebugLogPacketReachesTheServerAndIsStored() throws Exception {
		// Clearing the stub's posts first makes this request the first one recorded.
		HttpStub.clearPosts();
		HttpPacket pkt = HttpPacket.clone(RuntimeEnvironment.getApplication(), "PostDebugInfo", null);
		Bundle b = new Bundle();
		b.putString("data", "crash log\nat line 1");
		pkt.makeSendBuffer(b);
		pkt.SendRequest("POST");
		waitFor(() -> !HttpStub.posts().isEmpty());
		HttpStub.Post post = HttpStub.posts().get(0);
		assertEquals("/cgi-bin/web_cgi", post.path);
		assertEquals("upload_log", post.fields.get("module"));
		// The upload name starts with the debug prefix, and the stub saves the data under that
		// name in its upload folder.
		assertTrue(post.fields.get("upload_name").startsWith("wujia_debug_"));
		File stored = new File(HttpStub.uploadDir(), post.fields.get("upload_name"));
		waitFor(stored::isFile);
		assertEquals("crash log\nat line 1", new String(bytes(stored.getPath()), "UTF-8"));
	}

	@Test
	public void aDownloadOfAMissingFileShowsItsTextAndEnds() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Downloading a banner that the stub does not have shows the missing-file toast, and the
		// download stops.
		final DownloadFile down = new DownloadFile(app);
		down.StartDownloadFile(System.getProperty(HttpStub.BASE_PROPERTY) + "/banner/english/ixnezo/missing.png",
				"en_banner_img.png", down.DOWNLOAD_TYPE_ALERT, null);
		final String text = app.getString(R.string.err_file_does_not_exist);
		waitFor(() -> ShadowToast.showedToast(text));
		waitFor(down::getStop);
	}

	// ------------------------------------------------------------------ helpers

	private static Activity menu(Activity from, int item) {
		// Taps the "more" menu item with the given text and returns the page it opens.
		AppHost.tap(from.findViewById(R.id.ListView_main_page_more_menu), from.getString(item));
		return AppHost.next(from);
	}

	/** The restart a settings page starts: the splash, then the page it leads to. */
	private static Activity throughSplash(Activity from) {
		Activity splash = AppHost.next(from);
		assertTrue(splash instanceof SplashActivity);
		// Idling lets the splash run its delayed route to the next page.
		AppHost.idle(2);
		return AppHost.next(splash);
	}

	private static Activity open(Activity list, String sn) {
		// A tap on the row's main area opens the device's page.
		rowView(list, sn).findViewById(R.id.rel_list_defualt).performClick();
		return AppHost.next(list);
	}

	/** Opens a row's long-press menu; its texts. */
	private static String rowMenu(Activity list, String sn) {
		rowView(list, sn).findViewById(R.id.ib_air_plug_list_item_lc).performClick();
		return AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/**
	 * Rows are matched by the serial as displayed, with spaces, anywhere in the row's views.
	 */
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
		throw new AssertionError("no row " + sn);
	}

	/** Sets the period dialog shown last and confirms it. */
	private static void period(int beginH, int beginM, int endH, int endM) {
		// Both pickers sit in the dialog's own view and are set before OK confirms the period.
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		TimePicker begin = (TimePicker) dialog.findViewById(R.id.elec_set_begin);
		TimePicker end = (TimePicker) dialog.findViewById(R.id.elec_set_end);
		begin.setHour(beginH);
		begin.setMinute(beginM);
		end.setHour(endH);
		end.setMinute(endM);
		AppHost.tapDialog(dialog.getContext().getString(R.string.common_ok));
		AppHost.idle(1);
	}

	private static void passwords(Activity page, String old, String pwd, String confirm) {
		((EditText) page.findViewById(R.id.edit_changepwd_input1)).setText(old);
		((EditText) page.findViewById(R.id.edit_changepwd_input2)).setText(pwd);
		((EditText) page.findViewById(R.id.edit_changepwd_input3)).setText(confirm);
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static byte[] bytes(String path) throws IOException {
		return Files.readAllBytes(new File(path).toPath());
	}

	/** Runs the main looper's due messages until cond holds: the HTTP exchanges run on their own threads. */
	private static void waitFor(BooleanSupplier cond) throws InterruptedException {
		// Fails with "timed out" after 30 seconds; between checks it sleeps 10 ms and runs the
		// main looper, so callbacks posted by other threads take effect.
		long end = System.currentTimeMillis() + 30000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}
}
