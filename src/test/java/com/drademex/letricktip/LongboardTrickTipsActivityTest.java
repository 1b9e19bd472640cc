/*
 * Drives the launcher activity through Robolectric against the tricktips service, checking the
 * downloaded list, the ride-style spinner, ticking from rows and from DetailedView, keeping ticks
 * in preferences and on the server, Update after an offline start, and the donation screen.
 * newRider gives each test a fresh random ANDROID_ID and installs a SecurityManager and an
 * uncaught-exception handler; nothingCrashed removes both and fails if any thread died. Tests call
 * start or settle after anything that starts background threads, so the work those threads post to
 * the main thread has run before asserting.
 */
package com.drademex.letricktip;

import static com.drademex.letricktip.AppStart.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.StoreBilling;

import java.security.Permission;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * What the app does, from its launcher activity, against the tricktips stand-in server. As on Android, the
 * network is refused on the main thread, and an exception that no one catches ends the app.
 */
@RunWith(RobolectricTestRunner.class)
public class LongboardTrickTipsActivityTest {
	/**
	 * The application object, whose TrickTips list, mydetails string and preferences the tests
	 * read and reset directly.
	 */
	GlobalState gs;
	/**
	 * JUnit builds a new instance per test, so every test rides under its own id and never sees
	 * ticks another test posted to the server.
	 */
	String rider = UUID.randomUUID().toString();
	/**
	 * Read on the app's background threads when they connect; volatile so a change made on the
	 * test thread is seen there.
	 */
	static volatile boolean offline;
	/**
	 * Written on whichever thread dies, read on the test thread in nothingCrashed, hence volatile.
	 */
	static volatile Throwable crash;

