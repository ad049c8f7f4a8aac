/*
 * Launches the app, waits until the SysModel.welcomeWaitTime countdown reaches zero, and then
 * prints one of two things: the open dialog's title and message, or the activity started next and
 * its texts.
 */
package com.galrizo.carsafe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.galrizo.carsafe.sysmodel.SysModel;

import org.junit.Test;

/**
 * The README's start command: starts the app in its host, runs through the splash and prints the
 * screen it reached with its texts. Not part of the test suite (run with -Dtest=StartApp).
 */
public class StartApp extends AppTest {

	@Test
	public void start() {
		Activity activity = launch();
		waitUntil(() -> SysModel.welcomeWaitTime == 0);
		idle(500);
		AlertDialog dialog = latestDialog();
		// While a dialog is showing, the screen stays on the launched activity, so the dialog is
		// printed instead of the next screen.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Screen: " + activity.getClass().getSimpleName() + ", dialog " + shadowOf(dialog).getTitle());
			System.out.println(shadowOf(dialog).getMessage());
		} else {
			Activity reached = next();
			System.out.println("Screen: " + reached.getClass().getSimpleName());
			System.out.println(texts(reached.getWindow().getDecorView()));
		}
	}
}
