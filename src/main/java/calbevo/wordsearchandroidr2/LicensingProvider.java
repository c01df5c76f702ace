/*
 * Keeps purchase and unlock state in one private SharedPreferences store: the ad-removal flag, the
 * book key count, per-book unlock flags, one-time restore and share rewards, and the last reviewed
 * app version. Unlocking a book either spends a key or is free, writes the book's flag, and can
 * ask the application to rebuild its book list. UnlockRandomFreeBook draws from that list.
 * Purchases and refunds keep the key count between zero and a cap from Constants. Each setter
 * commits synchronously, so the value is stored when the call returns.
 */
package calbevo.wordsearchandroidr2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.android.apps.analytics.easytracking.EasyTracker;

import java.util.ArrayList;
import java.util.Random;

public class LicensingProvider {
	private SharedPreferences mSettingsPreferences;
	private Random _random = new Random();
	
	/* Setup code */

	public LicensingProvider(Context context) {	
		// Mode 0 is Context.MODE_PRIVATE; every key in this class lives in this one file.
		mSettingsPreferences = context.getSharedPreferences("SETTINGS_STORE", 0);
	}

	/* DISABLE ADS (RemoveAds IAP) */
	
	
	public Boolean getAdsDisabled() {
		Boolean defaultValue = false;
		return mSettingsPreferences.getBoolean("IAP_RemoveAds", defaultValue);
	}
	
	public void setAdsDisabled(Boolean value) {
		SharedPreferences.Editor editor = mSettingsPreferences.edit();
		editor.putBoolean("IAP_RemoveAds", value); 
		editor.commit();
	}
	
	
	/* BOOK KEY COUNT */
	
	public int getBookKeyCount() {
		// A fresh install starts with two keys until a count is first stored.
		int defaultValue = 2;
		return mSettingsPreferences.getInt("BookKeysCount", defaultValue);
	}
	
	public void setBookKeyCount(int value) {
		SharedPreferences.Editor editor = mSettingsPreferences.edit();
		editor.putInt("BookKeysCount", value); 
		editor.commit();
	}


	/* IAP Transaction Restoring */
	
	public Boolean GetHasRestoredTransactions() {
		return GetIsolatedStorageBoolValue("IAP_RestoredTransactions", false);
	}

	public void SetHasRestoredTransactions(Boolean value) {
		SharedPreferences.Editor editor = mSettingsPreferences.edit();
		editor.putBoolean("IAP_RestoredTransactions", value); 
		editor.commit();
	}
	
	
	/* App Reviews */

	public Boolean GetHasReviewedThisVersion(Context context) {
		// -1 means no review was ever recorded. Otherwise the stored version code must equal the
		// current one, so a stored 5 with a current 6 returns false.
		Boolean hasReviewed = true;
		int lastVersionReviewedVersionCode = GetIsolatedStorageIntValue("SETTINGS_LASTREVIEWEDVERSION", -1);

		if (lastVersionReviewedVersionCode == -1) {
			hasReviewed = false; 
		}
		else {
			int currentVersionCode = GetAppVersionCode(context);
			hasReviewed = (currentVersionCode == lastVersionReviewedVersionCode) ? true : false;
		}
		
		return hasReviewed;
	}

	public void SetHasReviewedThisVersion(Context context) {
		int versionCode = GetAppVersionCode(context);

		SharedPreferences.Editor editor = mSettingsPreferences.edit();
		editor.putInt("SETTINGS_LASTREVIEWEDVERSION", versionCode); 
		editor.commit();
	}

	/**
	 * Returns -1 when the package lookup fails; if SetHasReviewedThisVersion stores that -1, it
	 * reads back as never reviewed.
	 */
	private int GetAppVersionCode(Context context) {
		int packageVersion = -1;
		
		try {
			packageVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) { }
		
		return packageVersion; 
	}
	
	
	/* BOOK LICENSING */

	public Boolean IsBookLocked(BookDefinition book) {
		// Books are locked by default: only a stored true under BOOKUNLOCKED_<id> unlocks one.
		String bookKey = GetIsLockedKeyForBook(book);
		Boolean isUnLocked = GetIsolatedStorageBoolValue(bookKey, false);
		return !isUnLocked; 
	}

	/**
	 * Logs the event first, then spends a key unless free, then marks the book unlocked on the
	 * object and in storage. refreshBooksList rebuilds the application's book list afterwards.
	 */
	public void UnlockBook(Context context, BookDefinition book, Boolean free, Boolean refreshBooksList) {
		EasyTracker.getTracker().trackEvent(context.getString(R.string.a_event_category_purchasing), 
				context.getString(R.string.a_event_action_purchasing_Book_Unlocked), book.getUniqueID(), 1);
		
		if (!free) {
			int bookKeysCount = getBookKeyCount();
			// Only a count of exactly zero is rejected, by throwing UnknownError before anything
			// is written.
			if (bookKeysCount == 0) {
				// A caller should already know how many keys are available
				throw new UnknownError("Cannot spend keys if there aren't any - aborting.");
			}

			bookKeysCount--;
			setBookKeyCount(bookKeysCount);
		}

		book.setIsLocked(false);
		String bookKey = GetIsLockedKeyForBook(book);
		SetIsolatedStorageValue(bookKey, true);
		
		if (refreshBooksList) {
			WordSearchApplication.getInstance().GetBooks(context, true);
		}
	}
	
