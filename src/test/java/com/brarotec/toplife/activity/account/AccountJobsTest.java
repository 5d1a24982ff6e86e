/*
 * Exercises the account tab and the screens it opens. Each test either logs in as one of the test
 * accounts or stays a guest, then builds fresh Robolectric activities. Small helpers read and type
 * into views by id, click them, read the latest toast and take the next started intent. back
 * passes a finished screen's result to its starter by hand, so the starter's result handling runs.
 * Asynchronous replies are waited for with the await and settle helpers.
 */
package com.brarotec.toplife.activity.account;

import static com.brarotec.toplife.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarotec.toplife.R;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.activity.group.ActivityList;
import com.brarotec.toplife.activity.group.PublishActivity;
import com.brarotec.toplife.activity.html5.Html5Activity;
import com.brarotec.toplife.activity.lan.TopicSetting;
import com.brarotec.toplife.activity.login.LoginActivity;
import com.brarotec.toplife.activity.login.OtherLoginActivity;
import com.brarotec.toplife.activity.shop.OrderActivity;
import com.brarotec.toplife.adapter.AdAdapter;
import com.brarotec.toplife.logic.TopLifeManager;
import com.brarotec.toplife.util.http.model.JsonHttpResponseHandler;
import com.brarotec.toplife.view.AutoScrollViewPager;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	@Before
	public void setUp() {
		startServer();
	}

	/**
	 * Builds the activity with no intent and runs it through setup, which covers create, start and
	 * resume, before returning it.
	 */
	private static <T extends Activity> T open(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Gives the text of the latest toast, or null when none has been shown since the last reset.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Gives the started component's name relative to the package, such as
	 * .activity.login.LoginActivity, or null when nothing was started. Each call consumes the
	 * intent it reads.
	 */
	private static String started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getShortClassName();
	}

	@Test
	public void showsTheUserAndSignsInOncePerDay() {
		login("13800000001", "123456");
		AccountActivity a = open(AccountActivity.class);
		// the layout's placeholder shows until the head picture has loaded
		await(() -> text(a, R.id.t_score).equals("120积分") && shadowOf(((ImageView) a
				.findViewById(R.id.img_head)).getDrawable()).getCreatedFromResId() != R.drawable.no_login_head);
		assertEquals("小明", text(a, R.id.t_name));
		assertEquals(R.drawable.icon_38, shadowOf(a.findViewById(R.id.vipL)
				.getBackground()).getCreatedFromResId());
		assertEquals("每日签到", text(a, R.id.t_mark));
		// the sign-in checks that onCreate and onResume sent must have answered before the tap
		settle(500);
		// Clearing the toasts first means the toast read below can only come from this tap.
		ShadowToast.reset();
		// The first tap signs in: the button text changes, a success toast appears and the score
		// rises by one, from 120 to 121.
		click(a, R.id.t_mark);
		await(() -> text(a, R.id.t_mark).equals("已签到"));
		assertEquals("签到成功", toast());
		assertEquals("121积分", text(a, R.id.t_score));
		click(a, R.id.t_mark);
		await(() -> "今天已经签到过了".equals(toast()));
		// Clearing the local marked flag and opening a new account screen shows that the signed
		// state and the score are reloaded, not taken from that flag.
		TianNvApplication.getInstance().userInfo.setMarked(false, a);
		AccountActivity b = open(AccountActivity.class);
		await(() -> text(b, R.id.t_mark).equals("已签到")
				&& text(b, R.id.t_score).equals("121积分"));
	}

	@Test
	public void eachRowOpensItsScreenAndPublishShowsForRole1Only() {
		login("13800000001", "123456");
		AccountActivity a = open(AccountActivity.class);
		// screens[i] pairs with ROWS[i], so the two arrays must keep the same order and length.
		Class<?>[] screens = { TopicSetting.class, VipActivity.class, ActivityList.class,
				OrderActivity.class, FunActivity.class, SettingActivity.class, InfoActivity.class,
				PublishActivity.class, InformationActivity.class, JifenActivity.class,
				JiangPinActivity.class };
		for (int i = 0; i < ROWS.length; i++) {
			click(a, ROWS[i]);
			Intent in = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[i].getName(), in.getComponent().getClassName());
			// Only the third row, the activity list, passes flag 1; every other intent reads 0.
			assertEquals(i == 2 ? 1 : 0, in.getIntExtra("flag", 0));
		}
		// For the second account, a freshly opened account screen hides the publish row.
		login("13800000002", "123456");
		assertEquals(View.GONE, open(AccountActivity.class).findViewById(R.id.b_public)
				.getVisibility());
	}

	/**
	 * Row ids in the order the row test clicks them: index 2 is the activities row and index 7 is
	 * the publish row.
	 */
	static final int[] ROWS = { R.id.b_talk, R.id.b_vip, R.id.b_play, R.id.b_order, R.id.b_fun,
			R.id.b_set, R.id.b_message, R.id.b_public, R.id.relative_information, R.id.jifen,
			R.id.jiangpin };

	@Test
	public void aGuestSeesTheGuestHeaderAndIsLedToTheLogin() {
		AccountActivity a = open(AccountActivity.class);
		// There is no login here, so the guest header must show. settle gives any startup requests
		// time to answer before the test asserts that no toast appeared.
		settle(1000);
		assertEquals("游客", text(a, R.id.t_name));
		assertEquals("0 积分", text(a, R.id.t_score));
		assertEquals("每日签到", text(a, R.id.t_mark));
		assertNull(toast());
		assertEquals(View.GONE, a.findViewById(R.id.b_public).getVisibility());
		// Every row except settings, including the sign-in button, needs a login. Each tap raises
		// a dialog whose positive button leads to the login screen. Idling the main looper runs
		// the work that the button posted before the started intent is read.
		for (int id : new int[] { R.id.b_talk, R.id.b_vip, R.id.b_play, R.id.b_order, R.id.b_fun,
				R.id.b_message, R.id.relative_information, R.id.jifen, R.id.jiangpin, R.id.t_mark }) {
			click(a, id);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(d.isShowing());
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(".activity.login.LoginActivity", started(a));
		}
		// Settings is the one row open to guests, and it starts without a dialog.
		click(a, R.id.b_set);
		assertEquals(".activity.account.SettingActivity", started(a));
	}

	/**
	 * Fills the three password boxes, clears old toasts, taps confirm and waits for a toast, then
	 * returns its text. Each call therefore reports exactly one outcome.
	 */
	private static String pwd(Activity c, String old, String pwd, String pwd2) {
		type(c, R.id.oldpwd, old);
		type(c, R.id.newpwd, pwd);
		type(c, R.id.newpwd2, pwd2);
		ShadowToast.reset();
		click(c, R.id.confirm_pwd);
		await(() -> toast() != null);
		return toast();
	}

	@Test
	public void settingsOpenAboutAndChangeThePasswordAtTheStandIn() {
		login("13800000002", "123456");
		SettingActivity s = open(SettingActivity.class);
		click(s, R.id.set_about);
		AboutActivity about = next(s, AboutActivity.class);
		assertEquals("关于酷微", text(about, R.id.base_title));
		assertEquals("http://203.0.113.10/about_us.html",
				shadowOf((WebView) about.findViewById(R.id.wvabout)).getLastLoadedUrl());
		click(s, R.id.set_pwd);
		ChangePwdActivity c = next(s, ChangePwdActivity.class);
		// A successful change shows a message, finishes the screen and starts the login screen.
		// The test then logs in again with the new password.
		assertEquals("密码修改成功，请重新登录!", pwd(c, "123456", "654321", "654321"));
		assertTrue(c.isFinishing());
		assertEquals(".activity.login.LoginActivity", started(c));
		login("13800000002", "654321");
	}

	@Test
	public void changePwdRefusesBadEntriesAndShowsTheStandInsMessage() {
		login("13800000002", "123456");
		ChangePwdActivity c = open(ChangePwdActivity.class);
		String len = "密码为6-16位，请重新输入！";
		// The cases come in groups of four: old password, new password, confirm password and the
		// expected toast. In order they cover an empty old password, an old password of 5
		// characters, an empty new password, 17 characters, an empty confirm box, a 5-character
		// confirm, a mismatch, and finally a wrong old password that passes every local check.
		String[] cases = { "", "654321", "654321", "原密码不能为空，请输入！",
				"12345", "654321", "654321", len,
				"123456", "", "654321", "新密码不能为空，请输入！",
				"123456", "12345678901234567", "12345678901234567", len,
				"123456", "654321", "", "确认密码不能为空，请输入！",
				"123456", "654321", "65432", len,
				"123456", "654321", "654322", "新密码和确认密码不一致，请重新输入！",
				"111111", "654321", "654321", "原密码错误" };
		for (int i = 0; i < cases.length; i += 4) {
			assertEquals(cases[i + 3], pwd(c, cases[i], cases[i + 1], cases[i + 2]));
		}
		// No case succeeded, so the screen is still open.
		assertFalse(c.isFinishing());
	}

	@Test
	public void aThirdPartyUserHasNoPasswordToChange() {
		OtherLoginActivity o = open(OtherLoginActivity.class);
		((CheckBox) o.findViewById(R.id.checkbox)).setChecked(true);
		click(o, R.id.tvqq);
		await(() -> TianNvApplication.getInstance().disanfang);
		SettingActivity s = open(SettingActivity.class);
		assertEquals(View.GONE, s.findViewById(R.id.set_pwd).getVisibility());
	}

	/** Hands the result that `to` set back to `from`, which started it. */
	private static void back(Activity from, Activity to) {
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(),
				shadowOf(to).getResultIntent());
	}

	/**
	 * Fires the list's item click for the position with a null view, passing the position as the
	 * id too.
	 */
	private static void pick(Activity a, int position) {
		ListView l = (ListView) a.findViewById(R.id.list);
		l.performItemClick(null, position, position);
	}

	@Test
	public void profileEditsNicknameAndCityThroughTheCityPicker() {
		login("13800000002", "123456");
		AccountActivity a = open(AccountActivity.class);
		click(a, R.id.relative_information);
		InformationActivity info = next(a, InformationActivity.class);
		assertEquals("小红", text(info, R.id.information_nickname));
		assertEquals("上海 上海", text(info, R.id.information_city));
		click(info, R.id.information_city);
		ChooseProvinceActivity p = next(info, ChooseProvinceActivity.class);
		ListView l = (ListView) p.findViewById(R.id.list);
		// populateItems makes the list build its row views, so their texts show up among the
		// window's texts.
		shadowOf(l).populateItems();
		// The first two texts are the title bar's back and title; the provinces follow.
		assertEquals(List.of("返回", "选择省份", "北京", "上海", "天津", "广东", "浙江", "四川", "江苏"),
				texts(p.getWindow().getDecorView()));
		// Drops intents left from earlier, so the null check below sees only what the pick itself
		// started.
		shadowOf(p).clearNextStartedActivities();
		// Position 0 is Beijing. It is returned straight away as the city, with no city screen in
		// between.
		pick(p, 0);
		assertTrue(p.isFinishing());
		assertNull(shadowOf(p).getNextStartedActivity());
		assertEquals("北京", shadowOf(p).getResultIntent().getStringExtra("city"));
		click(info, R.id.information_city);
		p = next(info, ChooseProvinceActivity.class);
		// Position 3 is Guangdong, which opens a city list. Its entry 1 comes back as 广东-深圳 once
		// the results are passed back in order: city screen to province screen, then province
		// screen to profile.
		pick(p, 3);
		ChooseCityActivity c = next(p, ChooseCityActivity.class);
		pick(c, 1);
		back(p, c);
		back(info, p);
		assertEquals("广东-深圳", text(info, R.id.information_city));
		type(info, R.id.information_nickname, "小明");
		click(info, R.id.information_save);
		// A nickname already used by another account is refused with a toast.
		await(() -> "该昵称已被使用".equals(toast()));
		type(info, R.id.information_nickname, "红红");
		click(info, R.id.information_save);
		await(info::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		back(a, info);
		assertEquals("红红", text(a, R.id.t_name));
		// Logging in again reloads the user info, which shows the new nickname and city were kept.
		login("13800000002", "123456");
		assertEquals("红红", TianNvApplication.getInstance().userInfo.getNickname());
		assertEquals("广东-深圳", TianNvApplication.getInstance().userInfo.getCity());
	}

	@Test
	public void messagesListTheMentionsWithRefreshAndLoadMore() throws Exception {
		login("13800000003", "123456");
		InfoActivity i = open(InfoActivity.class);
		AtMine m = (AtMine) i.getFragmentManager().findFragmentById(R.id.info_container);
		// The first page holds 15 mentions.
		await(() -> m.lists.size() == 15);
		ListView l = m.listView;
		shadowOf(l).populateItems();
		assertTrue(texts(l).contains("小明: 小刚来看看第1条"));
		// Clicking the footer loads the next page. It brings one more row, after which the footer
		// says there is nothing more.
		l.findViewById(R.id.view_x2list_footer_text).performClick();
		await(() -> m.lists.size() == 16);
		assertEquals("小红: 小刚来看看第16条", m.lists.get(15).nickname + ": " + m.lists.get(15).content);
		assertEquals("没有更多了", text(i, R.id.view_x2list_footer_text));
		// done is a one-element array so the anonymous handler can increment it from inside.
		int[] done = { 0 };
		for (int k = 0; k < 15; k++) {
			// Posts 15 comments through the manager directly, each mentioning the logged-in user.
			// The test waits until all 15 have answered.
			TopLifeManager.getInstance().request1(i, new JSONObject("{user_id:1,subject_id:14,type:1,"
					+ "subject_comment_content:'新的',at:'小刚'}"), "Circle/addSubjectComment", "",
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int code, JSONObject json) {
							done[0]++;
						}
					});
		}
		await(() -> done[0] == 15);
		// A refresh replaces the 16 loaded rows with the first page again, now led by the new
		// comments.
		m.listView.startRefresh();
		await(() -> m.lists.size() == 15 && m.lists.get(0).content.equals("新的"));
		// the next page is one page of 15, not rows 15 to 44
		l.findViewById(R.id.view_x2list_footer_text).performClick();
		// Waiting for at least 30 rows and then asserting exactly 30 catches a next page that
		// brings more than 15.
		await(() -> m.lists.size() >= 30);
		assertEquals(30, m.lists.size());
	}

	@Test
	public void vipShowsTheLevelAndWhatItGives() {
		login("13800000001", "123456");
		VipActivity v = open(VipActivity.class);
		await(() -> text(v, R.id.vip_level).equals("等级：1"));
		assertEquals("名称：银卡会员", text(v, R.id.vip_name));
		assertEquals("特权：商城商品享会员价，每日签到积分翻倍", text(v, R.id.vip_benefit));
	}

	@Test
	public void scorePageShowsTheScoreAndThePlainPagesAreTitledWithBack() {
		login("13800000002", "123456");
		JifenActivity j = open(JifenActivity.class);
		await(() -> text(j, R.id.jifen_score).equals("45 积分"));
		// These three screens show only a back button and a title, so their window texts are
		// exactly those two strings; tapping back finishes each of them.
		Class<?>[] pages = { JiangPinActivity.class, TopicSetting.class, PublishActivity.class };
		String[] titles = { "奖品", "话题", "发布" };
		for (int i = 0; i < pages.length; i++) {
			// asSubclass is needed because open takes a Class of some Activity subtype.
			Activity p = open(pages[i].asSubclass(Activity.class));
			assertEquals(List.of("返回", titles[i]), texts(p.getWindow().getDecorView()));
			click(p, R.id.base_left);
			assertTrue(p.isFinishing());
		}
	}

	@Test
	public void funShowsTheAdCarouselAndOpensTheGames() {
		login("13800000001", "123456");
		FunActivity f = open(FunActivity.class);
		AutoScrollViewPager<?> p = (AutoScrollViewPager<?>) f.findViewById(R.id.top_autoViewPager);
		// The pager gets an AdAdapter once the ads have loaded; it must loop without end, and the
		// indicator must show two dots.
		await(() -> p.getAdapter() instanceof AdAdapter);
		assertTrue(((AdAdapter) p.getAdapter()).isInfiniteLoop());
		View dots = f.findViewById(R.id.mIndicator);
		// count and selection are fields of the indicator view, read by reflection.
		assertEquals(2, (int) ReflectionHelpers.getField(dots, "count"));
		for (int page = 1; page <= 2; page++) {
			// The first page turn comes after 3 seconds of idle main looper, and the next after 2
			// seconds more. With two ads the indicator shows page % 2: page 1 selects dot 1, and
			// page 2 wraps around to dot 0 while the pager item keeps counting.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(page == 1 ? 3 : 2));
			assertEquals(page, p.getCurrentItem());
			assertEquals(page % 2, (int) ReflectionHelpers.getField(dots, "selection"));
		}
		String[] games = { "SMEARING", "MOUSEHIT" };
		int[] rows = { R.id.re_1, R.id.re_2 };
		// Each game row starts the HTML5 screen with its own page name and game id "1".
		for (int i = 0; i < 2; i++) {
			click(f, rows[i]);
			Intent in = shadowOf(f).getNextStartedActivity();
			assertEquals(Html5Activity.class.getName(), in.getComponent().getClassName());
			assertEquals(games[i], in.getStringExtra("page"));
			assertEquals("1", in.getStringExtra("gameId"));
		}
	}
}
