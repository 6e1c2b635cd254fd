/*
 * Tests drive the heat pump pages through their views and check the results against the pump
 * objects that SimDevices and CLib hold. Each test starts the app, opens a pump's control page by
 * its serial with open, then clicks, touches and reads texts. After each input, AppHost.idle lets
 * the device answer before anything is read. refresh makes a pump report again, so checks see the
 * device's value and not only what the page set. The password dialog, wheel dialogs and toasts are
 * reached through Robolectric's latest-dialog and latest-toast shadows, so each check must follow
 * the action that produced them. back must be called on a page before it is used again after a
 * page opened above it.
 */
package com.galmevo.htchp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galmevo.airplug.AppHost;
import com.galmevo.airplug.HostApplication;
import com.galmevo.airplug.R;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtcHp;
import com.ixnezo.clib.SimDevices;
import com.ixnezo.clib.TbCommercial;
import com.ixnezo.common.UserManager;
import com.ixnezo.stub.HttpStub;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.CustomSlidDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

/** Heat pumps (JOBS.md 19-24): household in the generic app, pool and commercial in both apps. */
@RunWith(RobolectricTestRunner.class)
public class HeatPumpTest {

	/** The generic app with a faulty household heat pump and a commercial one; their upgrades fail. */
	public static class FaultyPumps extends HostApplication {
		/**
		 * Registers the two pumps with AppHost.devices before super.onCreate runs, so they are in
		 * place when the base application starts up.
		 */
		@Override
		public void onCreate() {
			// household: fault bits 1 and 2 (2 is not a fault bit) and guard bit 2
			AppHost.devices("device | 100000000021 | 123456 | 28 | 1 | Faulty heater | lan | saved upgrade=1.1.0 upfail=129 faults=0x40006\n"
					+ "device | 100000000023 | 123456 | 28 | 3 | Faulty pump | lan | saved upgrade=1.0.1 upfail=128\n");
			super.onCreate();
		}
	}

	@After
	public void defaultDevices() {
		// Removes the clib.devices system property after every test, so a value set during one
		// test is not seen by the next.
		System.clearProperty("clib.devices");
	}

	@Test
	public void householdControlPage() {
		Activity page = open(AppHost.start(), "1000 0000 0001");
		assertEquals("Off 45 50", state(page));
		// While the pump is off, the temperature button takes no clicks; it only works after power
		// is switched on.
		assertFalse(page.findViewById(R.id.button_temp).isClickable());
		click(page, R.id.button_power);
		touchTemp(page, 2);
		assertEquals("Heating water 45 52", state(page));
		AppHost.idle(2);
		// Asking the pump to report again makes the next assertion check the value the device
		// kept, not only what the page showed after the taps.
		refresh(page);
		assertEquals("Heating water 45 52", state(page));
		touchTemp(page, 5); // stops at 55
		touchTemp(page, -1);
		AppHost.idle(2);
		refresh(page);
		// The five raises from 52 are held at 55, and one step down then gives 54.
		assertEquals("Heating water 45 54", state(page));
		// No toast means none of the power or temperature commands was refused.
		assertNull(toast());

		// A command while the device restarts ends in the fail text; back, the page shows it still on.
		AppHost.tap(page.findViewById(R.id.ListView_main_page_more_menu), page.getString(R.string.e_plug_sys_dev_reroot));
		AppHost.tapDialog(page.getString(R.string.slave_reboot_reboot));
		AppHost.idle(0);
		assertEquals(page.getString(R.string.sys_dev_reroot_ok), toast());
		click(page, R.id.button_power);
		assertEquals(page.getString(R.string.htchp_ctrl_fail), toast());
		// After the device is back, the mode text shows it still on, so the refused power click
		// had no effect.
		AppHost.idle(4);
		assertEquals("Heating water", text(page, R.id.mod_desc));
	}

