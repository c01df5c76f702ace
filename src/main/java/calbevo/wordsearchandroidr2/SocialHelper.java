package calbevo.wordsearchandroidr2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.google.android.apps.analytics.easytracking.EasyTracker;

/**
 * Static share and review helpers. Each one logs an analytics event before starting an intent.
 */
public class SocialHelper {

	/**
	 * 
	 * Fire the facebook share process.
	 * 
	 * @param context Context to run the facebook share process in.
	 */
	public static void FireFacebookShare(Context context) {
        // Facebook sharing uses the same plain-text share intent as the generic share.
        FireGenericShare(context);
	}
	
	public static void FireGenericShare(final Context context) {
        // Analytics
        EasyTracker.getTracker().trackEvent(context.getString(R.string.a_event_category_buttonclicks),
                context.getString(R.string.a_event_action_generic_clickedshare), "", 1);
        // Unlock them a prize
        Boolean gotFreeKey = StartGenericShare(context);

        // The free key is granted before the share intent starts, so it is kept even if the user
        // backs out of sharing.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Download Word Search Little Books!");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Check out Word Search Little Books on Android! http://www.puzzleapp.example");
        context.startActivity(emailIntent);

        // startActivity returns at once, so the follow-up dialog is scheduled while the share
        // target opens.
        FinishGenericShare(context, gotFreeKey);
	}
	
	
	/**
	 * 
	 * Do pre-share stuff.
	 * 
	 */
	private static Boolean StartGenericShare(Context context) {

        Boolean gotFreeKey = false;

        // Grant a free key if we haven't yet already!
        LicensingProvider licenseProvider = new LicensingProvider(context);
        // Only the first share grants a key. Later calls return false and show no dialog.
        if (!licenseProvider.HasReceivedFreeKeyForSharing()) {
            licenseProvider.RedeemFreeKey_ShareWithFriends(context);
            gotFreeKey = true;
        }

        return gotFreeKey;
	}

    /**
	 * 
	 * Display an alert dialog post-share.
	 * 
	 * @param context
	 */
	private static void FinishGenericShare(final Context context, Boolean gotFreeKey) {
        if (gotFreeKey) {
            // Display an alert
            Handler handler = new Handler();
            // new Handler() binds to the calling thread's looper, so this must be called on a
            // thread with one. The dialog appears 500 ms later on the given context.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getString(R.string.sharehelper_postSharing))
                            .setPositiveButton(R.string.common_ok, null)
                            .show();
                }
            }, 500);
        }
	}
	
	
	/**
	 * 
	 * Start an intent to go to the marketplace to leave a review.
	 * 
	 */
	public static void LeaveAReview(Context context) {
        // Publish analytics event
        EasyTracker.getTracker().trackEvent(context.getString(R.string.a_event_category_buttonclicks),
                context.getString(R.string.a_event_action_generic_clickedreview), "", 1);

        new LicensingProvider(context);

        // The review link depends on the marketplace target.
        Uri marketUri = MarketplaceTargetHelper.getMarketplaceReviewLink(context);
    	Intent marketplaceIntent = new Intent(Intent.ACTION_VIEW).setData(marketUri);
    	context.startActivity(marketplaceIntent);
	}
}
