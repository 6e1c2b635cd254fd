/*
 * Robolectric tests that start the app through AppHost, open a device from the equipment list by
 * the grouped serial shown in its row, and then drive the resulting tab pages with clicks, dialog
 * buttons and list taps. Each test checks both the text on screen and the device state read back
 * through CLib.DevLookup. The helpers at the end share these steps: open searches every group of
 * the expandable list, tapItem searches the visible rows of a ListView, setDetail fills in and
 * confirms the slid dialog, and click follows every click with AppHost.idle(1).
 */
package com.galmevo.airplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galmevo.eplug.JnbInterElecMonthActivity;
import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.ElecDaysStatInfo;
import com.ixnezo.clib.ElecStatInfo;
import com.ixnezo.utils.Config;
import com.ixnezo.view.CustomSlidDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The air plug's and the IR gateway's pages, opened from the device list (JOBS.md 25-27). */
@RunWith(RobolectricTestRunner.class)
public class AirPlugTest {

	/**
	 * The serial used by air(); its digits match the grouped row text "1000 0000 0010" passed to
	 * open.
	 */
	private static final long PLUG = 100000000010L;

	@Test
	public void controlTabDrivesTheAirConditionerAndShowsTheOfflineBar() {
		Activity tabs = open(AppHost.start(), "1000 0000 0010");
		assertTrue(tabs instanceof AirPlugTabActivity);
		String titles = AppHost.texts(tabs.getWindow().getDecorView());
		assertTrue(titles, titles.contains(tabs.getString(R.string.v3_tab_control))
				&& titles.contains(tabs.getString(R.string.v3_tab_eletric)) && titles.contains(tabs.getString(R.string.v3_tab_intell)));
		Activity ctrl = AppHost.tab(tabs, 0);
		// Each of these controls is clicked once; the asserts below fix the plug state and the
		// button texts that one step of each gives.
		click(ctrl, R.id.btn_airplug_ctrl_power);
		click(ctrl, R.id.btn_airplug_ctrl_mode);
		click(ctrl, R.id.btn_airplug_ctrl_temp_add);
		click(ctrl, R.id.btn_airplug_ctrl_wind);
		AirPlug air = air(PLUG);
		assertTrue(air.onoff);
		assertEquals(AirPlug.CL_AC_MODE_AREFACTION, air.mode);
		assertEquals(27, air.temp);
		assertEquals(1, air.wind);
		assertEquals(ctrl.getString(R.string.airplug_ctrl_power_on), text(ctrl, R.id.btn_airplug_ctrl_power));
		assertTrue(text(ctrl, R.id.btn_airplug_ctrl_mode).contains(ctrl.getString(R.string.appli_air_mode_dedum)));
		assertTrue(text(ctrl, R.id.txtv_airplug_ctrl_temp).startsWith("27"));
		assertTrue(text(ctrl, R.id.btn_airplug_ctrl_wind).contains(ctrl.getString(R.string.appli_fan_gear_center_hi)));
		// The expected reading uses getCurPower() / 1000f in the page's own format string.
		assertEquals(String.format(ctrl.getString(R.string.airplug_ctrl_power_reading), air.getCurPower() / 1000f),
				text(ctrl, R.id.txtv_airplug_ctrl_power));

		// Rebooted from the tab menu, the plug is offline for a while: the bar shows and nothing is sent.
		AppHost.tap(tabs.findViewById(R.id.ListView_main_page_more_menu), tabs.getString(R.string.sys_dev_reroot));
		// After the reboot is confirmed, the bar is checked after AppHost.idle(1) and again after
		// a further AppHost.idle(5); in between, the power click only shows the offline toast and
		// onoff keeps its value.
		AppHost.tapDialog(tabs.getString(R.string.slave_reboot_reboot));
		AppHost.idle(1);
		assertEquals(View.VISIBLE, ctrl.findViewById(R.id.rl_control_dev_offline).getVisibility());
		click(ctrl, R.id.btn_airplug_ctrl_power);
		assertEquals(ctrl.getString(R.string.sys_dev_offline), ShadowToast.getTextOfLatestToast());
		assertTrue(air(PLUG).onoff);
		AppHost.idle(5);
		assertEquals(View.GONE, ctrl.findViewById(R.id.rl_control_dev_offline).getVisibility());
	}