	@Test
	@Config(application = HostApplication.WaterPump.class)
	public void poolAndCommercialControlPages() {
		Activity list = AppHost.start();
		// the pool has no hot water mode; cooling ranges: pool 8..37, commercial 10..25
		String[][] modes = {{"02", "Auto", "Cooling", "Heating", "Auto", "Cooling"},
				{"03", "Hot water", "Auto", "Cooling", "Heating", "Hot water", "Auto", "Cooling"}};
		// These are the setpoints each pump should end on in cooling, its lowest allowed value.
		String[] coolMin = {"8", "10"};
		for (int p = 0; p < 2; p++) {
			Activity page = open(list, "1000 0000 00" + modes[p][0]);
			click(page, R.id.button_power);
			// Both pumps switch on in heating with water at 27 and setpoint 28.
			assertEquals("Heating 27 28", state(page));
			for (int m = 1; m < modes[p].length; m++) {
				click(page, R.id.button_mode);
				assertEquals(modes[p][m], text(page, R.id.mod_desc));
				// Index 2 + p is the first time Cooling shows: index 2 for the pool, 3 for the
				// commercial pump. There the setpoint shows 12, and 12 − 6 = 6 falls below either
				// minimum, so it stops at 8 or 10.
				if (m == 2 + p) {
					assertEquals("12", text(page, R.id.set_temp));
					touchTemp(page, -6);
					AppHost.idle(2);
				}
			}
			// Each mode list ends on Cooling again after the cycle wraps, so the final state shows
			// the cooling setpoint kept from the first visit.
			assertEquals("Cooling 27 " + coolMin[p], state(page));
			page.finish();
		}
	}

	@Test
	public void aModeWithNoSetpointRangeRefusesPlusAndMinus() {
		Activity list = AppHost.start();
		for (String sn : new String[] {"1000 0000 0001", "1000 0000 0002"}) {
			Activity page = open(list, sn);
			click(page, R.id.button_power);
			// Switched on, the household pump reports work mode 3, the pool pump mode 4: no setpoint range.
			Object pump = SimDevices.deviceInfo(Long.parseLong(sn.replace(" ", "")));
			// The two pumps are held as different classes, so the mode is set straight on the
			// device object; refresh then lets the page read it.
			if (pump instanceof HtcHp)
				((HtcHp) pump).u_config.work_mode = 3;
			else
				((TbCommercial) pump).mode = 4;
			refresh(page);
			for (int step : new int[] {1, -1}) {
				// The toast shadow is cleared before each step, so the assertion sees this step's
				// refusal and not the one before.
				ShadowToast.reset();
				touchTemp(page, step);
				assertEquals(page.getString(R.string.htchp_ctrl_fail), toast());
			}
			page.finish();
		}
	}

	@Test
	public void commercialHeatingInFahrenheitGoesUpTo140() {
		Activity page = open(AppHost.start(), "1000 0000 0003");
		TbCommercial pump = (TbCommercial) SimDevices.deviceInfo(100000000003L);
		// The unit and setpoint are set on the device object before power is switched on, so the
		// page shows the pump in °F from its first refresh.
		pump.config.org_type_tmp = TbCommercial.TEMP_UNIT_FAH;
		pump.tmp = 104;
		click(page, R.id.button_power);
		refresh(page);
		assertEquals("Heating", text(page, R.id.mod_desc));
		touchTemp(page, 2);
		AppHost.idle(2);
		refresh(page);
		assertEquals("106", text(page, R.id.set_temp));
		// The device object itself holds 106, so the two raises from 104 reached the pump as °F
		// values.
		assertEquals(106, pump.tmp);
	}

	@Test
	public void householdDetailAndParameters() {
		Activity page = open(AppHost.start(), "1000 0000 0001");
		click(page, R.id.button_detail);
		Activity detail = AppHost.next(page);
		// texts binds every row of the detail list and joins their texts with line breaks, so
		// contains can check label and value pairs in order.
		String rows = texts((AdapterView<?>) detail.findViewById(R.id.expand_list));
		assertTrue(rows, rows.contains("Water tank temperature\n45°C\nOutlet water temperature\n46°C\n"));
		assertTrue(rows, rows.contains("Compressor\nOff\n") && rows.contains("Water flow\nNormal\n"));
		detail.finish();
		back(page);

		click(page, R.id.button_param);
		password("123");
		assertEquals(page.getString(R.string.sys_dev_err_pwd), toast());
		// With the wrong password, no parameter page is started.
		assertNull(shadowOf(page).peekNextStartedActivity());
		Activity param = param(page);
		AdapterView<?> list = (AdapterView<?>) param.findViewById(R.id.param_setting_expandview);
		// The household parameter list has 14 rows.
		assertEquals(14, list.getAdapter().getCount());
		wheel(list, "Return difference", 5);
		// Wheel position 5 shows as 8°C. Row titles carry a two-digit number, which clickRow
		// strips when matching.
		assertTrue(texts(list).contains("03 Return difference\n8°C\n") && texts(list).contains("10 Refrigerant recovery\nNo\n"));
		click(param, R.id.param_done);
		// An accepted Done finishes the parameter page; the new value then lands in the pump's
		// w_config.
		assertTrue(param.isFinishing());
		assertEquals(8, ((HtcHp) CLib.DevLookup(100000000001L).com_udp_info.device_info).w_config.return_diff_temp);

		// The control page must be resumed before power is switched on, because the parameter page
		// above it took the events meanwhile.
		back(page);
		click(page, R.id.button_power);
		param = param(page);
		click(param, R.id.param_done);
		// With the pump on, Done is refused with the power-on text and the parameter page stays
		// open.
		assertEquals(page.getString(R.string.htchp_param_set_fail_poweron), toast());
		assertFalse(param.isFinishing());
	}

