package com.welnevex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.localytics.android.LocalyticsSession;
import com.welnevex.fractalcombat.thefractalactivity;
import com.welnevex.online.openkit;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

/** The start, the licence check, the lifecycle, back and the engine's calls. */
@RunWith(RobolectricTestRunner.class)
public class activityTest {

	static AlertDialog shown() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void startBringsUpTheEngineAndRendersEachFrame() {
		therunactivity activity = game.launch().get();
		String engine = game.engine();
		assertTrue(engine.contains("gamewindow.nativeInit(--chartboost --heyzap)"));
		assertTrue(engine.contains("gamewindow.nativeResize(800, 480)"));
		assertTrue(engine.matches("(?s).*gamewindow.nativeRender\\(\\d+\\.\\d\\d\\) window 800x480.*"));
		assertSame(activity.mGLView, activity.getFrameLayout().getChildAt(0));

		// a new GL context is announced to the engine, which is not started twice
		game.onGl(activity, () -> activity.mGLView.mRenderer.onSurfaceCreated(game.GL, null));
		assertTrue(game.engine().contains("gamewindow.nativeNewContext() window 800x480"));
		assertEquals(1, game.engine().split("gamewindow.nativeInit").length - 1);
	}

	@Test
	public void refusedLicenceOffersTheFullVersionOrQuits() {
		therunactivity activity = game.launch().get();
		Dialog progress = ShadowDialog.getShownDialogs().get(0);
		assertTrue(progress instanceof ProgressDialog);
		assertFalse(progress.isShowing());

		AlertDialog failed = shown();
		assertEquals("License Check Failed", shadowOf(failed).getTitle());
		assertFalse(gate.isLicensed());
		click(failed, AlertDialog.BUTTON_POSITIVE);
		assertEquals("http://market.android.com/details?id=com.welnevex.thefractal",
			shadowOf(activity).getNextStartedActivity().getDataString());

		click(failed, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theStoreChoosesTheLicenceCheck() {
		try {
			game.setAppstore("samsung");
			game.launch();
			assertEquals("License Check Failed", shadowOf(shown()).getTitle());
			assertEquals(View.GONE, shown().getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
			assertFalse(gate.isLicensed());
			int dialogs = ShadowDialog.getShownDialogs().size();

			game.setAppstore("amazon");
			game.launch();
			assertTrue(gate.isLicensed());

			gate.sLicensed = false;
			game.setAppstore("lg");
			game.launch();
			assertFalse(gate.isLicensed());
			assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

			game.setAppstore("opera");
			game.launch();
			assertTrue(ShadowLog.getLogsForTag("welnevex").stream()
				.anyMatch(item -> item.msg.equals("Unrecognised appstore in licensed app: opera")));
		} finally {
			game.setAppstore("google");
		}
	}

	@Test
	public void tamperingShowsTheLicenceFailure() {
		therunactivity activity = game.launch().get();
		activity.dismissDialog(therunactivity.DIALOG_LICENSEFAILURE);
		gate.problemDetected();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("License Check Failed", shadowOf(shown()).getTitle());
	}

	@Test
	public void runningHoldsTheScreenAndPausingPutsTheUsersSettingsBack() {
		ActivityController<thefractalactivity> controller = game.launch();
		ContentResolver settings = controller.get().getContentResolver();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
			Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
		Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 255);

		controller.pause().stop();
		game.onGl(controller.get(), () -> {});
		assertFalse(lock.isHeld());
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
			Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
		assertEquals(120, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS, -1));
		assertTrue(game.engine().endsWith("gamewindow.nativePauseAnimation(1)\ngamewindow.nativePauseRendering(1)\n"));
		assertTrue(LocalyticsSession.received.subList(LocalyticsSession.received.size() - 2,
			LocalyticsSession.received.size()).toString().equals("[close, upload]"));
		assertEquals("session end", FlurryAgent.received.get(FlurryAgent.received.size() - 1));

		controller.start().resume();
		game.onGl(controller.get(), () -> {});
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(game.engine().endsWith("gamewindow.nativePauseRendering(0)\ngamewindow.nativePauseAnimation(0)\n"));

		controller.get().onLowMemory();
		assertTrue(game.engine().endsWith("gamewindow.nativeOnLowMemory()\n"));
	}

	@Test
	public void destroyShutsEveryPartDownAndEndsTheProcess() {
		ActivityController<thefractalactivity> controller = game.launch();
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		try {
			controller.pause().stop();
			gamewindow.doNotifyUser("Saved", "Your game was saved.");
			controller.destroy();
			fail("the process goes on");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertSame(latest, ShadowAlertDialog.getLatestAlertDialog());
		String engine = game.engine();
		for (String call : new String[] { "analytics.nativeShutdown()", "gamewindow.nativeDone()",
				"gamewindow.nativeLibShutdown()", "fileloading.nativeShutdown()" }) {
			assertTrue(call, engine.contains(call));
		}
		assertNull(((therunactivity) controller.get()).mGLView);
		assertNull(input.s_sensorManager);
		assertFalse(openkit.isLoggedIn() || openkit.store("best", "1", 1));
		assertFalse(heyzap.doShow());
	}

	@Test
	public void backPausesTheGameAndAsksBeforeExiting() {
		therunactivity activity = game.launch().get();
		activity.onBackPressed();
		game.onGl(activity, () -> {});
		AlertDialog exit = shown();
		assertEquals("Are you sure you want to exit?", shadowOf(exit).getMessage());
		assertTrue(game.engine().endsWith("gamewindow.nativePauseRendering(1)\n"));

		click(exit, AlertDialog.BUTTON_NEGATIVE);
		game.onGl(activity, () -> {});
		assertFalse(exit.isShowing());
		assertFalse(activity.isFinishing());
		assertTrue(game.engine().endsWith("gamewindow.nativePauseAnimation(0)\n"));

		activity.onBackPressed();
		click(shown(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theEngineReachesThePlatform() {
		therunactivity activity = game.launch().get();
		gamewindow.doOpenMarket();
		assertEquals("http://market.android.com/details?id=com.welnevex.thefractal",
			shadowOf(activity).getNextStartedActivity().getDataString());
		activity.openMarketThisVersion();
		assertEquals("http://market.android.com/details?id=com.welnevex.fractalcombat",
			shadowOf(activity).getNextStartedActivity().getDataString());
		gamewindow.doOpenURL("http://localhost/news");
		assertEquals("http://localhost/news", shadowOf(activity).getNextStartedActivity().getDataString());

		gamewindow.doNotifyUser("Saved", "Your game was saved.");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("Saved", shadowOf(shown()).getTitle());
		assertEquals("Your game was saved.", shadowOf(shown()).getMessage());

		platformassert.s_activity._anythread_assert("bad level");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("ASSERT", shadowOf(shown()).getTitle());
		assertEquals("bad level", shadowOf(shown()).getMessage());
		click(shown(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());

		gamewindow.setOption(gamewindow.OPTION_SLOWDOWNMODE, true);
		assertTrue(gamewindow.getOption(gamewindow.OPTION_SLOWDOWNMODE) && gamewindow.optionsReady());
		gamewindow.setOption(gamewindow.OPTION_SLOWDOWNMODE, false);
		assertFalse(gamewindow.getOption(gamewindow.OPTION_SLOWDOWNMODE));
		assertTrue(gamewindow.mainMenuActive());
		assertTrue(gamewindow.frameTimeMS() > 0);
		assertEquals(android.content.res.Configuration.SCREENLAYOUT_SIZE_NORMAL, gamewindow.doGetScreenProfile());
	}

	@Test
	public void theEngineWarnsAndQuits() {
		therunactivity activity = game.launch().get();
		activity._anythread_warningDialog("Old device", "Graphics may be slow.");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("Old device", shadowOf(shown()).getTitle());
		assertEquals("Graphics may be slow.", shadowOf(shown()).getMessage());
		gamewindow.doQuit();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void configStringsAnswerKnownKeysOnly() {
		game.launch();
		assertEquals(Build.MANUFACTURER, gamewindow.doGetConfigString("welnevex.device.manufacturer"));
		assertEquals(Build.MODEL, gamewindow.doGetConfigString("welnevex.device.model"));
		assertEquals(java.util.Locale.getDefault().getLanguage(), gamewindow.doGetConfigString("welnevex.user.locale"));
		assertEquals("1.0", gamewindow.doGetConfigString("welnevex.app.version"));
		assertNull(gamewindow.doGetConfigString("welnevex.unknown"));
	}
}
