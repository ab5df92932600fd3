/*
 * Checks for a newer build on a worker thread. serverCheck reads a version code from version_url
 * and compares it with the installed versionCode. When the server's number is higher, it downloads
 * apk_url into the app's external files folder and broadcasts the file's path to UpdateReceiver.
 * open, readText and download do the HTTP work and throw on any failure; serverCheck catches all
 * of these and logs them as one failed check. A bound client reaches the running service through
 * MyBinder.getService and calls serverCheck on that instance.
 */
package com.elraro.bzcy;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.elraro.core.utils.SharedPreferencesUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Update check: asks the update server for the latest version code and, when it is above this
 * app's own, downloads apk_url and hands the file's path to UpdateReceiver.
 */
public class BindService extends Service {
	/**
	 * One binder lasts for the service's whole life, and every onBind hands out this same object.
	 */
	private final MyBinder binder = new MyBinder();

	public class MyBinder extends Binder {
		public BindService getService() {
			return BindService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public void serverCheck(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Only the first line of the answer counts, and trim drops spaces and line
					// ends. A non-numeric or empty answer throws, which ends the check without an
					// update.
					int latest = Integer.parseInt(readText(context.getString(R.string.version_url)).trim());
					int own = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
					// For example, 12 from the server against 11 installed downloads the file,
					// while 11 against 11 does nothing.
					if (latest > own) {
						File apk = new File(context.getExternalFilesDir(null), "bzcy.apk");
						download(context.getString(R.string.apk_url), apk);
						Intent intent = new Intent(context, UpdateReceiver.class);
						intent.putExtra("path", apk.getAbsolutePath());
						context.sendBroadcast(intent);
					}
					// Written only when the check finished without an exception, whether or not an
					// update was found.
					SharedPreferencesUtils.setSharedPref(context, "exec_flag", "true");
				} catch (Exception e) {
					Log.e("BindService", "update check failed", e);
				}
			}
		}).start();
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Connecting and reading each give up after ten seconds.
		connection.setConnectTimeout(10 * 1000);
		connection.setReadTimeout(10 * 1000);
		// getResponseCode sends the request, and any answer but 200, such as 404, becomes an
		// exception carrying the code.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new Exception(url + " answered " + connection.getResponseCode());
		}
		return connection;
	}

	private static String readText(String url) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(open(url).getInputStream(), "utf8"));
		try {
			return reader.readLine();
		} finally {
			reader.close();
		}
	}

	private static void download(String url, File file) throws Exception {
		InputStream in = open(url).getInputStream();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[8192];
			// Copies in 8 KB chunks until the end of the stream, replacing any earlier bzcy.apk.
			// The finally block closes both streams even when the copy fails.
			for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
		} finally {
			out.close();
			in.close();
		}
	}
}
