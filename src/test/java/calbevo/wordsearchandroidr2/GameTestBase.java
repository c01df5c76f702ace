package calbevo.wordsearchandroidr2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;

import com.chartboost.sdk.Chartboost;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared steps of the screen tests: a fresh game state, screens started as Android starts them,
 * dialogs answered and taps made as a player makes them.
 */
@RunWith(RobolectricTestRunner.class)
// The game's own classes are instrumented too, so their clock is Robolectric's, moved by idleFor.
@Config(instrumentedPackages = "calbevo.wordsearchandroidr2")
public abstract class GameTestBase {
	protected Application app;

	@Before
	public void resetGame() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// WordSearchApplication is a process-wide singleton: each test starts from the fresh
		// preferences' book state.
		Field singleton = WordSearchApplication.class.getDeclaredField("singleton");
		singleton.setAccessible(true);
		singleton.set(null, null);
		Chartboost.onBackPressed();
		ShadowLog.clear();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idleFor(500);
		return activity;
	}

	/** Starts the screen that `from` asked for, with its extras carried through a Parcel. */
	protected static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return startParcelled(screen, intent);
	}

	/** Starts a screen with the intent's extras carried through a Parcel, as Android hands them on. */
	protected static <T extends Activity> T startParcelled(Class<T> screen, Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent received = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return start(screen, received);
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String dialogMessage() {
		return shadowOf(dialog()).getMessage().toString();
	}

	protected static void answer(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	protected static void tap(View view) {
		view.performClick();
		idle();
	}

	/** A finger gesture through the given points, in the view's own coordinates. */
	protected static void touch(View view, int toolType, float... xy) {
		MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties() };
		properties[0].toolType = toolType;
		for (int i = 0; i < xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords() };
			coords[0].x = xy[i];
			coords[0].y = xy[i + 1];
			MotionEvent event = MotionEvent.obtain(0, i, action, 1, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		idle();
	}

	protected static void touch(View view, float... xy) {
		touch(view, MotionEvent.TOOL_TYPE_FINGER, xy);
	}

	/** Analytics events as the tracker received them: "category / action / label / value". */
	protected static List<String> events() {
		List<String> events = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EasyTracker")) {
			events.add(item.msg.replaceFirst("^event ", ""));
		}
		return events;
	}

	protected LicensingProvider licensing() {
		return new LicensingProvider(app);
	}

	protected BookDefinition book(String id) {
		return PuzzleDefinitionHelper.FindPackByUniqueID(WordSearchApplication.getInstance().GetBooks(app, false), id);
	}
}
