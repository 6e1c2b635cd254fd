/*
 * Robolectric tests that drive the app from its device list into the distribution-box tab page and
 * its device-error notification, using the AppHost helpers to start the app, read view text,
 * switch tabs and fetch the next started activity. The first test reaches the page through open(),
 * which finds the list row showing the SN and clicks it. The second and fourth start from the
 * notification's PendingIntent instead. The third switches to phone-user mode and logs the box's
 * user out before building the page. TwoBoxes replaces the device set for one test, and
 * defaultDevices clears the "clib.devices" system property after each test.
 */
package com.galmevo.pdc.jcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.airplug.AppHost;
import com.galmevo.airplug.HostApplication;
import com.galmevo.airplug.R;
import com.galmevo.eplug.JnbInterElecMonthActivity;
import com.ixnezo.clib.CLib;
import com.ixnezo.utils.Config;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The power-distribution box (JOBS.md 29) and the device-error notification that opens it. */
@RunWith(RobolectricTestRunner.class)
public class PdcJcxTest {

	/** Box 07 of stubs/devices.txt: 1800 W at 221.5 V, a voltage-high and a device-lost error. */
	private static final String BOX = "1000 0000 0007";

	@Test
	public void aBoxShowsCurrentVoltageEnergyAndErrorsAndClearsThem() {
		Activity list = AppHost.start();
		// open throws AssertionError if no child row of the device list contains the SN text, so a
		// missing box fails here rather than with a null page.
		Activity tabs = open(list, BOX);
		assertTrue(tabs instanceof PdcJCXTabActivity);

		String now = AppHost.texts(AppHost.tab(tabs, 0).getWindow().getDecorView());
		// 8.126 A agrees with 1800 W / 221.5 V ≈ 8.1264, cut to three decimals; the voltage is
		// expected with two decimals.
		assertTrue(now, now.contains("8.126 A") && now.contains("221.50 V"));

		Activity energy = AppHost.tab(tabs, 1);
		ListView months = (ListView) energy.findViewById(R.id.lv_airplug_elec_months);
		assertEquals(12, months.getAdapter().getCount());
		// The first row's text is read before the click so it can be compared with the day page's
		// total. For a total of "3.20", the row must contain "\n3.20 kWh", meaning the total
		// starts a line of its own.
		String row = AppHost.texts(months.getChildAt(0));
		months.performItemClick(months.getChildAt(0), 0, 0);
		Activity days = AppHost.next(energy);
		assertTrue(days instanceof JnbInterElecMonthActivity);
		String total = ((TextView) days.findViewById(R.id.txtv_jnbinterelec_power)).getText().toString();
		// If the total is not a number, Double.parseDouble throws and the test fails.
		assertTrue(row + " / " + total, Double.parseDouble(total) > 0 && row.contains("\n" + total + " kWh"));

		Activity errors = AppHost.tab(tabs, 2);
		String shown = AppHost.texts(errors.getWindow().getDecorView());
		assertTrue(shown, shown.contains(errors.getString(R.string.dev_err_voltage_high))
				&& shown.contains(errors.getString(R.string.dev_err_dev_lost)));
		// The second title button clears the errors. The test then idles once and expects an empty
		// error list with the no-error text visible.
		tabs.findViewById(R.id.img_custom_title_btn2).performClick();
		AppHost.idle(1);
		assertEquals(0, ((ListView) errors.findViewById(R.id.lv_pdc_jcx_errs)).getAdapter().getCount());
		assertEquals(View.VISIBLE, errors.findViewById(R.id.txtv_pdc_jcx_no_err).getVisibility());
	}

