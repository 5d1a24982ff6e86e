/*
 * Starts the launcher activity under Robolectric and follows each screen that finishes itself to
 * the activity it started. It then runs the main looper for three seconds and prints the visible
 * texts of the last screen and of any alert dialog still showing.
 */
package com.brarotec.toplife;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as a launcher does, against the backend stand-in, and prints what the screen shows.
 * Run it with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() throws Exception {
		TestSupport.startServer();
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(
				app.getPackageName());
		Activity screen = launch(intent);
		// Screens that finish and start another activity are passed over; the loop stops at the
		// first screen that stays, or when a finishing screen started nothing.
		while (screen.isFinishing()
				&& (intent = shadowOf(screen).getNextStartedActivity()) != null) {
			screen = launch(intent);
		}
		TestSupport.settle(3000);
		System.out.println(screen.getClass().getSimpleName() + " shows: "
				+ TestSupport.texts(screen.getWindow().getDecorView()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Its dialog shows: "
					+ TestSupport.texts(dialog.getWindow().getDecorView()));
		}
	}

	@SuppressWarnings("unchecked")
	private static Activity launch(Intent intent) throws Exception {
		// The component's class name is loaded by reflection, so the target must be an Activity
		// class on the test classpath.
		Class<? extends Activity> type = (Class<? extends Activity>) Class
				.forName(intent.getComponent().getClassName());
		// setup drives the activity through create, start, resume and becoming visible, as a real
		// launch would.
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
