/*
 * Drives the settings screen opened from the home screen's settings button. It clears stored
 * progress after a confirm dialog, buys ad removal through the Google Play and Amazon paths, and
 * checks the tap-count unlocks on two images. Outcomes are read from dialog messages, the
 * licensing ads flag and the remove-ads button's visibility. BillingProcessor.purchase answers
 * every request through onBillingError, so a paid purchase is reached only by calling
 * onProductPurchased directly.
 */
package calbevo.wordsearchandroidr2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseResponse.RequestStatus;
import com.amazon.device.iap.model.Receipt;
import com.anjlab.android.iab.v3.TransactionDetails;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Clearing progress, removing ads and the settings easter eggs. */
public class SettingsScreenTest extends GameTestBase {

	private SettingsActivity openSettings() {
		HomeActivity home = start(HomeActivity.class, new Intent(app, HomeActivity.class));
		tap(home.findViewById(R.id.btnSettings));
		return next(home, SettingsActivity.class);
	}

	private int savedWords(PuzzleProgressHelper progress) throws Exception {
		return progress.GetProgress(book("animals").getPuzzles().get(0)).getCompletedWords().size();
	}

	@Test
	public void clearProgress() throws Exception {
		PuzzleProgressHelper progress = new PuzzleProgressHelper(app);
		progress.SetProgress("animals_1", new PuzzleProgressDefinition(new ArrayList<String>(Arrays.asList("CAT", "DOG")), 40f));
		SettingsActivity settings = openSettings();

		tap(settings.findViewById(R.id.btnClearProgress));
		assertEquals(app.getString(R.string.settings_resetquestion), dialogMessage());
		// Cancelling leaves both saved words in place.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, savedWords(progress));

		tap(settings.findViewById(R.id.btnClearProgress));
		// Confirming empties the saved words and confirms with a toast.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, savedWords(progress));
		assertEquals("Puzzle progress cleared", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void removeAds() {
		SettingsActivity settings = openSettings();
		View removeAds = settings.findViewById(R.id.btnRemoveAllAds);
		assertEquals(View.VISIBLE, removeAds.getVisibility());

		// The billing stand-in answers unpaid.
		tap(removeAds);
		assertEquals(app.getString(R.string.iap_purchasefailed), dialogMessage());
		assertFalse(licensing().getAdsDisabled());

		// A paid purchase is delivered by calling the handler directly with the remove-ads product
		// id; the button is hidden afterwards.
		settings.onProductPurchased(Constants.IAP_REMOVE_ADS, new TransactionDetails());
		assertEquals(app.getString(R.string.iap_purchasesuccess), dialogMessage());
		assertTrue(licensing().getAdsDisabled());
		assertEquals(View.GONE, removeAds.getVisibility());
	}

	@Test
	public void amazonListenerHandlesEveryAnswer() {
		SettingsActivity settings = openSettings();
		// The inner listener is built on the settings instance and passed it, so its dialogs and
		// the button update act on this screen.
		SettingsActivity.AmazonAppstorePurchasingListener listener = settings.new AmazonAppstorePurchasingListener(settings);
		View removeAds = settings.findViewById(R.id.btnRemoveAllAds);

		// A failed response appends the status name to the failure message.
		listener.onPurchaseResponse(new PurchaseResponse(RequestStatus.FAILED, null));
		assertEquals(app.getString(R.string.iap_purchasefailed) + " Extra info: FAILED", dialogMessage());
		assertFalse(licensing().getAdsDisabled());

		// A successful response for another SKU still counts as a failure, and the message shows
		// that SKU.
		listener.onPurchaseResponse(new PurchaseResponse(RequestStatus.SUCCESSFUL, new Receipt("other_sku")));
		assertEquals(app.getString(R.string.iap_purchasefailed) + " Extra info: other_sku", dialogMessage());
		assertFalse(licensing().getAdsDisabled());
		assertEquals(View.VISIBLE, removeAds.getVisibility());

		// ALREADY_PURCHASED counts as success even without a receipt.
		listener.onPurchaseResponse(new PurchaseResponse(RequestStatus.ALREADY_PURCHASED, null));
		assertEquals(app.getString(R.string.iap_purchasesuccess), dialogMessage());
		assertTrue(licensing().getAdsDisabled());
		assertEquals(View.GONE, removeAds.getVisibility());

		// Ads are re-enabled so the last response must set the flag again itself.
		licensing().setAdsDisabled(false);
		listener.onPurchaseResponse(new PurchaseResponse(RequestStatus.SUCCESSFUL, new Receipt(Constants.IAP_REMOVE_ADS_AMAZON)));
		assertEquals(app.getString(R.string.iap_purchasesuccess), dialogMessage());
		assertTrue(licensing().getAdsDisabled());
	}

	@Test
	public void settingsEasterEggs() {
		SettingsActivity settings = openSettings();
		View hero = settings.findViewById(R.id.heroImageView);
		// Eleven taps leave the books locked; the twelfth unlocks every book.
		for (int i = 0; i < 11; i++) tap(hero);
		assertTrue(licensing().IsBookLocked(book("food")));
		tap(hero);
		assertEquals(app.getString(R.string.settings_backdoor_unlockedallbooks), dialogMessage());
		assertFalse(book("food").getIsLocked());
		assertFalse(book("space").getIsLocked());

		View spine = settings.findViewById(R.id.bookspineImageView);
		// Fourteen taps change nothing; the fifteenth removes ads and hides the remove-ads button.
		for (int i = 0; i < 14; i++) tap(spine);
		assertFalse(licensing().getAdsDisabled());
		tap(spine);
		assertEquals(app.getString(R.string.settings_backdoor_unlockedremoveads), dialogMessage());
		assertTrue(licensing().getAdsDisabled());
		assertEquals(View.GONE, settings.findViewById(R.id.btnRemoveAllAds).getVisibility());
	}
}
