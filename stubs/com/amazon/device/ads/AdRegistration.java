// Stand-in for Amazon ads registration: only logs the app key.
package com.amazon.device.ads;

import android.util.Log;

public class AdRegistration {
	public static void setAppKey(String appKey) {
		Log.i("AmazonAds", "setAppKey " + appKey);
	}
}
