/*
 * Drives phone login, registration and password retrieval through LoginActivity and
 * RegisterActivity1 against the test server, reading results from the shared TianNvApplication and
 * from toasts. login fills the form and submits, then waits until the screen finishes or any toast
 * appears; submit opens the register form from a given entry button, enters the phone and the
 * password twice, clears old toasts and waits for the reply. State carries across steps within a
 * test: a remembered password shows on the next LoginActivity, and a phone registered or reset
 * earlier can then log in.
 */
package com.brarotec.toplife.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.brarotec.toplife.R;
import com.brarotec.toplife.TestSupport;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.activity.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginJobsTest {
	/**
	 * The application singleton holds the logged-in user and the third-party flag that the
	 * assertions read.
	 */
	private final TianNvApplication app = TianNvApplication.getInstance();

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	/**
	 * ids and values are paired by index, so values needs at least as many entries as ids.
	 */
	private static void fill(Activity a, int[] ids, String... values) {
		for (int i = 0; i < ids.length; i++) {
			((EditText) a.findViewById(ids[i])).setText(values[i]);
		}
	}

	private static CheckBox box(Activity a) {
		return (CheckBox) a.findViewById(R.id.l_check);
	}

	private LoginActivity open() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private LoginActivity login(boolean remember, String phone, String pwd) {
		final LoginActivity l = open();
		box(l).setChecked(remember);
		fill(l, new int[] { R.id.et_username, R.id.et_password }, phone, pwd);
		l.findViewById(R.id.b_login).performClick();
		// Either outcome ends the wait: finishing means the login went through, and a toast means
		// it was refused.
		TestSupport.await(() -> l.isFinishing() || ShadowToast.getLatestToast() != null);
		return l;
	}

	private RegisterActivity1 submit(LoginActivity from, int entry, String phone, String pwd) {
		from.findViewById(entry).performClick();
		final RegisterActivity1 r = TestSupport.next(from, RegisterActivity1.class);
		fill(r, new int[] { R.id.reg_phone, R.id.reg_pwd, R.id.reg_pwd2 }, phone, pwd, pwd);
		// Clearing toasts first makes the following wait see only the reply to this submit.
		ShadowToast.reset();
		r.findViewById(R.id.reg_submit).performClick();
		TestSupport.await(() -> ShadowToast.getLatestToast() != null);
		return r;
	}

	@Test
	public void rightPhoneLogsInAndTheBoxRemembersOrForgetsThePassword() {
		// Logging in with the box checked lets the next LoginActivity come up with the box checked
		// and both fields filled.
		LoginActivity l = login(true, "13800000001", "123456");
		assertTrue(l.isFinishing());
		assertEquals(HomeActivity.class.getName(),
				shadowOf(l).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, app.userInfo.getUserId());
		assertEquals("小明", app.userInfo.getNickname());
		assertFalse(app.disanfang);

		l = open();
		assertTrue(box(l).isChecked());
		assertEquals("13800000001", text(l, R.id.et_username));
		assertEquals("123456", text(l, R.id.et_password));
		// Unchecking the box and logging in again drops the stored password, so the third screen
		// shows an unchecked box and an empty password.
		box(l).setChecked(false);
		l.findViewById(R.id.b_login).performClick();
		final LoginActivity again = l;
		TestSupport.await(() -> again.isFinishing());

		l = open();
		assertFalse(box(l).isChecked());
		assertEquals("", text(l, R.id.et_password));
	}

	@Test
	public void aWrongPasswordOrADisabledAccountIsRefused() {
		// A wrong password and the account 13800000004 are both refused with the same
		// wrong-password toast, the screen stays open and the user id stays 0.
		String[][] cases = { { "13800000001", "654321" }, { "13800000004", "123456" } };
		for (String[] c : cases) {
			ShadowToast.reset();
			LoginActivity l = login(false, c[0], c[1]);
			assertEquals(app.getString(R.string.login_err_psw), ShadowToast.getTextOfLatestToast());
			assertFalse(l.isFinishing());
			assertEquals(0, app.userInfo.getUserId());
		}
	}

	@Test
	public void aPhoneRegistersOnceAndARetrievedPasswordLogsIn() {
		LoginActivity l = open();
		RegisterActivity1 r = submit(l, R.id.creat_user, "13900000009", "abc123");
		assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast());
		assertTrue(r.isFinishing());
		TestSupport.login("13900000009", "abc123");
		// A second registration of the same phone is refused with "该手机号已注册", and the form stays
		// open.
		r = submit(l, R.id.creat_user, "13900000009", "abc123");
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
		assertFalse(r.isFinishing());

		app.initUserInfo();
		// retrieve_psw opens the same register form, which sets a new password for an existing
		// phone; logging in with it must give user id 2.
		r = submit(l, R.id.retrieve_psw, "13800000002", "new456");
		assertEquals("密码已重置，请登录", ShadowToast.getTextOfLatestToast());
		assertTrue(r.isFinishing());
		TestSupport.login("13800000002", "new456");
		assertEquals(2, app.userInfo.getUserId());
	}
}
