package com.welnevex.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Button;

import com.welnevex.fractalcombat.thefractalactivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: launches the game under Robolectric, plays the GL thread's part (surface, a few
 * frames), shows what is on the screen, then pauses, stops and destroys the activity, which ends
 * the process. Run with: mvn -q test-compile exec:exec@launch
 */
@RunWith(RobolectricTestRunner.class)
public class start {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(start.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(1);
	}

	@Test
	public void run() throws Exception {
		System.out.println("== start: launching thefractalactivity");
		ActivityController<thefractalactivity> controller = game.launch();
		for (int i = 0; i < 3; i++) {
			Thread.sleep(20);
			game.frame(controller.get());
		}
		System.out.println("== on the screen:");
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			AlertDialog alert = (AlertDialog) dialog;
			StringBuilder buttons = new StringBuilder();
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
				Button button = alert.getButton(which);
				if (button != null && button.getVisibility() == Button.VISIBLE) {
					buttons.append(" [").append(button.getText()).append("]");
				}
			}
			System.out.println("   dialog " + (alert.isShowing() ? "showing" : "closed") + ": '"
				+ shadowOf(alert).getTitle() + "' " + shadowOf(alert).getMessage() + buttons);
		}
		System.out.println("== start: pause, stop, destroy");
		controller.pause().stop().destroy();
	}
}
