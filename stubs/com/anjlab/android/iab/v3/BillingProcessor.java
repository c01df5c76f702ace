// Stand-in for the Google Play billing library: the stand-in store is always present but never
// sells: every purchase is answered unpaid through the handler's onBillingError.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BillingProcessor {
	private static final String TAG = "BillingProcessor";
	/** Error code passed to onBillingError: the purchase was not paid. */
	private static final int ERROR_NOT_PAID = 1;

	public interface IBillingHandler {
		void onProductPurchased(String productId, TransactionDetails details);
		void onPurchaseHistoryRestored();
		void onBillingError(int errorCode, Throwable error);
		void onBillingInitialized();
	}

	private IBillingHandler mHandler;

	public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
		mHandler = handler;
	}

	public static boolean isIabServiceAvailable(Context context) {
		return true;
	}

	/** Starts the flow and answers at once: not paid, nothing bought. */
	public boolean purchase(Activity activity, String productId) {
		Log.i(TAG, "purchase " + productId + ": not paid");
		if (mHandler != null)
			mHandler.onBillingError(ERROR_NOT_PAID, null);
		return true;
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void release() {
		Log.i(TAG, "release");
	}
}
