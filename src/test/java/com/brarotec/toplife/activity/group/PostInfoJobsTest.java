/*
 * Exercises PostInfoActivity, the post detail with its comment list, reached from a circle row,
 * from an activity list, from a shop banner and from an intent carrying only an id. detail waits
 * until a given text shows among the comment rows, all gathers the texts of every adapter row, and
 * press long-presses a comment and reads the labels of the popup it opens. Users are switched with
 * circle and as, so menus that depend on the user's role are checked in sequence within one test.
 * Server state changed by earlier steps, such as a deleted comment or a liked post, carries into
 * the later assertions.
 */
package com.brarotec.toplife.activity.group;

import static com.brarotec.toplife.TestSupport.*;
import static com.brarotec.toplife.activity.group.CircleDetailJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brarotec.toplife.R;
import com.brarotec.toplife.activity.shop.ShopActivity;
import com.brarotec.toplife.adapter.CommentAdapter;
import com.brarotec.toplife.model.Post;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PostInfoJobsTest {
	@Before
	public void setUp() {
		startServer();
	}

	/**
	 * Comments arrive asynchronously, so returning right after next would let callers read an
	 * empty list.
	 */
	static PostInfoActivity detail(android.app.Activity from, String content) {
		PostInfoActivity d = next(from, PostInfoActivity.class);
		await(() -> all(comments(d)).contains(content));
		return d;
	}

	static ListView comments(PostInfoActivity d) {
		return (ListView) d.findViewById(R.id.list_comment);
	}

	/**
	 * getView with a null convertView builds a fresh row for each position, so reading rows never
	 * disturbs the list on screen.
	 */
	static java.util.List<String> all(ListView lv) {
		java.util.List<String> t = new java.util.ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) t.addAll(texts(lv.getAdapter().getView(i, null, lv)));
		return t;
	}

	/** Long-presses comment `index` and returns the labels the action menu shows. */
	static java.util.List<String> press(PostInfoActivity d, int index) {
		ListView lv = comments(d);
		// The listener gets list position index + 2 and id index, so two rows sit above the first
		// comment; the view argument is null because only the positions are passed on.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, index + 2, index);
		return texts(pop(R.id.btn_1).getRootView());
	}

	@Test
	public void fromTheCircleItLikesSharesCommentsAndTheCircleFollows() {
		CircleDetailActivity a = circle("13800000002", 1);
		ListView lv = (ListView) a.findViewById(R.id.c_commonList);
		// The same value is passed as position and id, and the detail is then expected to show
		// this post's comment text.
		lv.performItemClick(null, pos(a, 2), pos(a, 2));
		PostInfoActivity d = detail(a, "今天的下午茶，推荐这款杯子");
		assertEquals("LAN", ((TextView) d.findViewById(R.id.base_title)).getText().toString());
		assertTrue(all(comments(d)).containsAll(java.util.Arrays.asList("这个杯子在哪买的？", "商城里就有哦")));
		assertEquals(View.VISIBLE, d.sunGood.getVisibility());
		d.findViewById(R.id.linear_like).performClick();
		// The like counts only once its toast appears; after that the like counter must read 3.
		await(() -> "成功点赞,增加积分1".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("3", text(d, R.id.t_like));
		d.findViewById(R.id.linear_share).performClick();
		// Item 2 of the share dialog is picked, and the share counter turns to 1 only after the
		// server replies.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		await(() -> "1".equals(text(d, R.id.t_share)));
		// The comment button opens a popup; its linear_fatie entry starts PostActivity, where
		// compose posts the text that must then appear in the list.
		d.findViewById(R.id.linear_comment).performClick();
		pop(R.id.linear_fatie).performClick();
		compose(d, PostActivity.class, "我也想要");
		await(() -> all(comments(d)).contains("我也想要"));
		// Id -1 marks a row that is not a comment, so tapping it must leave the face panel hidden.
		comments(d).performItemClick(null, 1, -1);
		assertEquals(View.GONE, d.findViewById(R.id.faceLin).getVisibility());
		// Id 0 is the first comment, and tapping it prefills the input with a reply to that
		// comment's author.
		comments(d).performItemClick(null, 2, 0);
		EditText m = (EditText) d.findViewById(R.id.et_sendmessage);
		assertEquals("@小明:", m.getText().toString());
		m.append("多少钱");
		d.findViewById(R.id.btn_send).performClick();
		await(() -> "@成功".equals(ShadowToast.getTextOfLatestToast()));
		// Leaving sets result code 12 with flag true; handing that result to the circle screen
		// makes it reload, so the post's comment count becomes 4 and its row shows 3 likes and 1
		// share.
		d.findViewById(R.id.base_left).performClick();
		assertEquals(12, shadowOf(d).getResultCode());
		assertTrue(shadowOf(d).getResultIntent().getBooleanExtra("flag", false));
		shadowOf(a).receiveResult(d.getIntent(), 12, shadowOf(d).getResultIntent());
		await(() -> a.lists.get(pos(a, 2) - 2).comment_num == 4);
		View r = row(a, 2);
		assertEquals("3", text(r, R.id.p_like_img));
		assertEquals("1", text(r, R.id.p_share));
		// Two posts go into a CommentAdapter built by hand; the second has a null img and reuses
		// the first row as convertView, so its image strip must come out empty and not keep the
		// first post's pictures.
		Post p = new Post(), q = new Post();
		p.type = q.type = 1;
		p.content = q.content = "";
		q.img = null;
		p.img = p.img_list = "http://app.service.example/img/post_2.png";
		CommentAdapter c = new CommentAdapter(java.util.Arrays.asList(p, q), d);
		View row = c.getView(0, null, null);
		assertEquals(0, ((ViewGroup) c.getView(1, row, null).findViewById(R.id.linear_imglist)).getChildCount());
	}

	@Test
	public void likeAndShareWaitForTheDetail() {
		// Like and share are clicked while the detail is still loading; the test only needs the
		// screen to keep working, so once the comments appear a second like must still get the
		// success toast.
		as("13800000002");
		PostInfoActivity p = Robolectric.buildActivity(PostInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PostInfoActivity.class).putExtra("id", 2)).setup().get();
		p.findViewById(R.id.linear_like).performClick();
		p.findViewById(R.id.linear_share).performClick();
		await(() -> all(comments(p)).contains("这个杯子在哪买的？"));
		p.findViewById(R.id.linear_like).performClick();
		await(() -> "成功点赞,增加积分1".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theOwnerKicksMutesAndDeletesAndMembersOnlyReport() {
		// As user 2 the menu offers delete on comment 0 and report on comment 1, and report only
		// toasts its label.
		CircleDetailActivity a = circle("13800000002", 1);
		((ListView) a.findViewById(R.id.c_commonList)).performItemClick(null, 2, 2);
		PostInfoActivity d = detail(a, "照片拍得真好");
		assertEquals(java.util.Arrays.asList("删除", "取消"), press(d, 0));
		assertEquals(java.util.Arrays.asList("举报", "取消"), press(d, 1));
		pop(R.id.btn_1).performClick();
		assertEquals("举报", ShadowToast.getTextOfLatestToast());
		a = circle("13800000001", 1);
		((ListView) a.findViewById(R.id.c_commonList)).performItemClick(null, 2, 2);
		PostInfoActivity o = detail(a, "照片拍得真好");
		// Opened as user 1, the same comment offers kick, mute and delete; the btn_ ids follow the
		// order of the labels press returned.
		assertEquals(java.util.Arrays.asList("踢出", "禁言", "删除", "取消"), press(o, 1));
		// The third button deletes, so the comment text "来报个到" must disappear from the list.
		pop(R.id.btn_3).performClick();
		await(() -> !all(comments(o)).contains("来报个到"));
		press(o, 0);
		// Each popup action closes its dialog when it finishes, so waiting for the latest dialog
		// to close keeps later steps from racing the request.
		pop(R.id.btn_2).performClick();
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The session is application-wide, so after as the screens opened earlier act as user 2;
		// commenting is refused with a join-first toast, and tapping a comment leaves the face
		// panel hidden.
		as("13800000002");
		((ListView) a.findViewById(R.id.c_commonList)).performItemClick(null, 2, 2);
		PostInfoActivity m = detail(a, "照片拍得真好");
		m.findViewById(R.id.linear_comment).performClick();
		assertEquals("请先加入圈子", ShadowToast.getTextOfLatestToast());
		comments(m).performItemClick(null, 2, 0);
		assertEquals(View.GONE, m.findViewById(R.id.faceLin).getVisibility());
		// Back as user 1, the first button on comment 0 is used, after which user 2's circle page
		// shows the apply-to-join button again.
		as("13800000001");
		press(o, 0);
		pop(R.id.btn_1).performClick();
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("+申请加入", text(circle("13800000002", 1), R.id.lan_join));
	}

	@Test
	public void opensFromAnActivityAndAnAdAndPagesComments() {
		// An activity-list row opens its post with status 3 in the intent, and the detail must
		// show that activity's content.
		as("13800000002");
		ActivityList list = Robolectric.buildActivity(ActivityList.class).setup().get();
		await(() -> list.lists.size() > 0);
		((ListView) list.findViewById(R.id.c_commonList)).performItemClick(null, 1, 0);
		Intent in = shadowOf(list).peekNextStartedActivity();
		assertEquals(3, in.getIntExtra("status", 0));
		detail(list, list.lists.get(0).content);
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
		ViewPager pager = (ViewPager) shop.findViewById(R.id.top_autoViewPager);
		await(() -> pager.getAdapter() != null);
		((View) pager.getAdapter().instantiateItem(pager, 0)).performClick();
		detail(shop, "LAN线下读书会报名开始啦");
		PostInfoActivity p = Robolectric.buildActivity(PostInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PostInfoActivity.class).putExtra("id", 14)).setup().get();
		// Post 14 first shows 13 rows; clicking the footer loads 6 more, 19 in all, and the footer
		// then says there is no more.
		await(() -> comments(p).getAdapter().getCount() == 13);
		View more = comments(p).findViewById(R.id.view_x2list_footer_text);
		more.performClick();
		await(() -> comments(p).getAdapter().getCount() == 19);
		assertEquals("没有更多了", ((TextView) more).getText().toString());
	}
}
