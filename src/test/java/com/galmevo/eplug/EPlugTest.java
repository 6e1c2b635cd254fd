/*
 * Robolectric tests of the e-plug's pages: the control page with its rocker image and next-timer
 * text, the timer tab, the monthly energy tab and the more menu's exit in phone mode. openPlug
 * starts the app and opens the plug's tab host. Its tabs are reached by index through AppHost.tab:
 * 0 control, 1 energy, 2 timers. The rocker is driven by lifting a finger on one half through
 * release. The image shown is identified by the drawable resource it was created from.
 */
package com.galmevo.eplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.airplug.AirPlugElecticMonthsInfoActivity;
import com.galmevo.airplug.AppHost;
import com.galmevo.airplug.PeriodTimerEditActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketTimerListActivity;
import com.ixnezo.clib.CLib;
import com.ixnezo.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The e-plug (JOBS.md 30): its rocker switch, next-timer text, electricity and timer tabs. */
@RunWith(RobolectricTestRunner.class)
public class EPlugTest {

	/**
	 * Serial of the e-plug, which the device list shows as "1000 0000 0012".
	 */
	private static final long SN = 100000000012L;

	@Test
	public void theRockerSwitchesOnAndOffAndTheImageFollows() {
		Activity tabs = openPlug();
		Activity page = AppHost.tab(tabs, 0);
		assertTrue(page instanceof EPlugContralActivity);
		ImageView rocker = (ImageView) page.findViewById(R.id.btn_switch);
		assertEquals(R.drawable.wuneng_switch_off, image(rocker));

		// Lifting on the lower half turns the plug on, and after idle both the device state and
		// the rocker image follow.
		release(rocker, true);
		AppHost.idle(1);
		assertTrue(CLib.DevLookup(SN).eplug.on_off);
		assertEquals(R.drawable.wuneng_switch_on, image(rocker));
		// The lower half is "on": pressing it again while on sends nothing.
		release(rocker, true);
		AppHost.idle(1);
		assertTrue(CLib.DevLookup(SN).eplug.on_off);

		// Lifting on the upper half turns the plug off.
		release(rocker, false);
		AppHost.idle(1);
		assertFalse(CLib.DevLookup(SN).eplug.on_off);
		assertEquals(R.drawable.wuneng_switch_off, image(rocker));
	}

	@Test
	public void aSwitchTheDeviceRefusesShowsTheFailureAndTheImageGoesBack() {
		Activity page = AppHost.tab(openPlug(), 0);
		ImageView rocker = (ImageView) page.findViewById(R.id.btn_switch);
		release(rocker, true);
		// The image switches at once, before any answer comes from the device.
		assertEquals(R.drawable.wuneng_switch_on, image(rocker));
		// The plug drops off the network before the command reaches it: it answers 1802.
		CLib.DevLookup(SN).is_online = false;
		// Once the command fails, the page toasts the failure and puts the image back to off,
		// matching the device state.
		AppHost.idle(1);
		assertEquals(page.getString(R.string.common_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(CLib.DevLookup(SN).eplug.on_off);
		assertEquals(R.drawable.wuneng_switch_off, image(rocker));
	}

	@Test
	public void aNewTimerShowsAsTheNextActionAndTheEnergyTabOpensTheDayChart() {
		Activity tabs = openPlug();
		TextView next = (TextView) AppHost.tab(tabs, 0).findViewById(R.id.e_plug_next_time);
		assertEquals(tabs.getString(R.string.e_plug_no_task), next.getText().toString());

		Activity timers = AppHost.tab(tabs, 2);
		assertTrue(timers instanceof SmartSocketTimerListActivity);
		tabs.findViewById(R.id.img_custom_title_btn2).performClick();
		Activity edit = AppHost.next(tabs);
		assertTrue(edit instanceof PeriodTimerEditActivity);
		// Saving at once keeps the editor's default times. The control page's next-action text
		// then begins with the power-on prefix.
		edit.findViewById(R.id.period_timer_btn_save).performClick();
		AppHost.idle(1);
		next = (TextView) AppHost.tab(tabs, 0).findViewById(R.id.e_plug_next_time);
		String on = String.format(tabs.getString(R.string.e_plug_task_pre_format), tabs.getString(R.string.eplug_power_on));
		assertTrue(next.getText().toString(), next.getText().toString().startsWith(on));

		Activity energy = AppHost.tab(tabs, 1);
		assertTrue(energy instanceof AirPlugElecticMonthsInfoActivity);
		ListView months = (ListView) energy.findViewById(R.id.lv_airplug_elec_months);
		// The energy tab lists twelve months. Tapping the first opens its day chart, whose total
		// must appear in that month's row as a kWh line.
		assertEquals(12, months.getAdapter().getCount());
		months.performItemClick(months.getChildAt(0), 0, 0);
		Activity days = AppHost.next(energy);
		assertTrue(days instanceof JnbInterElecMonthActivity);
		String total = ((TextView) days.findViewById(R.id.txtv_jnbinterelec_power)).getText().toString();
		assertTrue(total, AppHost.texts(months.getChildAt(0)).contains("\n" + total + " kWh"));
	}

	@Test
	public void inPhoneModeExitClosesThePageOfAPlugThatNoUserHolds() {
		Activity list = AppHost.start();
		int handle = CLib.DevLookup(SN).handle;
		Config.getInstance(list).setAirPlugIsPhoneUser();
		// The plug's login has ended: no user resolves from its handle, and its menu offers Exit.
		CLib.ClUserLogout(CLib.UserLookup(handle).UserHandle);
		// setup runs create, start and resume on the tab page. The more menu is then tapped by its
		// exit text, and the check is that the page is finishing.
		Activity tabs = Robolectric.buildActivity(JnbInterTabActivity.class,
				new Intent(list, JnbInterTabActivity.class).putExtra("handle", handle)).setup().get();
		AppHost.tap(tabs.findViewById(R.id.ListView_main_page_more_menu), tabs.getString(R.string.phone_more_exit));
		assertTrue(tabs.isFinishing());
	}

	/** Starts the app and opens e-plug 12 from the list: its tab page. */
	private static Activity openPlug() {
		Activity list = AppHost.start();
		ExpandableListView parent = (ExpandableListView) list.findViewById(R.id.ExpandableListView_page_equipment_list);
		ExpandableListAdapter adapter = parent.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				View row = adapter.getChildView(g, c, false, null, parent);
				if (AppHost.find(row, "1000 0000 0012") != null) {
					row.findViewById(R.id.rel_list_defualt).performClick();
					Activity tabs = AppHost.next(list);
					assertTrue(tabs instanceof JnbInterTabActivity);
					return tabs;
				}
			}
		}
		throw new AssertionError("no e-plug row");
	}

	/** A finger lifted on the lower or the upper half of the rocker. */
	private static void release(View rocker, boolean lower) {
		// Three quarters down is in the lower half and one quarter down is in the upper; x stays
		// at 1.
		float y = lower ? rocker.getHeight() * 0.75f : rocker.getHeight() * 0.25f;
		// Only an UP event is sent, with zero times, since the rocker acts on the lift alone.
		rocker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, y, 0));
	}

	private static int image(ImageView view) {
		// The shadow records which resource the drawable came from, so images are compared by
		// resource id rather than by pixels.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}
}
