/*
 * Robolectric tests of the timer screens: the per-device timer list, the period timer editor and
 * the single lamp timer editor. Each test starts the app and seeds timers straight on a device
 * through add. It then opens the device row by its spaced serial text and walks the pages that
 * AppHost.next returns. Results are checked in the list rows, flattened to text by rows, and in
 * the device state read back through CLib.DevLookup. Pages that finish are unwound by back, which
 * hands the result up and resumes the page beneath.
 */
package com.galmevo.airplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galmevo.ledelight.LedeTimerColorSetActivity;
import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.AirplugPeriodTimer;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.clib.LedeLampTimerInfo;
import com.ixnezo.clib.PeriodTimer;
import com.ixnezo.clib.UdpPeriodTimer;
import com.ixnezo.utils.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Timers (JOBS.md 16-18): the timer list, the period timer and the single timer editors. */
@RunWith(RobolectricTestRunner.class)
public class TimerTest {

	/**
	 * Serials of the heat pump, the LED lamp and the air plug. The device list shows them in
	 * groups of four, so AIR_PLUG reads "1000 0000 0010".
	 */
	private static final long HEAT_PUMP = 100000000001L, LAMP = 100000000004L, AIR_PLUG = 100000000010L;

	@Test
	public void heatPumpListShowsItsTimersInOrderAndStopsAtThree() {
		Activity list = AppHost.start();
		int h = CLib.DevLookup(HEAT_PUMP).handle;
		// The timers are added out of start order, and the list must sort them. Duration is in
		// minutes from the start: 20:00 plus 90 gives 21:30, and 12:05 plus 600 gives 22:05.
		add(period(new UdpPeriodTimer(), 20, 0, 90, 0x7f), h);
		add(period(new UdpPeriodTimer(), 7, 30, 30, 0x7f), h);
		add(period(new UdpPeriodTimer(), 12, 5, 600, 0x7f), h);
		Activity page = open(list, "1000 0000 0001");
		page.findViewById(R.id.button_timer).performClick();
		Activity timers = AppHost.next(page);

		assertEquals("07:30 Power on 08:00 Power off\n12:05 Power on 22:05 Power off\n20:00 Power on 21:30 Power off\n", rows(timers));
		// With three timers already set, the add button refuses with a toast and starts no page.
		timers.findViewById(R.id.img_custom_title_btn2).performClick();
		assertEquals("At most 3 timers can be set", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(timers).getNextStartedActivity());
	}

	@Test
	public void airPlugListEnablesDisablesAndDeletesOnTheDevice() {
		Activity list = AppHost.start();
		int h = CLib.DevLookup(AIR_PLUG).handle;
		// 0x3e sets bits 1 to 5, shown as Mon to Fri (bit 1 is Mon, as 0x22 shows later for Mon
		// Fri). Week 0 is a one-off timer, shown as Once. 22:00 plus 480 minutes wraps to 06:00.
		add(period(new AirplugPeriodTimer(), 22, 0, 480, 0x3e), h);
		add(period(new AirplugPeriodTimer(), 9, 0, 60, 0), h);
		Activity tabs = open(list, "1000 0000 0010");
		Activity control = AppHost.tab(tabs, 0);
		control.findViewById(R.id.txtv_airplug_ctrl_timer).performClick();
		Activity timers = AppHost.next(control);
		String rows = rows(timers);
		assertTrue(rows, rows.startsWith("09:00 Power on 10:00 Power off Once\n22:00 Power on 06:00 Power off"));
		assertTrue(rows, rows.contains("Mon Tue Wed Thu Fri"));

		((CheckBox) row(timers, 1).findViewById(R.id.check_box)).performClick();
		// Row 1 is the 22:00 timer because the rows are sorted. Unchecking it disables only that
		// timer on the device, and the 09:00 one stays enabled.
		AppHost.idle(1);
		assertFalse(airTimer(22).enable);
		assertTrue(airTimer(9).enable);
		((CheckBox) row(timers, 1).findViewById(R.id.check_box)).performClick();
		AppHost.idle(1);
		assertTrue(airTimer(22).enable);

		// A long press opens the row's menu. Tapping its delete entry removes the 09:00 timer from
		// the device, and the list shrinks to one row.
		row(timers, 0).performLongClick();
		AppHost.tapDialog(timers.getString(R.string.common_del_dev));
		AppHost.idle(1);
		assertEquals(1, CLib.DevLookup(AIR_PLUG).airPlug.period_timers.length);
		assertTrue(rows(timers).startsWith("22:00 Power on"));
		assertEquals(1, ((ListView) timers.findViewById(R.id.lv_timer_list)).getAdapter().getCount());
	}