	@Test
	public void poolDetailAndParameters() {
		Activity page = open(AppHost.start(), "1000 0000 0002");
		click(page, R.id.button_detail);
		String rows = texts((AdapterView<?>) AppHost.next(page).findViewById(R.id.expand_list));
		assertTrue(rows, rows.contains("Inlet water temperature\n27°C\nOutlet water temperature\n28°C\n"
				+ "1#Coil temperature\n9°C\n2#Coil temperature\n9°C\nAmbient temperature\n19°C\n"));
		assertTrue(rows, rows.contains("1#Compressor\nOff\n2#Compressor\nOff\n"));

		Activity param = param(page);
		AdapterView<?> list = (AdapterView<?>) param.findViewById(R.id.param_setting_expandview);
		// The pool parameter list has 28 rows, twice the household's 14.
		assertEquals(28, list.getAdapter().getCount());
		wheel(list, "Heating water temperature", 22);
		click(param, R.id.param_done);
		assertTrue(param.isFinishing());
		back(page);
		// Wheel position 22 for heating water temperature reaches the control page as setpoint 30
		// once it is back in front.
		assertEquals("30", text(page, R.id.set_temp));

		// Switched to °F, the pump reports its readings in °F.
		param = param(page);
		// Wheel position 1 of the unit row selects °F.
		wheel((AdapterView<?>) param.findViewById(R.id.param_setting_expandview), "Temperature unit", 1);
		click(param, R.id.param_done);
		back(page);
		click(page, R.id.button_detail);
		rows = texts((AdapterView<?>) AppHost.next(page).findViewById(R.id.expand_list));
		assertTrue(rows, rows.contains("Inlet water temperature\n80°F\nOutlet water temperature\n83°F\n"
				+ "1#Coil temperature\n47°F\n2#Coil temperature\n47°F\nAmbient temperature\n67°F\n"));
	}

	@Test
	@Config(application = FaultyPumps.class)
	public void householdFaultsReasonsAndReport() throws Exception {
		Activity page = open(AppHost.start(), "1000 0000 0021");
		// The fault button only shows when the pump reports faults.
		assertEquals(View.VISIBLE, page.findViewById(R.id.fault_button).getVisibility());
		// The arguments are the expected fault list, the row to open, the error_code the report
		// sends and that fault's reasons page.
		faults(page, "E02\nP03\n", "P03", "E02,P03",
				"Possible reasons\nToo little refrigerant\nExpansion valve fault\nTreatment\nContact the service center\n");
	}

	@Test
	@Config(application = HostApplication.WaterPump.class)
	public void commercialFaultsReasonsAndReport() throws Exception {
		faults(open(AppHost.start(), "1000 0000 0003"), "PP1\nInlet water temperature sensor fault\n", "PP1", "PP1",
				"Possible reasons\nSensor open or short circuit\nLoose sensor wire\nTreatment\nCheck the sensor wiring\nReplace the sensor\n");
	}

	@Test
	public void householdVersionAndUpgradeToDone() {
		Activity list = AppHost.start();
		// This pump opens the HtchpUpgradeActivity page with no newer firmware, while pump 0001
		// below opens HtcHpVersionActivity and is offered an upgrade.
		Activity page = open(list, "1000 0000 0003");
		Activity version = versionPage(page);
		assertTrue(version instanceof HtchpUpgradeActivity);
		assertEquals("This is the latest version", firmware(version));
		page.finish();

		version = versionPage(open(list, "1000 0000 0001"));
		assertTrue(version instanceof HtcHpVersionActivity);
		String progress = upgrade(version);
		assertTrue(progress, progress.startsWith("A new version is available\n") && progress.contains("Upgrading 5%")
				&& progress.contains("Upgrading 15%"));
		final Activity v = version;
		// The household upgrade's last step comes from the app's own threads, so the test waits
		// with until instead of a fixed looper time.
		until(() -> "Upgrade finished".equals(firmware(v)));
		// After the upgrade, the device's reported current version is the one offered.
		assertEquals("1.1.0", CLib.ClGetDevStateInfo(CLib.DevLookup(100000000001L).handle).stm_cur_version);
	}

