/*
 * Sends the push library's broadcasts through the app and checks how PushReceiver reacts. An
 * opened notification whose extra JSON holds a url starts a view intent for that url in a new
 * task. One without a url opens ShowNotificationActivity carrying the received bundle, whose
 * buttons open a link and close the screen. Registration ids and messages are written to the log.
 */
package com.elraro.bzcy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import cn.jpush.android.api.JPushInterface;

/** The push service's broadcasts reach PushReceiver, which opens a link or the notification screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** The push service's part: a broadcast of its action, with its extras, to the app. */
	private Intent push(String action, Bundle extras) {
		// Sent to the application with the package name as its category. Idling the main looper
		// then delivers it to registered receivers before the started activity is read.
		app.sendBroadcast(new Intent(action).addCategory(app.getPackageName()).putExtras(extras));
		shadowOf(Looper.getMainLooper()).idle();
		// null when the broadcast started no activity.
		return shadowOf(app).getNextStartedActivity();
	}

	private static Bundle extras(String alert, String extra) {
		Bundle bundle = new Bundle();
		// The alert is the notification's text, and the extra is a JSON string that may hold a
		// url.
		bundle.putString(JPushInterface.EXTRA_ALERT, alert);
		bundle.putString(JPushInterface.EXTRA_EXTRA, extra);
		return bundle;
	}

	private static ShowNotificationActivity notificationScreen(Bundle bundle) {
		Intent intent = new Intent().putExtra("notificationBundle", bundle);
		return Robolectric.buildActivity(ShowNotificationActivity.class, intent).setup().get();
	}

	@Test
	public void openedNotificationOpensItsUrlOrTheNotificationScreen() {
		Intent browser = push(JPushInterface.ACTION_NOTIFICATION_OPENED, extras("新闻", "{\"url\":\"http://localhost/news\"}"));
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://localhost/news", browser.getDataString());
		// A receiver is not an activity, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((browser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// With no url in the extra, the receiver opens the notification screen instead.
		Intent screen = push(JPushInterface.ACTION_NOTIFICATION_OPENED, extras("今日公告", "{}"));
		assertEquals(ShowNotificationActivity.class.getName(), screen.getComponent().getClassName());
		ShowNotificationActivity activity = notificationScreen(screen.getBundleExtra("notificationBundle"));
		assertEquals("今日公告", ((TextView) activity.findViewById(R.id.tv_content)).getText().toString());
		activity.findViewById(R.id.btn_open_link).performClick();
		// With no url in its extras, the open-link button goes to a fixed page.
		assertEquals("http://news-portal.example", shadowOf(activity).getNextStartedActivity().getDataString());
		activity.findViewById(R.id.btn_close).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void notificationScreenOpensTheUrlOfItsExtras() {
		// Here the open-link button uses the url from the bundle's extra.
		ShowNotificationActivity activity = notificationScreen(extras("公告", "{\"url\":\"http://localhost/notice\"}"));
		activity.findViewById(R.id.btn_open_link).performClick();
		assertEquals("http://localhost/notice", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void registrationAndMessagesAreLogged() {
		Bundle registration = new Bundle();
		registration.putString(JPushInterface.EXTRA_REGISTRATION_ID, "reg-42");
		push(JPushInterface.ACTION_REGISTRATION_ID, registration);
		Bundle message = new Bundle();
		message.putString(JPushInterface.EXTRA_MESSAGE, "hello");
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, message);

		// Everything PushReceiver logged under its tag, checked for the registration id and the
		// message text.
		String log = ShadowLog.getLogsForTag("PushReceiver").toString();
		assertTrue(log.contains("reg-42"));
		assertTrue(log.contains("hello"));
	}
}
