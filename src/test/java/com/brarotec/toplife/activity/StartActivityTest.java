/*
 * Launches the start screen three times, each as a fresh activity, to check where it routes. The
 * first launch finishes at once and leads to the welcome screen, which writes two pictures into a
 * dimg folder and leaves the navigate preference set. The second launch then starts the guide and
 * clears that flag, and the third goes back to the welcome screen. The preferences and the image
 * folder carry over between the three builds, so the order of the steps matters.
 */
package com.brarotec.toplife.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brarotec.toplife.TestSupport;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.activity.group.AdActivity;
import com.brarotec.toplife.activity.login.OtherLoginActivity;
import com.brarotec.toplife.util.SharedPreferencesUtil;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@Test
	public void startOpensTheWelcomeScreenWhichFetchesTheAdPicturesThenTheGuideShowsThemOnce()
			throws InterruptedException {
		StartActivity start = Robolectric.buildActivity(StartActivity.class)
				.setup().get();
		assertTrue(start.isFinishing());
		TestSupport.next(start, OtherLoginActivity.class);
		final File dimg = new File(TianNvApplication.getInstance()
				.getImagePath() + "dimg");
		final SharedPreferencesUtil share = new SharedPreferencesUtil(start);
		// Two entries in the folder mean both pictures were written. joinDownloads then waits for
		// the thread that wrote them, so the preference is read only after that thread has ended.
		TestSupport.await(() -> dimg.list() != null && dimg.list().length == 2);
		joinDownloads();
		assertTrue(share.getBoolean("navigate"));
		// the stand-in's version is newer than the app's
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		StartActivity again = Robolectric.buildActivity(StartActivity.class)
				.setup().get();
		Intent guide = shadowOf(again).getNextStartedActivity();
		assertEquals(AdActivity.class.getName(), guide.getComponent()
				.getClassName());
		// The guide is the ad screen with style 2.
		assertEquals(2, guide.getIntExtra("style", 0));
		assertFalse(share.getBoolean("navigate"));

		StartActivity third = Robolectric.buildActivity(StartActivity.class)
				.setup().get();
		assertEquals(OtherLoginActivity.class.getName(), shadowOf(third)
				.getNextStartedActivity().getComponent().getClassName());
	}

	/** Waits for the welcome screen's download thread to end. */
	private static void joinDownloads() throws InterruptedException {
		// Every thread in the map is alive; a thread that has already ended is simply not there. A
		// thread is joined when any frame on its stack comes from a class whose name starts with
		// the welcome screen's name, which also matches its inner and anonymous classes. The break
		// stops scanning that thread's frames after the first match.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().startsWith(OtherLoginActivity.class.getName())) {
					t.join();
					break;
				}
			}
		}
	}
}
