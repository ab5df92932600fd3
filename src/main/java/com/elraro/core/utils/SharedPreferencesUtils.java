/*
 * Reads, writes and removes string values in one private preferences file named bzcy.
 */
package com.elraro.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** String values in the app's one preferences file. */
public class SharedPreferencesUtils {
	private static final String NAME = "bzcy";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getSharedPref(Context context, String key) {
		// Returns null when the key was never set or has been removed.
		return prefs(context).getString(key, null);
	}

	public static void setSharedPref(Context context, String key, String value) {
		// commit writes before returning, so the value is stored once this call ends.
		prefs(context).edit().putString(key, value).commit();
	}

	public static void removeSharedPref(Context context, String key) {
		prefs(context).edit().remove(key).commit();
	}
}
