/*
 * Robolectric tests that launch the game activity and check each service bridge (asset files and
 * preferences, Chartboost and Heyzap ads, analytics, activity results, OpenKit) by what the bridge
 * leaves behind: lines it expects in the game.engine() text, entries in the analytics stubs'
 * received lists, and ShadowLog tags. Those stub lists are static and never cleared, so tests
 * compare the latest entry or a size taken earlier. Tests that need a bridge freshly set up shut
 * it down first, since a bridge may already be set up when the test starts.
 */
package com.welnevex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.apsalar.sdk.Apsalar;
import com.flurry.android.FlurryAgent;
import com.localytics.android.LocalyticsSession;
import com.welnevex.online.analytics;
import com.welnevex.online.openkit;

import io.openkit.OKLoginActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Files and preferences, ads, analytics, payments and OpenKit. */
@RunWith(RobolectricTestRunner.class)
public class servicesTest {

	/**
	 * Expected content of level1.txt; it is ASCII, so LEVEL.length() equals the UTF-8 byte count,
	 * 28, that the loadFile line must report.
	 */
	static final String LEVEL = "level 1: the fractal awaits\n";

	@Test
	public void assetsAndPreferencesReachTheEngine() throws Exception {
		therunactivity activity = game.launch().get();
		File files = activity.getFilesDir();
		// The engine must receive the absolute files directory, the same directory doDumpFile
		// writes into below.
		assertTrue(game.engine().contains("fileloading.nativeInit(" + files.getAbsolutePath() + ", data)"));

		assertEquals(true, game.call(fileloading.class, "doLoadFile", "level1.txt"));
		// endsWith makes loadFile the most recent engine call, not just one somewhere in the log.
		assertTrue(game.engine().endsWith("fileloading.loadFile(level1.txt, " + LEVEL.length() + " bytes)\n"));
		assertEquals(true, game.call(fileloading.class, "doDumpFile", "level1.txt"));
		assertEquals(LEVEL, new String(Files.readAllBytes(new File(files, "level1.txt").toPath()), "UTF-8"));

		assertEquals(true, game.call(fileloading.class, "doSetPreferencesString", "options", "sound=on"));
		assertEquals(true, game.call(fileloading.class, "doGetPreferencesString", "options"));
		// The get must report the stored value to the engine as a loadPrefs call, so a set
		// followed by a get gives "options, sound=on".
		assertTrue(game.engine().endsWith("fileloading.loadPrefs(options, sound=on)\n"));
	}

	@Test
	public void missingAssetsAndPreferencesAreReportedNotSent() throws Exception {
		therunactivity activity = game.launch().get();
		// Snapshot of the engine text; each failure below must return false without calling the
		// engine, so the text stays equal to this.
		String before = game.engine();
		assertEquals(false, game.call(fileloading.class, "doLoadFile", "missing.txt"));
		assertEquals(false, game.call(fileloading.class, "doDumpFile", "missing.txt"));
		// A failed dump must not leave an empty file behind.
		assertFalse(new File(activity.getFilesDir(), "missing.txt").exists());
		assertEquals(false, game.call(fileloading.class, "doGetPreferencesString", "never-set"));
		assertEquals(before, game.engine());
	}