	@Before
	public void newRider() {
		gs = (GlobalState) RuntimeEnvironment.getApplication();
		ride(rider);
		offline = false;
		crash = null;
		// Records the exception instead of letting it pass unnoticed, so a background thread's
		// failure fails the test.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);
		// checkPermission is emptied so every other check passes, including the
		// setSecurityManager(null) in nothingCrashed; only socket connects are filtered.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkConnect(String host, int port) {
				// Refuses all connects while offline, and any connect from the main looper thread,
				// so the connecting app code gets a SecurityException as Android would refuse it.
				if (offline || Looper.getMainLooper().isCurrentThread()) {
					throw new SecurityException(offline ? "offline" : "network on the main thread");
				}
			}
		});
	}

	@After
	public void nothingCrashed() {
		// Cleanup comes before the assert so a recorded crash cannot leave the manager and handler
		// installed for later tests.
		System.setSecurityManager(null);
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertNull(crash);
	}

	/**
	 * Changing ANDROID_ID changes which rider's saved ticks the server returns, as
	 * ticksAreKeptOnThePhoneAndOnTheServer shows.
	 */
	void ride(String id) {
		Settings.Secure.putString(gs.getContentResolver(), Settings.Secure.ANDROID_ID, id);
	}

	/**
	 * setup runs create, start and resume; settle then waits for the download threads and runs
	 * what they posted, so the list is filled on return. The controller is returned so a test can
	 * drive later lifecycle steps.
	 */
	ActivityController<LongboardTrickTipsActivity> start() {
		ActivityController<LongboardTrickTipsActivity> started = Robolectric.buildActivity(LongboardTrickTipsActivity.class).setup();
		settle();
		return started;
	}

	/**
	 * Starts at child 1 because child 0 holds the Update and Donate buttons; only rows laid out as
	 * children are found, and a missing title fails the test.
	 */
	static View row(LongboardTrickTipsActivity list, String title) {
		ListView lv = list.getListView();
		for (int i = 1; i < lv.getChildCount(); i++) {
			if (((TextView) lv.getChildAt(i).findViewById(R.id.title)).getText().toString().equals(title)) {
				return lv.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + title);
	}

	/**
	 * Depth-first search for the first TextView, buttons included, whose text matches, returning
	 * performClick's result; false when nothing matches, so callers assert the label exists.
	 */
	static boolean click(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v.performClick();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (click(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	static boolean ticked(View row) {
		return ((CheckBox) row.findViewById(R.id.check)).isChecked();
	}

	/**
	 * Reads the model in GlobalState, not the view, so tests can see that a click changed the
	 * TrickTip itself.
	 */
	TrickTip tip(String title) {
		for (TrickTip t : gs.TrickTips) {
			if (t.title.equals(title)) {
				return t;
			}
		}
		throw new AssertionError("no trick " + title);
	}

	/**
	 * Clicks the row as a user would; a non-negative request code proves startActivityForResult
	 * was used, which the list relies on to refresh. Robolectric only records the intent, so
	 * DetailedView is built here from it.
	 */
	DetailedView open(LongboardTrickTipsActivity list, String title) {
		View row = row(list, title);
		list.getListView().performItemClick(row, list.getListView().indexOfChild(row), 0);
		IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(DetailedView.class.getName(), started.intent.getComponent().getClassName());
		assertTrue("started for a result, so that onActivityResult refreshes the list", started.requestCode >= 0);
		return Robolectric.buildActivity(DetailedView.class, started.intent).setup().get();
	}

	/**
	 * Seven children are the button row plus six tricks; thumbnails are checked by the drawable
	 * resource each background was created from.
	 */
	@Test
	public void firstStartDownloadsTheListWithThumbnails() {
		LongboardTrickTipsActivity list = start().get();
		assertEquals(7, list.getListView().getChildCount());
		View row = row(list, "Shuvit & Catch");
		assertFalse(ticked(row));
		assertEquals(R.drawable.freestyle, shadowOf(row.findViewById(R.id.thumb).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.pool, shadowOf(row(list, "Frontside Carve").findViewById(R.id.thumb).getBackground()).getCreatedFromResId());
	}

	/**
	 * Selection 1 leaves the button row plus Cross Step and Peter Pan, three children; selection 0
	 * brings back all seven. Idling lets the spinner's selection callback run.
	 */
	@Test
	public void spinnerShowsOnlyTheChosenRideStyle() {
		LongboardTrickTipsActivity list = start().get();
		Spinner spinner = list.findViewById(R.id.categoryspinner);
		spinner.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, list.getListView().getChildCount());
		row(list, "Cross Step");
		row(list, "Peter Pan");
		spinner.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, list.getListView().getChildCount());
	}

	/**
	 * Each click on a row's CheckBox flips the TrickTip's check field.
	 */
	@Test
	public void rowCheckboxTicksAndUnticks() {
		LongboardTrickTipsActivity list = start().get();
		row(list, "Coleman Slide").findViewById(R.id.check).performClick();
		assertTrue(tip("Coleman Slide").check);
		row(list, "Coleman Slide").findViewById(R.id.check).performClick();
		assertFalse(tip("Coleman Slide").check);
	}

	/**
	 * Ticking Cross Step first shows the detail checkbox follows the model; Peter Pan has an empty
	 * description, so a placeholder replaces the "Description:" text.
	 */
	@Test
	public void rowOpensItsDetailedView() {
		LongboardTrickTipsActivity list = start().get();
		row(list, "Cross Step").findViewById(R.id.check).performClick();
		DetailedView detailed = open(list, "Cross Step");
		assertEquals("Cross Step", ((TextView) detailed.findViewById(R.id.title)).getText().toString());
		assertEquals("Description: \n\nWalk along the board, crossing one foot over the other, and back again.",
				((TextView) detailed.findViewById(R.id.descript)).getText().toString());
		assertEquals("https://www.youtube.com/embed/cr0ssStep01",
				shadowOf((WebView) detailed.findViewById(R.id.webview_compontent)).getLastLoadedUrl());
		assertTrue(((CheckBox) detailed.findViewById(R.id.detailedcheck)).isChecked());

		detailed = open(list, "Peter Pan");
		assertEquals("Working on Description", ((TextView) detailed.findViewById(R.id.descript)).getText().toString());
		assertFalse(((CheckBox) detailed.findViewById(R.id.detailedcheck)).isChecked());
	}

	/**
	 * The label is searched for anywhere under layoutkeeper; the started ACTION_VIEW intent must
	 * carry the trick's watch URL.
	 */
	@Test
	public void watchOpensTheVideo() {
		DetailedView detailed = open(start().get(), "Coleman Slide");
		assertTrue(click(detailed.findViewById(R.id.layoutkeeper), "Watch on YouTube"));
		Intent intent = shadowOf(detailed).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.youtube.com/watch?v=c0lemanSlid", intent.getDataString());
	}

	/**
	 * Finishing DetailedView does not return to the list here, so receiveResult delivers a
	 * cancelled result by hand and idling runs the refresh; reopening checks that unticking works
	 * too.
	 */
	@Test
	public void tickInDetailedViewChangesTheList() {
		LongboardTrickTipsActivity list = start().get();
		DetailedView detailed = open(list, "Ghostride Kickflip");
		detailed.findViewById(R.id.detailedcheck).performClick();
		assertTrue(tip("Ghostride Kickflip").check);
		detailed.finish();
		shadowOf(list).receiveResult(new Intent(list, DetailedView.class), Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ticked(row(list, "Ghostride Kickflip")));

		detailed = open(list, "Ghostride Kickflip");
		detailed.findViewById(R.id.detailedcheck).performClick();
		assertFalse(tip("Ghostride Kickflip").check);
	}

	/**
	 * The first pause posts while refused, which must not crash; the next posts while reachable. A
	 * rider unknown to the server with the list cleared still sees the tick, so it came from the
	 * phone; the original rider with list, mydetails and preferences cleared sees it, so it came
	 * from the server.
	 */
	@Test
	public void ticksAreKeptOnThePhoneAndOnTheServer() {
		ActivityController<LongboardTrickTipsActivity> first = start();
		row(first.get(), "Frontside Carve").findViewById(R.id.check).performClick();
		offline = true;
		first.pause();
		settle();
		offline = false;
		first.resume().pause().stop();
		settle();

		ride("a rider with nothing on the server");
		gs.TrickTips = null;
		LongboardTrickTipsActivity fromPhone = start().get();
		assertEquals(7, fromPhone.getListView().getChildCount());
		assertTrue(ticked(row(fromPhone, "Frontside Carve")));

		ride(rider);
		gs.TrickTips = null;
		gs.mydetails = "";
		gs.getSharedPreferences(LongboardTrickTipsActivity.PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
		LongboardTrickTipsActivity fromServer = start().get();
		assertTrue(ticked(row(fromServer, "Frontside Carve")));
		assertFalse(ticked(row(fromServer, "Coleman Slide")));
	}

	/**
	 * One trick saved under key "0" with "nr" 1 is shown at start instead of the download, giving
	 * two children; Update replaces it with all seven.
	 */
	@Test
	public void updateShowsTheNewDownload() {
		TrickTip saved = new TrickTip("Cross Step", "http://www.youtube.com/watch?v=cr0ssStep01", "steps", "Dancing", "", "1");
		gs.getSharedPreferences(LongboardTrickTipsActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString("0", saved.toCodedString()).putInt("nr", 1).commit();
		LongboardTrickTipsActivity list = start().get();
		assertEquals(2, list.getListView().getChildCount());
		assertTrue(click(list.getListView().getChildAt(0), "Update"));
		settle();
		assertEquals(7, list.getListView().getChildCount());
		row(list, "Coleman Slide");
	}

	/**
	 * With every connect refused, the first start shows only the button row and must not crash, so
	 * Update can still fetch the list later.
	 */
	@Test
	public void offlineFirstStartKeepsRunningUntilUpdate() {
		offline = true;
		LongboardTrickTipsActivity list = start().get();
		assertEquals(1, list.getListView().getChildCount());
		offline = false;
		assertTrue(click(list.getListView().getChildAt(0), "Update"));
		settle();
		assertEquals(7, list.getListView().getChildCount());
	}

	/**
	 * StoreBilling answers unpaid until setPaid, so the first click shows the alert and keeps the
	 * activity open; finally resets the static flag for later tests.
	 */
	@Test
	public void donateAsksTheStoreBilling() {
		LongboardTrickTipsActivity list = start().get();
		assertTrue(click(list.getListView().getChildAt(0), "Donate"));
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(inAppPurchase.class.getName(), intent.getComponent().getClassName());
		inAppPurchase donate = Robolectric.buildActivity(inAppPurchase.class, intent).setup().get();
		donate.findViewById(R.id.main_purchase_yes).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(donate.getString(R.string.billing_not_supported_title), shadowOf(dialog).getTitle().toString());
		assertEquals(donate.getString(R.string.billing_not_supported_message), shadowOf(dialog).getMessage().toString());
		assertFalse(donate.isFinishing());
		try {
			StoreBilling.setPaid(true);
			donate.findViewById(R.id.main_purchase_yes).performClick();
			assertTrue(donate.isFinishing());
		} finally {
			StoreBilling.setPaid(false);
		}
	}

	/**
	 * Round-trips through toCodedString: an empty description, the id and the type survive, and
	 * check reads back both false and true.
	 */
	@Test
	public void codedFormReadsBackTickAndEmptyDescription() {
		TrickTip tip = new TrickTip("Peter Pan", "http://www.youtube.com/watch?v=peterPan002", "steps", "Dancing", "", "2");
		TrickTip read = new TrickTip(tip.toCodedString());
		assertFalse(read.check);
		assertEquals("", read.desc);
		assertEquals("2", read.id);
		assertEquals("Dancing", read.type);
		tip.check = true;
		assertTrue(new TrickTip(tip.toCodedString()).check);
	}
}
