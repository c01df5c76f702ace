/*
 * Drives the book shelf through real screens. Each test first sets saved progress or keys
 * directly, opens the shelf from the home screen's Play button, then taps tiles and answers
 * dialogs as a player would. The assertions cover covers, lock, completed and progress markers on
 * each tile, the key count on the buy button, the unlock and no-keys dialogs, and what
 * BuyMoreKeysActivity shows and adds. Each test begins from GameTestBase.resetGame, where the
 * tests expect two keys and only the first book unlocked.
 */
package calbevo.wordsearchandroidr2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.devsmart.android.ui.HorizontalListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** The book shelf, opening and unlocking books, buying keys, and analytics. */
public class BookShelfTest extends GameTestBase {

	/**
	 * Uses HomeActivity's Play button so the shelf gets exactly the intent the home screen builds.
	 */
	private Activity openShelf() {
		Activity home = start(HomeActivity.class, new Intent(app, HomeActivity.class));
		tap(home.findViewById(R.id.btnPlay));
		return next(home, BookSelectionActivity.class);
	}

	private static HorizontalListView shelf(Activity shelf) {
		return (HorizontalListView) shelf.findViewById(R.id.hlistview);
	}

	private static void tapTile(Activity shelf, int position) {
		View tile = shelf(shelf).getChildAt(position);
		// The touch goes to the list at the tile's centre, in the list's own coordinates, as a
		// finger tap would.
		float x = tile.getLeft() + tile.getWidth() / 2f, y = tile.getTop() + tile.getHeight() / 2f;
		touch(shelf(shelf), x, y, x, y);
		idleFor(100);
	}

	private static int cover(View view) {
		// A cover is identified by the drawable resource id Robolectric recorded when the
		// background was created.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private static String keys(Activity shelf) {
		// The shelf shows the key count as the text of the buy-key-pack button.
		return ((Button) shelf.findViewById(R.id.btnBuyKeyPack)).getText().toString();
	}

	private void complete(String puzzleID, String... words) throws Exception {
		// Writes a page's found words straight to saved progress, so the screens read it when they
		// open.
		new PuzzleProgressHelper(app).SetProgress(puzzleID, new PuzzleProgressDefinition(new ArrayList<String>(Arrays.asList(words)), 100f));
	}

	@Test
	public void bookShelf() throws Exception {
		// Both animals pages are filled and food gets one word. The checks below expect animals
		// marked completed and food showing a pie.
		complete("animals_1", "CAT", "DOG", "FISH", "RABBIT", "PARROT");
		complete("animals_2", "LION", "TIGER", "ZEBRA", "BEAR", "WOLF");
		complete("food_1", "APPLE");
		Activity shelf = openShelf();

		// Three books plus the trailing tile that asks for more puzzles.
		assertEquals(4, shelf(shelf).getChildCount());
		String[] ids = { "animals", "food", "space" };
		for (int i = 0; i < 3; i++) {
			View tile = shelf(shelf).getChildAt(i);
			assertEquals(app.getResources().getIdentifier("bookfront_" + ids[i], "drawable", app.getPackageName()), cover(tile));
			// Only the first book, animals, starts unlocked.
			assertEquals(i == 0 ? View.GONE : View.VISIBLE, tile.findViewById(R.id.btnLock).getVisibility());
			assertEquals(i == 0 ? View.VISIBLE : View.GONE, tile.findViewById(R.id.completedImage).getVisibility());
			assertEquals(i == 1 ? View.VISIBLE : View.GONE, tile.findViewById(R.id.pieChartView1).getVisibility());
		}
		assertEquals("2", keys(shelf));

		// The last tile asks for a review and opens the store on Yes.
		assertEquals(R.drawable.bookfront_more, cover(shelf(shelf).getChildAt(3)));
		tapTile(shelf, 3);
		assertEquals(app.getString(R.string.bookselection_wantpuzzlesleavereview), dialogMessage());
		// No leaves the shelf without starting any activity.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(shelf).getNextStartedActivity());
		tapTile(shelf, 3);
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(shelf).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(MarketplaceTargetHelper.getMarketplaceReviewLink(app), store.getData());
	}

	@Test
	public void openABook() throws Exception {
		complete("animals_1", "CAT", "DOG", "FISH", "RABBIT", "PARROT");
		// Wild is saved with only LION, so its page shows a pie and a play button, not the
		// completed mark.
		complete("animals_2", "LION");
		Activity shelf = openShelf();
		tapTile(shelf, 0);
		Activity pages = next(shelf, PageSelectionActivity.class);

		ImageView spine = (ImageView) pages.findViewById(R.id.imgBookSpine);
		assertEquals(R.drawable.bookspine_animals, shadowOf(spine.getDrawable()).getCreatedFromResId());
		TableRow row1 = (TableRow) ((android.widget.TableLayout) pages.findViewById(R.id.pagesTableLayout)).getChildAt(0);
		TableRow row2 = (TableRow) ((android.widget.TableLayout) pages.findViewById(R.id.pagesTableLayout)).getChildAt(1);
		assertEquals("Pets", ((TextView) row1.getChildAt(0).findViewById(R.id.grid_item_label)).getText().toString());
		assertEquals("Wild", ((TextView) row2.getChildAt(0).findViewById(R.id.grid_item_label)).getText().toString());
		assertEquals(View.VISIBLE, row1.getChildAt(0).findViewById(R.id.completedImage).getVisibility());
		assertEquals(View.GONE, row1.getChildAt(0).findViewById(R.id.pieChartView1).getVisibility());
		assertEquals(View.VISIBLE, row2.getChildAt(0).findViewById(R.id.pieChartView1).getVisibility());
		assertEquals(View.VISIBLE, row2.getChildAt(0).findViewById(R.id.btnPlay).getVisibility());
	}