	@Test
	public void electricityMonthsOpenTheDayChartAndSmartModesAreSetAndReadBack() {
		Activity tabs = open(AppHost.start(), "1000 0000 0010");
		Activity elec = AppHost.tab(tabs, 1);
		ListView months = (ListView) elec.findViewById(R.id.lv_airplug_elec_months);
		// The month list has one row per month of the year.
		assertEquals(ElecDaysStatInfo.MONTH_PER_YEAR, months.getAdapter().getCount());
		// Last month: whole days only
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MONTH, -1);
		// Calendar.MONTH is 0-based, so m indexes the month arrays directly; in January, adding -1
		// rolls over to December and m is 11.
		int m = cal.get(Calendar.MONTH);
		ElecStatInfo stat = air(PLUG).elec_stat_info;
		// The month figure adds the peak, valley and normal amounts before converting them, and
		// row 1 of the list is expected to show it with one decimal.
		float total = ElecDaysStatInfo.powerToKvh(stat.month_peak[m] + stat.month_valley[m] + stat.month_normal[m]);
		assertTrue(total > 0);
		String row = AppHost.texts(months.getAdapter().getView(1, null, months));
		assertTrue(row, row.contains(String.format("%.1f kWh", total)));
		// Position 1 is passed as both the position and the id of the click.
		months.performItemClick(months.getAdapter().getView(1, null, months), 1, 1);
		Activity chart = AppHost.next(elec);
		assertTrue(chart instanceof JnbInterElecMonthActivity);
		// The day chart adds up to the month's figure
		assertEquals(String.valueOf(total), text(chart, R.id.txtv_jnbinterelec_power));

