/*
 * Checks the game's rules directly rather than through screens: LineLogicHelper's line test and
 * endpoint order, PuzzleLoader on the shipped packs and on hand-built broken ones,
 * LicensingProvider's keys and unlocks, PuzzleProgressHelper's saved progress, and
 * WordSearchApplication's interstitial timer. The assets helper builds a throwaway package so
 * malformed files reach the loader without touching the app's own assets.
 */
package calbevo.wordsearchandroidr2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.graphics.Point;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The rules the screens rest on: lines, puzzle files, keys and unlocks, progress and ad timing. */
public class GameRulesTest extends GameTestBase {
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	/**
	 * Reads the ints as x,y pairs, so it needs an even count.
	 */
	private static ArrayList<Point> points(int... xy) {
		ArrayList<Point> points = new ArrayList<Point>();
		for (int i = 0; i < xy.length; i += 2)
			points.add(new Point(xy[i], xy[i + 1]));
		return points;
	}

	private static boolean line(int... xy) {
		return LineLogicHelper.ArePointsALine(points(xy));
	}

	/** A context whose assets are only the given files: pairs of asset path and text. */
	private Context assets(String... pathAndText) throws Exception {
		// Entries go under assets/, as in an installed package, so they are found at the given
		// paths.
		File apk = mTemp.newFile("assets.apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			for (int i = 0; i < pathAndText.length; i += 2) {
				zip.putNextEntry(new ZipEntry("assets/" + pathAndText[i]));
				zip.write(pathAndText[i + 1].getBytes("UTF-8"));
			}
		}
		// AssetManager is final; its hidden addAssetPath opens a zip like an installed package.
		final AssetManager assets = AssetManager.class.newInstance();
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
		// Only getAssets is replaced. Preferences and everything else still come from the real
		// app.
		return new ContextWrapper(app) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		};
	}

	private static ArrayList<String> words(String... words) {
		return new ArrayList<String>(Arrays.asList(words));
	}

	@Test
	public void straightRunsInAllFourDirectionsAreLines() {
		// Horizontal, vertical, diagonal and anti-diagonal runs of adjacent cells.
		assertTrue(line(0, 0, 1, 0, 2, 0));
		assertTrue(line(3, 1, 3, 2, 3, 3));
		assertTrue(line(0, 0, 1, 1, 2, 2));
		assertTrue(line(2, 0, 1, 1, 0, 2));
	}

	@Test
	public void gapsBendsRepeatsAndSinglePointsAreNotLines() {
		// A skipped cell, a turn, a repeated cell and a lone cell all fail.
		assertFalse(line(0, 0, 2, 0));
		assertFalse(line(0, 0, 1, 0, 1, 1));
		assertFalse(line(0, 0, 1, 0, 1, 0, 2, 0));
		assertFalse(line(4, 4));
	}

	@Test
	public void lineEndsComeBackSortedByXThenY() {
		// Input order doesn't matter: the ends are the lowest and highest points by x, so (0,2)
		// comes before (2,0).
		PointPair ends = LineLogicHelper.GetStartAndEndOfLine(points(1, 1, 2, 0, 0, 2));
		assertEquals(new Point(0, 2), ends.getStartPoint());
		assertEquals(new Point(2, 0), ends.getEndPoint());
		// With equal x, y decides.
		ends = LineLogicHelper.GetStartAndEndOfLine(points(3, 3, 3, 1, 3, 2));
		assertEquals(new Point(3, 1), ends.getStartPoint());
		assertEquals(new Point(3, 3), ends.getEndPoint());
	}

	@Test
	public void puzzleAssetsLoadWithLockDefaultsAndPrefixedIds() throws Exception {
		ArrayList<BookDefinition> books = new PuzzleLoader().ParsePackDefinitions(app);
		assertEquals(3, books.size());
		assertEquals("animals", books.get(0).getUniqueID());
		// Animals is the only book that is not locked by default.
		assertFalse(books.get(0).getIsDefaultyLocked());
		assertTrue(books.get(1).getIsDefaultyLocked() && books.get(2).getIsDefaultyLocked());
		ArrayList<PuzzleDefinition> pages = book("animals").getPuzzles();
		assertEquals(2, pages.size());
		// Page ids are the book id plus the page number from the pack file.
		assertEquals("animals_1 Pets", pages.get(0).getUniqueID() + " " + pages.get(0).getFriendlyName());
		assertEquals("animals_2 Wild", pages.get(1).getUniqueID() + " " + pages.get(1).getFriendlyName());
	}

	@Test
	public void badRowsAndUnevenGridsAreRefused() throws Exception {
		Context bad = assets("puzzlepacks/packdefinitions.txt", "# comment\n\nb,B,b,true\nx,X,x\n",
				"puzzlepacks/b/packdefinition.txt", "1,P,p.txt\n",
				"puzzlepacks/b/p.txt", "AB\n\nA B C\nCAB,0,0,1,0\n");
		PuzzleLoader loader = new PuzzleLoader();
		// The comment and the blank line pass; the three-item row is the one refused.
		UnknownError row = assertThrows(UnknownError.class, () -> loader.ParsePackDefinitions(bad));
		// The message ends with the row that was refused.
		assertTrue(row.getMessage().endsWith(": x,X,x"));
		UnknownError grid = assertThrows(UnknownError.class,
				() -> loader.InflatePack(bad, new BookDefinition("b", "B", "puzzlepacks/b/", true)));
		// The second grid row is three cells wide against the first's two, and the error reports
		// it as ABC.
		assertTrue(grid.getMessage().endsWith(": ABC"));
	}

	@Test
	public void keysStartAtTwoCapAtMaximumAndRefundsStopAtZero() {
		LicensingProvider lp = licensing();
		// A fresh state has 2 keys, sharing adds one, and a second share throws without adding
		// another.
		assertEquals(2, lp.getBookKeyCount());
		lp.RedeemFreeKey_ShareWithFriends(app);
		assertEquals(3, lp.getBookKeyCount());
		assertThrows(UnknownError.class, () -> lp.RedeemFreeKey_ShareWithFriends(app));
		assertEquals(3, lp.getBookKeyCount());

		// 97 plus 4 is capped at 99.
		lp.setBookKeyCount(Constants.IAP_MAX_KEYCOUNT - 2);
		lp.Add4PurchasedKeys();
		assertEquals(Constants.IAP_MAX_KEYCOUNT, lp.getBookKeyCount());
		// 3 minus 4 stops at 0 rather than going negative.
		lp.setBookKeyCount(3);
		lp.Refund4PurchasedKeys();
		assertEquals(0, lp.getBookKeyCount());
	}

	@Test
	public void spendingAKeyWithNoneThrowsAndChangesNothing() {
		LicensingProvider lp = licensing();
		lp.setBookKeyCount(0);
		BookDefinition food = book("food");
		// With zero keys, an unlock that spends a key throws, and neither the book nor the count
		// changes.
		assertThrows(UnknownError.class, () -> lp.UnlockBook(app, food, false, false));
		assertTrue(food.getIsLocked());
		assertTrue(lp.IsBookLocked(food));
		assertEquals(0, lp.getBookKeyCount());
	}

	@Test
	public void aReviewCountsForThisVersionOnly() throws Exception {
		LicensingProvider lp = licensing();
		assertFalse(lp.GetHasReviewedThisVersion(app));
		lp.SetHasReviewedThisVersion(app);
		assertTrue(lp.GetHasReviewedThisVersion(app));
		int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		// Stores a different version number under the same key, so the flag counts only for the
		// exact current version.
		app.getSharedPreferences("SETTINGS_STORE", 0).edit().putInt("SETTINGS_LASTREVIEWEDVERSION", version + 1).commit();
		assertFalse(lp.GetHasReviewedThisVersion(app));
	}

	@Test
	public void freeUnlocksTakeEachLockedBookThenReturnNull() {
		LicensingProvider lp = licensing();
		HashSet<String> unlocked = new HashSet<String>();
		// Each call unlocks one locked book and returns its friendly name, in either order. Once
		// none is left it returns null, and no key is spent.
		unlocked.add(lp.UnlockRandomFreeBook(app));
		unlocked.add(lp.UnlockRandomFreeBook(app));
		assertEquals(new HashSet<String>(Arrays.asList("Food", "Space")), unlocked);
		assertFalse(book("food").getIsLocked() || book("space").getIsLocked());
		assertNull(lp.UnlockRandomFreeBook(app));
		assertEquals(2, lp.getBookKeyCount());
	}

	@Test
	public void savedWordsComeBackWithoutOnesThePuzzleLacks() throws Exception {
		PuzzleProgressHelper progress = new PuzzleProgressHelper(app);
		PuzzleDefinition pets = book("animals").getPuzzles().get(0);
		progress.SetProgress(pets.getUniqueID(), new PuzzleProgressDefinition(words("CAT", "UNICORN", "DOG"), 60f));
		PuzzleProgressDefinition saved = progress.GetProgress(pets);
		// UNICORN is not in Pets, so it is dropped on load, while the saved percentage comes back
		// as written.
		assertEquals(words("CAT", "DOG"), saved.getCompletedWords());
		assertEquals(60f, saved.getProgressPercentage(), 0);
	}

	@Test
	public void bookProgressSpansPagesAndClearingKeepsCompletedRecord() throws Exception {
		PuzzleProgressHelper progress = new PuzzleProgressHelper(app);
		BookDefinition animals = book("animals");
		progress.SetProgress("animals_1", new PuzzleProgressDefinition(words("CAT", "DOG"), 40f));
		progress.SetProgress("animals_2", new PuzzleProgressDefinition(words("LION", "BEAR", "WOLF"), 60f));
		// The pages' percentages are averaged: (40 + 60) / 2 = 50.
		assertEquals(50f, progress.GetBookProgress(animals), 0.001);

		progress.SetHasBookBeenCompletedBefore("animals", true);
		// Clearing resets page progress but keeps the completed-before record.
		progress.ClearAllProgress();
		assertEquals(0f, progress.GetBookProgress(animals), 0);
		assertTrue(progress.GetHasBookBeenCompletedBefore("animals"));
	}

	@Test
	public void interstitialWaitsStrictlyLongerThanTheMinimumDelay() {
		WordSearchApplication game = WordSearchApplication.getInstance();
		// At exactly 60000 ms the check still fails and at 60001 it passes, so the wait must
		// strictly exceed the minimum.
		idleFor(Constants.MIN_DELAY_BETWEEN_INTERSTITIALS);
		assertFalse(game.GetInterstitialAllowed());
		idleFor(1);
		assertTrue(game.GetInterstitialAllowed());
		// Showing an interstitial restarts the wait.
		game.SetLastInterstitialShownTimeNow();
		assertFalse(game.GetInterstitialAllowed());
	}
}
