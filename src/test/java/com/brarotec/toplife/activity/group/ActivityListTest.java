/*
 * Checks the activity list screen for logged-in accounts. Flag 1 lists the account's own
 * activities, and flag 0 lists all activities. Each row shows either a joined badge or a join
 * button. Joining goes through JoinActivity, whose result is handed back to the list by hand so
 * the badge updates.
 */
package com.brarotec.toplife.activity.group;

import static com.brarotec.toplife.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brarotec.toplife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityListTest {
	@Before
	public void setUp() {
		startServer();
	}

	/**
	 * Logs in, opens the list with the flag extra and waits for the first page of 15 rows.
	 */
	private static ActivityList list(String phone, int flag) {
		login(phone, "123456");
		ActivityList a = Robolectric.buildActivity(ActivityList.class,
				new Intent().putExtra("flag", flag)).setup().get();
		await(() -> a.lists.size() == 15);
		return a;
	}

	/** The row that the list shows for the activity with this text. */
	private static View row(ActivityList a, String content) {
		ListView l = (ListView) a.findViewById(R.id.c_commonList);
		for (int i = 0; i < a.lists.size(); i++) {
			if (a.lists.get(i).content.equals(content)) {
				// The adapter holds one row ahead of the data, so list index i sits at adapter
				// position i + 1.
				return l.getAdapter().getView(i + 1, null, l);
			}
		}
		return null;
	}

	private static boolean joined(ActivityList a, String content) {
		View r = row(a, content);
		boolean badge = r.findViewById(R.id.have_joined).getVisibility() == View.VISIBLE;
		// The badge and the join button must always be opposite: when the badge is visible, the
		// button is gone.
		assertEquals(badge, r.findViewById(R.id.activty_join).getVisibility() == View.GONE);
		return badge;
	}

	private static JoinActivity join(ActivityList a, String content) {
		row(a, content).findViewById(R.id.activty_join).performClick();
		// The join screen is started for a result with request code 1000.
		assertEquals(1000, shadowOf(a).peekNextStartedActivityForResult().requestCode);
		JoinActivity j = next(a, JoinActivity.class);
		assertEquals(content, ((TextView) j.findViewById(R.id.join_content)).getText().toString());
		return j;
	}

	private static void back(Activity from, Activity to) {
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(),
				shadowOf(to).getResultIntent());
	}

	@Test
	public void myActivitiesPageWithLoadMoreAndRefresh() {
		ActivityList a = list("13800000002", 1);
		assertEquals("LAN线下读书会报名开始啦", a.lists.get(0).content);
		assertEquals("去年的摄影比赛已经结束，感谢参与", a.lists.get(1).content);
		assertTrue(joined(a, "去年的摄影比赛已经结束，感谢参与"));
		View more = a.findViewById(R.id.view_x2list_footer_text);
		more.performClick();
		await(() -> a.lists.size() == 16);
		assertEquals("植树活动报名", a.lists.get(15).content);
		assertEquals("没有更多了", ((TextView) more).getText().toString());
		((com.brarotec.toplife.view.X2ListView<?>) a.listView).startRefresh();
		await(() -> a.lists.size() == 15);
	}

	@Test
	public void joiningSignsUpAtTheStandInAndShowsTheBadge() {
		ActivityList a = list("13800000002", 0);
		String walk = "春季徒步活动，欢迎报名";
		assertFalse(joined(a, walk));
		JoinActivity j = join(a, walk);
		// Leaving through back gives no sign-up, so after the result is passed back the row is
		// still unjoined.
		j.findViewById(R.id.base_left).performClick();
		back(a, j);
		assertFalse(joined(a, walk));
		j = join(a, walk);
		// Signing up finishes the screen with RESULT_OK and a toast; passing that result back
		// marks the row as joined.
		j.findViewById(R.id.join_sign).performClick();
		await(j::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(j).getResultCode());
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
		back(a, j);
		assertTrue(joined(a, walk));
		// A fresh list with flag 1 now shows this activity at index 1.
		assertEquals(walk, list("13800000002", 1).lists.get(1).content);
	}

	@Test
	public void anEndedActivityRefusesTheSignUp() {
		ActivityList a = list("13800000003", 0);
		// The third account tries an activity that has ended. The sign-up is refused with a toast,
		// the join screen stays open, and the row stays unjoined.
		JoinActivity j = join(a, "去年的摄影比赛已经结束，感谢参与");
		j.findViewById(R.id.join_sign).performClick();
		await(() -> "活动已结束".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(j.isFinishing());
		back(a, j);
		assertFalse(joined(a, "去年的摄影比赛已经结束，感谢参与"));
	}
}
