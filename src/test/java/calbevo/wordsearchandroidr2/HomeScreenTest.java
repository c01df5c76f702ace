/*
 * Starts the home screen as the launcher would and checks its buttons, its auto-scrolling image
 * strip and the timer thread behind it, the share buttons' one-time free key, and the About
 * screen's links and back button. The strip and timer tests mix real sleeps with Robolectric's
 * clock, because the scroll steps come from a separate thread.
 */
package calbevo.wordsearchandroidr2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

/** The home screen, sharing and About. */
public class HomeScreenTest extends GameTestBase {

	private void tick(int times) throws InterruptedException {
		// The strip moves on a timer thread whose steps the main looper runs.
		for (int i = 0; i < times; i++) {
			Thread.sleep(40);
			idleFor(40);
		}
	}

	@Test
	public void startTheGame() throws Exception {
		// The manifest's launch intent must name HomeActivity, and the same intent then starts it.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
		Activity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();

		assertTrue((home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		for (int id : new int[] { R.id.btnPlay, R.id.btnSettings, R.id.btnAbout, R.id.facebookIcon, R.id.twitterIcon })
			assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
		assertEquals(3, WordSearchApplication.getInstance().GetBooks(app, false).size());

		HorizontalScrollView strip = (HorizontalScrollView) home.findViewById(R.id.imgScrollView);
		tick(5);
		int moved = strip.getScrollX();
		// After five steps the strip has moved right from 0.
		assertTrue(moved > 0);
		// At the right edge it turns back.
		strip.scrollTo(100000, 0);
		// scrollTo clamps to the largest scroll, so this reads the right edge.
		int end = strip.getScrollX();
		tick(5);
		assertTrue(strip.getScrollX() < end);
		home.finish();
	}

	private static Set<Thread> timerThreads() {
		Set<Thread> timers = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("Timer-")) timers.add(t);
		return timers;
	}

	@Test
	public void closingHomeStopsItsScrollTimer() throws Exception {
		Set<Thread> timers = timerThreads();
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
		Set<Thread> started = timerThreads();
		started.removeAll(timers);
		assertEquals(1, started.size());

		home.pause().stop().destroy();
		Thread timer = started.iterator().next();
		// Waits up to two seconds for the timer thread to end after destroy.
		timer.join(2000);
		assertFalse(timer.isAlive());
	}

	@Test
	public void shareGrantsOneFreeKeyOnlyOnce() {
		Activity home = start(HomeActivity.class, new Intent(app, HomeActivity.class));
		tap(home.findViewById(R.id.facebookIcon));
		Intent share = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		// The key is granted right away when the share is sent. The thanks dialog follows after a
		// delay.
		assertEquals(3, licensing().getBookKeyCount());
		idleFor(600);
		assertEquals(app.getString(R.string.sharehelper_postSharing), dialogMessage());

		AlertDialog thanks = dialog();
		thanks.dismiss();
		tap(home.findViewById(R.id.twitterIcon));
		assertEquals(Intent.ACTION_SEND, shadowOf(home).getNextStartedActivity().getAction());
		idleFor(600);
		assertEquals(3, licensing().getBookKeyCount());
		// A second share still opens the share intent but grants no key and shows no new dialog,
		// so the latest dialog is still the dismissed one.
		assertEquals(thanks, dialog());
	}

	@Test
	public void aboutLinksToStoreAndStudio() {
		Activity home = start(HomeActivity.class, new Intent(app, HomeActivity.class));
		tap(home.findViewById(R.id.btnAbout));
		Activity about = next(home, AboutActivity.class);

		tap(about.findViewById(R.id.promoTextView));
		// The promo text opens the game's store listing.
		assertEquals("market://details?id=" + app.getPackageName(), shadowOf(about).getNextStartedActivity().getDataString());
		tap(about.findViewById(R.id.imgLogo));
		assertEquals("http://www.studio.example", shadowOf(about).getNextStartedActivity().getDataString());
		// Back finishes About.
		tap(about.findViewById(R.id.btnBackButton));
		assertTrue(about.isFinishing());
	}
}
