/*
 * Test helpers for what Robolectric's simulated device does not do on its own. bindServices wires
 * BindService's binder to the application's bind requests, and pass advances real time and the
 * main looper's clock together. finishLoads drains the AsyncTask serial queue and the results it
 * posts. startServer serves files from a folder on the port that R.string.data_url names.
 */
package com.elraro.bzcy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

/** The device's part that Robolectric leaves out, for the start and the tests. */
public class Host {

	/** Binding BindService hands the real service's binder, as the system would. */
	public static void bindServices() {
		Application app = RuntimeEnvironment.getApplication();
		BindService service = Robolectric.buildService(BindService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BindService.class), service.onBind(null));
	}

	/** Lets ms pass, for the app's own threads and on the clock alike, running the main thread's work as it comes. */
	public static void pass(long ms) throws InterruptedException {
		long start = System.nanoTime();
		long last = start;
		// ms is turned into nanoseconds, so pass(3000) runs about 150 rounds of 20 ms each.
		while (last - start < ms * 1000000) {
			Thread.sleep(20);
			long now = System.nanoTime();
			// Advances the looper's clock by exactly the real time just slept, so posted delays
			// and background threads keep the same pace.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
			last = now;
		}
	}

	/** Waits for the loads that AsyncTask runs one after another and runs their results, so that none spills into the next test. */
	public static void finishLoads() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs one task at a time in order, so this task runs only after every
		// load queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await();
		// Runs the results those loads posted back to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Serves the files under root on the address that R.string.data_url names, as the stand-in server does. */
	public static HttpServer startServer(final File root) throws IOException {
		int port = new URL(RuntimeEnvironment.getApplication().getString(R.string.data_url)).getPort();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			// The request path is resolved under root, so a request for /data.json reads
			// root/data.json.
			File file = new File(root, exchange.getRequestURI().getPath());
			if (file.isFile()) {
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} else {
				// A length of -1 sends the 404 with no body.
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		return server;
	}
}
