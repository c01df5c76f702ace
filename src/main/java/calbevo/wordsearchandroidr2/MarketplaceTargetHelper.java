package calbevo.wordsearchandroidr2;

import android.content.Context;
import android.net.Uri;

public class MarketplaceTargetHelper {
	public static Uri getMarketplaceReviewLink(Context context) {
		Uri marketUri = Uri.parse("market://details?id=" + context.getPackageName());

		switch (Constants.MARKETPLACE_TARGET) {
		case AmazonAppstore:
			marketUri = Uri.parse("amzn://apps/android?p=" + context.getPackageName());
			break;
		default:
			break;
		}

		return marketUri;
	}
}