	@Test
	@Config(application = HostApplication.WaterPump.class)
	public void poolUpgradeToDone() {
		Activity version = versionPage(open(AppHost.start(), "1000 0000 0002"));
		String progress = upgrade(version);
		assertTrue(progress, progress.startsWith("A new version is available\n") && progress.contains("Upgrading 10%")
				&& progress.contains("Upgrading 90%"));
		// The pool's finished text is already shown when upgrade returns after its twelve steps.
		assertEquals("Upgrade finished", firmware(version));
	}

	@Test
	@Config(application = FaultyPumps.class)
	public void failingUpgradesEndWithTheirErrorText() {
		Activity list = AppHost.start();
		Activity version = versionPage(open(list, "1000 0000 0021"));
		upgrade(version);
		// The upfail values set in FaultyPumps end in these texts: 129 on pump ...21 gives
		// Download failed, and 128 on pump ...23 gives Network error.
		assertEquals("Download failed", firmware(version));
		version = versionPage(open(list, "1000 0000 0023"));
		upgrade(version);
		assertEquals("Network error", firmware(version));
	}

	@Test
	@Config(application = FaultyPumps.class)
	public void anUpgradeTheDeviceStartsAgainAfterAFailedOneShowsItsProgress() {
		Activity version = versionPage(open(AppHost.start(), "1000 0000 0021"));
		upgrade(version);
		assertEquals("Download failed", firmware(version));
		// The controller takes the upgrade again (1297, then its progress from 5%).
		CLib.ClCommUdpPermitStmUpgrade(CLib.DevLookup(100000000021L).handle);
		// 700 ms of main-looper time takes the page from the failure text to a progress value.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
		assertEquals("Upgrading 10%", firmware(version));
	}

	@Test
	public void commercialHeatingReturnWaterKeepsItsValueInFahrenheit() {
		Activity param = param(open(AppHost.start(), "1000 0000 0003"));
		AdapterView<?> list = (AdapterView<?>) param.findViewById(R.id.param_setting_expandview);
		wheel(list, "Heating water temperature", 30);
		// Wheel position 30 sets heating water to 50°C.
		assertTrue(texts(list), texts(list).contains("Heating water temperature\n50°C\n"));
		wheel(list, "Temperature unit", 1);
		// Switching the unit converts the shown value: 50 × 9 / 5 + 32 = 122°F.
		assertTrue(texts(list), texts(list).contains("Heating water temperature\n122°F\n"));
	}

	@Test
	public void theFaultListOfAPumpNoLongerFoundOpensEmpty() {
		Activity page = open(AppHost.start(), "1000 0000 0003");
		assertEquals(View.VISIBLE, page.findViewById(R.id.fault_button).getVisibility());
		// The pump leaves the device list while its page is open.
		UserManager.sharedUserManager().deleteUserByHandle(page.getIntent().getIntExtra("handle", 0));
		click(page, R.id.fault_button);
		// With the pump gone, the fault list opens with zero rows instead of failing.
		assertEquals(0, ((AdapterView<?>) AppHost.next(page).findViewById(R.id.list)).getAdapter().getCount());
	}

