package calbevo.wordsearchandroidr2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.google.android.apps.analytics.easytracking.TrackedActivity;

import java.util.ArrayList;

/**
 * Settings screen. It handles clearing puzzle progress, buying remove-ads through the marketplace
 * chosen by Constants.MARKETPLACE_TARGET, sharing, and two tap-count easter eggs. It also acts as
 * the Google Play BillingProcessor handler.
 */
public class SettingsActivity extends TrackedActivity 
						implements BillingProcessor.IBillingHandler {
	
	private static final String TAG = "WSLB_Settings"; 
	
	private Button mClearProgress;
	private Button mRemoveAdsButton;
	private Button mBackButton;
	private ImageView mHeroImageView;
	private ImageView mBookSpineImageView;
	private Handler mHandler;
	
	// In-app purchasing
	private BillingProcessor mGoogleBillingProcessor;
	private LicensingProvider mLicensingProvider;
	/**
	 * Starts true and turns false only when the Google Play billing service is unavailable. Once
	 * false, the remove-ads button stays hidden and RemoveAllAds does nothing.
	 */
	private Boolean mSupportPurchases = true;
	
	// Easter eggs
	private int BookSpineTaps = 0;
	private int HeroImageTaps = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
		
		// The counters restart with each new activity instance, so all the taps for an easter egg
		// must happen during one visit to this screen.
		BookSpineTaps = 0;
		HeroImageTaps = 0;
		
		// Hide the title bar and go full-screen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// requestWindowFeature must stay before this call, because window features cannot be
		// requested once content has been set.
		setContentView(R.layout.activity_settings);
		
		// Wire up UI elements
		WireUpUIElements();
		
		// Setup In App Purchases
		SetupInAppPurchases();
		// Needs mRemoveAdsButton from WireUpUIElements and mLicensingProvider from
		// SetupInAppPurchases, so it must run after both.
		UpdateAdsVisible();
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Register the Amazon purchasing listener
		if (Constants.MARKETPLACE_TARGET == MarketplaceTargetEnum.GooglePlay) {

		} else if (Constants.MARKETPLACE_TARGET == MarketplaceTargetEnum.AmazonAppstore) {
			// Amazon purchase results arrive only through this listener, so it is registered on
			// every start, before the user can press remove ads.
			PurchasingService.registerListener(this, new AmazonAppstorePurchasingListener(this));
		}

		
		// Ads
		UpdateAdsVisible();
	}
    
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the Google Play target passes results on. The billing processor gets the result
		// first, and the superclass sees it only when the processor does not handle it.
		if(Constants.MARKETPLACE_TARGET == MarketplaceTargetEnum.GooglePlay)
	        if (mGoogleBillingProcessor != null)
	            if (!mGoogleBillingProcessor.handleActivityResult(requestCode, resultCode, data))
	                super.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	protected void onStop() {
		super.onStop();
		if(Constants.MARKETPLACE_TARGET == MarketplaceTargetEnum.GooglePlay) {
			
		}
	}
	
	@Override
	protected void onDestroy() {
        super.onDestroy();
		// Only the Google Play target creates a billing processor, so only that target releases
		// one.
		if(Constants.MARKETPLACE_TARGET == MarketplaceTargetEnum.GooglePlay){
            if (mGoogleBillingProcessor != null)
            	mGoogleBillingProcessor.release();

            super.onDestroy();
        }
	}
	
	/**
     * 
     * Initialize and load in-app billing info
     * 
     */
    @SuppressWarnings("deprecation")
	private void SetupInAppPurchases() {
    	
    	// Created for every marketplace, because UpdateAdsVisible and all purchase callbacks read
    	// or write the ads flag through it.
    	mLicensingProvider = new LicensingProvider(this);

    	if(Constants.MARKETPLACE_TARGET == MarketplaceTargetEnum.GooglePlay) {
    		// Initialize the billing processor
    		mGoogleBillingProcessor = new BillingProcessor(this, Constants.IAP_GP_Key, this);

            // Check for purchase support
            boolean isAvailable = BillingProcessor.isIabServiceAvailable(this);
            // The processor is kept even when billing is unavailable. The button is hidden and an
            // error dialog is shown instead.
            if(!isAvailable) {
                mSupportPurchases = false;
                ErrorOccurredCheckingForBillingSupport();
            }

	    } else if(Constants.MARKETPLACE_TARGET == MarketplaceTargetEnum.AmazonAppstore) {

	    }
    }
    
	/**
     * 
     * Based on whether ads are supported and disabled, hide/show ads.
     * 
     */
    private void UpdateAdsVisible() {
    	// The button is visible only while purchases are supported and remove-ads has not been
    	// recorded.
    	if (!mSupportPurchases)
        	mRemoveAdsButton.setVisibility(View.GONE);
    	else {
    		Boolean purchasedRemoveAds = mLicensingProvider.getAdsDisabled();
    		mRemoveAdsButton.setVisibility(!purchasedRemoveAds ? View.VISIBLE : View.GONE);
    	}
    }
    
    /**
     * 
     * Show a dialog indicating a problem checking for billing support
     * 
     */
    private void ErrorOccurredCheckingForBillingSupport() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(getString(R.string.iap_errorcheckingbillingsupport))
    		.setPositiveButton("OK", null)
    		.show();
    }
    
    /**
     * 
     * Show a dialog indicating an error occurred starting a purchase
     * 
     */
    private void ErrorOccurredRequestingPurchase() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(getString(R.string.iap_errorrequestingpurchase))
    		.setPositiveButton("OK", null)
    		.show();
    }
    
    /**
     * 
     * Show a dialog indicating the purchase failed
     * 
     */
    private void PurchaseFailed() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(getString(R.string.iap_purchasefailed))
    		.setPositiveButton("OK", null)
    		.show();
    }
    
    /**
     * 
     * Show a dialog indicating the purchase failed with an additional message to the user
     * 
     */
    private void PurchaseFailed(String extraInfo) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	// extraInfo is appended as given, for example a request status name or an unrecognised
    	// SKU.
    	builder.setMessage(getString(R.string.iap_purchasefailed) + " Extra info: " + extraInfo)
    		.setPositiveButton(R.string.common_ok, null)
    		.show();
    }
    
    /**
     * Shown when a successful Amazon purchase carries a SKU other than the remove-ads product.
     */
    private void PurchaseSKUUnknown() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(getString(R.string.iap_purchaseunknown))
    		.setPositiveButton(R.string.common_ok, null)
    		.show();
    }
    
    /**
     * Every view looked up here must exist in activity_settings, since each is used without a null
     * check.
     */
    private void WireUpUIElements() {
    	
    	// Wire up the UI
    	mClearProgress = (Button) findViewById(R.id.btnClearProgress);
    	mRemoveAdsButton = (Button) findViewById(R.id.btnRemoveAllAds);
    	mBackButton = (Button) findViewById(R.id.btnBackButton);
    	mHeroImageView = (ImageView) findViewById(R.id.heroImageView);
    	mBookSpineImageView = (ImageView) findViewById(R.id.bookspineImageView);
    	
    	mClearProgress.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShowWarningAndClearAllProgress();
			}
		});
    	
    	mRemoveAdsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RemoveAllAds();
			}
		});
    	
    	mBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	
    	// Easter eggs
    	mHeroImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HeroImageTapped();
			}
		});
    	mBookSpineImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BookSpineImageTapped();
			}
		});
    	
    	ImageView fbIcon = (ImageView)findViewById(R.id.facebookIcon);
    	ImageView twitterIcon = (ImageView)findViewById(R.id.twitterIcon);
    	fbIcon.setOnClickListener(new View.OnClickListener() {
    	    public void onClick(View v) {
                SocialHelper.FireFacebookShare(SettingsActivity.this);
    	    }
    	});
    	twitterIcon.setOnClickListener(new View.OnClickListener() {
    	    public void onClick(View v) {
    	    	SocialHelper.FireGenericShare(SettingsActivity.this);
    	    }
    	});
    	
    }
    
    /**
     * 
     * Fire the backdoor unlock for all books at 12 taps
     * 
     */
    private void HeroImageTapped() {
    	// The counter keeps growing past the threshold, so the unlock fires only on the 12th tap,
    	// once per activity instance.
    	HeroImageTaps++;
    	
    	if(HeroImageTaps == 12)
    		BackdoorUnlockAllBooks();
    }
    
    /**
     * 
     * Fire the backdoor unlock for remove ads at 15 taps
     * 
     */
    private void BookSpineImageTapped() {
    	// Same rule as the hero image, with the threshold at 15 taps.
    	BookSpineTaps++;
    	
    	if(BookSpineTaps == 15)
    		BackdoorRemoveAds();
    }
    
    /**
     * 
     * Force the purchase flag for removing ads to true.
     * 
     */
    private void BackdoorRemoveAds() {
    	// Sets the same flag a real purchase sets, then refreshes the button so it disappears
    	// immediately.
    	mLicensingProvider.setAdsDisabled(true);

    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(getString(R.string.settings_backdoor_unlockedremoveads))
    		.setPositiveButton(R.string.common_ok, null)
    		.show();
    	
    	UpdateAdsVisible();
    }
    
    /**
     * 
     * Backdoor unlock all books.
     * 
     */
    private void BackdoorUnlockAllBooks() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(getString(R.string.settings_backdoor_unlockedallbooks))
    		.setPositiveButton(R.string.common_ok, null)
    		.show();

    	// Uses the cached book list without forcing a reload. Only books still marked locked are
    	// unlocked, then ForceBookRefresh rebuilds the lock states.
    	ArrayList<BookDefinition> books = WordSearchApplication.getInstance().GetBooks(this, false);
    	for(BookDefinition bk : books) {
    		if(bk.getIsLocked())
    			mLicensingProvider.UnlockBook(this, bk, true, false);
    	}
    	
    	mLicensingProvider.ForceBookRefresh(this);
    }
    
    /**
     * 
     * Show an alert dialog to the user warning them that this cannot be undone,
     * then complete if they wish to continue.
     * 
     */
    private void ShowWarningAndClearAllProgress() {
        // Fire analytics event
    	EasyTracker.getTracker().trackEvent(getString(R.string.a_event_category_buttonclicks), getString(R.string.a_event_action_settings_clickedreset), "", 1);
    	
    	// Any result other than the positive button is logged as "no" and leaves progress
    	// untouched.
    	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
    	    @Override
    	    public void onClick(DialogInterface dialog, int which) {
    	        switch (which){
    	        case DialogInterface.BUTTON_POSITIVE:
    	        	// Fire analytics event
                    EasyTracker.getTracker().trackEvent(getString(R.string.a_event_category_buttonclicks), getString(R.string.a_event_action_settings_clickedreset_yes), "", 1);
    	        	ClearAllProgressNoWarning();
    	        	break;
    	        default:
    	        	// Fire analytics event
                    EasyTracker.getTracker().trackEvent(getString(R.string.a_event_category_buttonclicks), getString(R.string.a_event_action_settings_clickedreset_no), "", 1);
    	            break;
    	        }
    	    }
    	};

    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(getString(R.string.settings_resetquestion))
    		.setPositiveButton(getString(R.string.common_yes), dialogClickListener)
    	    .setNegativeButton(getString(R.string.common_no), dialogClickListener).show();
    }
    
    /**
     * 
     * Kick off the process of purchasing the remove ads product
     * 
     */
    private void RemoveAllAds() {
    	// Returns silently; the button is already hidden when purchases are unsupported.
    	if (!mSupportPurchases)
    		return;
    	
    	if(Constants.MARKETPLACE_TARGET == MarketplaceTargetEnum.GooglePlay) {
    		// A false result means the purchase flow did not start. A completed purchase arrives
    		// later through onProductPurchased or onBillingError.
    		boolean result = mGoogleBillingProcessor.purchase(this, Constants.IAP_REMOVE_ADS);
    		if (!result)
				ErrorOccurredRequestingPurchase();
	    } else if(Constants.MARKETPLACE_TARGET == MarketplaceTargetEnum.AmazonAppstore) {
	    	// The outcome arrives asynchronously in
	    	// AmazonAppstorePurchasingListener.onPurchaseResponse.
	    	PurchasingService.purchase(Constants.IAP_REMOVE_ADS_AMAZON);
	    }
    }
    
    private void ClearAllProgressNoWarning() {
    	PuzzleProgressHelper pph = new PuzzleProgressHelper(this);
    	pph.ClearAllProgress();
    	
    	Toast.makeText(this, "Puzzle progress cleared", Toast.LENGTH_LONG).show();
    }

	@Override
	public void onBillingInitialized() {
	}

	/**
	 * Product IDs are compared ignoring case here, while the Amazon path compares SKUs exactly.
	 * Any product refreshes the button, but only remove-ads sets the flag.
	 */
	@Override
	public void onProductPurchased(String productId, TransactionDetails details) {

		// Listen for on purchased event for remove ads iap
		if(productId.compareToIgnoreCase(Constants.IAP_REMOVE_ADS) == 0) {
			mLicensingProvider.setAdsDisabled(true);
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setMessage(getString(R.string.iap_purchasesuccess))
	    		.setPositiveButton(R.string.common_ok, null)
	    		.show();

            EasyTracker.getTracker().trackEvent(getString(R.string.a_event_category_purchasing),
                    getString(R.string.a_event_action_purchasing_RemoveAllAds_Purchase), "", 1);
		}
		
		UpdateAdsVisible();
	}

	/**
	 * errorCode and error are not examined; every error shows the same generic dialog.
	 */
	@Override
	public void onBillingError(int errorCode, Throwable error) {
		PurchaseFailed();
	}
	
	/**
	 * Non-static inner class so it can reach the activity's licensing provider and dialog helpers.
	 * Dialogs are built on SettingsActivity.this, not on _context.
	 */
	public class AmazonAppstorePurchasingListener implements PurchasingListener {
		private static final String TAG = "Amazon-IAP";
		private Context _context;

		/** Constructor.
		 *
		 * @param context The Android context to use to display text to the user.
		 */
		public AmazonAppstorePurchasingListener(Context context) {
			// Store the context
			_context = context;
		}

		/**
		 * Fires when Amazon returns a successful or unsuccessful response to a request for
		 * details on one or more item(s).
		 */
		@Override
		public void onProductDataResponse(ProductDataResponse response) {
		}

		/**
		 * Fires when Amazon returns a successful or unsuccessful response to a request for
		 * details on one or more previous transaction(s).
		 */
		@Override
		public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
		}

		/**
		 * Fires when Amazon returns a successful or unsuccessful response to a request for the
		 * user's amazon.com customer and marketplace details.
		 */
		@Override
		public void onUserDataResponse(UserDataResponse response) {
		}


		/**
		 * Fires when Amazon returns a successful or unsuccessful response to a request for
		 * the purchase of a single item.
		 *  @param response: The PurchaseResponse object returned by Amazon with the status of the user's request (SUCCESSFUL, FAILED, or INVALID SKU) and other necessary data.
		 */
		@Override
		public void onPurchaseResponse(PurchaseResponse response) {
			// A null response is ignored entirely, and the button is left as it was.
			if(response != null) {
				final PurchaseResponse.RequestStatus status = response.getRequestStatus();
				
				if(status.equals(PurchaseResponse.RequestStatus.SUCCESSFUL)) {
                    Receipt receipt = response.getReceipt();

                    // Exact, case-sensitive SKU match.
                    if (receipt.getSku().compareTo(Constants.IAP_REMOVE_ADS_AMAZON) == 0) {
                        // Notify our analytics
                        EasyTracker.getTracker().trackEvent(getString(R.string.a_event_category_purchasing),
                                getString(R.string.a_event_action_purchasing_RemoveAllAds_Purchase), "", 1);

                        // They bought it for the first time
                        mLicensingProvider.setAdsDisabled(true);
                        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                        builder.setMessage(getString(R.string.iap_purchasesuccess))
                                .setPositiveButton(R.string.common_ok, null)
                                .show();
                    } else {
                        // They bought an unknown SKU
                        PurchaseSKUUnknown();
                        // An unknown SKU shows two dialogs: the unknown-SKU notice and a failure
                        // message carrying the SKU.
                        PurchaseFailed(receipt.getSku().toString());
                    }
				}
				else if(status.equals(PurchaseResponse.RequestStatus.ALREADY_PURCHASED)) {
                    // Notify our analytics
                    EasyTracker.getTracker().trackEvent(getString(R.string.a_event_category_purchasing),
                            getString(R.string.a_event_action_purchasing_RemoveAllAds_AlreadyEntitled), "", 1);

                    // Disable ads here
                    mLicensingProvider.setAdsDisabled(true);
                    // An already-owned product is treated like a new purchase: the same flag and
                    // success message, with a different analytics action.
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                    builder.setMessage(getString(R.string.iap_purchasesuccess))
                            .setPositiveButton(R.string.common_ok, null)
                            .show();
				} else {
					// FAILED or INVALID SKU
                    PurchaseFailed(status.toString());
				}
				
				// Runs after every non-null response, so the button follows the flag whatever the
				// status.
				UpdateAdsVisible();
			}
		}
	}

	@Override
	public void onPurchaseHistoryRestored() {
		// Only records that a restore happened; the ads flag is not changed here.
		mLicensingProvider.SetHasRestoredTransactions(true);
	}


}
