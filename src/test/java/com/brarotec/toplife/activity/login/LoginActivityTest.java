package com.brarotec.toplife.activity.login;

import static com.brarotec.toplife.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.brarotec.toplife.R;
import com.brarotec.toplife.logic.LoginManager;
import com.brarotec.toplife.util.http.model.AsyncHttpClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@Test
	public void refusesAnEmptyUserNameAndThenAnEmptyPassword() {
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
		login.loginHandler.onSuccess(200, new JSONObject("{code:1000,msg:'system ok',data:[]}"));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(RuntimeEnvironment.getApplication().getString(
				R.string.login_err_psw), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNetworkErrorSaysTheLoginFailed() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class)
				.setup().get();
		AsyncHttpClient real = ReflectionHelpers.getStaticField(LoginManager.class, "client"), down = new AsyncHttpClient();
		down.setProxy("127.0.0.1", 9);
		down.setMaxRetriesAndTimeout(0, 0);
		ReflectionHelpers.setStaticField(LoginManager.class, "client", down);
		try {
			((EditText) login.findViewById(R.id.et_username)).setText("13800000001");
			((EditText) login.findViewById(R.id.et_password)).setText("123456");
			login.findViewById(R.id.b_login).performClick();
			String failed = login.getString(R.string.login_err_toast);
			await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			ReflectionHelpers.setStaticField(LoginManager.class, "client", real);
		}
	}
}
