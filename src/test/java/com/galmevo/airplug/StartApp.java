/*
 * Robolectric tests that start the app, let it settle, print the visible texts of the screen it
 * lands on and draw that screen into a PNG under target/screens. Each test hands a name and the
 * started activity to show. show prints through the recursive print walk, then measures, lays out
 * and draws the decor view at 480 by 800.
 */
package com.galmevo.airplug;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts each program as its users do, prints the first screen after the splash and saves it as
 * target/screens/NAME.png. Each starts as a new process (HostApplication). Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void generic() throws Exception {
		show("generic", AppHost.start());
	}

	@Test
	@Config(application = HostApplication.WaterPump.class)
	public void waterPump() throws Exception {
		show("waterpump", AppHost.start());
	}

	private static void show(String name, Activity screen) throws Exception {
		AppHost.idle(1);
		System.out.println("== " + name + ": " + screen.getClass().getSimpleName());
		View root = screen.getWindow().getDecorView();
		print(root);
		// The decor view is measured and laid out at exactly the bitmap's size. Without a layout
		// pass it can have zero size and draw nothing.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		// mkdirs creates target/screens on the first run. Its result is ignored, so a directory
		// that already exists is fine.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
	}

	private static void print(View view) {
		// Returning here skips the whole subtree. isShown is false when the view or any of its
		// ancestors is not visible.
		if (!view.isShown()) {
			return;
		}
		// Empty texts are left out, so only labels with words are printed, in depth-first order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