		Activity smart = AppHost.tab(tabs, 2);
		assertTrue(text(smart, R.id.txtv_airplug_smart_on_high).contains("30"));
		click(smart, R.id.cb_airplug_smart_on);
		click(smart, R.id.cb_airplug_smart_sleep);
		setDetail(smart, R.id.txtv_airplug_smart_off_time, "45");
		setDetail(smart, R.id.txtv_airplug_smart_on_low, "18");
		// A value that is not a number brings up the airplug_input_number toast.
		setDetail(smart, R.id.txtv_airplug_smart_sleep_time, "many");
		assertEquals(smart.getString(R.string.airplug_input_number), ShadowToast.getTextOfLatestToast());
		AirPlug air = air(PLUG);
		// The off time is set to 45, yet smart off stays disabled: setting a detail does not tick
		// its check box.
		assertTrue(air.smart_on_enable && air.smart_sleep_enable && !air.smart_off_enable);
		assertEquals(45, air.smart_off_info.off_minutes);
		assertEquals(18, air.smart_on_info.on_temp_low);
		assertEquals(30, air.smart_on_info.on_temp_high);
		// Opened again, the page reads back what the plug holds
		Activity again = AppHost.tab(tabs, 2);
		assertTrue(((CheckBox) again.findViewById(R.id.cb_airplug_smart_on)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.cb_airplug_smart_off)).isChecked());
		assertEquals(again.getString(R.string.airplug_smart_off_time, 45), text(again, R.id.txtv_airplug_smart_off_time));
		assertTrue(text(again, R.id.txtv_airplug_smart_on_low).contains("18"));
	}

	@Test
	public void thePriceAndTheDayFiguresKeepToTheirMonth() {
		AppHost.start();
		AirPlug air = air(PLUG);
		// One past the last month has no amount.
		assertEquals(0f, air.get_price(air.elec_stat_info.month_peak.length, 2), 0f);
		ElecDaysStatInfo days = new ElecDaysStatInfo();
		days.days_count = 365;
		days.elec_data = new short[days.days_count];
		for (int k = 0; k < days.days_count; k++)
			days.elec_data[k] = (short) (k + 1); // k + 1: k days before the last record
		// Last record 20 March 2025: the 10th of March shows March up to the 20th.
		days.nearest_data_time = noon(2025, Calendar.MARCH, 20);
		// The day argument is 0-based (9 is the 10th). 1 March is 19 days before 20 March, so
		// march[0] is elec_data[19] = 20; 20 March itself is elec_data[0] = 1; 21 March comes
		// after the last record and reads 0.
		int[] march = days.getMonthPower(2025, Calendar.MARCH, 9);
		assertEquals(20, march[0]);
		assertEquals(1, march[19]);
		assertEquals(0, march[20]);
		// Last record 5 March 2025 (February has 28 days): 31 December 2024 is 64 days before it.
		days.nearest_data_time = noon(2025, Calendar.MARCH, 5);
		// 31 January, 28 February and 5 March add up to 64 days, so index 30 (the 31st) reads
		// elec_data[64] = 65.
		assertEquals(65, days.getMonthPower(2024, Calendar.DECEMBER, 30)[30]);
	}

	@Test
	public void codeMatchLedColourAndTheLearnedKeyPanel() {
		Activity list = AppHost.start();
		Activity tabs = open(list, "1000 0000 0010");
		View menu = tabs.findViewById(R.id.ListView_main_page_more_menu);
		AppHost.tap(menu, tabs.getString(R.string.v3_list_long_changmatch));
		Activity match = AppHost.next(tabs);
		// After AppHost.idle(3) the match has finished: the state reads airplug_match_ok and the
		// code list marks Code 12 as in use.
		click(match, R.id.btn_airplug_match_start);
		AppHost.idle(3);
		assertEquals(match.getString(R.string.airplug_match_ok), text(match, R.id.txtv_airplug_match_state));
		assertTrue(AppHost.texts(match.getWindow().getDecorView()).contains("Code 12 " + match.getString(R.string.airplug_match_in_use)));

		AppHost.tap(menu, tabs.getString(R.string.system_settings));
		Activity settings = AppHost.next(tabs);
		settings.findViewById(R.id.img_custom_title_btn2).performClick();
		Activity led = AppHost.next(settings);
		assertTrue(led instanceof AirconSetLedColorActivity);
		View picker = led.findViewById(R.id.cp_aircon);
		// The top of the ring is the first colour (code 1)
		float x = picker.getWidth() / 2f, y = picker.getHeight() / 12f;
		// The picker is sent a single ACTION_UP at that point, with down time 0 and no
		// ACTION_DOWN, and the one event sets both the on and the off LED colour.
		picker.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		AppHost.idle(1);
		assertEquals(1, air(PLUG).led_color_on);
		assertEquals(1, air(PLUG).led_color_off);
		// Reset is checked only for the on colour, which returns to 0.
		click(led, R.id.btn_reset_color);
		assertEquals(0, air(PLUG).led_color_on);

		// The control tab switches the plug to its learned-key panel
		Activity ctrl = AppHost.tab(tabs, 0);
		click(ctrl, R.id.btn_airplug_ctrl_switch);
		Activity panelTabs = AppHost.next(ctrl);
		assertTrue(panelTabs instanceof AirPlugPanelTabActivity);
		Activity panel = AppHost.tab(panelTabs, 0);
		ListView keys = (ListView) panel.findViewById(R.id.lv_airplug_panel_keys);
		// The first tap on the unlearned Power key learns it (a toast appears after
		// AppHost.idle(3)); the second tap sends it, and the plug then reads as on.
		tapItem(keys, "Power", false);
		AppHost.idle(3);
		assertEquals(panel.getString(R.string.airplug_panel_learn_ok), ShadowToast.getTextOfLatestToast());
		tapItem(keys, "Power", false);
		assertTrue(air(PLUG).onoff);
		// A long press opens the key's menu: rename is confirmed with the new name, and the
		// renamed row is then long-pressed again to delete it.
		tapItem(keys, "Power", true);
		AppHost.tapDialog(panel.getString(R.string.airplug_panel_rename));
		((CustomSlidDialog) ShadowDialog.getLatestDialog()).getEdit().setText("AC power");
		AppHost.tapDialog(panel.getString(R.string.common_ok));
		AppHost.idle(1);
		tapItem(keys, "AC power", true);
		AppHost.tapDialog(panel.getString(R.string.airplug_panel_delete));
		AppHost.idle(1);
		assertNull(AppHost.find(keys, "AC power"));
		// After the delete the plug holds one key fewer than AirPlug.AC_KEY_ID_MODE_ENERGY_SAVE.
		assertEquals(AirPlug.AC_KEY_ID_MODE_ENERGY_SAVE - 1, air(PLUG).keys.length);
		// Opened again from the list, the plug shows its key panel
		Activity reopened = open(list, "1000 0000 0010");
		// Once the panel has been chosen, opening the plug from the list finishes the tab page and
		// goes straight to the panel tabs.
		assertTrue(reopened.isFinishing());
		assertTrue(AppHost.next(reopened) instanceof AirPlugPanelTabActivity);
	}

	@Test
	public void anUnmatchedAirConditionerAsksForACodeMatchThatEndsNotMatched() {
		// For plug ...0016 the power click leaves the plug off and opens the match page, which
		// reads as unmatched; the match then fails and current_code_id stays 0.
		Activity tabs = open(AppHost.start(), "1000 0000 0016");
		Activity ctrl = AppHost.tab(tabs, 0);
		click(ctrl, R.id.btn_airplug_ctrl_power);
		assertFalse(air(100000000016L).onoff);
		Activity match = AppHost.next(ctrl);
		assertTrue(match instanceof SmartSocketEditInfoActivity);
		assertEquals(match.getString(R.string.v3_board_unmatch), text(match, R.id.txtv_airplug_match_state));
		click(match, R.id.btn_airplug_match_start);
		AppHost.idle(3);
		assertEquals(match.getString(R.string.airplug_match_failed), text(match, R.id.txtv_airplug_match_state));
		assertEquals(0, air(100000000016L).current_code_id);
	}

	@Test
	public void irGatewayListsItsEquipmentScenesAndAreasAndOpensItsAddPages() {
		Activity ir = open(AppHost.start(), "1000 0000 0011");
		assertTrue(ir instanceof IRTabActivity);
		String equipment = AppHost.texts(AppHost.tab(ir, 0).getWindow().getDecorView());
		assertTrue(equipment, equipment.contains("TV") && equipment.contains("Air conditioner") && equipment.contains("Living room"));
		Class<?>[] addPages = {EquipSupportListActivity.class, SceneEditActivity.class, AreaEditActivity.class};
		// Indexed by tab, like addPages; tab 0 has no fixed text to look for, so its check is
		// skipped.
		String[] shown = {null, "Leave home", "Living room"};
		for (int t = 0; t < 3; t++) {
			Activity page = AppHost.tab(ir, t);
			if (shown[t] != null)
				assertTrue(AppHost.texts(page.getWindow().getDecorView()).contains(shown[t]));
			// Title button 2 opens a different add page on each tab, and every add page names the
			// gateway.
			ir.findViewById(R.id.img_custom_title_btn2).performClick();
			Activity add = AppHost.next(ir);
			assertEquals(addPages[t], add.getClass());
			assertTrue(AppHost.texts(add.getWindow().getDecorView()).contains("IR gateway"));
		}
	}

	@Test
	public void withoutTheLibrarysLimitsTheAreaTabStillAddsAnArea() {
		Activity ir = open(AppHost.start(), "1000 0000 0011");
		// The library's info, with its limits, is not there (yet).
		Config.getInstance(ir).setCLibInfo(null);
		AppHost.tab(ir, 2);
		ir.findViewById(R.id.img_custom_title_btn2).performClick();
		assertEquals(AreaEditActivity.class, AppHost.next(ir).getClass());
	}

	@Test
	public void inPhoneModeExitClosesThePlugWhoseUserIsGone() {
		Activity list = AppHost.start();
		Config.getInstance(list).setAirPlugIsPhoneUser();
		Activity tabs = open(list, "1000 0000 0010");
		// The plug's login ends elsewhere; back on the page, its menu offers exit.
		CLib.ClUserLogout(tabs.getIntent().getIntExtra("handle", 0));
		// Running onStart again makes the page see the logout, as it would when the user comes
		// back to it.
		InstrumentationRegistry.getInstrumentation().callActivityOnStart(tabs);
		AppHost.tap(tabs.findViewById(R.id.ListView_main_page_more_menu), tabs.getString(R.string.phone_more_exit));
		assertTrue(tabs.isFinishing());
	}

	@Test
	public void theSmartHomeTipOfAPlugWhoseAirConditionerIsOnOpensThePlug() {
		Activity list = AppHost.start();
		NotificationManager nm = (NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification tip = null;
		// Of all notifications titled smart_home_tips, the last one found is used.
		for (Notification n : shadowOf(nm).getAllNotifications())
			if (list.getString(R.string.smart_home_tips).equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))))
				tip = n;
		Intent intent = shadowOf(tip.contentIntent).getSavedIntent();
		// The tip's intent carries the handle of device 100000000019, and the tab page built
		// straight from that intent shows that plug.
		assertEquals(CLib.DevLookup(100000000019L).handle, intent.getIntExtra("handle", 0));
		Activity page = Robolectric.buildActivity(AirPlugTabActivity.class, intent).setup().get();
		assertTrue(AppHost.texts(page.getWindow().getDecorView()).contains("Study air plug"));
	}

	private static int noon(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes every field, seconds and milliseconds included, so the result is exactly
		// noon local time, returned as whole seconds since the epoch.
		c.clear();
		c.set(year, month, day, 12, 0);
		return (int) (c.getTimeInMillis() / 1000);
	}

	private static AirPlug air(long sn) {
		return CLib.DevLookup(sn).airPlug;
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/**
	 * Every click is followed by AppHost.idle(1) before the test goes on.
	 */
	private static void click(Activity page, int id) {
		page.findViewById(id).performClick();
		AppHost.idle(1);
	}

	/** Taps a detail of the smart page and enters a value in its dialog. */
	private static void setDetail(Activity page, int id, String value) {
		page.findViewById(id).performClick();
		((CustomSlidDialog) ShadowDialog.getLatestDialog()).getEdit().setText(value);
		AppHost.tapDialog(page.getString(R.string.common_ok));
		AppHost.idle(1);
	}

	/** Taps (or long-presses) the list row showing text. */
	private static void tapItem(ListView list, String text, boolean longPress) {
		AppHost.idle(1);
		// Only rows that are currently children of the list are searched, so a row outside them is
		// not found and the AssertionError is thrown.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (AppHost.find(row, text) != null) {
				// The child is mapped to its adapter position, which is passed as both position
				// and id; the long press calls the list's listener directly.
				int pos = list.getPositionForView(row);
				if (longPress)
					list.getOnItemLongClickListener().onItemLongClick(list, row, pos, pos);
				else
					list.performItemClick(row, pos, pos);
				AppHost.idle(1);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Taps the list row showing the SN and opens the page it starts. */
	private static Activity open(Activity list, String sn) {
		ExpandableListView parent = (ExpandableListView) list.findViewById(R.id.ExpandableListView_page_equipment_list);
		ExpandableListAdapter adapter = parent.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				// A fresh row is built for each child, with no view to reuse. Groups are searched
				// in order and the first row showing the serial is used; its rel_list_defualt view
				// is clicked.
				View row = adapter.getChildView(g, c, false, null, parent);
				if (AppHost.find(row, sn) != null) {
					row.findViewById(R.id.rel_list_defualt).performClick();
					return AppHost.next(list);
				}
			}
		}
		throw new AssertionError("no row " + sn);
	}
}
