/*
 * A single test that walks the app forward from the welcome screen. After each wait it builds any
 * activity the current one started and makes that the current screen, then show prints the
 * screen's texts and saves a PNG of it, together with any dialog that is still showing.
 */
package com.elraro.bzcy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app as a device would. It launches WelcomeActivity as the launcher does, lets
 * time pass, follows each activity started, and for each screen prints its visible texts and writes
 * a PNG of it under target/screens. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * Numbers the PNGs in the order they are written, so the first file is named like
	 * 1-WelcomeActivity.png.
	 */
	private int shots = 0;

	@Test
	public void start() throws Exception {
		Host.bindServices();
		Activity current = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		show(current.getWindow().getDecorView(), current.getClass().getSimpleName());
		// The welcome screen moves on after 1 s; the main screen loads its data in about 2 s.
		for (long wait : new long[] { 1500, 5000 }) {
			Host.pass(wait);
			// This gives null when nothing was started; the current screen is then kept and
			// captured again.
			Intent next = shadowOf(current).getNextStartedActivity();
			if (next != null) {
				// The activity class is resolved by name from the intent's component and built
				// with that intent.
				current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
				Host.pass(100);
			}
			show(current.getWindow().getDecorView(), current.getClass().getSimpleName());
			// The latest dialog may belong to an earlier screen, so it is captured only while it
			// is still showing.
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				show(dialog.getWindow().getDecorView(), "dialog");
			}
		}
	}

	private void show(View root, String name) throws Exception {
		System.out.println("== " + name);
		printTexts(root);
		// Each size is raised to at least 1 because Bitmap.createBitmap rejects zero sizes, which
		// an unlaid-out view reports.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The counter is incremented before use, so numbering starts at 1.
		File file = new File("target/screens", ++shots + "-" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   screen: " + file);
	}

	private void printTexts(View view) {
		// Views that are invisible or gone are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
