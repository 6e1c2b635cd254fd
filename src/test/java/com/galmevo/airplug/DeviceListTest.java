/*
 * Tests the launch and the local device list through AppHost. Each test starts a fresh process
 * with AppHost.start, then reads or taps rows of the expandable list. The private helpers build
 * rows straight from the list's adapter with a null convert view, find a row by its SN text and
 * flatten texts with AppHost.texts. Row taps hit the row's default area or its menu button, and
 * AppHost.next launches the page the list started. Some tests drive app classes directly after the
 * start: the style manager, the slide dialog and the activity stack.
 */
package com.galmevo.airplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galmevo.htchp.HtcHpControlActivity;
import com.galmevo.ledelight.LedeTabActivity;
import com.galmevo.eplug.JnbInterTabActivity;
import com.galmevo.pdc.jcx.PdcJCXTabActivity;
import com.galmevo.tmc.jnb.TmcJNBControl;
import com.galmevo.tmc.yilin.TmcYLControl;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.view.CustomSlidDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

/** The start and the local device list (JOBS.md 1-6). */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

	@Test
	public void genericAppStartsToTheListOfAllTypes() {
		Activity list = AppHost.start();
		assertTrue(list instanceof AirPlugListActivty);
		// AppHost.splash keeps the splash of this start, so its logo can be checked after the app
		// has moved on to the list.
		assertEquals(View.VISIBLE, AppHost.splash.findViewById(R.id.img_splash_center).getVisibility());
		String rows = rows(list);
		assertTrue(rows, rows.contains("LED lamp") && rows.contains("Distribution box") && rows.contains("IR gateway"));
	}

	@Test
	@Config(application = HostApplication.WaterPump.class)
	public void waterPumpAppHidesTheLogoSpeaksEnglishAndListsItsHeatPumps() {
		// Under HostApplication.WaterPump the same start hides the splash logo, uses English and
		// lists a different set of types.
		Activity list = AppHost.start();
		assertEquals(View.GONE, AppHost.splash.findViewById(R.id.img_splash_center).getVisibility());
		assertEquals("en", list.getResources().getConfiguration().locale.getLanguage());
		String rows = rows(list);
		assertTrue(rows, rows.contains("Pool heat pump") && rows.contains("Commercial heat pump"));
		assertFalse(rows, rows.contains("LED lamp"));
	}

	@Test
	public void savedDevicesAreGroupedByTypeAndUnsavedLanDevicesFollowInTheirGroup() {
		Activity list = AppHost.start();
		ExpandableListAdapter adapter = adapter(list);
		int groups = adapter.getGroupCount();
		// The last group holds the unsaved LAN devices, and its group object is the LAN-scan
		// string.
		assertEquals(list.getString(R.string.slave_lan_scan), adapter.getGroup(groups - 1));
		assertTrue(groupText(list, groups - 1).contains("1000 0000 0013"));
		// Every group except the last must hold one device type. Each child's sub_type must equal
		// the previous child's, where -1 marks the first child. Two ordered pairs may also follow
		// each other: 21 then 22, and 55 then 3.
		for (int g = 0; g < groups - 1; g++) {
			int type = -1;
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				UserInfo user = (UserInfo) adapter.getChild(g, c);
				int sub = user.getMasterDeviceInfo().sub_type;
				assertTrue("mixed group " + adapter.getGroup(g), type == -1 || type == sub
						|| (type == 21 && sub == 22) || (type == 55 && sub == 3));
				type = sub;
			}
		}
		String heatPump = rowText(list, "1000 0000 0003");
		// The row text carries both the type name and the Off state of device 0003.
		assertTrue(heatPump, heatPump.contains("Commercial heat pump") && heatPump.contains("Off"));
	}

	@Test
	public void aDeviceWithAWrongPasswordShowsItAndATapAsksForTheNewOne() {
		Activity list = AppHost.start();
		// The user is added with a wrong password, and the idle lets the login answer arrive and
		// the row redraw.
		UserManager.sharedUserManager().addUser("100000000012", "wrong1");
		AppHost.idle(1);
		assertTrue(rowText(list, "1000 0000 0012").contains(list.getString(R.string.sys_dev_err_pwd)));

		// A tap on the row with the error opens a CustomSlidDialog; the new password typed into
		// its edit field is confirmed with OK.
		rowView(list, "1000 0000 0012").findViewById(R.id.rel_list_defualt).performClick();
		CustomSlidDialog dialog = (CustomSlidDialog) ShadowDialog.getLatestDialog();
		dialog.getEdit().setText("123456");
		AppHost.tapDialog(list.getString(R.string.common_ok));
		AppHost.idle(1);
		// After the idle the device is logged in, and the saved user holds the new password in
		// place of "wrong1".
		assertTrue(CLib.DevLookup(100000000012L).is_login);
		assertEquals("123456", UserManager.sharedUserManager().findUserBySn(100000000012L).password);
	}

	@Test
	public void aTapOnEachTypeOpensItsPage() {
		Activity list = AppHost.start();
		// A LinkedHashMap keeps insertion order, so rows are tapped in SN order, and each
		// assertion message names the SN.
		Map<String, Class<?>> pages = new LinkedHashMap<String, Class<?>>();
		pages.put("1000 0000 0001", HtcHpControlActivity.class);
		pages.put("1000 0000 0002", HtcHpControlActivity.class);
		pages.put("1000 0000 0003", HtcHpControlActivity.class);
		pages.put("1000 0000 0004", LedeTabActivity.class);
		pages.put("1000 0000 0005", TmcJNBControl.class);
		pages.put("1000 0000 0006", TmcYLControl.class);
		pages.put("1000 0000 0007", PdcJCXTabActivity.class);
		pages.put("1000 0000 0008", VideoActivity.class);
		pages.put("1000 0000 0010", AirPlugTabActivity.class);
		pages.put("1000 0000 0011", IRTabActivity.class);
		pages.put("1000 0000 0012", JnbInterTabActivity.class);
		// 0013 is the unsaved LAN device, so its tap leads to the add page rather than to a
		// control page.
		pages.put("1000 0000 0013", PhoneAddDeviceActivity.class);
		// next removes the intent it launches from the queue, so each iteration only sees the
		// intent its own tap started.
		for (Map.Entry<String, Class<?>> page : pages.entrySet()) {
			rowView(list, page.getKey()).findViewById(R.id.rel_list_defualt).performClick();
			Activity opened = AppHost.next(list);
			assertNotNull(page.getKey(), opened);
			assertEquals(page.getKey(), page.getValue(), opened.getClass());
		}
	}

	@Test
	public void aRecycledRowOfAUserWithoutDeviceInfoNoLongerActsOnTheDeviceItShowedBefore() {
		Activity list = AppHost.start();
		// A saved name that no device answers to: its user has no master device info.
		UserManager.sharedUserManager().addUser("12345", "123456");
		AppHost.idle(1);
		// Back on the list (its start lists the saved users again).
		InstrumentationRegistry.getInstrumentation().callActivityOnStart(list);
		ExpandableListAdapter adapter = adapter(list);
		ExpandableListView parent = (ExpandableListView) list.findViewById(R.id.ExpandableListView_page_equipment_list);
		// The row is first built for device 0012, so its views still hold that device's state when
		// it is handed back as the convert view.
		View row = rowView(list, "1000 0000 0012");
		boolean recycled = false;
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				if ("12345".equals(((UserInfo) adapter.getChild(g, c)).username)) {
					assertNull(((UserInfo) adapter.getChild(g, c)).getMasterDeviceInfo());
					// recycled is true only when the adapter reuses this exact view for the user
					// that has no master device info.
					recycled = row == adapter.getChildView(g, c, false, row, parent);
				}
			}
		}
		assertTrue(recycled);
		// With the row now bound to the user without device info, neither a default-area tap nor a
		// menu-button tap may start a page or show a dialog.
		row.findViewById(R.id.rel_list_defualt).performClick();
		row.findViewById(R.id.ib_air_plug_list_item_lc).performClick();
		assertNull(AppHost.next(list));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void renameAndDeleteFromTheRowMenu() {
		Activity list = AppHost.start();
		// A thermostat, both camera types and the IR gateway
		String[][] renames = {{"0005", "Hall thermostat"}, {"0008", "Hall camera"}, {"0009", "Door camera"}, {"0011", "Hall gateway"}};
		for (String[] rename : renames) {
			// The menu button opens the row dialog; its rename item opens a second dialog, whose
			// edit field gets the new name.
			rowView(list, "1000 0000 " + rename[0]).findViewById(R.id.ib_air_plug_list_item_lc).performClick();
			AppHost.tapDialog(list.getString(R.string.v3_list_long_rename2));
			((CustomSlidDialog) ShadowDialog.getLatestDialog()).getEdit().setText(rename[1]);
			AppHost.tapDialog(list.getString(R.string.common_ok));
			AppHost.idle(1);
			assertTrue(rowText(list, "1000 0000 " + rename[0]).contains(rename[1]));
		}

		// Deletion goes through the same row menu and its delete item, with no further
		// confirmation tapped.
		rowView(list, "1000 0000 0006").findViewById(R.id.ib_air_plug_list_item_lc).performClick();
		AppHost.tapDialog(list.getString(R.string.common_del_dev));
		AppHost.idle(1);
		// A deleted device that is still on the LAN moves to the group of unsaved devices.
		assertTrue(groupText(list, adapter(list).getGroupCount() - 1).contains("1000 0000 0006"));
		// The device is no longer saved under its numeric SN, although it still shows in the
		// unsaved group.
		assertNull(UserManager.sharedUserManager().findUserBySn(100000000006L));
	}

	@Test
	public void exitFromTheSideMenuLogsOutAndStopsTheService() {
		Activity list = AppHost.start();
		// The exit item sits in the side menu view, so tap searches under that view rather than
		// under the whole window.
		AppHost.tap(list.findViewById(R.id.ListView_main_page_more_menu), list.getString(R.string.phone_more_exit));
		assertTrue(list.isFinishing());
		// A non-null stopped-service intent shows the app asked to stop a service.
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
		for (UserInfo user : UserManager.sharedUserManager().getAllUserInfo()) {
			// A saved user counts as logged out when CLib has no user for its handle or that user
			// is not logged in.
			assertFalse(user.username, CLib.UserLookup(user.UserHandle) != null && CLib.UserLookup(user.UserHandle).is_login);
		}
	}

	@Test
	public void theOfflineBarFollowsTheNetwork() {
		Activity list = AppHost.start();
		View bar = list.findViewById(R.id.rl_control_dev_offline);
		assertEquals(View.GONE, bar.getVisibility());
		ConnectivityManager cm = (ConnectivityManager) list.getSystemService(Activity.CONNECTIVITY_SERVICE);
		// A null active network, followed by a CONNECTIVITY_ACTION broadcast, lets the list see no
		// network; the idle lets its handler run.
		shadowOf(cm).setActiveNetworkInfo(null);
		list.sendBroadcast(new android.content.Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHost.idle(1);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(list.getString(R.string.sys_net_err), ((TextView) list.findViewById(R.id.tv_dev_offline_txt)).getText().toString());
	}

	/** A page that sets its content as a view: it has no title bar and no offline bar. */
	public static class ViewPage extends BaseActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// A bare TextView is the whole content, so the page has no child views at all.
			setContentView(new TextView(this));
		}
	}

	@Test
	public void aPageWhoseContentIsAViewStartsAndResumes() {
		// The start first sets up the process, its service and its singletons before this page is
		// built outside the app's own flow.
		AppHost.start();
		// setup runs create, start and resume; the page must still be running afterwards.
		Activity page = Robolectric.buildActivity(ViewPage.class).setup().get();
		assertFalse(page.isFinishing());
	}

	@Test
	public void styledRowsAndFieldsEachGetTheirOwnBackground() {
		Activity list = AppHost.start();
		// Two views are styled in one call, and each must get its own Drawable, because a shared
		// Drawable instance would share its state between both views.
		View one = new View(list), two = new View(list);
		AppStyleManager.setListItemClickSelectorStyle(list, one, two);
		assertNotSame(one.getBackground(), two.getBackground());
		AppStyleManager.setClickWhiteSelectorStyle(list, one, two);
		assertNotSame(one.getBackground(), two.getBackground());
		EditText name = new EditText(list), password = new EditText(list);
		AppStyleManager.setEditTextStyle(list, name, password);
		assertNotSame(name.getBackground(), password.getBackground());
	}

	@Test
	public void menuDialogsShowTheirItemsOnceInTheirColours() {
		Activity list = AppHost.start();
		CustomSlidDialog strip = new CustomSlidDialog(list);
		// Two texts with one icon each; the third argument is left null.
		strip.setStripItems(new String[] {"One", "Two"}, new int[] {R.drawable.air_plug_list_del_dev, R.drawable.air_plug_list_del_dev}, null);
		// Show, dismiss and show again: the second show must not add the items a second time.
		strip.show();
		strip.dismiss();
		strip.show();
		LinearLayout items = (LinearLayout) strip.findViewById(R.id.ll_pop_content_layout);
		// Each item and its separator, in the theme's line colour.
		assertEquals(4, items.getChildCount());
		// Items and separators alternate, so two items give four children, and the child at index
		// 1 is the first separator.
		assertEquals(list.getResources().getColor(R.color.main_color), ((ColorDrawable) items.getChildAt(1).getBackground()).getColor());

		// The last two arguments set the dialog's background and its text colour, and both are
		// checked on the shown dialog.
		CustomSlidDialog icons = CustomSlidDialog.iconDialogSupport(list, new String[] {"One"}, new int[] {R.drawable.air_plug_list_del_dev}, Color.BLACK, Color.YELLOW);
		icons.show();
		assertEquals(Color.BLACK, ((ColorDrawable) icons.findViewById(R.id.ll_pop_layout).getBackground()).getColor());
		assertEquals(Color.YELLOW, ((TextView) AppHost.find(icons.findViewById(R.id.ll_pop_content_layout), "One")).getCurrentTextColor());
	}

	@Test
	public void closingTheNewerOfTwoSamePagesLeavesTheOlderOneCurrent() {
		AppHost.start();
		ActivityManagement pages = ActivityManagement.getInstance();
		// Plain Activity objects that are never created; they are only registered with the stack.
		Activity older = new Activity(), newer = new Activity();
		pages.addActivity(older, null);
		pages.addActivity(newer, null);
		// Removing the newer of two pages of the same class must leave the older one as the
		// current page.
		pages.removeActivity(newer);
		assertSame(older, pages.currentActivity());
	}

	private static ExpandableListAdapter adapter(Activity list) {
		return ((ExpandableListView) list.findViewById(R.id.ExpandableListView_page_equipment_list)).getExpandableListAdapter();
	}

	/** The row that shows the given SN text, or null. */
	private static View rowView(Activity list, String sn) {
		// Unlike the setup test's helper, this one returns null when no row matches, so rowText
		// passes that null on to texts.
		ExpandableListAdapter adapter = adapter(list);
		ExpandableListView parent = (ExpandableListView) list.findViewById(R.id.ExpandableListView_page_equipment_list);
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				// A null convert view builds a fresh row per child, so the search never depends on
				// which rows the list has on screen.
				View row = adapter.getChildView(g, c, false, null, parent);
				if (AppHost.find(row, sn) != null) {
					return row;
				}
			}
		}
		return null;
	}

	private static String rowText(Activity list, String sn) {
		return AppHost.texts(rowView(list, sn));
	}

	private static String groupText(Activity list, int g) {
		ExpandableListAdapter adapter = adapter(list);
		ExpandableListView parent = (ExpandableListView) list.findViewById(R.id.ExpandableListView_page_equipment_list);
		StringBuilder out = new StringBuilder();
		// Concatenates the flattened texts of every child row in group g; rows joins these for all
		// groups.
		for (int c = 0; c < adapter.getChildrenCount(g); c++) {
			out.append(AppHost.texts(adapter.getChildView(g, c, false, null, parent)));
		}
		return out.toString();
	}

	private static String rows(Activity list) {
		StringBuilder out = new StringBuilder();
		for (int g = 0; g < adapter(list).getGroupCount(); g++) {
			out.append(groupText(list, g));
		}
		return out.toString();
	}
}
