/*
 * Process-wide static values shared by the data load and the expiry check: the server's expiry
 * time, and whether the check has already run.
 */
package com.elraro.bzcy;

import android.app.Application;

public class ClientApplication extends Application {
	/** Expiry time sent by the data server (year-month-day); it overrides R.string.enddate. */
	public static String mExpireTime;
	/** The expiry check runs once per process. */
	public static boolean mHasShowExpiredDialog = false;
}