	@Test
	public void ledLampTimerTabListsItsSingleTimers() {
		Activity list = AppHost.start();
		int h = CLib.DevLookup(LAMP).handle;
		LedeLampTimerInfo red = lampTimer(18, 45, true);
		// lampTimer only sets r to 255, so g and b are cleared here to make this timer pure red.
		red.g = 0;
		red.b = 0;
		add(red, h);
		add(lampTimer(6, 15, false), h);
		// Tab 3 of the lamp's tab page is its timer list.
		Activity timers = AppHost.tab(open(list, "1000 0000 0004"), 3);

		assertEquals("06:15 Power off Once\n18:45 Power on Once\n", rows(timers));
		assertEquals(View.VISIBLE, row(timers, 1).findViewById(R.id.imgv_timer_icon).getVisibility());
	}

	@Test
	public void ledLampTabStopsAtTwentyTimers() {
		Activity list = AppHost.start();
		int h = CLib.DevLookup(LAMP).handle;
		// Twenty timers on hours 0 to 19 reach the lamp's limit. The add button sits on the tab
		// host's title bar, not on the timer tab.
		for (int i = 0; i < 20; i++) {
			add(lampTimer(i, 0, true), h);
		}
		Activity host = open(list, "1000 0000 0004");
		Activity timers = AppHost.tab(host, 3);
		assertEquals(20, ((ListView) timers.findViewById(R.id.lv_timer_list)).getAdapter().getCount());
		host.findViewById(R.id.img_custom_title_btn2).performClick();
		assertEquals("At most 20 timers can be set", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void atTheLimitAHiddenZeroLengthTimerIsReused() {
		Activity list = AppHost.start();
		int h = CLib.DevLookup(HEAT_PUMP).handle;
		add(period(new UdpPeriodTimer(), 7, 30, 30, 0x7f), h);
		// A timer with zero duration at 12:00 is not listed, yet it counts toward the limit of
		// three. At the limit, adding opens the editor on that hidden timer's id (index 1 in the
		// device array) instead of refusing.
		add(period(new UdpPeriodTimer(), 12, 0, 0, 0x7f), h);
		add(period(new UdpPeriodTimer(), 20, 0, 90, 0x7f), h);
		Activity page = open(list, "1000 0000 0001");
		page.findViewById(R.id.button_timer).performClick();
		Activity timers = AppHost.next(page);
		assertEquals("07:30 Power on 08:00 Power off\n20:00 Power on 21:30 Power off\n", rows(timers));

		timers.findViewById(R.id.img_custom_title_btn2).performClick();
		Activity editor = AppHost.next(timers);
		assertTrue(editor instanceof PeriodTimerEditActivity);
		assertEquals(CLib.DevLookup(HEAT_PUMP).com_udp_info.timer_info.period_timers[1].id, editor.getIntent().getIntExtra("id", 0));
	}

	@Test
	public void changesTheDeviceRefusesShowTheirFailText() {
		Activity list = AppHost.start();
		int h = CLib.DevLookup(AIR_PLUG).handle;
		add(period(new AirplugPeriodTimer(), 9, 0, 60, 0), h);
		Activity control = AppHost.tab(open(list, "1000 0000 0010"), 0);
		control.findViewById(R.id.txtv_airplug_ctrl_timer).performClick();
		Activity timers = AppHost.next(control);
		// The row view is taken before the device loses the timer, so it still stands for the
		// deleted one.
		View row = row(timers, 0);
		// another phone deletes the timer before this list hears of it
		CLib.ClSaAirDelPeriodTimer(h, (byte) airTimer(9).id);
		((CheckBox) row.findViewById(R.id.check_box)).performClick();
		// The checkbox click and the delete both address a timer the device no longer has. Each
		// fails with its own toast, and the now empty list gives way to the no-content view.
		row.performLongClick();
		AppHost.tapDialog(timers.getString(R.string.common_del_dev));
		AppHost.idle(1);
		assertTrue(ShadowToast.showedToast(timers.getString(R.string.v3_board_modify_timer_failed)));
		assertTrue(ShadowToast.showedToast(timers.getString(R.string.v3_board_del_timer_failed)));
		assertEquals(View.VISIBLE, timers.findViewById(R.id.rel_no_content).getVisibility());
	}

	@Test
	public void aLongPressOnATimerOpensOnlyItsDeleteMenu() {
		Activity list = AppHost.start();
		add(period(new AirplugPeriodTimer(), 9, 0, 60, 0), CLib.DevLookup(AIR_PLUG).handle);
		Activity control = AppHost.tab(open(list, "1000 0000 0010"), 0);
		control.findViewById(R.id.txtv_airplug_ctrl_timer).performClick();
		Activity timers = AppHost.next(control);
		View bar = row(timers, 0).findViewById(R.id.rl_list_bar);
		// The idle between down and up lets the press run its long-press handling. The checks are
		// that a dialog shows and that the up event starts no editor page.
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		AppHost.idle(1);
		bar.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		AppHost.idle(0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(timers).getNextStartedActivity());
	}

	@Test
	public void aPeriodTimerIsAddedWithItsDaysAndEditedToOnOnly() {
		Activity list = AppHost.start();
		Activity tabs = open(list, "1000 0000 0010");
		Activity control = AppHost.tab(tabs, 0);
		control.findViewById(R.id.txtv_airplug_ctrl_timer).performClick();
		Activity timers = AppHost.next(control);
		// An empty list shows the no-content view, and tapping that view opens the editor.
		assertEquals(timers.getString(R.string.air_timer_no_content), AppHost.texts(timers.findViewById(R.id.rel_no_content)).trim());

		timers.findViewById(R.id.rel_no_content).performClick();
		Activity editor = AppHost.next(timers);
		assertTrue(editor instanceof PeriodTimerEditActivity);
		// Positions 24 and 60 lie one past the last hour 23 and minute 59. The editor treats them
		// as no time set, as the toast after the save shows.
		wheels(editor, R.id.period_timer_on_layout, R.id.period_timer_hour_on, R.id.period_timer_min_on, 24, 60);
		wheels(editor, R.id.period_timer_off_layout, R.id.period_timer_hour_off, R.id.period_timer_min_off, 24, 60);
		editor.findViewById(R.id.period_timer_btn_save).performClick();
		assertEquals("Please set a time for Power on or Power off", ShadowToast.getTextOfLatestToast());
		// On and off both at 23:15 are refused as invalid. Moving off to 01:45 then makes the
		// timer cross midnight.
		wheels(editor, R.id.period_timer_on_layout, R.id.period_timer_hour_on, R.id.period_timer_min_on, 23, 15);
		wheels(editor, R.id.period_timer_off_layout, R.id.period_timer_hour_off, R.id.period_timer_min_off, 23, 15);
		editor.findViewById(R.id.period_timer_btn_save).performClick();
		assertEquals(editor.getString(R.string.htchp_timer_invalid), ShadowToast.getTextOfLatestToast());
		wheels(editor, R.id.period_timer_off_layout, R.id.period_timer_hour_off, R.id.period_timer_min_off, 1, 45);

		editor.findViewById(R.id.period_repeat_layout).performClick();
		Activity days = AppHost.next(editor);
		ListView dayList = (ListView) days.findViewById(R.id.lv_timer_day_select);
		// Item positions 1 and 5 pick Mon and Fri, and the day page is then unwound by hand.
		dayList.performItemClick(null, 1, 1);
		dayList.performItemClick(null, 5, 5);
		back(editor, days, editor);
		assertEquals("Mon Fri", AppHost.texts(editor.findViewById(R.id.period_timer_repeat_content)).trim());
		editor.findViewById(R.id.period_timer_btn_save).performClick();
		back(timers, editor, timers);
		AppHost.idle(1);
		assertEquals("23:15 Power on 01:45 Power off (next day) Mon Fri\n", rows(timers));
		AirplugPeriodTimer saved = CLib.DevLookup(AIR_PLUG).airPlug.period_timers[0];
		// 23:15 to 01:45 the next day is 45 + 60 + 45 = 150 minutes. 0x22 is bits 1 and 5, Mon and
		// Fri.
		assertEquals(150, saved.duration);
		assertEquals(0x22, saved.week);

		row(timers, 0).performClick();
		editor = AppHost.next(timers);
		// Putting off back at the unset position saves an on-only timer. Its duration becomes
		// OFF_TIMER_DISABLE and the row drops its off part. The device still holds one timer,
		// edited in place.
		wheels(editor, R.id.period_timer_off_layout, R.id.period_timer_hour_off, R.id.period_timer_min_off, 24, 60);
		editor.findViewById(R.id.period_timer_btn_save).performClick();
		back(timers, editor, timers);
		AppHost.idle(1);
		assertEquals("23:15 Power on Mon Fri\n", rows(timers));
		saved = CLib.DevLookup(AIR_PLUG).airPlug.period_timers[0];
		assertEquals(PeriodTimer.OFF_TIMER_DISABLE, saved.duration);
		assertEquals(1, CLib.DevLookup(AIR_PLUG).airPlug.period_timers.length);
	}

	@Test
	public void aLampTimerIsAddedWithItsColourAndEditedToOff() {
		Activity list = AppHost.start();
		Activity host = open(list, "1000 0000 0004");
		Activity timers = AppHost.tab(host, 3);
		host.findViewById(R.id.img_custom_title_btn2).performClick();
		Activity editor = AppHost.next(host);
		assertTrue(editor instanceof SmartSocketAddTimerActivity);
		// The single timer editor opens from the tab host's title button, and 21:05 is set as its
		// time.
		wheels(editor, R.id.add_timer_time_layout, R.id.add_timer_hour, R.id.add_timer_min, 21, 5);

		editor.findViewById(R.id.add_timer_color_layout).performClick();
		Activity colour = AppHost.next(editor);
		assertTrue(colour instanceof LedeTimerColorSetActivity);
		View picker = colour.findViewById(R.id.colorpickerview_lede);
		// a touch on the right-hand edge of the disc: hue 0, full saturation, red
		touch(picker, picker.getWidth() / 2f + picker.getWidth() * 0.3f, picker.getHeight() / 2f);
		// Pressing back on the colour page, then unwinding it with back, carries the picked colour
		// up to the editor.
		colour.onBackPressed();
		back(editor, colour, editor);
		editor.findViewById(R.id.add_timer_btn_save).performClick();
		// The parent here is the tab host, but the page shown afterwards is the timer tab inside
		// it.
		back(host, editor, timers);
		AppHost.idle(1);
		LedeLampTimerInfo saved = ((LedeLampInfo) CLib.DevLookup(LAMP).com_udp_info.device_info).lampTimers[0];
		assertEquals(21, saved.hour);
		assertEquals(5, saved.minute);
		assertTrue(saved.onoff);
		assertEquals(0, saved.action);
		// The colour is checked only loosely, because the exact RGB comes from the disc's own
		// pixel maths.
		assertTrue(saved.r > 200 && saved.g < 60 && saved.b < 60);
		assertEquals("21:05 Power on Once\n", rows(timers));

		row(timers, 0).performClick();
		editor = AppHost.next(timers);
		// Choosing off hides the colour row. Saving then changes onoff of the same stored timer at
		// index 0.
		editor.findViewById(R.id.add_timer_action_off).performClick();
		assertEquals(View.GONE, editor.findViewById(R.id.add_timer_color_layout).getVisibility());
		editor.findViewById(R.id.add_timer_btn_save).performClick();
		back(timers, editor, timers);
		AppHost.idle(1);
		assertFalse(((LedeLampInfo) CLib.DevLookup(LAMP).com_udp_info.device_info).lampTimers[0].onoff);
		assertEquals("21:05 Power off Once\n", rows(timers));
	}

	/** Sets a timer on the device as another phone would, and lets the device answer. */
	private static void add(DevTimer t, int handle) {
		// modify returns 0 on success, and anything else fails the test at once.
		assertEquals(0, t.modify(handle));
		AppHost.idle(1);
	}

	/**
	 * Takes any PeriodTimer, so one helper serves both the heat pump and the air plug. duration is
	 * minutes after the start, and week is a day bit mask with 0 meaning once.
	 */
	private static DevTimer period(PeriodTimer t, int hour, int min, int duration, int week) {
		t.hour = hour;
		t.minute = min;
		t.duration = duration;
		t.week = week;
		t.enable = true;
		t.onoff = true;
		return t;
	}

	/**
	 * Each lamp timer is enabled with r set to 255. g and b are not touched here.
	 */
	private static LedeLampTimerInfo lampTimer(int hour, int min, boolean on) {
		LedeLampTimerInfo t = new LedeLampTimerInfo();
		t.hour = hour;
		t.minute = min;
		t.enable = true;
		t.onoff = on;
		t.r = 255;
		return t;
	}

	/**
	 * The first timer with that hour wins, so each test gives its timers distinct hours. A hour
	 * with no match fails the test.
	 */
	private static AirplugPeriodTimer airTimer(int hour) {
		AirPlug air = CLib.DevLookup(AIR_PLUG).airPlug;
		for (AirplugPeriodTimer t : air.period_timers) {
			if (t.hour == hour) {
				return t;
			}
		}
		throw new AssertionError("no timer at " + hour);
	}

	/** Opens a time selector, turns its wheels to (hour, min) and closes it again. */
	private static void wheels(Activity editor, int layout, int hourWheel, int minWheel, int hour, int min) {
		editor.findViewById(layout).performClick();
		((WheelView) editor.findViewById(hourWheel)).setCurrentItem(hour);
		((WheelView) editor.findViewById(minWheel)).setCurrentItem(min);
		editor.findViewById(layout).performClick();
	}

	/**
	 * Leaves child (started for a result by parent): hands its result to parent and shows the
	 * page under it again, which takes the CLib events from then on.
	 */
	private static void back(Activity parent, Activity child, Activity shown) {
		// The child may already have finished itself inside its own save handler. finish is then
		// not called a second time.
		if (!child.isFinishing()) {
			child.finish();
		}
		// A bare Instrumentation drives the lifecycle by hand. It pauses the child and delivers
		// the child's result code and intent to the parent. Then it starts and resumes the shown
		// page before the child is destroyed.
		Instrumentation host = new Instrumentation();
		host.callActivityOnPause(child);
		ShadowActivity shadow = shadowOf(child);
		shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		host.callActivityOnStart(shown);
		host.callActivityOnResume(shown);
		host.callActivityOnDestroy(child);
	}

	private static void touch(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down and up at the same point, 10 ms apart, make a tap rather than a drag.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The shown row i of the timer list. */
	private static View row(Activity timers, int i) {
		// idle(0) lets the list lay out its rows first. getChildAt counts only attached rows, so
		// the adapter position is offset by the first visible one. A row that is off screen gives
		// null.
		AppHost.idle(0);
		ListView lv = (ListView) timers.findViewById(R.id.lv_timer_list);
		return lv.getChildAt(i - lv.getFirstVisiblePosition());
	}

	/** The texts of the timer list's rows, one row a line. */
	private static String rows(Activity timers) {
		ListView lv = (ListView) timers.findViewById(R.id.lv_timer_list);
		ListAdapter adapter = lv.getAdapter();
		// A missing adapter or a hidden list reads as the empty string, which is how the
		// no-content state compares.
		if (adapter == null || lv.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row view is built fresh from the adapter, so rows off screen are included too.
			// Runs of whitespace, newlines among them, collapse to single spaces, which leaves one
			// line per row.
			out.append(AppHost.texts(adapter.getView(i, null, lv)).trim().replaceAll("\\s+", " ")).append('\n');
		}
		return out.toString();
	}

	/** Opens a device from the device list by tapping its row. */
	private static Activity open(Activity list, String sn) {
		// Each child row is inflated fresh and searched for the serial text. The click goes to
		// that fresh view's inner layout, and the page it starts is returned.
		ExpandableListView parent = (ExpandableListView) list.findViewById(R.id.ExpandableListView_page_equipment_list);
		ExpandableListAdapter adapter = parent.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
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
