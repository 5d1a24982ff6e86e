/*
 * Checks LoginActivity's input checks and reply handling without starting the test server. Empty
 * fields are refused locally with toasts, a success reply that carries no user counts as a wrong
 * password, and a network failure shows the login-error toast. Only the last test sends a request,
 * and offline makes that request fail.
 */
package com.brarotec.toplife.activity.login;

import static com.brarotec.toplife.TestSupport.await;
import static com.brarotec.toplife.TestSupport.offline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.brarotec.toplife.R;
import com.brarotec.toplife.logic.LoginManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@Test
	public void refusesAnEmptyUserNameAndThenAnEmptyPassword() {
		// The user name is checked before the password: an empty name with a password set gives
		// the no-username toast, and only once a name is filled does an empty password get its own
		// toast.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class)
				.setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText("");
		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.b_login).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(
				R.string.login_no_uername_toast),
				ShadowToast.getTextOfLatestToast());

		((EditText) login.findViewById(R.id.et_username)).setText("13800000001");
		((EditText) login.findViewById(R.id.et_password)).setText("");
		login.findViewById(R.id.b_login).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(
				R.string.login_no_passwork_toast),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSuccessReplyWithoutTheUserDoesNotLogIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class)
				.setup().get();
		// The handler is called directly with code 1000 but an empty data array; no screen may
		// start, and the wrong-password text is shown.
		login.loginHandler.onSuccess(200, new JSONObject("{code:1000,msg:'system ok',data:[]}"));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(RuntimeEnvironment.getApplication().getString(
				R.string.login_err_psw), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNetworkErrorSaysTheLoginFailed() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class)
				.setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText("13800000001");
		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		String failed = login.getString(R.string.login_err_toast);
		LoginManager.getInstance(); // makes the client that offline swaps
		// The failure toast is posted asynchronously, so the wait has to happen inside the offline
		// block while requests still fail.
		offline(LoginManager.class, () -> {
			login.findViewById(R.id.b_login).performClick();
			await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		});
	}
}
