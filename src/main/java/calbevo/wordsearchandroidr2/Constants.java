package calbevo.wordsearchandroidr2;

/**
 * Build-time switches, store target, ad timing, key limits and the ids handed to outside services.
 * The keys and ids are placeholders: no real licence key is kept here.
 */
public class Constants {
	public static final MarketplaceTargetEnum MARKETPLACE_TARGET = MarketplaceTargetEnum.GooglePlay;

	// Ads: at most one interstitial a minute
	public static final long MIN_DELAY_BETWEEN_INTERSTITIALS = 60000;
	public static final Boolean INTERSTITIAL_ADS_ENABLED = true;
	public static final Boolean FORCE_DISABLE_ADS = false;
	public static final String CHARTBOOST_APP_ID = "CHARTBOOST_APP_ID";
	public static final String CHARTBOOST_APP_SIG = "CHARTBOOST_APP_SIG";
	public static final String AMAZON_ADS_APP_ID = "AMAZON_ADS_APP_ID";

	public static final Boolean DEBUG_MODE_ENABLED = false;

	// Book keys
	public static final int IAP_KEYCOUNT_PER_PURCHASE = 4;
	public static final int IAP_MAX_KEYCOUNT = 99;

	// In-app purchases
	public static final String IAP_GP_Key = "GOOGLE_PLAY_LICENSE_KEY";
	public static final String IAP_REMOVE_ADS = "remove_ads";
	public static final String IAP_REMOVE_ADS_AMAZON = "remove_ads_amazon";
	public static final String IAP_BOOK_KEYS = "book_keys_4";
	public static final String IAP_BOOK_KEYS_AMAZON = "book_keys_4_amazon";
}
