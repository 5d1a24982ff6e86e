package com.brarotec.toplife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brarotec.toplife.activity.login.LoginActivity;

import com.brarotec.toplife.server.StubServer;
import com.brarotec.toplife.util.http.model.AsyncHttpClient;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Runs the backend stand-in for Robolectric tests and waits for the app's requests. */
public final class TestSupport {
	private TestSupport() {
	}

	/** Starts the stand-in once per JVM and puts its seed state back. */
	public static void startServer() {
		StubServer.start().reset();
	}

	/** Logs in through the app's own phone login screen and waits for the stored user. */
	public static LoginActivity login(String phone, String password) {
		TianNvApplication.getInstance().initUserInfo();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class)
				.setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.b_login).performClick();
		await(() -> TianNvApplication.getInstance().userInfo.getUserId() != 0);
		return login;
	}

	/** Runs the main looper until the condition holds (the app's replies arrive on it). */
	public static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			sleep(10);
		}
	}

	/** Runs the main looper for a while, so that replies still on their way arrive. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(10);
		}
	}

	/** Runs r with every request of owner (a manager) refused, as on a network error. */
	public static void offline(Class<?> owner, Runnable r) {
		AsyncHttpClient real = ReflectionHelpers.getStaticField(owner, "client"), down = new AsyncHttpClient();
		down.setProxy("127.0.0.1", 9);
		down.setMaxRetriesAndTimeout(0, 0);
		ReflectionHelpers.setStaticField(owner, "client", down);
		try {
			r.run();
		} finally {
			ReflectionHelpers.setStaticField(owner, "client", real);
		}
	}

	/** Launches the activity that `from` started last, checking its class. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The texts that a screen shows. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
