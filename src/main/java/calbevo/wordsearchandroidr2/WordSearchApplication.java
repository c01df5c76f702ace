/*
 * Keeps state shared across screens in one lazily created instance: the book list, when the last
 * interstitial was shown, and whether a review was asked for this run. GetBooks parses and
 * inflates the book packs through PuzzleLoader on first use or when forced. It then applies lock
 * flags from LicensingProvider and sorts the books, and later calls return the cached list.
 */
package calbevo.wordsearchandroidr2;

import android.content.Context;

import com.google.android.apps.analytics.easytracking.EasyTracker;

import java.io.IOException;
import java.util.ArrayList;

public class WordSearchApplication {	
	// Singleton
	private static WordSearchApplication singleton;
	
	// Loaded shared books
	private ArrayList<BookDefinition> mBooks = null;
	
	private PuzzleLoader mPuzzleLoader;
	
	private long mLastInterstitialShown;
	
	private Boolean mAskedToReviewThisRun = false;
	
	/**
	 * Creating the instance also runs SetupSingleton, so the interstitial timer starts at first
	 * access.
	 */
	public static WordSearchApplication getInstance() {
		if(singleton == null) {
			singleton = new WordSearchApplication();
			singleton.SetupSingleton();
		}
		return singleton;
	}
	
	public void SetupSingleton() {
		mPuzzleLoader = new PuzzleLoader();
		SetLastInterstitialShownTimeNow();
	}
	
	public void SetLastInterstitialShownTimeNow() {
		mLastInterstitialShown = System.currentTimeMillis();
	}
	
	/**
	 * Returns true only when strictly more than MIN_DELAY_BETWEEN_INTERSTITIALS milliseconds have
	 * passed since the last recorded showing.
	 */
	public Boolean GetInterstitialAllowed() {
		long now = System.currentTimeMillis();
		long delay = now - mLastInterstitialShown;
		if(delay > Constants.MIN_DELAY_BETWEEN_INTERSTITIALS)
			return true;
		else
			return false;
	}
	
	public void SetAskedToReviewThisRun() {
		mAskedToReviewThisRun = true;
	}
	
	public Boolean GetAskedToReviewThisRun() {
		return mAskedToReviewThisRun;
	}
	
	/**
	 * 
	 * Return the shared book list.
	 * 
	 * @param context Context to load books against.
	 * @param forceReload Force a reload of all books.
	 */
	public ArrayList<BookDefinition> GetBooks(Context context, Boolean forceReload) {
		if(mBooks == null || forceReload) {
			
			// If parsing throws, mBooks stays null and null is returned, so the next call tries
			// again. If inflation throws, the parsed but uninflated list is kept and returned.
			try {
				mBooks = null;
				mBooks = mPuzzleLoader.ParsePackDefinitions(context);
				mPuzzleLoader.InflatePackDefinitions(context, mBooks);
				
				UpdateBooksLockedAndSort(context);
				
			} catch (IOException e) {
				FatalErrorOccurred(context, "Could not parse book definitions - fatal error.");
			}
		}
		return mBooks;
	}
	
	/**
	 * 
	 * Update the locked/unlocked flags on books and sort them.
	 * 
	 */
	private void UpdateBooksLockedAndSort(Context context) {
		
		if(mBooks == null)
			singleton.GetBooks(context, true);
		
		LicensingProvider licensingProvider = new LicensingProvider(context);
		mPuzzleLoader.UpdateIsLockedForBooks(mBooks, licensingProvider);
		
		mBooks = mPuzzleLoader.SortBooks(mBooks);
	}
	
	/**
	 * Only reports the failure to analytics, with the message as the event label; the caller goes
	 * on with whatever mBooks holds.
	 */
	private void FatalErrorOccurred(Context context, String error) {
        // Track the error with Google Analytics
		EasyTracker easyTracker = EasyTracker.getTracker();
        String category = context.getString(R.string.a_event_category_fatalerrors);
        String action = context.getString(R.string.a_event_action_application_fatalerror);
        easyTracker.trackEvent(category, action, error, 1);
	}
}
