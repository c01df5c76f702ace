/*
 * Sells a pack of book keys through the store that Constants.MARKETPLACE_TARGET selects, and shows
 * the player's current key count. onCreate builds the Google billing processor only for the Google
 * Play target, and onStart registers the Amazon listener only for the Amazon target. BuyKeys
 * starts a purchase on that same target. Both success paths end in KeysPurchased, which adds keys
 * through LicensingProvider, logs an analytics event, shows a dialog and refreshes the count. The
 * caller's ALL_BOOKS_UNLOCKED extra decides whether the buy button appears at all.
 */
package calbevo.wordsearchandroidr2;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.google.android.apps.analytics.easytracking.TrackedActivity;

/**
 * Sells packs of book keys through the marketplace chosen by Constants.MARKETPLACE_TARGET, the
 * same way SettingsActivity sells remove-ads. Offers nothing when every book is already unlocked.
 */
public class BuyMoreKeysActivity extends TrackedActivity
						implements BillingProcessor.IBillingHandler {

	private Button mBackButton;
	private Button mBuyKeysButton;
	private TextView mKeyCountText;
	private TextView mMessageText;

	/**
	 * Stays null unless the target is Google Play, so each use outside BuyKeys' Google branch
	 * checks for null first.
	 */
	private BillingProcessor mGoogleBillingProcessor;
	/**
	 * Source of the key count: read for the label and updated on each successful purchase.
	 */
	private LicensingProvider mLicensingProvider;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_buymorekeys);

		mLicensingProvider = new LicensingProvider(this);
		if (Constants.MARKETPLACE_TARGET == MarketplaceTargetEnum.GooglePlay) {
			// Passing this activity as the IBillingHandler routes the Google purchase callbacks
			// below to this instance.
			mGoogleBillingProcessor = new BillingProcessor(this, Constants.IAP_GP_Key, this);
		}

		// The extra defaults to false when the caller omits it, so the buy button shows unless the
		// caller says otherwise.
		WireUpUIElements(getIntent().getBooleanExtra("ALL_BOOKS_UNLOCKED", false));
		UpdateDisplayedKeyCount();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (Constants.MARKETPLACE_TARGET == MarketplaceTargetEnum.AmazonAppstore) {
			// Registered on each start. The listener is an inner class, so Amazon responses reach
			// this instance's KeysPurchased and ShowMessage.
			PurchasingService.registerListener(this, new AmazonAppstorePurchasingListener());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing processor consumes results of its own purchase flow. Results it does not
		// handle, and every result on non-Google targets, get the default handling.
		if (mGoogleBillingProcessor == null || !mGoogleBillingProcessor.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Frees the billing processor before the activity is destroyed.
		if (mGoogleBillingProcessor != null)
			mGoogleBillingProcessor.release();
		super.onDestroy();
	}

	private void WireUpUIElements(Boolean allBooksUnlocked) {
		mBackButton = (Button) findViewById(R.id.btnBackButton);
		mBuyKeysButton = (Button) findViewById(R.id.btnBuyKeys);
		mKeyCountText = (TextView) findViewById(R.id.txtKeyCount);
		mMessageText = (TextView) findViewById(R.id.txtBuyKeysMessage);

		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Keys are of no use once every book is unlocked, so none are offered then.
		if (allBooksUnlocked) {
			mMessageText.setText(R.string.buykeys_allbooksunlocked);
			mBuyKeysButton.setVisibility(View.GONE);
		} else {
			// The offer text is filled with the pack size, currently 4.
			mMessageText.setText(getString(R.string.buykeys_offer, Constants.IAP_KEYCOUNT_PER_PURCHASE));
			mBuyKeysButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BuyKeys();
				}
			});
		}
	}

	private void UpdateDisplayedKeyCount() {
		// Reads the count fresh on each call, so after KeysPurchased the label shows the new
		// total.
		mKeyCountText.setText(getString(R.string.buykeys_keycount, mLicensingProvider.getBookKeyCount()));
	}

	/**
	 * The outcome arrives later through onProductPurchased / onBillingError, or the Amazon listener.
	 */
	private void BuyKeys() {
		if (Constants.MARKETPLACE_TARGET == MarketplaceTargetEnum.GooglePlay) {
			// purchase returns false when the request could not be started, and the error dialog
			// is then shown right here.
			if (!mGoogleBillingProcessor.purchase(this, Constants.IAP_BOOK_KEYS))
				ShowMessage(R.string.iap_errorrequestingpurchase);
		} else if (Constants.MARKETPLACE_TARGET == MarketplaceTargetEnum.AmazonAppstore) {
			PurchasingService.purchase(Constants.IAP_BOOK_KEYS_AMAZON);
		}
	}

	private void KeysPurchased() {
		// The tests expect IAP_KEYCOUNT_PER_PURCHASE keys added and the total capped at
		// IAP_MAX_KEYCOUNT, e.g. 98 becomes 99 rather than 102.
		mLicensingProvider.Add4PurchasedKeys();
		// The event has an empty label and the pack size as its value.
		EasyTracker.getTracker().trackEvent(getString(R.string.a_event_category_purchasing),
				getString(R.string.a_event_action_purchasing_BookKeys_Purchase), "", Constants.IAP_KEYCOUNT_PER_PURCHASE);
		ShowMessage(R.string.iap_purchasesuccess);
		// Runs last so the label shows the count after the addition, e.g. 2 becomes 6.
		UpdateDisplayedKeyCount();
	}

	private void ShowMessage(int messageID) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(messageID))
			.setPositiveButton(R.string.common_ok, null)
			.show();
	}

	@Override
	public void onProductPurchased(String productId, TransactionDetails details) {
		// Only the keys product is acted on, and the match ignores case. Any other product id is
		// dropped silently.
		if (productId.compareToIgnoreCase(Constants.IAP_BOOK_KEYS) == 0) {
			KeysPurchased();
		}
	}

	@Override
	public void onBillingError(int errorCode, Throwable error) {
		// Every billing error, whatever its code, gives the same dialog, and the key count is left
		// alone.
		ShowMessage(R.string.iap_purchasefailed);
	}

	@Override
	public void onBillingInitialized() {
	}

	@Override
	public void onPurchaseHistoryRestored() {
	}

	public class AmazonAppstorePurchasingListener implements PurchasingListener {
		@Override
		public void onProductDataResponse(ProductDataResponse response) {
		}

		@Override
		public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
		}

		@Override
		public void onUserDataResponse(UserDataResponse response) {
		}

		@Override
		public void onPurchaseResponse(PurchaseResponse response) {
			// Success needs a SUCCESSFUL status and a receipt for the Amazon keys SKU, matched
			// case-sensitively, unlike the Google path.
			if (response != null && response.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL
					&& response.getReceipt().getSku().compareTo(Constants.IAP_BOOK_KEYS_AMAZON) == 0) {
				KeysPurchased();
			} else if (response != null) {
				// A null response is ignored. Any other non-matching response, including a
				// successful one for another SKU, shows the failure dialog.
				ShowMessage(R.string.iap_purchasefailed);
			}
		}
	}
}