	public void ForceBookRefresh(Context context) {
		WordSearchApplication.getInstance().GetBooks(context, true);
	}

	public String UnlockRandomFreeBook(Context context) {
		String unlockedBookName;

		// false requests the list without forcing a rebuild; locked state is read from each
		// BookDefinition.
		ArrayList<BookDefinition> allBooks = WordSearchApplication.getInstance().GetBooks(context, false);
		ArrayList<BookDefinition> lockedBooks = new ArrayList<BookDefinition>();

		for (BookDefinition bk : allBooks) {
			if (bk.getIsLocked()) { lockedBooks.add(bk); }
		}

		// Returns null when no book is locked, otherwise the friendly name of the book it
		// unlocked.
		if (lockedBooks.size() == 0) { unlockedBookName = null; }
		else {
			// nextInt(n) yields 0 to n-1, so each locked book is equally likely.
			int randomBookIndex = _random.nextInt(lockedBooks.size());
			BookDefinition randomBook = lockedBooks.get(randomBookIndex);
			// Free, so no key is spent, and the book list is rebuilt.
			UnlockBook(context, randomBook, true, true);
			unlockedBookName = randomBook.getFriendlyName();
		}

		return unlockedBookName;
	}
	
	
	/* BOOK KEY IAP */
	
	public void Add4PurchasedKeys() {
		AddPurchasedKeys(Constants.IAP_KEYCOUNT_PER_PURCHASE);
	}
	
	public void AddPurchasedKeys(int keyCount) {
		int currentKeys = getBookKeyCount();
		currentKeys += keyCount;
		// The total is capped at IAP_MAX_KEYCOUNT; keys above the cap are discarded, not kept for
		// later.
		if (currentKeys > Constants.IAP_MAX_KEYCOUNT) {
			currentKeys = Constants.IAP_MAX_KEYCOUNT;
		}
		
		setBookKeyCount(currentKeys);
	}
	
	public void Refund4PurchasedKeys() {
		int currentKeys = getBookKeyCount();
		currentKeys -= Constants.IAP_KEYCOUNT_PER_PURCHASE;
		// A refund never leaves a negative count; any shortfall is dropped.
		if (currentKeys < 0) { 
			currentKeys = 0; 
		}
		
		setBookKeyCount(currentKeys);
	}

	private String GetIsLockedKeyForBook(BookDefinition book) {
		return "BOOKUNLOCKED_" + book.getUniqueID();
	}

	
	/* SHARE WITH FRIENDS */
	public void RedeemFreeKey_ShareWithFriends(Context context) {
		// The FREEKEY_SHARED flag makes this reward one-time; a second call throws UnknownError
		// before logging or changing anything.
		if (HasReceivedFreeKeyForSharing()) {
			/* Safety check for Share with Friends, to ensure that this free key cannot be redeemed more than one time */
			throw new UnknownError("Cannot redeem free keys multiple times (share)");
		}
		
		EasyTracker.getTracker().trackEvent(context.getString(R.string.a_event_category_purchasing), 
				context.getString(R.string.a_event_action_purchasing_RedeemedFreeKey_Sharing), "", 1);

		SetIsolatedStorageValue("FREEKEY_SHARED", true);

		// Unlock
		int currentKeys = getBookKeyCount();
		// Unlike AddPurchasedKeys, this increment is not capped at IAP_MAX_KEYCOUNT.
		currentKeys++;
		setBookKeyCount(currentKeys);
	}
	 
	public Boolean HasReceivedFreeKeyForSharing() {
		return GetIsolatedStorageBoolValue("FREEKEY_SHARED", false);
	}
	
	
	/* Shared Preferences Key Value Storage */
	
	private int GetIsolatedStorageIntValue(String key, int defaultValue) {
		int value;
		
		value = mSettingsPreferences.getInt(key, defaultValue);
		
		return value;
	}

	private Boolean GetIsolatedStorageBoolValue(String key, Boolean defaultValue) {
		Boolean value;

		value = mSettingsPreferences.getBoolean(key, defaultValue);
		
		return value;
	}
	
	private void SetIsolatedStorageValue(String key, Boolean value) {
		SharedPreferences.Editor editor = mSettingsPreferences.edit();
		editor.putBoolean(key, value); 
		editor.commit();
	}

	
	/* Annoyances */

	private void FatalErrorOccurred(Context context, String error) {
		EasyTracker.getTracker().trackEvent(context.getString(R.string.a_event_category_fatalerrors), 
				context.getString(R.string.a_event_action_licensing_fatalerror), error, 1);
		
		AlertDialog ad = new AlertDialog.Builder(context).create();
		ad.setCancelable(false);
		ad.setMessage(error);
		ad.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		ad.show();
	}
}
