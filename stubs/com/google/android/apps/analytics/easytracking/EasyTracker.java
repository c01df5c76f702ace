// Stand-in for the Google Analytics EasyTracker: sends nothing, only writes each event to the Android log.
package com.google.android.apps.analytics.easytracking;

import android.util.Log;

public class EasyTracker {
	private static final String TAG = "EasyTracker";
	private static final EasyTracker sTracker = new EasyTracker();

	public static EasyTracker getTracker() {
		return sTracker;
	}

	public void trackEvent(String category, String action, String label, int value) {
		Log.i(TAG, "event " + category + " / " + action + " / " + label + " / " + value);
	}
}
