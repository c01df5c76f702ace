// Stand-in for the Amazon purchasing service: keeps the registered listener and answers every
// purchase at once as FAILED; nothing is ever bought.
package com.amazon.device.iap;

import android.content.Context;
import android.util.Log;

import com.amazon.device.iap.model.PurchaseResponse;

public class PurchasingService {
	private static final String TAG = "Amazon-IAP";
	private static PurchasingListener sListener;

	public static void registerListener(Context context, PurchasingListener listener) {
		sListener = listener;
	}

	public static void purchase(String sku) {
		Log.i(TAG, "purchase " + sku + ": not paid");
		if (sListener != null)
			sListener.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null));
	}
}