	@Test
	public void unlockABookWithAKey() throws Exception {
		Activity shelf = openShelf();
		// Tile 1 is food, which starts locked.
		tapTile(shelf, 1);
		assertEquals(app.getString(R.string.bookselection_unlockbookquestion), dialogMessage());
		answer(DialogInterface.BUTTON_NEGATIVE);
		// Answering No spends nothing and keeps the lock.
		assertEquals(2, licensing().getBookKeyCount());
		assertTrue(licensing().IsBookLocked(book("food")));

		tapTile(shelf, 1);
		answer(DialogInterface.BUTTON_POSITIVE);
		// Lets the work posted by the unlock finish before the shelf is read.
		idleFor(100);
		assertEquals(1, licensing().getBookKeyCount());
		assertEquals("1", keys(shelf));
		assertEquals(View.GONE, shelf(shelf).getChildAt(1).findViewById(R.id.btnLock).getVisibility());
		// Kept across restarts.
		resetGame();
		assertFalse(book("food").getIsLocked());
	}

	@Test
	public void noKeysLeft() {
		// With no keys, a locked tile offers the buy screen instead of an unlock. The book stays
		// locked, and the buy button shows because not every book is open.
		licensing().setBookKeyCount(0);
		Activity shelf = openShelf();
		tapTile(shelf, 2);
		assertEquals(app.getString(R.string.bookselection_nokeys), dialogMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		Activity buy = next(shelf, BuyMoreKeysActivity.class);
		assertTrue(licensing().IsBookLocked(book("space")));
		assertEquals(View.VISIBLE, buy.findViewById(R.id.btnBuyKeys).getVisibility());
	}

	@Test
	public void buyKeys() {
		Activity shelf = openShelf();
		tap(shelf.findViewById(R.id.btnBuyKeyPack));
		BuyMoreKeysActivity buy = next(shelf, BuyMoreKeysActivity.class);
		assertEquals(app.getString(R.string.buykeys_keycount, 2), ((TextView) buy.findViewById(R.id.txtKeyCount)).getText().toString());

		// The store stand-in answers unpaid.
		tap(buy.findViewById(R.id.btnBuyKeys));
		// In this run the purchase attempt ends in the billing-error dialog, and the key count
		// stays at 2.
		assertEquals(app.getString(R.string.iap_purchasefailed), dialogMessage());
		assertEquals(2, licensing().getBookKeyCount());

		// Calls the billing callback directly, as a completed Google purchase would.
		buy.onProductPurchased(Constants.IAP_BOOK_KEYS, new TransactionDetails());
		assertEquals(app.getString(R.string.iap_purchasesuccess), dialogMessage());
		assertEquals(2 + Constants.IAP_KEYCOUNT_PER_PURCHASE, licensing().getBookKeyCount());
		assertEquals(app.getString(R.string.buykeys_keycount, 6), ((TextView) buy.findViewById(R.id.txtKeyCount)).getText().toString());
		// 98 plus a pack of 4 is expected to stop at the cap of 99.
		licensing().setBookKeyCount(Constants.IAP_MAX_KEYCOUNT - 1);
		buy.onProductPurchased(Constants.IAP_BOOK_KEYS, new TransactionDetails());
		assertEquals(Constants.IAP_MAX_KEYCOUNT, licensing().getBookKeyCount());
	}

	@Test
	public void buyKeysWhenEveryBookIsUnlocked() {
		// Unlocks both locked books directly, so the shelf passes ALL_BOOKS_UNLOCKED and the buy
		// screen hides its button.
		licensing().UnlockBook(app, book("food"), true, false);
		licensing().UnlockBook(app, book("space"), true, true);
		Activity shelf = openShelf();
		tap(shelf.findViewById(R.id.btnBuyKeyPack));
		Activity buy = next(shelf, BuyMoreKeysActivity.class);
		assertEquals(app.getString(R.string.buykeys_allbooksunlocked), ((TextView) buy.findViewById(R.id.txtBuyKeysMessage)).getText().toString());
		assertEquals(View.GONE, buy.findViewById(R.id.btnBuyKeys).getVisibility());
	}

	@Test
	public void analyticsEventsReachTheTracker() {
		Activity shelf = openShelf();
		tapTile(shelf, 0);
		String clicks = app.getString(R.string.a_event_category_buttonclicks);
		// The Play click has an empty label, and the book click is labelled with the book id, each
		// with value 1.
		assertEquals(Arrays.asList(clicks + " / " + app.getString(R.string.a_event_action_home_clickedplay) + " /  / 1",
				clicks + " / " + app.getString(R.string.a_event_action_books_clickedbook) + " / animals / 1"), events());
	}
}
