package com.elraro.bzcy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The device's part that Robolectric leaves out, for the start and the tests. */
public class Host {

	/** Binding BindService hands the real service's binder, as the system would. */
	public static void bindServices() {
		Application app = RuntimeEnvironment.getApplication();
		BindService service = Robolectric.buildService(BindService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BindService.class), service.onBind(null));
	}

	/** Lets ms pass on the clock and for the app's own threads, running the main thread's work as it comes. */
	public static void pass(long ms) throws InterruptedException {
		long end = SystemClock.uptimeMillis() + ms;
		while (SystemClock.uptimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}
}
