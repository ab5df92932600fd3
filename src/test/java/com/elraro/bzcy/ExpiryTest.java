/*
 * Checks the expiry dialogs shown by MainFragment. Once the first data load ends, a passed end
 * date shows a dialog whose button finishes every listed activity. A direct call with a server
 * time ten days ahead shows a warning that closes on back or on its button, while forty days ahead
 * shows nothing. Static state is reset before each test and pending loads are drained after it.
 */
package com.elraro.bzcy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.widget.TextView;

import com.elraro.bzcy.fragment.MainFragment;
import com.elraro.core.utils.activity.ActivityUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The expiry check after the first load. */
@RunWith(RobolectricTestRunner.class)
public class ExpiryTest {

	@Before
	public void freshProcess() {
		// Static fields can outlive a test, so each test starts from these values as a fresh
		// process would.
		ClientApplication.mExpireTime = null;
		ClientApplication.mHasShowExpiredDialog = false;
		ActivityUtils.activityList.clear();
	}

	private static String inDays(int days) {
		// The long literal keeps the product from overflowing: 40 days is 3,456,000,000 ms, above
		// Integer.MAX_VALUE.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86400000L));
	}

	@After
	public void endTheLoad() throws Exception {
		Host.finishLoads();
	}

	@Test
	public void expiredDialogExitsTheClient() throws Exception {
		// Makes a bind to BindService receive the created service's binder.
		Host.bindServices();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// The first load waits behind this task until the screen is up, however slow the machine.
		CountDownLatch screenUp = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { screenUp.await(); } catch (InterruptedException e) { } });
		MainActivity main = MainListTest.startMain();
		// No dialog yet: the check waits for the first load, and that load cannot run while the
		// blocking task holds the serial executor.
		assertNull(ShadowDialog.getLatestDialog());
		screenUp.countDown();
		Host.pass(3000);

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("你的客户端已过服务期限，暂时无法使用!", ((TextView) dialog.findViewById(R.id.tv_text)).getText().toString());
		// Copied before the click, because exitClient clears the list.
		List<Activity> listed = new ArrayList<Activity>(ActivityUtils.activityList);
		assertTrue(listed.contains(main));
		dialog.findViewById(R.id.btn_ok).performClick();
		assertFalse(dialog.isShowing());
		for (Activity activity : listed) {
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void serverTimeUnderAMonthWarnsOverAMonthDoesNot() throws Exception {
		// Stops the automatic check after the load from showing a dialog, so only the direct calls
		// below can show one.
		ClientApplication.mHasShowExpiredDialog = true;
		MainActivity main = MainListTest.startMain();
		MainFragment fragment = (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_content);

		// The server's time overrides the built-in end date, which has passed.
		ClientApplication.mExpireTime = inDays(10);
		fragment.checkServiceExpireTime();
		Dialog warning = ShadowDialog.getLatestDialog();
		assertTrue(warning.isShowing());
		// The menu key must not close the warning, and the back key must.
		warning.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(warning.isShowing());
		warning.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(warning.isShowing());

		fragment.checkServiceExpireTime();
		warning = ShadowDialog.getLatestDialog();
		warning.findViewById(R.id.btn_ok).performClick();
		assertFalse(warning.isShowing());
		assertFalse(main.isFinishing());

		ClientApplication.mExpireTime = inDays(40);
		fragment.checkServiceExpireTime();
		// Forty days ahead shows no dialog: the latest dialog is still the closed warning.
		assertTrue(warning == ShadowDialog.getLatestDialog());
	}
}
