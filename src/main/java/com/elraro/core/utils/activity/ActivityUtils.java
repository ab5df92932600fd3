/*
 * Holds a static list of activities plus a singleton of window and navigation helpers. Activities
 * add themselves to activityList, and exitClient finishes all of them at once.
 */
package com.elraro.core.utils.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/** Screen helpers, and the list of the client's activities that exitClient finishes. */
public class ActivityUtils {
	/**
	 * Shared across the process; entries, and the activities they point to, stay here until
	 * exitClient clears the list.
	 */
	public static List<Activity> activityList = new ArrayList<Activity>();

	private static final ActivityUtils INSTANCE = new ActivityUtils();

	public static ActivityUtils getInstance() {
		return INSTANCE;
	}

	/** No title and no status bar; call before setContentView. */
	public void setFullScreen(Activity activity) {
		// The window accepts no new features once content has been set, which is why this must run
		// first.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/** Starts cls with one string extra; the new screen slides in from the left, the old one out to the right. */
	public void leftIN_rightOUT_Transition(Activity activity, Context context, Class<?> cls, String key, String value) {
		Intent intent = new Intent(context, cls);
		intent.putExtra(key, value);
		activity.startActivity(intent);
		// Must follow startActivity so that the animation applies to this switch of screens.
		activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	/** The screen's width and height in pixels. */
	public int[] getWidthHight(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// Index 0 is the width and index 1 the height, so a 1080 by 1920 display gives {1080,
		// 1920}.
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/** Finishes every listed activity. */
	public void exitClient(Context context) {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Cleared so that finished activities are no longer held and a later exit does not finish
		// them twice.
		activityList.clear();
	}
}
