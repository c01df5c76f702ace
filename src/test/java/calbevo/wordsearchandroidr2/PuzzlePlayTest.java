/*
 * Drives the page list and puzzle screens: it opens a book's pages, starts a puzzle from a page
 * tile, and feeds finger drags or stylus strokes onto the letter grid. Found words are checked
 * through toasts, struck-through word labels, the overlay's completed-line list and saved
 * progress. Gesture helpers turn (column, row) cells into pixels from the first cell's size, so
 * the grid must be laid out first. Each play is paired with back, which hands the puzzle's result
 * code and intent to the pages screen; later plays and pie checks depend on that result.
 * PuzzleProgressHelper holds the progress shared across screens, and save seeds it before a screen
 * opens.
 */
package calbevo.wordsearchandroidr2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.amazon.device.ads.AdLayout;
import com.samsung.spensdk.SCanvasView;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Playing, completing and replaying puzzles, ads and the debug menu. */
public class PuzzlePlayTest extends GameTestBase {

	private Activity pages(String bookId) {
		Intent intent = new Intent(app, PageSelectionActivity.class);
		intent.putExtra("BOOK_DEFINITION", book(bookId));
		return startParcelled(PageSelectionActivity.class, intent);
	}

	/** A page tile: pages alternate between the table's two rows. */
	private static View page(Activity pages, int index) {
		// Index 3 lands in row 3 % 2 = 1 at position 3 / 2 = 1; even indices fill row 0.
		ViewGroup table = (ViewGroup) pages.findViewById(R.id.pagesTableLayout);
		return ((ViewGroup) table.getChildAt(index % 2)).getChildAt(index / 2);
	}

	private static WordSearchActivity play(Activity pages, int index) {
		tap(page(pages, index).findViewById(R.id.btnPlay));
		return next(pages, WordSearchActivity.class);
	}

	/** Back to the pages with the puzzle's result; back key first if the puzzle is still open. */
	private static void back(Activity pages, Activity puzzle) {
		// A puzzle that already finished itself, as after tapping the completion dialog, is not
		// sent the back key again.
		if (!puzzle.isFinishing())
			puzzle.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(puzzle.isFinishing());
		// The result is delivered by hand, paired with the intent the pages screen started for
		// result, so each play needs exactly one back.
		shadowOf(pages).receiveResult(shadowOf(pages).getNextStartedActivityForResult().intent,
				shadowOf(puzzle).getResultCode(), shadowOf(puzzle).getResultIntent());
		idle();
	}

	/** Grid coordinates of cell centres, given as (column, row) pairs, fractions allowed. */
	private static float[] at(Activity puzzle, float... cells) {
		View first = ((ViewGroup) puzzle.findViewById(R.id.wordGrid)).getChildAt(0);
		// A zero width means the grid is not laid out yet, and every position would collapse to 0.
		assertTrue(first.getWidth() > 0);
		float[] xy = new float[cells.length];
		for (int i = 0; i < cells.length; i++)
			xy[i] = (cells[i] + 0.5f) * (i % 2 == 0 ? first.getWidth() : first.getHeight());
		return xy;
	}

	private static void drag(Activity puzzle, int x1, int y1, int x2, int y2) {
		// Start, midpoint and end are sent; (0, 0) to (2, 0) passes through (1, 0), and /2f keeps
		// odd spans like (0, 0) to (1, 0) at 0.5.
		touch(puzzle.findViewById(R.id.wordGrid), at(puzzle, x1, y1, (x1 + x2) / 2f, (y1 + y2) / 2f, x2, y2));
	}

	/** A stylus stroke on the pen canvas through the given cell positions. */
	private static void pen(Activity puzzle, float... cells) {
		View grid = puzzle.findViewById(R.id.wordGrid);
		float[] xy = at(puzzle, cells);
		// The canvas covers the puzzle frame rather than the grid, so grid-relative points are
		// shifted by the grid's offset in its parent to land on the same cells.
		for (int i = 0; i < xy.length; i++)
			xy[i] += i % 2 == 0 ? grid.getLeft() : grid.getTop();
		touch(child(puzzle, R.id.puzzleFrame, SCanvasView.class), MotionEvent.TOOL_TYPE_STYLUS, xy);
		idleFor(200);
	}

