/*
 * Drives the app from launch to the device list through AppHost, opens single device rows and
 * checks the thermostat, settings and camera pages by what they show. Each test begins with
 * AppHost.start. The private open helper finds a row by its spaced SN text, clicks the row's
 * default area and launches whatever activity was started. Assertions read the flattened text from
 * AppHost.texts, where each visible non-empty text is followed by a newline, so expected strings
 * carry those newlines.
 */
package com.galmevo.airplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.galmevo.tmc.jnb.TmcJNBControl;
import com.galmevo.tmc.yilin.TmcYLControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The thermostat and camera pages (JOBS.md 31, 32): they show the device the list opened. */
@RunWith(RobolectricTestRunner.class)
public class DevStatePagesTest {

	@Test
	public void bothThermostatsShowTheirState() {
		Activity list = AppHost.start();
		Activity jnb = open(list, "1000 0000 0005");
		assertTrue(jnb instanceof TmcJNBControl);
		// texts joins visible texts with a trailing newline, so "JNB thermostat\n" only matches a
		// shown text that ends with those words.
		String shown = AppHost.texts(jnb.getWindow().getDecorView());
		// Comfort mode at its comfort temperature (44 half degrees).
		assertTrue(shown, shown.contains("JNB thermostat\n") && shown.contains(jnb.getString(R.string.tmc_jnb_mode_comfort))
				&& shown.contains("22.0"));

		Activity yl = open(list, "1000 0000 0006");
		assertTrue(yl instanceof TmcYLControl);
		shown = AppHost.texts(yl.getWindow().getDecorView());
		// The heat label and " 24" are joined by a space, not a newline, so both must sit in one
		// TextView's text.
		assertTrue(shown, shown.contains("YL thermostat\n") && shown.contains(yl.getString(R.string.eq_air_btn_hot) + " 24"));
	}

	@Test
	public void eachThermostatMenuOpensItsSettings() {
		Activity list = AppHost.start();
		String[] sns = {"1000 0000 0005", "1000 0000 0006"};
		// Only the YL thermostat's settings offer the temperature unit.
		int[] unitRows = {View.GONE, View.VISIBLE};
		// sns and unitRows are parallel: index 0 is the JNB thermostat and index 1 the YL
		// thermostat.
		for (int i = 0; i < sns.length; i++) {
			Activity page = open(list, sns[i]);
			// tap finds the menu item by its text and clicks its AdapterView row or its nearest
			// clickable ancestor.
			AppHost.tap(page.findViewById(R.id.ListView_main_page_more_menu), page.getString(R.string.system_settings));
			Activity set = AppHost.next(page);
			assertTrue(set instanceof SystemSettingsActivity);
			assertEquals(unitRows[i], set.findViewById(R.id.rel_temp_fah).getVisibility());
		}
	}

	@Test
	public void bothCameraTypesOpenTheCameraPage() {
		Activity list = AppHost.start();
		String[][] cameras = {{"1000 0000 0008", "Camera"}, {"1000 0000 0009", "Camera 003"}};
		for (String[] camera : cameras) {
			Activity page = open(list, camera[0]);
			assertTrue(page instanceof VideoActivity);
			String shown = AppHost.texts(page.getWindow().getDecorView());
			// assertEquals on the whole text fixes the order and the count of the visible texts,
			// so any extra visible text on the page fails it.
			assertEquals(page.getString(R.string.d4_camera_title) + "\n" + camera[1] + "\n" + camera[0] + "\n"
					+ page.getString(R.string.a1_dev_online) + "\n" + page.getString(R.string.d4_camera_no_stream) + "\n", shown);
		}
	}

	/** Taps the list row that shows the SN and opens the page it starts. */
	private static Activity open(Activity list, String sn) {
		ExpandableListView parent = (ExpandableListView) list.findViewById(R.id.ExpandableListView_page_equipment_list);
		ExpandableListAdapter adapter = parent.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				// A null convert view makes the adapter build a fresh row for each child, so the
				// click acts on a row made for that child.
				View row = adapter.getChildView(g, c, false, null, parent);
				if (AppHost.find(row, sn) != null) {
					row.findViewById(R.id.rel_list_defualt).performClick();
					// next takes the intent the list started or, failing that, the one the
					// application started.
					return AppHost.next(list);
				}
			}
		}
		// Reached only when no child row of any group shows the SN.
		throw new AssertionError("no row " + sn);
	}
}
