// Stand-in for the Amazon banner ad view: a blank placeholder in the ad area; loading only logs.
package com.amazon.device.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdLayout extends View {
	private static final String TAG = "AmazonAds";

	public AdLayout(Context context) {
		super(context);
	}

	public boolean loadAd(AdTargetingOptions options) {
		Log.i(TAG, "loadAd");
		return true;
	}

	public void destroy() {
		Log.i(TAG, "destroy");
	}
}
