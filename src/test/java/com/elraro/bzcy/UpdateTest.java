/*
 * Robolectric tests for the update check that WelcomeActivity starts. Each test serves a folder
 * over a local HTTP server, lets 1.5 s pass, and then checks the downloaded apk, the toast, the
 * install notification and the exec_flag preference. The last test checks that a stored exec_time
 * of today skips the check, while yesterday's date runs it.
 */
package com.elraro.bzcy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.elraro.core.utils.SharedPreferencesUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The once-a-day update check. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The path where a downloaded update is expected to land, in the app's external files
	 * directory.
	 */
	private final File apk = new File(app.getExternalFilesDir(null), "bzcy.apk");

	/**
	 * The 1.5 s of simulated time passes while the server is up, so the check and the download
	 * finish before it stops. The finally block stops the server even if the setup throws.
	 */
	private void startWith(File serverFiles) throws Exception {
		HttpServer server = Host.startServer(serverFiles);
		try {
			Host.bindServices();
			Robolectric.buildActivity(WelcomeActivity.class).setup();
			Host.pass(1500);
		} finally {
			server.stop(0);
		}
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void newerVersionIsDownloadedAndOfferedForInstall() throws Exception {
		startWith(new File("stubs/server"));

		// The downloaded file must match the served bzcy.apk byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/bzcy.apk").toPath()), Files.readAllBytes(apk.toPath()));
		assertEquals("下载完成,点击通知栏安装！", ShadowToast.getTextOfLatestToast());
		Notification notification = shadowOf(notifications()).getNotification(UpdateReceiver.NOTIFICATION_ID);
		Intent install = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file://" + apk.getAbsolutePath(), install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("true", SharedPreferencesUtils.getSharedPref(app, "exec_flag"));
	}

	@Test
	public void sameVersionDownloadsNothing() throws Exception {
		File root = Files.createTempDirectory("server").toFile();
		// The server advertises version 1, which this test treats as the installed version, so
		// nothing should download. The check still records exec_flag as true.
		Files.write(new File(root, "version.txt").toPath(), "1\n".getBytes());
		Files.copy(new File("stubs/server/bzcy.apk").toPath(), new File(root, "bzcy.apk").toPath());
		startWith(root);

		assertFalse(apk.exists());
		assertEquals(0, shadowOf(notifications()).size());
		assertEquals("true", SharedPreferencesUtils.getSharedPref(app, "exec_flag"));
	}

	@Test
	public void checksOnceADay() {
		Host.bindServices();
		// exec_time holds a yyyy-MM-dd day. With today's date and the flag set, starting the
		// welcome screen binds no service at all.
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		SharedPreferencesUtils.setSharedPref(app, "exec_flag", "true");
		SharedPreferencesUtils.setSharedPref(app, "exec_time", day.format(new Date()));
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
		assertTrue(shadowOf(app).getUnboundServiceConnections().isEmpty());

		// Subtracting 86400000 ms (24 h) gives yesterday's date, so the check runs and leaves
		// exactly one unbound connection.
		SharedPreferencesUtils.setSharedPref(app, "exec_time", day.format(new Date(System.currentTimeMillis() - 86400000L)));
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// The check binds the service and lets it go once the check has started.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}
}
