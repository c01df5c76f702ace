// Stand-in for the Chartboost interstitial ad library: shows no ads, only logs the calls and
// remembers which locations were cached and whether an interstitial counts as open.
package com.chartboost.sdk;

import java.util.HashSet;
import java.util.Set;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Libraries.CBLogging;

public class Chartboost {
	private static final String TAG = "Chartboost";
	private static final Set<String> sCached = new HashSet<String>();
	private static boolean sInterstitialOpen = false;

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		Log.i(TAG, "startWithAppId " + appId);
	}

	public static void setLoggingLevel(CBLogging.Level level) {
		Log.i(TAG, "setLoggingLevel " + level);
	}

	public static void onCreate(Activity activity) {}
	public static void onStart(Activity activity) {}
	public static void onResume(Activity activity) {}
	public static void onPause(Activity activity) {}
	public static void onStop(Activity activity) {}
	public static void onDestroy(Activity activity) {}

	public static boolean hasInterstitial(String location) {
		return sCached.contains(location);
	}

	public static void cacheInterstitial(String location) {
		Log.i(TAG, "cacheInterstitial " + location);
		sCached.add(location);
	}

	public static void showInterstitial(String location) {
		Log.i(TAG, "showInterstitial " + location);
		sInterstitialOpen = true;
	}

	/** True, closing it, only while an interstitial is open. */
	public static boolean onBackPressed() {
		if (!sInterstitialOpen)
			return false;
		Log.i(TAG, "interstitial closed");
		sInterstitialOpen = false;
		return true;
	}
}