	/**
	 * Only direct children are searched; the first instance of the type wins, and null means none.
	 */
	private static <T> T child(Activity screen, int groupId, Class<T> type) {
		ViewGroup group = (ViewGroup) screen.findViewById(groupId);
		for (int i = 0; i < group.getChildCount(); i++)
			if (type.isInstance(group.getChildAt(i)))
				return type.cast(group.getChildAt(i));
		return null;
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the owner's own class, so a field inherited from a
		// superclass throws NoSuchFieldException.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private static int lines(Activity puzzle) throws Exception {
		// Counts the lines the overlay keeps for found words.
		return ((List<?>) field(child(puzzle, R.id.puzzleFrame, OverlayDrawView.class), "mCompletedLines")).size();
	}

	private static boolean struck(Activity puzzle, String word) {
		for (int id : new int[] { R.id.wordColumn1, R.id.wordColumn2, R.id.wordColumn3 }) {
			ViewGroup column = (ViewGroup) puzzle.findViewById(id);
			for (int i = 0; i < column.getChildCount(); i++) {
				TextView view = (TextView) column.getChildAt(i);
				// Labels must match the word exactly; the first match decides.
				if (view.getText().toString().equals(word))
					return (view.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
			}
		}
		// A word missing from every column fails the test rather than reading as not struck.
		throw new AssertionError(word);
	}

	/** The share a progress pie shows, 0 when hidden. */
	private static int pie(View tile) throws Exception {
		View pie = tile.findViewById(R.id.pieChartView1);
		// The first item's Count is the share; for example, 2 of 5 words found shows 40.
		return pie.getVisibility() == View.VISIBLE ? ((PieItem) ((List<?>) field(pie, "mItems")).get(0)).Count : 0;
	}

	private PuzzleDefinition puzzle(String bookId, int index) {
		return book(bookId).getPuzzles().get(index);
	}

	private List<String> saved(PuzzleDefinition puzzle) throws Exception {
		return new PuzzleProgressHelper(app).GetProgress(puzzle).getCompletedWords();
	}

	/** Test setup: saves the first `count` words of a page as found. */
	private void save(PuzzleDefinition puzzle, int count) throws Exception {
		ArrayList<String> words = new ArrayList<String>();
		for (WordDefinition word : puzzle.getWords().subList(0, count))
			words.add(word.getText());
		// 100f keeps the division in floating point; 4 of 5 words gives 80 rather than a truncated
		// value.
		new PuzzleProgressHelper(app).SetProgress(puzzle.getUniqueID(), new PuzzleProgressDefinition(words, 100f * count / puzzle.getWords().size()));
	}

	private static boolean interstitialAsked() {
		// ShadowLog keeps entries until cleared, so once an interstitial is asked this stays true
		// for the rest of the test.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Chartboost"))
			if (item.msg.startsWith("showInterstitial"))
				return true;
		return false;
	}

	private static int cover(AlertDialog dialog) {
		// Gives the resource id the cover was made from, to compare with an R.drawable value.
		return shadowOf(((ImageView) dialog.findViewById(R.id.bookImageView)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void playAPuzzleByFinger() throws Exception {
		WordSearchActivity puzzle = play(pages("animals"), 0);
		assertEquals("Pets", ((TextView) puzzle.findViewById(R.id.txtPuzzleTitle)).getText().toString());
		ViewGroup grid = (ViewGroup) puzzle.findViewById(R.id.wordGrid);
		// 64 cells is an 8 by 8 grid for this page.
		assertEquals(64, grid.getChildCount());
		assertEquals(grid.getChildAt(63).getWidth(), grid.getChildAt(63).getHeight());
		assertEquals(2, ((ViewGroup) puzzle.findViewById(R.id.wordColumn1)).getChildCount());
		assertEquals("FISH", ((TextView) ((ViewGroup) puzzle.findViewById(R.id.wordColumn3)).getChildAt(0)).getText().toString());

		// CAT runs along row 0, columns 0 to 2.
		drag(puzzle, 0, 0, 2, 0);
		assertEquals("CAT", ShadowToast.getTextOfLatestToast());
		assertTrue(struck(puzzle, "CAT"));
		assertEquals(1, lines(puzzle));
		// DOG runs along row 7, columns 5 to 7.
		drag(puzzle, 5, 7, 7, 7);
		assertTrue(struck(puzzle, "DOG"));
		assertEquals("[CAT, DOG]", saved(puzzle("animals", 0)).toString());

		// A drag over no word still raises a toast, taking the count to 2, but adds no line.
		drag(puzzle, 0, 0, 0, 2);
		assertEquals(2, ShadowToast.shownToastCount());
		// Dragging CAT backwards raises a toast but adds no second line and no second saved entry.
		drag(puzzle, 2, 0, 0, 0);
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals(2, lines(puzzle));
		assertEquals("[CAT, DOG]", saved(puzzle("animals", 0)).toString());
	}

	@Test
	public void progressKept() throws Exception {
		Activity pages = pages("animals");
		WordSearchActivity puzzle = play(pages, 0);
		drag(puzzle, 0, 0, 2, 0);
		// FISH runs down column 1, rows 2 to 5, so CAT and FISH are the two of the page's five
		// words found.
		drag(puzzle, 1, 2, 1, 5);
		back(pages, puzzle);
		// 2 of 5 words gives 40.
		assertEquals(40, pie(page(pages, 0)));

		puzzle = play(pages, 0);
		assertTrue(struck(puzzle, "CAT") && struck(puzzle, "FISH") && !struck(puzzle, "DOG"));
		assertEquals(2, lines(puzzle));

		Activity shelf = start(BookSelectionActivity.class, new Intent(app, BookSelectionActivity.class));
		ViewGroup list = (ViewGroup) shelf.findViewById(R.id.hlistview);
		View tile = list.getChildAt(0);
		assertEquals("animals", ((BookDefinition) tile.findViewById(R.id.btnPlay).getTag()).getUniqueID());
		// The book tile counts across the whole book, so it shows 20 where its first page shows
		// 40.
		assertEquals(20, pie(tile));
		float x = tile.getLeft() + 10f, y = tile.getTop() + 10f;
		// Down and up at one point 10 pixels inside the tile; with no movement the list treats it
		// as a tap on the tile.
		touch(list, x, y, x, y);
		assertEquals(40, pie(page(next(shelf, PageSelectionActivity.class), 0)));
	}

	@Test
	public void completeAPuzzle() throws Exception {
		// With four words saved, the vertical drag down column 7 finds the fifth and completes the
		// page.
		save(puzzle("animals", 0), 4);
		Activity pages = pages("animals");
		WordSearchActivity puzzle = play(pages, 0);
		drag(puzzle, 7, 0, 7, 5);
		AlertDialog done = dialog();
		assertEquals("Pets", ((TextView) done.findViewById(R.id.grid_item_label)).getText().toString());

		// An interstitial is only asked once the puzzle has been open this long;
		// adsBannerAndInterstitials shows that leaving sooner asks none.
		idleFor(61_000);
		tap(done.findViewById(R.id.completedImage));
		back(pages, puzzle);
		// A completed tile shows its completion image in place of the play button.
		assertEquals(View.VISIBLE, page(pages, 0).findViewById(R.id.completedImage).getVisibility());
		assertEquals(View.GONE, page(pages, 0).findViewById(R.id.btnPlay).getVisibility());
		assertTrue(interstitialAsked());
		// Back first closes the interstitial, then the pages.
		pages.onBackPressed();
		assertFalse(pages.isFinishing());
		pages.onBackPressed();
		assertTrue(pages.isFinishing());
	}

	/** Completes a book by its last word, then acknowledges the unlock message; returns the unlocked book's id. */
	private String completeBook(String bookId, int cover) throws Exception {
		PuzzleDefinition last = puzzle(bookId, 1);
		// Page 0 is fully saved and page 1 lacks only its last word, so one drag on page 1
		// completes the book.
		save(puzzle(bookId, 0), puzzle(bookId, 0).getWords().size());
		save(last, last.getWords().size() - 1);
		Activity pages = pages(bookId);
		WordSearchActivity puzzle = play(pages, 1);
		WordDefinition word = last.getWords().get(last.getWords().size() - 1);
		// The drag follows the word's own start and end points from its definition.
		drag(puzzle, word.getStartPoint().x, word.getStartPoint().y, word.getEndPoint().x, word.getEndPoint().y);
		// The first dialog is the page completion; tapping it brings up the book completion
		// dialog.
		tap(dialog().findViewById(R.id.completedImage));
		idleFor(200);
		AlertDialog bookDone = dialog();
		assertEquals(cover, cover(bookDone));
		tap(bookDone.findViewById(R.id.completedImage));

		// The result names the unlocked book; its lower-case form is used as the book's id.
		String unlocked = shadowOf(puzzle).getResultIntent().getStringExtra("UNLOCKED_BOOK_FRIENDLY_NAME");
		assertFalse(licensing().IsBookLocked(book(unlocked.toLowerCase())));
		back(pages, puzzle);
		assertTrue(dialogMessage().contains(unlocked));
		answer(DialogInterface.BUTTON_POSITIVE);
		return unlocked.toLowerCase();
	}

	@Test
	public void completeABook() throws Exception {
		// After the first completed book, the next dialog asks for a review, which is declined
		// here.
		String unlocked = completeBook("animals", R.drawable.bookfront_animals);
		assertEquals(app.getString(R.string.pageselection_leavereview), dialogMessage());
		answer(DialogInterface.BUTTON_NEGATIVE);

		// A second book completed in the same run offers the key for sharing instead.
		completeBook(unlocked, unlocked.equals("food") ? R.drawable.bookfront_food : R.drawable.bookfront_space);
		assertEquals(app.getString(R.string.pageselection_offerkeyforshare), dialogMessage());
	}

	@Test
	public void replayACompletedPage() throws Exception {
		// All five words are saved, so page 0 shows as completed.
		save(puzzle("animals", 0), 5);
		Activity pages = pages("animals");
		tap(page(pages, 0).findViewById(R.id.completedImage));
		assertEquals(app.getString(R.string.pageselection_playpuzzleagain), dialogMessage());
		// Declining starts nothing and keeps the saved words.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(pages).getNextStartedActivity());
		assertEquals(5, saved(puzzle("animals", 0)).size());

		tap(page(pages, 0).findViewById(R.id.completedImage));
		answer(DialogInterface.BUTTON_POSITIVE);
		// Accepting clears the saved words before the puzzle opens, so nothing is struck.
		assertEquals(0, saved(puzzle("animals", 0)).size());
		WordSearchActivity puzzle = next(pages, WordSearchActivity.class);
		assertFalse(struck(puzzle, "CAT"));
	}

	@Test
	public void playAPuzzleByPen() throws Exception {
		ShadowBuild.setModel("SM-N9005");
		WordSearchActivity puzzle = play(pages("animals"), 0);
		// Around C and A only, then around C, A and P (no line): nothing found.
		pen(puzzle, -0.4f, -0.3f, 1.4f, -0.3f, 1.4f, 0.3f, -0.4f, 0.3f, -0.4f, -0.3f);
		pen(puzzle, -0.4f, -0.4f, 1.6f, -0.4f, -0.4f, 1.6f, -0.4f, -0.4f);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(0, lines(puzzle));

		// A loop from x = -0.4 to 2.4 around row 0 encloses exactly C, A and T.
		pen(puzzle, -0.4f, -0.3f, 2.4f, -0.3f, 2.4f, 0.3f, -0.4f, 0.3f, -0.4f, -0.3f);
		assertEquals("CAT", ShadowToast.getTextOfLatestToast());
		assertTrue(struck(puzzle, "CAT"));
		assertEquals(1, lines(puzzle));
		assertEquals("[CAT]", saved(puzzle("animals", 0)).toString());
	}

	@Test
	public void adsBannerAndInterstitials() {
		Activity pages = pages("animals");
		WordSearchActivity puzzle = play(pages, 0);
		// With ads enabled, the puzzle carries a banner in its ad area.
		assertTrue(child(puzzle, R.id.adArea, AdLayout.class) != null);
		back(pages, puzzle);
		// Leaving a puzzle at once asks for no interstitial.
		assertFalse(interstitialAsked());
		puzzle = play(pages, 0);
		idleFor(61_000);
		back(pages, puzzle);
		assertTrue(interstitialAsked());

		// Clearing the logs drops the earlier showInterstitial line so the check below sees only
		// new requests.
		ShadowLog.clear();
		licensing().setAdsDisabled(true);
		puzzle = play(pages, 0);
		// With ads disabled, there is no banner, and no interstitial even after 61 seconds.
		assertNull(child(puzzle, R.id.adArea, AdLayout.class));
		idleFor(61_000);
		back(pages, puzzle);
		assertFalse(interstitialAsked());
	}

	@Test
	public void debugMenuShowsBothDialogs() {
		WordSearchActivity puzzle = play(pages("animals"), 0);
		Menu menu = new PopupMenu(puzzle, puzzle.findViewById(R.id.wordGrid)).getMenu();
		// The activity gives no menu of its own, so the test inflates the debug menu into a popup
		// menu to reach its items.
		assertFalse(puzzle.onCreateOptionsMenu(menu));
		puzzle.getMenuInflater().inflate(R.menu.activity_wordsearch, menu);

		assertTrue(puzzle.onOptionsItemSelected(menu.findItem(R.id.menu_showpuzzlecompleted)));
		assertEquals("Pets", ((TextView) dialog().findViewById(R.id.grid_item_label)).getText().toString());
		assertTrue(puzzle.onOptionsItemSelected(menu.findItem(R.id.menu_showbookcompleted)));
		assertEquals(R.drawable.bookfront_animals, cover(dialog()));
	}
}