	/**
	 * Fault list, one fault's reasons, then the report: refused field by field, a bar code bound
	 * from the scanner, and sent to the server, which accepts it.
	 */
	private static void faults(Activity page, String rows, String row, String errorCode, String reasons) throws Exception {
		click(page, R.id.fault_button);
		Activity faults = AppHost.next(page);
		AdapterView<?> list = (AdapterView<?>) faults.findViewById(R.id.list);
		// The whole list text must match exactly, so extra or reordered faults fail the test.
		assertEquals(rows, texts(list));
		clickRow(list, row);
		assertEquals(reasons, texts((AdapterView<?>) AppHost.next(faults).findViewById(R.id.ex_list)));
		click(faults, R.id.button_ok);

		final Activity info = AppHost.next(faults);
		assertEquals("Bar code", text(info, R.id.sn_tv));
		// A report with no bar code is refused before any other field is checked.
		click(info, R.id.button_ok);
		assertEquals(info.getString(R.string.htchp_personal_unbind), toast());
		click(info, R.id.sn_img);
		// The scanner's request intent is kept, so its result can be handed back to the info page
		// as if the scanner had returned.
		Intent started = shadowOf(info).peekNextStartedActivityForResult().intent;
		Activity scanner = AppHost.next(info);
		((EditText) scanner.findViewById(R.id.edit_capture_code)).setText("HTC-2024-0000-0042-78");
		scanner.findViewById(R.id.btn_capture_ok).performClick();
		shadowOf(info).receiveResult(started, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
		AppHost.idle(1);
		// The scanned code reaches the field with its dashes removed: HTC-2024-0000-0042-78
		// becomes HTC20240000004278.
		assertEquals("HTC20240000004278", text(info, R.id.sn_tv));

		// Each pass clicks first and fills field i afterwards, so refusal i is the one shown while
		// field i is still empty. passwd_et is listed twice: once 654321 is entered, the report is
		// refused as a wrong password, and 123456 then replaces it.
		int[] ids = {R.id.name_et, R.id.phone_et, R.id.passwd_et, R.id.passwd_et, R.id.email_et, R.id.addr_et};
		String[] values = {"Li Lei", "13800000000", "654321", "123456", "li@example.com", "1 Main Street"};
		int[] refusals = {R.string.htchp_input_name, R.string.htchp_input_phone, R.string.htchp_input_password,
				R.string.sys_dev_err_pwd, R.string.htchp_input_email, R.string.htchp_input_addr};
		for (int i = 0; i < ids.length; i++) {
			click(info, R.id.button_ok);
			assertEquals(info.getString(refusals[i]), toast());
			((EditText) info.findViewById(ids[i])).setText(values[i]);
		}
		// With the server down the report fails, says so and the page stays.
		int port = HttpStub.start(0);
		HttpStub.stop();
		click(info, R.id.button_ok);
		until(() -> info.getString(R.string.htchp_breakdow_appl_fail).equals(toast()));
		assertFalse(info.isFinishing());
		HttpStub.start(port);
		// Posts from earlier are cleared, so posts().get(0) is the accepted report.
		HttpStub.clearPosts();
		click(info, R.id.button_ok);
		until(() -> info.isFinishing());
		assertEquals(info.getString(R.string.htchp_breakdow_appl_success), toast());
		Map<String, String> sent = HttpStub.posts().get(0).fields;
		assertEquals(errorCode, sent.get("error_code"));
		assertEquals("HTC20240000004278 Li Lei " + text(info, R.id.dev_type_tv),
				sent.get("barcode") + " " + sent.get("username") + " " + sent.get("dev_type"));
	}

	/** Opens the version check from the control page's menu. */
	private static Activity versionPage(Activity page) {
		AppHost.tap(page.findViewById(R.id.ListView_main_page_more_menu), page.getString(R.string.htchp_moremenu_version_check));
		return AppHost.next(page);
	}

	/** Confirms the offered upgrade; returns the texts shown before and while the device reports its steps. */
	private static String upgrade(Activity version) {
		// The text before confirming starts the result; each later line is the page text after one
		// more 300 ms of main-looper time.
		String shown = firmware(version) + "\n";
		click(version, R.id.htchp_check_version_firmware);
		AppHost.tapDialog(version.getString(R.string.common_ok));
		// Twelve steps of 300 ms give the upgrade 3.6 s of looper time.
		for (int i = 0; i < 12; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
			shown += firmware(version) + "\n";
		}
		return shown;
	}

	/** The parameter page, opened with the password. */
	private static Activity param(Activity page) {
		click(page, R.id.button_param);
		// With this password, the parameter page opens; with any other, password shows the error
		// toast instead.
		password("666888");
		return AppHost.next(page);
	}

	private static void password(String pwd) {
		// The cast needs the password dialog to be the latest one shown, so this must directly
		// follow the button_param click.
		CustomSlidDialog dialog = (CustomSlidDialog) ShadowDialog.getLatestDialog();
		dialog.getEdit().setText(pwd);
		AppHost.tapDialog(dialog.getContext().getString(R.string.common_ok));
	}

	/** Opens the row whose title starts with label and turns the wheel to position. */
	private static void wheel(AdapterView<?> list, String label, int position) {
		clickRow(list, label);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.wheel_slide_wheel)).setCurrentItem(position);
		dialog.findViewById(R.id.wheel_slide_ok).performClick();
	}

	private static Activity open(Activity list, String sn) {
		ExpandableListView parent = (ExpandableListView) list.findViewById(R.id.ExpandableListView_page_equipment_list);
		ExpandableListAdapter adapter = parent.getExpandableListAdapter();
		// Every child row of every group is bound afresh and searched for the serial text; the
		// first match is opened.
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				View row = adapter.getChildView(g, c, false, null, parent);
				if (AppHost.find(row, sn) != null) {
					row.findViewById(R.id.rel_list_defualt).performClick();
					Activity page = AppHost.next(list);
					// One idle round lets the new page take pending device events before the
					// caller reads it.
					AppHost.idle(1);
					return page;
				}
			}
		}
		// No matching row fails the test at once instead of returning null.
		throw new AssertionError("no row " + sn);
	}

	/** Back on page from the one above it (which then takes the CLib events). */
	private static void back(Activity page) {
		// Restart, start and resume are called in the order Android uses when a page comes back to
		// the front.
		InstrumentationRegistry.getInstrumentation().callActivityOnRestart(page);
		InstrumentationRegistry.getInstrumentation().callActivityOnStart(page);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(page);
	}

	/** The device reports its state again (as the pages' periodic refresh asks it to). */
	private static void refresh(Activity page) {
		// The handle extra defaults to 0 if the page was opened without one.
		CLib.ClCommUdpRefreshDevAllInfo(page.getIntent().getIntExtra("handle", 0));
		AppHost.idle(1);
	}

	private static void click(Activity page, int id) {
		page.findViewById(id).performClick();
		// Every click is followed by one idle round, so the page and device have answered before
		// the next check.
		AppHost.idle(1);
	}

	/** Taps on the upper half (raise) or lower half (lower) of the temperature button. */
	private static void touchTemp(Activity page, int steps) {
		View b = page.findViewById(R.id.button_temp);
		for (int i = 0; i < Math.abs(steps); i++) {
			long t = SystemClock.uptimeMillis();
			// Each step is one ACTION_UP at x 1: y 0 is the top edge, which raises, and the view's
			// height is the bottom edge, which lowers.
			b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, steps > 0 ? 0 : b.getHeight(), 0));
		}
	}

	/** Runs the main looper until done, for work on the app's own threads (HTTP, java.util.Timer). */
	private static void until(Callable<Boolean> done) {
		try {
			// Waits at most 30 s of wall-clock time, running the main looper and sleeping 20 ms
			// per round so other threads can progress.
			for (long end = System.currentTimeMillis() + 30000; !done.call() && System.currentTimeMillis() < end; ) {
				AppHost.idle(0);
				Thread.sleep(20);
			}
			// A timeout ends here as a failed assertion; exceptions from done or the sleep are
			// rethrown as AssertionError.
			assertTrue(done.call());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static String toast() {
		// Returns null when no toast has been shown since the last ShadowToast.reset.
		return ShadowToast.getTextOfLatestToast();
	}

	/** The version page's text: the check's answer, the progress or the outcome. */
	private static String firmware(Activity version) {
		return text(version, R.id.htchp_check_version_firmware);
	}

	/** Mode, measured and set temperature of the control page. */
	private static String state(Activity page) {
		// For example, "Off 45 50" is mode Off, water at 45 and setpoint 50.
		return text(page, R.id.mod_desc) + " " + text(page, R.id.waterbox_temp) + " " + text(page, R.id.set_temp);
	}

	private static String text(Activity page, int id) {
		// Texts are trimmed, so padding in the layouts does not affect comparisons.
		return ((TextView) page.findViewById(id)).getText().toString().trim();
	}

	/** The texts of every row of a list, expanded groups included (bound afresh, as scrolling would). */
	private static String texts(AdapterView<?> list) {
		Adapter adapter = list.getAdapter();
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing null as the convert view binds each row anew, so its texts match the current
			// data.
			out.append(AppHost.texts(adapter.getView(i, null, list)));
		}
		return out.toString();
	}

	private static void clickRow(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A leading two-digit number and space are stripped first, so "03 Return difference"
			// matches "Return difference".
			if (AppHost.texts(row).replaceFirst("^\\d\\d ", "").startsWith(text)) {
				// The row's arrow layout is clicked, as that is what opens its editor or detail.
				row.findViewById(R.id.expand_list_arrow_layout).performClick();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}
}