	@Test
	public void chartboostAsksTheEngineAndTakesBackWhileItShows() {
		// Shuts Chartboost down first so that doInitialize here returns true even if it was set up
		// before this test.
		chartboost.doShutdown();
		therunactivity activity = game.launch().get();
		assertTrue(chartboost.doInitialize());
		chartboost.doCacheInterstitial("level");
		chartboost.doShowInterstitial("level");
		assertTrue(game.engine().endsWith("chartboost.nativeShouldRequestInterstitial() -> true\n"
			+ "chartboost.nativeShouldDisplayInterstitial() -> true\n"));

		// The first back press must go to the showing interstitial: no new dialog, then dismiss
		// before close, as the Chartboost stub reports them.
		int dialogs = ShadowAlertDialog.getShownDialogs().size();
		activity.onBackPressed();
		assertEquals(dialogs, ShadowAlertDialog.getShownDialogs().size());
		assertTrue(game.engine().endsWith("chartboost.nativeDidDismissInterstitial()\n"
			+ "chartboost.nativeDidCloseInterstitial()\n"));
		// With no interstitial left, back falls through to the exit confirmation.
		activity.onBackPressed();
		assertEquals("Are you sure you want to exit?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void chartboostNeedsBothSetUpsOnce() {
		chartboost.doShutdown();
		// Before launch, initialize fails; after launch it succeeds once, and a second call
		// returns false.
		assertFalse(chartboost.doInitialize());
		game.launch();
		// Showing before initialize must not reach the engine at all.
		chartboost.doShowInterstitial();
		assertFalse(game.engine().contains("chartboost."));
		assertTrue(chartboost.doInitialize());
		assertFalse(chartboost.doInitialize());
		chartboost.doCacheInterstitial();
		chartboost.doShowInterstitial();
		assertTrue(chartboost.onBackPressed());
		// After shutdown, caching sends nothing and back is no longer claimed.
		chartboost.doShutdown();
		chartboost.doCacheInterstitial("level");
		assertFalse(chartboost.onBackPressed());
		// Taking everything from the first "chartboost." entry proves exactly four calls were
		// made, so the cache after shutdown added none.
		assertEquals("chartboost.nativeShouldRequestInterstitial() -> true\nchartboost.nativeShouldDisplayInterstitial() -> true\n"
			+ "chartboost.nativeDidDismissInterstitial()\nchartboost.nativeDidCloseInterstitial()\n",
			game.engine().substring(game.engine().indexOf("chartboost.")));
	}

	@Test
	public void heyzapShowsAndHidesThroughTheEngine() {
		game.launch();
		assertTrue(heyzap.doShow());
		assertTrue(heyzap.doHide());
		assertTrue(game.engine().endsWith("heyzap.nativeOnShow()\nheyzap.nativeOnHide()\n"));
		heyzap.shutdown();
		// After shutdown both calls return false; || skips doHide once doShow returns true.
		assertFalse(heyzap.doShow() || heyzap.doHide());
	}

	/**
	 * Throws IndexOutOfBoundsException on an empty list.
	 */
	static String last(List<String> received) {
		return received.get(received.size() - 1);
	}

	@Test
	public void analyticsEventsReachEveryProvider() {
		game.launch();
		assertTrue(analytics.doEvent("level_up", "{\"lvl\":3,\"win\":true}"));
		// Flurry and Localytics get a Map whose printed order is not fixed, so either order of lvl
		// and win is accepted; Apsalar gets the JSON object, printed back as JSON text.
		assertTrue(last(FlurryAgent.received).matches("event: level_up \\{(lvl=3, win=true|win=true, lvl=3)\\}"));
		assertEquals("event: level_up {\"lvl\":3,\"win\":true}", last(Apsalar.received));
		assertTrue(last(LocalyticsSession.received).matches("event: level_up \\{(lvl=3, win=true|win=true, lvl=3)\\}"));

		// bad JSON still sends the bare event
		assertTrue(analytics.doEvent("quit", "{oops"));
		assertEquals("event: quit", last(FlurryAgent.received));
		assertEquals("event: quit", last(Apsalar.received));
		assertEquals("event: quit", last(LocalyticsSession.received));
	}

	@Test
	public void analyticsAndOpenkitBeforeInitializeDoNothing() {
		game.launch();
		analytics.shutdown();
		openkit.shutdown();
		int events = LocalyticsSession.received.size();
		// After analytics.shutdown, events return false and onPause must add nothing to
		// Localytics, while Flurry's latest entry must be a session end.
		assertFalse(analytics.doEvent("level_up", null));
		analytics.onPause();
		assertEquals(events, LocalyticsSession.received.size());
		assertEquals("session end", last(FlurryAgent.received));
		// 845 is the request code openkit.login uses (checked below), yet before initialize even
		// that result is not claimed.
		assertFalse(openkit.isLoggedIn() || openkit.store("best", "1", 1) || openkit.get("best", 2)
			|| openkit.handleActivityResult(845, Activity.RESULT_OK, null));
		assertFalse(game.engine().contains("openkit.nativeOn"));
	}

	static boolean claimed(String tag) {
		// A tag claims a result when it logged anything since the last ShadowLog.clear.
		return !ShadowLog.getLogsForTag(tag).isEmpty();
	}

	@Test
	public void activityResultsGoToWhoeverAskedForThem() {
		therunactivity activity = game.launch().get();
		ShadowActivity shadow = shadowOf(activity);
		ShadowLog.clear();
		Intent purchase = new Intent("purchase");
		// The payment stub claims only the request code it was initialized with, so the activity
		// must have passed 844.
		activity.startActivityForResult(purchase, 844);
		shadow.receiveResult(purchase, Activity.RESULT_OK, null);
		assertTrue(claimed("payment") && !claimed("oyk-online"));

		ShadowLog.clear();
		openkit.login();
		Intent login = shadow.getNextStartedActivityForResult().intent;
		assertEquals(OKLoginActivity.class.getName(), login.getComponent().getClassName());
		shadow.receiveResult(login, Activity.RESULT_OK, null);
		assertTrue(!claimed("payment") && claimed("oyk-online"));

		ShadowLog.clear();
		Intent other = new Intent("other");
		// 7 is neither 844 nor 845, so neither handler may claim it.
		activity.startActivityForResult(other, 7);
		shadow.receiveResult(other, Activity.RESULT_OK, null);
		assertFalse(claimed("payment") || claimed("oyk-online"));
	}

	@Test
	public void openkitStoresAndGetsThroughTheCloud() {
		therunactivity activity = game.launch().get();
		assertFalse(openkit.isLoggedIn());
		openkit.login();
		assertEquals(845, shadowOf(activity).getNextStartedActivityForResult().requestCode);

		assertTrue(openkit.store("best", "1200", 7));
		// The store is reported to the engine at once, with the caller's id 7 and the key.
		assertTrue(game.engine().endsWith("openkit.nativeOnStoreSuccess(7, best)\n"));
		assertTrue(openkit.get("best", 8));
		assertTrue(openkit.get("never-stored", 9));
		// The get results are checked only after an empty task runs through game.onGl; the key
		// never stored fails, as OKCloud fails unknown keys.
		game.onGl(activity, () -> {});
		assertTrue(game.engine().endsWith("openkit.nativeOnGetSuccess(8, best, 1200)\n"
			+ "openkit.nativeOnGetFailure(9, never-stored)\n"));
	}
}
