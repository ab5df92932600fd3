/*
 * Robolectric tests for the welcome screen's delayed hand-off. After 1000 ms of main-looper time,
 * it finishes and starts either MainActivity, with navigate data, or WebViewActivity when the book
 * table has a row marked mainWeb. A back press during the delay stops anything from being started.
 */
package com.elraro.bzcy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;

import com.elraro.core.utils.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	/**
	 * Idles the main looper for the 1000 ms delay, requires the welcome screen to be finishing,
	 * and returns the intent it started.
	 */
	private Intent startAfterDelay() {
		Host.bindServices();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(welcome.isFinishing());
		return shadowOf(welcome).getNextStartedActivity();
	}

	@Test
	public void opensMainActivityWithNavigateData() {
		Intent next = startAfterDelay();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The navigate extra is a JSON string that contains a "navigate" key.
		assertTrue(next.getStringExtra("navigate").contains("\"navigate\""));
	}

	@Test
	public void opensTheMainWebPageWhenOneIsSet() {
		// The row goes into the book table of book_DB before the welcome screen starts, so the
		// screen finds its uri and opens that page instead of the main list.
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "book_DB").getWritableDatabase();
		ContentValues row = new ContentValues();
		row.put("uri", "http://localhost/main");
		row.put("mainWeb", 1);
		db.insert("book", null, row);
		db.close();

		Intent next = startAfterDelay();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://localhost/main", next.getStringExtra("uri"));
	}

	@Test
	public void backDuringTheDelayOpensNothing() {
		Host.bindServices();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The back key is pressed before the delay has passed; after the full 1000 ms nothing has
		// been started.
		welcome.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}
}
