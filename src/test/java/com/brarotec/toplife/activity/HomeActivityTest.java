/*
 * Drives the home screen's tab host after a login. Each of the three tabs must host the expected
 * child activity and show text from its loaded data. On the first tab, a back key must raise a
 * confirm dialog that finishes the home screen only once its positive button is pressed.
 */
package com.brarotec.toplife.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;

import com.brarotec.toplife.R;
import com.brarotec.toplife.TestSupport;
import com.brarotec.toplife.activity.account.AccountActivity;
import com.brarotec.toplife.activity.group.CircleDetailActivity;
import com.brarotec.toplife.activity.shop.ShopActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	/**
	 * Switches the tab host to the given index and checks the class of the activity that the
	 * LocalActivityManager now reports as current. It then polls until some view in that
	 * activity's window shows the given text, so callers get back a screen whose data has arrived.
	 */
	private static Activity show(HomeActivity home, int tab, Class<?> type, final String text) {
		home.getTabHost().setCurrentTab(tab);
		final Activity a = home.getLocalActivityManager().getCurrentActivity();
		assertEquals(type, a.getClass());
		TestSupport.await(() -> TestSupport.texts(a.getWindow().getDecorView()).contains(text));
		return a;
	}

	@Test
	public void theThreeTabsLoadTheirDataAndBackOnLanAsksBeforeClosing() {
		TestSupport.login("13800000001", "123456");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Activity lan = show(home, 0, CircleDetailActivity.class, "欢迎来到LAN，大家多多分享！");
		assertEquals(1, lan.getIntent().getIntExtra("circle", 0));
		// When the circle screen runs inside a tab, its left title view is hidden.
		assertEquals(View.GONE, lan.findViewById(R.id.base_left).getVisibility());
		show(home, 1, ShopActivity.class, "达人手绘马克杯");
		show(home, 2, AccountActivity.class, "小明");

		// Going back to tab 0 makes the circle screen current again, which is the case the exit
		// dialog is checked for.
		show(home, 0, CircleDetailActivity.class, "LAN");
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		assertEquals("确定退出吗？", shadowOf(exit).getMessage());
		// Showing the dialog alone must not finish the screen; only the positive button does.
		assertFalse(home.isFinishing());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.await(() -> home.isFinishing());
	}
}
