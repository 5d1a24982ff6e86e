/*
 * Tests OtherLoginActivity, the entry screen offering Weibo, QQ, WeChat, phone and guest sign-in
 * behind an agreement checkbox. welcome builds the screen and sets that checkbox; results are read
 * from the shared application, the "userinfo" preferences, toasts and started activities.
 * Third-party sign-in ends in the screen's onComplete callback, which the refusal test calls
 * directly with a result map built by hand. The guest test also follows the path from the home
 * screen's account page back to LoginActivity.
 */
package com.brarotec.toplife.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.brarotec.toplife.R;
import com.brarotec.toplife.TestSupport;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.activity.HomeActivity;
import com.brarotec.toplife.activity.account.AccountActivity;

import java.io.File;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WelcomeJobsTest {
	private final TianNvApplication app = TianNvApplication.getInstance();

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	private OtherLoginActivity welcome(boolean agreed) {
		OtherLoginActivity w = Robolectric.buildActivity(OtherLoginActivity.class).setup().get();
		((CheckBox) w.findViewById(R.id.checkbox)).setChecked(agreed);
		return w;
	}

	private String psw() {
		return app.getString(R.string.login_err_psw);
	}

	@Test
	public void entriesWaitForTheAgreementWhichOpensItsTextAndACurrentVersionGetsNoUpdate() {
		// An engine version of "1.1" makes the version check find no update, so no alert dialog
		// appears by the end of the test.
		app.engine_version = "1.1";
		OtherLoginActivity w = welcome(false);
		// With the box unchecked, each of the five entries only toasts the agreement reminder,
		// which gives exactly 5 toasts and no started activity.
		for (int id : new int[] { R.id.tvsina, R.id.tvqq, R.id.tvweixin, R.id.tvphone, R.id.nologin }) {
			w.findViewById(id).performClick();
		}
		// settle gives toasts posted after the clicks time to show before they are counted.
		TestSupport.settle(300);
		assertEquals(5, ShadowToast.shownToastCount());
		assertEquals("请先同意《用户使用协议》", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(w).getNextStartedActivity());

		w.findViewById(R.id.useragreement).performClick();
		UserAgreementActivity agreement = TestSupport.next(w, UserAgreementActivity.class);
		assertTrue(TestSupport.texts(agreement.getWindow().getDecorView())
				.contains(app.getString(R.string.user_agreement_text)));

		// The screen also fills the dimg folder; waiting for its two files, then settling, lets
		// the update check finish before the absence of a dialog is asserted.
		final File dimg = new File(app.getImagePath() + "dimg");
		TestSupport.await(() -> dimg.list() != null && dimg.list().length == 2);
		TestSupport.settle(300);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void weiboQqAndWechatSignInWithTheirOwnFieldsAndOpenHome() {
		// Each row holds the expected nickname, city, sex code stored in preferences and a piece
		// of the head-image URL, matched by index to the button in ids.
		String[][] cases = { { "微博用户", "北京 海淀", "1", "weibo_head" },
				{ "QQ用户", "广东 深圳", "2", "qq_head" }, { "微信用户", "上海 浦东", "1", "wechat_head" } };
		int[] ids = { R.id.tvsina, R.id.tvqq, R.id.tvweixin };
		SharedPreferences user = app.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		for (int i = 0; i < 3; i++) {
			final OtherLoginActivity w = welcome(true);
			w.findViewById(ids[i]).performClick();
			TestSupport.await(() -> w.isFinishing());
			assertEquals(HomeActivity.class.getName(),
					shadowOf(w).getNextStartedActivity().getComponent().getClassName());
			assertEquals(cases[i][0], app.userInfo.getNickname());
			assertEquals(cases[i][1], app.userInfo.getCity());
			assertEquals(cases[i][2], user.getString("sex", ""));
			assertTrue(app.userInfo.getHeadImg().contains(cases[i][3]));
			// Third-party users get an empty user name, and the application's disanfang flag is
			// set.
			assertEquals("", app.userInfo.getUserName());
			assertTrue(app.disanfang);
		}
	}

	@Test
	public void aRefusedOrDisabledThirdPartyAccountShowsThePasswordError() {
		OtherLoginActivity w = welcome(true);
		// No entry button is clicked here, so the private type field is set by reflection before
		// onComplete is called.
		ReflectionHelpers.setField(w, "type", 1);
		Platform sina = ShareSDK.getPlatform(w, SinaWeibo.NAME);
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("gender", "m");
		// no account id: the stand-in refuses; then an id linked to a disabled account
		for (String id : new String[] { null, "5000004" }) {
			res.put("id", id);
			ShadowToast.reset();
			// Each call must end with the wrong-password toast, user id 0 and the screen still
			// open.
			w.onComplete(sina, Platform.ACTION_USER_INFOR, res);
			TestSupport.await(() -> psw().equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(0, app.userInfo.getUserId());
			assertFalse(w.isFinishing());
		}
	}

	@Test
	public void guestReportsTheDeviceBecomesUserZeroAndIsLedToLoginFromHome() {
		// Logging in as user 1 first shows that the guest entry replaces that user with id 0;
		// clearing the started activities lets next find the home screen the guest entry starts.
		shadowOf(TestSupport.login("13800000001", "123456")).clearNextStartedActivities();
		OtherLoginActivity w = welcome(true);
		TelephonyManager tm = (TelephonyManager) w.getSystemService(Context.TELEPHONY_SERVICE);
		// With a device id set, the guest report succeeds and no toast shows even after settling.
		shadowOf(tm).setDeviceId("860000000000001");
		w.findViewById(R.id.nologin).performClick();
		assertEquals(0, app.userInfo.getUserId());
		assertEquals("", app.userInfo.getUserName());
		HomeActivity home = TestSupport.next(w, HomeActivity.class);
		// The home screen hosts AccountActivity as its current local activity, which shows the
		// guest label.
		AccountActivity account = (AccountActivity) home.getLocalActivityManager().getCurrentActivity();
		assertTrue(TestSupport.texts(account.getWindow().getDecorView()).contains("游客"));
		// Confirming the dialog that b_talk opens sends the guest to LoginActivity.
		account.findViewById(R.id.b_talk).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.await(() -> shadowOf(account).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(account).getNextStartedActivity().getComponent().getClassName());
		TestSupport.settle(500);
		assertNull(ShadowToast.getLatestToast());

		// without a device id the stand-in refuses: its message shows, and the guest still enters
		shadowOf(tm).setDeviceId(null);
		w.findViewById(R.id.nologin).performClick();
		TestSupport.await(() -> ShadowToast.getLatestToast() != null);
		// The refusal message is shown, yet HomeActivity is still started.
		assertEquals("缺少设备串号", ShadowToast.getTextOfLatestToast());
		assertEquals(HomeActivity.class.getName(),
				shadowOf(w).getNextStartedActivity().getComponent().getClassName());
	}
}