	@Test
	public void theErrorNotificationOpensThePageOfTheBox() {
		Activity list = AppHost.start();
		// The long 100000000007 is BOX with its spaces removed. Its handle is also the id under
		// which the notification is looked up.
		int handle = CLib.DevLookup(100000000007L).handle;
		NotificationManager nm = (NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only a device with errors tells of them.
		assertNull(shadowOf(nm).getNotification(CLib.DevLookup(100000000012L).handle));
		Notification note = shadowOf(nm).getNotification(handle);
		assertNotNull(note);
		assertTrue(note.extras.getCharSequence(Notification.EXTRA_TITLE).toString().startsWith("Distribution box"));
		assertEquals(list.getString(R.string.dev_err_voltage_high), note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Building the page from the saved intent shows that the intent alone, through its
		// component and "handle" extra, brings up this box's realtime tab.
		Intent intent = shadowOf(note.contentIntent).getSavedIntent();
		Activity page = Robolectric.buildActivity(PdcJCXTabActivity.class, intent).setup().get();
		assertEquals(PdcJCXTabActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Distribution box - " + page.getString(R.string.pdc_jcx_tab_realtime),
				((TextView) page.findViewById(R.id.TextView_custom_title_title)).getText().toString());
		String now = AppHost.texts(AppHost.tab(page, 0).getWindow().getDecorView());
		assertTrue(now, now.contains("221.50 V"));
	}

	@Test
	public void inPhoneModeExitClosesThePageOfABoxThatNoUserHolds() {
		Activity list = AppHost.start();
		int handle = CLib.DevLookup(100000000007L).handle;
		// Phone-user mode is set before the page is built, so the page is created in that mode.
		Config.getInstance(list).setAirPlugIsPhoneUser();
		// The box's login has ended: no user resolves from its handle, and its menu offers Exit.
		CLib.ClUserLogout(CLib.UserLookup(handle).UserHandle);
		Activity page = Robolectric.buildActivity(PdcJCXTabActivity.class,
				new Intent(list, PdcJCXTabActivity.class).putExtra("handle", handle)).setup().get();
		// AppHost.tap selects the more-menu item whose label is the phone Exit string.
		AppHost.tap(page.findViewById(R.id.ListView_main_page_more_menu), page.getString(R.string.phone_more_exit));
		assertTrue(page.isFinishing());
	}

	/** The generic app with two saved boxes, each with an error. */
	public static class TwoBoxes extends HostApplication {
		@Override
		public void onCreate() {
			// The device lines are registered before super.onCreate, so the app starts with these
			// two boxes instead of the default set.
			AppHost.devices("device | 100000000007 | 123456 | 27 | 1 | Box A | lan | saved errors=1:1\n"
					+ "device | 100000000020 | 123456 | 27 | 1 | Box B | lan | saved errors=2:1\n");
			super.onCreate();
		}
	}

	@After
	public void defaultDevices() {
		// JUnit runs this after every test, so the TwoBoxes devices do not carry over into the
		// default-device tests.
		System.clearProperty("clib.devices");
	}

	@Test
	@org.robolectric.annotation.Config(application = TwoBoxes.class)
	public void theErrorNotificationsOfTwoBoxesEachOpenTheirBox() {
		Activity list = AppHost.start();
		NotificationManager nm = (NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE);
		// For each box, the notification's PendingIntent must still be live and must carry that
		// box's own handle. So posting one box's notification must not cancel or take over the
		// other's intent.
		for (long sn : new long[] {100000000007L, 100000000020L}) {
			int handle = CLib.DevLookup(sn).handle;
			PendingIntent open = shadowOf(nm).getNotification(handle).contentIntent;
			assertFalse(shadowOf(open).isCanceled());
			assertEquals(handle, shadowOf(open).getSavedIntent().getIntExtra("handle", 0));
		}
	}

	/** Taps the list row that shows the SN and opens the page it starts. */
	static Activity open(Activity list, String sn) {
		ExpandableListView parent = (ExpandableListView) list.findViewById(R.id.ExpandableListView_page_equipment_list);
		ExpandableListAdapter adapter = parent.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				// Each child view is built fresh with a null convertView, so rows are matched by
				// their text and not by views already on screen.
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
