/*
 * Tests the LED lamp's tab pages, and the custom views they use, through touches and clicks.
 * openLamp starts the app and opens the lamp's row, and AppHost.tab gives the activity of one tab.
 * After each input the test runs AppHost.idle, then reads the lamp's state through lamp() or the
 * page's views. Some tests change the lamp from CLib directly, as another phone would, and check
 * that the page follows. The picker and seek bars are also tested standalone, laid out with layOut
 * and rendered with drawn.
 */
package com.galmevo.ledelight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.AppHost;
import com.galmevo.airplug.DeviceWifiChangeActivity;
import com.galmevo.airplug.R;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.clib.SimDevices;
import com.ixnezo.devtype.LedeLightDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Config;
import com.ixnezo.view.BitmapRGBPicker;
import com.ixnezo.view.CustomHorizontalSeekbar;
import com.ixnezo.view.CustomVerticalSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** LED lamps (JOBS.md 28): tabs, colour panel, scenes, colour from a picture, restore, reset Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class LedTest {

	/**
	 * Serial of the lamp, listed as "1000 0000 0004" in the device list.
	 */
	private static final long SN = 100000000004L;

	@Test
	public void panelSwitchesSetsColourWhiteAndBrightnessAndShowsTheLampBack() {
		Activity tabs = openLamp();
		String shown = AppHost.texts(tabs.getWindow().getDecorView());
		for (String s : new String[] {"LED lamp - Color", "Color", "Picture", "Scenes", "Timer"})
			assertTrue(shown, shown.contains(s));
		Activity panel = AppHost.tab(tabs, 0);
		AppHost.idle(1);
		View wheel = panel.findViewById(R.id.colorpickerview_lede);
		// c is used as both x and y of the wheel's centre.
		float c = wheel.getWidth() / 2f;
		// The colour disc: hue by angle, saturation by distance (76% of the wheel's radius is the disc).
		float disc = (c - 8 * panel.getResources().getDisplayMetrics().density) * 0.76f;
		// A touch at 90% of the disc radius and 120° should give hue 120 and saturation 90, which
		// the lamp receives as the RGB of HSL(120, 90, 50).
		touch(wheel, c + disc * 0.9f * (float) Math.cos(Math.toRadians(120)), c + disc * 0.9f * (float) Math.sin(Math.toRadians(120)));
		AppHost.idle(1);
		int rgb = CLib.ClColorHSL2RGB(120, 90, 50);
		// A colour leaves brightness at 80 and cold at 0, with action 0.
		assertLamp(true, Color.red(rgb), Color.green(rgb), Color.blue(rgb), 80, 0, 0);

		// The white ring, three quarters round from the top: cold 75.
		float ring = (c - 8 * panel.getResources().getDisplayMetrics().density) * 0.92f;
		touch(wheel, c - ring, c);
		AppHost.idle(1);
		// Choosing white zeroes the RGB and sets action to 1.
		assertLamp(true, 0, 0, 0, 80, 75, 1);

		// Brightness 30: 30% along the bar's track (80% of its width, centred).
		View bar = panel.findViewById(R.id.seekbar_light_dark_setting);
		// For a 400 px bar this touches x = 40 + 400 × 0.8 × 0.3 = 136.
		touch(bar, bar.getWidth() / 2f * (1 - 0.8f) + bar.getWidth() * 0.8f * 0.3f, bar.getHeight() / 2f);
		AppHost.idle(1);
		assertLamp(true, 0, 0, 0, 30, 75, 1);

		touch(panel.findViewById(R.id.imgb_lede_switch), 1, 1);
		AppHost.idle(1);
		// Switching off keeps the colour, brightness and white values.
		assertLamp(false, 0, 0, 0, 30, 75, 1);

		// Another phone sets the lamp: after event 4 the page shows its colour, brightness and state.
		AppHost.idle(3);
		LedeLampInfo other = new LedeLampInfo();
		other.onoff = true;
		other.b = 255;
		other.l = 60;
		// A return of 0 means the state command was taken.
		assertEquals(0, CLib.ClLEDECtrState(CLib.DevLookup(SN).handle, other));
		AppHost.idle(1);
		// With only blue at 255, the current-colour image is tinted pure blue.
		assertEquals(Color.BLUE, filterColour((ImageView) panel.findViewById(R.id.imgv_current_color)));
		// A fresh bar given 60 provides the expected getProcess value, so the check follows
		// whatever scale the bar uses.
		CustomHorizontalSeekbar shows60 = new CustomHorizontalSeekbar(panel);
		shows60.setProcess(60);
		assertEquals(shows60.getProcess(), ((CustomHorizontalSeekbar) bar).getProcess());
		// Once the lamp is on again, the colour wheel is enabled.
		assertTrue(wheel.isEnabled());
	}

	@Test
	public void aSceneTileSetsTheModeAndAColourPickedFromAPictureReachesTheLamp() throws Exception {
		Activity tabs = openLamp();
		Activity scenes = AppHost.tab(tabs, 2);
		assertTrue(AppHost.texts(tabs.getWindow().getDecorView()).contains("LED lamp - Scenes"));
		scenes.findViewById(R.id.rel_lede_scence_5).performClick();
		AppHost.idle(1);
		// Scene tile 5 sets mode 5 and switches the lamp on.
		assertEquals(5, lamp().modeId);
		assertTrue(lamp().onoff);

		Activity pictures = AppHost.tab(tabs, 1);
		AppHost.idle(1);
		AppHost.tap(pictures.getWindow().getDecorView(), pictures.getString(R.string.lede_picture_choose));
		ShadowActivity.IntentForResult chooser = shadowOf(pictures).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
		// The chooser's request is answered with the file URI of the generated photo.
		shadowOf(pictures).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(pictures))));
		AppHost.idle(1);
		View picker = pictures.findViewById(R.id.picker_lede_picture);
		// At 75% of the width the touch falls in the photo's right half, which is blue.
		touch(picker, picker.getWidth() * 0.75f, picker.getHeight() / 2f);
		AppHost.idle(1);
		assertLamp(true, 0, 0, 255, 80, 0, 0);
		// Picking a colour from a picture clears the scene mode back to 0.
		assertEquals(0, lamp().modeId);
		assertEquals(Color.BLUE, filterColour((ImageView) pictures.findViewById(R.id.imgv_lede_picture_color)));
	}

	@Test
	public void aPickerTakesAPictureGivenBeforeLayoutAndAResourceGivenAfterIt() throws Exception {
		Activity pictures = AppHost.tab(openLamp(), 1);
		BitmapRGBPicker picker = new BitmapRGBPicker(pictures);
		new FrameLayout(pictures).addView(picker);
		// Measured with no width, as inside a horizontal scroll.
		picker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		picker.setPictruePath(photo(pictures).getPath());
		layOut(picker, 400, 300);
		// Once laid out, the picker shows the picture as its background.
		assertTrue(picker.getBackground() instanceof BitmapDrawable);
		final int[] picked = {0};
		picker.setFinishListener(pixel -> picked[0] = pixel);
		touch(picker, 300, 150);
		// x 300 of a 400 px picker is 75% across, in the blue half.
		assertEquals(Color.BLUE, picked[0]);
		picker.setBackgroundResource(R.drawable.air_plug_list_w_bg);
		touch(picker, 300, 150);
		// A background set later by resource is sampled too: the picked value equals the decoded
		// resource's pixel at (0, 0).
		assertEquals(BitmapFactory.decodeResource(pictures.getResources(), R.drawable.air_plug_list_w_bg).getPixel(0, 0), picked[0]);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void seekBarsDrawAndKeepTheProgressTheyAreGiven() {
		Activity panel = AppHost.tab(openLamp(), 0);
		CustomHorizontalSeekbar bar = new CustomHorizontalSeekbar(panel);
		layOut(bar, 400, 100);
		// Progress 0: the white thumb at the left end of the track, 160 px left of the centre.
		assertEquals(Color.WHITE, drawn(bar).getPixel(40, 50));
		bar.setProcess(30);
		assertEquals(30, bar.getProcess());
		// A drag on the thumb that a scrolling parent takes over ends in a cancel.
		bar.setProcess(50);
		long t = android.os.SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 50, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 200, 50, 0));
		// After a down and a cancel, the bar still takes a new progress value.
		bar.setProcess(30);
		assertEquals(30, bar.getProcess());

		CustomVerticalSeekBar vbar = new CustomVerticalSeekBar(panel);
		vbar.setProgress(75);
		layOut(vbar, 100, 500);
		// 75: the thumb 100 px above the centre, on a travel of 200 px either way.
		assertEquals(Color.WHITE, drawn(vbar).getPixel(50, 150));
		vbar.setSeekBarEnable(false);
		// Disabled, the bar draws the track point 50 px below the centre in grey.
		assertEquals(0xffa0a0a0, drawn(vbar).getPixel(50, 300));
	}

	@Test
	public void offlineShowsTheBarAndResetWifiAndRestoreFactoryReachTheLamp() {
		Activity tabs = openLamp();
		Activity scenes = AppHost.tab(tabs, 2);
		View menu = tabs.findViewById(R.id.ListView_main_page_more_menu);
		// While the lamp restarts it is offline: the page shows the bar, its tiles and the menu refuse.
		AppHost.tap(menu, tabs.getString(R.string.dev_reroot));
		AppHost.tapDialog(tabs.getString(R.string.slave_reboot_reboot));
		AppHost.idle(1);
		View bar = scenes.findViewById(R.id.rl_control_dev_offline);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(scenes.getString(R.string.sys_dev_offline), ((TextView) scenes.findViewById(R.id.tv_dev_offline_txt)).getText().toString());
		scenes.findViewById(R.id.rel_lede_scence_3).performClick();
		// While offline, a scene tile is refused with the offline text.
		assertEquals(scenes.getString(R.string.sys_dev_offline), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		AppHost.tap(menu, tabs.getString(R.string.dev_restore));
		assertEquals(tabs.getString(R.string.sys_dev_offline), ShadowToast.getTextOfLatestToast());
		AppHost.idle(4);
		assertEquals(View.GONE, bar.getVisibility());
		// The refused tile left mode 0 once the lamp is back.
		assertEquals(0, lamp().modeId);

		WifiManager wifi = (WifiManager) tabs.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("HomeWiFi");
		// Wi-Fi on with a joined network is what lets the reset page read the SSID it sends.
		shadowOf(wifi).setConnectionInfo(info);
		AppHost.tap(menu, tabs.getString(R.string.dev_reset_wifi));
		Activity reset = AppHost.next(tabs);
		assertTrue(reset instanceof DeviceWifiChangeActivity);
		((EditText) reset.findViewById(R.id.edt_pwd)).setText("wifi12345");
		reset.findViewById(R.id.btn_change).performClick();
		AppHost.tapDialog(reset.getString(R.string.common_ok));
		AppHost.idle(1);
		// The SSID of the phone's network and the typed password both reach the lamp.
		assertEquals("HomeWiFi", SimDevices.device(SN).wifiSsid);
		assertEquals("wifi12345", SimDevices.device(SN).wifiPwd);
		reset.finish();
		AppHost.idle(4);

		LedeLampInfo dim = new LedeLampInfo();
		dim.onoff = true;
		// Brightness 10 is set first, so the restore's return to 80 is visible.
		dim.l = 10;
		CLib.ClLEDECtrState(CLib.DevLookup(SN).handle, dim);
		AppHost.idle(1);
		assertEquals(10, lamp().l);
		AppHost.tap(menu, tabs.getString(R.string.dev_restore));
		AppHost.tapDialog(tabs.getString(R.string.common_ok));
		AppHost.idle(1);
		// A confirmed restore closes the tab page.
		assertTrue(tabs.isFinishing());
		assertEquals(tabs.getString(R.string.sys_dev_restore_ok), ShadowToast.getTextOfLatestToast());
		// After the restore, the lamp is on in white 255, 255, 255, with brightness 80, cold 50
		// and action 1.
		assertLamp(true, 255, 255, 255, 80, 50, 1);
	}

	@Test
	public void anOnlineLampWhoseInfoHasNotComeIsListedAsOnlineAndNotReady() {
		Activity list = AppHost.start();
		DevInfo lamp = CLib.DevLookup(SN);
		// The DevInfo copies the lamp's types and is marked online and logged in, but carries no
		// lamp state.
		DevInfo dev = new DevInfo();
		dev.sub_type = lamp.sub_type;
		dev.ext_type = lamp.ext_type;
		dev.is_online = true;
		dev.is_login = true;
		WuDev type = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		assertTrue(type instanceof LedeLightDev);
		// Without lamp data the check fails, yet the row text below still says online.
		assertFalse(ShareData.getDevTypeCallback().checkDevData(dev));
		assertEquals(list.getString(R.string.a1_dev_online), type.getDevDescText(list, dev));
		dev.com_udp_info = new CommUdpInfo();
		// An empty CommUdpInfo does not count as data either.
		assertFalse(ShareData.getDevTypeCallback().checkDevData(dev));
		assertEquals(list.getString(R.string.a1_dev_online), type.getDevDescTextAndColor(list, dev).toString());
	}

	@Test
	public void aStateEventBeforeACommandsReplyStillLetsTheLampsReportsShow() {
		Activity panel = AppHost.tab(openLamp(), 0);
		AppHost.idle(1);
		int handle = CLib.DevLookup(SN).handle;
		// The lamp logs in again (event 3) just before it answers a brightness change.
		CLib.ClUserModifyLogin(handle, "123456", 0);
		View bar = panel.findViewById(R.id.seekbar_light_dark_setting);
		// A touch at the bar's centre sends a brightness change.
		touch(bar, bar.getWidth() / 2f, bar.getHeight() / 2f);
		AppHost.idle(3);
		LedeLampInfo other = new LedeLampInfo();
		other.onoff = true;
		other.b = 255;
		other.l = 60;
		assertEquals(0, CLib.ClLEDECtrState(handle, other));
		AppHost.idle(1);
		// The later report still reaches the page even though the login event came before the
		// command's reply.
		assertEquals(Color.BLUE, filterColour((ImageView) panel.findViewById(R.id.imgv_current_color)));
	}

	@Test
	public void inPhoneModeASceneTileOfALampNoLongerFoundSaysOffline() {
		Activity tabs = openLamp();
		Config.getInstance(tabs).setAirPlugIsPhoneUser();
		Activity scenes = AppHost.tab(tabs, 2);
		int handle = CLib.DevLookup(SN).handle;
		// The lamp's login ends; the next event the page takes finds no device for its handle.
		CLib.ClUserLogout(CLib.UserLookup(handle).UserHandle);
		// A report from another device gives the page an event, in which it finds no device for
		// the lamp's handle.
		CLib.ClCommUdpRefreshDevAllInfo(CLib.DevLookup(100000000001L).handle);
		AppHost.idle(1);
		scenes.findViewById(R.id.rel_lede_scence_3).performClick();
		assertEquals(scenes.getString(R.string.sys_dev_offline), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resetWifiWithThePhoneOnNoNetworkIsRefused() {
		Activity tabs = openLamp();
		// Wi-Fi on, but the phone has joined no network.
		((WifiManager) tabs.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		AppHost.tap(tabs.findViewById(R.id.ListView_main_page_more_menu), tabs.getString(R.string.dev_reset_wifi));
		Activity reset = AppHost.next(tabs);
		((EditText) reset.findViewById(R.id.edt_pwd)).setText("wifi12345");
		reset.findViewById(R.id.btn_change).performClick();
		assertEquals(reset.getString(R.string.check_wifi), ShadowToast.getTextOfLatestToast());
		// The refused reset sends nothing, so the lamp keeps no SSID.
		assertNull(SimDevices.device(SN).wifiSsid);
	}

	/** The start, then a tap on the lamp's row: its tab page. */
	private static Activity openLamp() {
		Activity list = AppHost.start();
		ExpandableListView parent = (ExpandableListView) list.findViewById(R.id.ExpandableListView_page_equipment_list);
		ExpandableListAdapter adapter = parent.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				View row = adapter.getChildView(g, c, false, null, parent);
				if (AppHost.find(row, "1000 0000 0004") != null) {
					row.findViewById(R.id.rel_list_defualt).performClick();
					Activity tabs = AppHost.next(list);
					// The row must open the tab activity, or later tab lookups would fail.
					assertTrue(tabs instanceof LedeTabActivity);
					return tabs;
				}
			}
		}
		// No matching row fails the test at once instead of returning null.
		throw new AssertionError("no lamp row");
	}

	/** The state the lamp in the stand-in holds. */
	private static LedeLampInfo lamp() {
		return (LedeLampInfo) SimDevices.deviceInfo(SN);
	}

	private static void assertLamp(boolean on, int r, int g, int b, int l, int cold, int action) {
		LedeLampInfo lamp = lamp();
		assertEquals("on", on, lamp.onoff);
		// The colours are compared as packed RGB, so one message shows all three channels; the
		// labels name which field differs.
		assertEquals("rgb", Color.rgb(r, g, b), Color.rgb(lamp.r, lamp.g, lamp.b));
		assertEquals("l", l, lamp.l);
		assertEquals("cold", cold, lamp.cold);
		assertEquals("action", action, lamp.action);
	}

	private static int filterColour(ImageView view) {
		// The view's colour filter is read as a PorterDuffColorFilter, whose colour is the shown
		// tint.
		return ((PorterDuffColorFilter) view.getColorFilter()).getColor();
	}

	/** The user's picture: red on the left half, blue on the right. */
	private static File photo(Activity page) throws Exception {
		// A 200 × 100 image is split at x 100: red left, blue right.
		BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 200; x++)
			for (int y = 0; y < 100; y++)
				image.setRGB(x, y, x < 100 ? 0xff0000 : 0x0000ff);
		File file = new File(page.getCacheDir(), "photo.png");
		// Written as PNG into the page's cache directory, so the app can open it through a file
		// URI.
		ImageIO.write(image, "png", file);
		return file;
	}

	private static void layOut(View view, int w, int h) {
		// Exact specs give the view the requested size; layout then places it at the origin.
		view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	}

	private static Bitmap drawn(View view) {
		// The view must be laid out first, because the bitmap takes its current width and height.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** A finger put down and lifted at x, y of the view. */
	private static void touch(View view, float x, float y) {
		long t = android.os.SystemClock.uptimeMillis();
		// The down and up use the same time and point, a tap with no movement.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}
}
