/*
 * Exercises the circle detail screen for circles 1 and 9, as different accounts or as a guest. It
 * covers paging and refresh, joining, likes, comments, posts, mentions, shares, diamonds and the
 * owner's post menu. Helpers open the screen, map a subject id to its adapter row, read the latest
 * popup and the resource a drawable came from. compose drives one of the editors through to its
 * result. Many tests reopen the circle afterwards without a new login to check that the change was
 * kept, not only shown in the open screen's list.
 */
package com.brarotec.toplife.activity.group;

import static com.brarotec.toplife.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brarotec.toplife.R;
import com.brarotec.toplife.activity.BaseActivity;
import com.brarotec.toplife.activity.account.InfoActivity;
import com.brarotec.toplife.model.Post;
import com.brarotec.toplife.activity.login.LoginActivity;
import com.brarotec.toplife.activity.shop.GoodsDetailActivity;
import com.brarotec.toplife.view.X2ListView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CircleDetailJobsTest {
	@Before
	public void setUp() {
		startServer();
	}

	/**
	 * Logs in only when phone is non-null; a null phone skips the login. It then opens the circle
	 * with the given id and a lan extra and waits until masterModel is set.
	 */
	static CircleDetailActivity circle(String phone, int id) {
		if (phone != null) as(phone);
		Intent in = new Intent(RuntimeEnvironment.getApplication(), CircleDetailActivity.class)
				.putExtra("circle", id).putExtra("lan", "lan");
		CircleDetailActivity a = Robolectric.buildActivity(CircleDetailActivity.class, in).setup().get();
		await(() -> a.masterModel != null);
		return a;
	}

	static void as(String phone) {
		login(phone, "123456");
	}

	/**
	 * Gives the adapter position of the post with this subject id: its list index plus 2, because
	 * two rows come before the posts. For example, the first post is at position 2. Returns -1
	 * when the post is absent, as after a delete.
	 */
	static int pos(CircleDetailActivity a, int subjectId) {
		for (int i = 0; i < a.lists.size(); i++) {
			if (a.lists.get(i).subject_id == subjectId) return i + 2;
		}
		return -1;
	}

	static View row(CircleDetailActivity a, int subjectId) {
		ListView lv = (ListView) a.findViewById(R.id.c_commonList);
		return lv.getAdapter().getView(pos(a, subjectId), null, lv);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Gives a view from the latest popup window, after checking that the popup is showing.
	 */
	static View pop(int id) {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		return p.getContentView().findViewById(id);
	}

	static int icon(android.graphics.drawable.Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	@Test
	public void showsTheCircleAndPagesItsPosts() {
		CircleDetailActivity a = circle("13800000002", 1);
		assertEquals("LAN", ((TextView) a.findViewById(R.id.base_title)).getText().toString());
		View head = a.findViewById(R.id.lanLin);
		// The header shows the owner, the heat and the leave button, which shows that this account
		// is a member.
		assertTrue(texts(head).containsAll(java.util.Arrays.asList("圈主:小明", "热度 1280", "退出圈子")));
		assertEquals(10, a.lists.size());
		assertEquals(1, a.lists.get(0).subject_id);
		assertEquals(2, a.lists.get(0).lists.size());
		// Post 1 shows its text block; post 3 shows a picture with a 12-second voice button
		// instead of text; post 4 shows a video block.
		assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.linear_text).getVisibility());
		View say = row(a, 3);
		assertEquals(View.VISIBLE, say.findViewById(R.id.linear_picture).getVisibility());
		assertEquals(View.GONE, say.findViewById(R.id.linear_text).getVisibility());
		assertEquals("▶ 12\"", text(say, R.id.b_voice));
		assertEquals(View.VISIBLE, row(a, 4).findViewById(R.id.linear_video).getVisibility());
		ListView lv = (ListView) a.findViewById(R.id.c_commonList);
		// The footer is the adapter's last row; clicking its text loads the next page.
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		footer.findViewById(R.id.view_x2list_footer_text).performClick();
		await(() -> a.lists.size() > 10);
		assertEquals("没有更多了", text(footer, R.id.view_x2list_footer_text));
		((X2ListView<?>) lv).startRefresh();
		await(() -> a.lists.size() == 10);
		TextView content = (TextView) row(a, 11).findViewById(R.id.c_item_content);
		((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0].onClick(content);
		Intent goods = shadowOf(a).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals(7, goods.getIntExtra("productId", 0));
		assertEquals("1", goods.getStringExtra("r_id"));
		assertEquals(View.GONE, row(a, 11).findViewById(R.id.subGood).getVisibility());
		// Even with the goods word set to text ending in an open parenthesis, the content must
		// still render as its plain text.
		a.lists.get(pos(a, 11) - 2).goodList.get(0).word = "香水(";
		assertEquals("新买的香水，味道很清新", text(row(a, 11), R.id.c_item_content));
		// Post 2's goods button opens product 4.
		row(a, 2).findViewById(R.id.subGood).performClick();
		goods = shadowOf(a).getNextStartedActivity();
		assertEquals(4, goods.getIntExtra("productId", 0));
		assertEquals("1", goods.getStringExtra("r_id"));
	}

	@Test
	public void aNonMemberJoinsAndLeaves() {
		CircleDetailActivity a = circle("13800000003", 1);
		TextView join = (TextView) a.findViewById(R.id.lan_join);
		assertEquals("+申请加入", join.getText().toString());
		View r = row(a, 2);
		// For a non-member, the like, comment and share taps each toast a join-first message.
		for (int id : new int[] { R.id.like_lin, R.id.comm_lin, R.id.share_lin }) {
			ShadowToast.reset();
			r.findViewById(id).performClick();
			assertEquals("请先加入圈子", ShadowToast.getTextOfLatestToast());
		}
		join.performClick();
		await(() -> "加入圈子成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("退出圈子", join.getText().toString());
		// Reopening without a login shows the membership was kept. Leaving is then checked the
		// same way.
		CircleDetailActivity b = circle(null, 1);
		assertEquals("退出圈子", text(b, R.id.lan_join));
		((TextView) b.findViewById(R.id.lan_join)).performClick();
		await(() -> "退出圈子成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("+申请加入", text(b, R.id.lan_join));
		assertEquals("+申请加入", text(circle(null, 1), R.id.lan_join));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aGuestIsLedToTheLogin() {
		CircleDetailActivity a = circle(null, 1);
		a.findViewById(R.id.lan_join).performClick();
		// For a guest, the join tap raises a dialog whose positive button starts the login screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		next(a, LoginActivity.class);
	}

	@Test
	public void likesAndUnlikesAPost() {
		CircleDetailActivity a = circle("13800000002", 1);
		View r = row(a, 2);
		assertEquals("2", text(r, R.id.p_like_img));
		// Liking changes the count from 2 to 3 and the icon from detail_like to detail_c. A
		// reopened screen also shows 3, and unliking goes back to 2 and the first icon.
		assertEquals(R.drawable.detail_like, icon(r.findViewById(R.id.like_bg).getBackground()));
		r.findViewById(R.id.like_lin).performClick();
		await(() -> "成功点赞,增加积分1".equals(ShadowToast.getTextOfLatestToast()));
		r = row(a, 2);
		assertEquals("3", text(r, R.id.p_like_img));
		assertEquals(R.drawable.detail_c, icon(r.findViewById(R.id.like_bg).getBackground()));
		assertEquals("3", text(row(circle(null, 1), 2), R.id.p_like_img));
		r.findViewById(R.id.like_lin).performClick();
		// No toast is checked for the unlike; the post's liked field turning "0" shows the reply
		// arrived.
		await(() -> "0".equals(a.lists.get(pos(a, 2) - 2).liked));
		r = row(a, 2);
		assertEquals("2", text(r, R.id.p_like_img));
		assertEquals(R.drawable.detail_like, icon(r.findViewById(R.id.like_bg).getBackground()));
	}

	/**
	 * Image bytes decoded from Base64, written as the picked picture and served as the camera's
	 * output.
	 */
	static final byte[] PNG = java.util.Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	/**
	 * Writes the bytes to a file in the activity's cache folder and returns its file Uri. An
	 * IOException is turned into an AssertionError, so callers need no throws clause.
	 */
	static Uri file(Activity a, String name, byte[] bytes) {
		File f = new File(a.getCacheDir(), name);
		try {
			Files.write(f.toPath(), bytes);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return Uri.fromFile(f);
	}

	/** Opens the editor that `from` started, fills it (picking a file or taking a photo where it asks), sends it and hands its result back. */
	static void compose(Activity from, Class<? extends BaseActivity> type, String words) {
		BaseActivity e = next(from, type);
		// Chooses the editor's text box by type; any type other than the post and short-film
		// editors is taken to be the picture-say editor.
		int box = type == PostActivity.class ? R.id.post_text : type == ShortFilmActivity.class ? R.id.film_text : R.id.say_text;
		((EditText) e.findViewById(box)).setText(words);
		// The short-film editor starts its file request from its pick button.
		if (type == ShortFilmActivity.class) e.findViewById(R.id.film_pick).performClick();
		Intent asked = shadowOf(e).getNextStartedActivity();
		// A request carrying EXTRA_OUTPUT is a camera capture. The image bytes are served at that
		// output Uri and the capture result is returned. Two taps on the record button, with
		// say.amr written to the cache between them, then record a voice note.
		if (asked != null && asked.hasExtra(MediaStore.EXTRA_OUTPUT)) {
			shadowOf(e.getContentResolver()).registerInputStreamSupplier(
					asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT), () -> new ByteArrayInputStream(PNG));
			shadowOf(e).receiveResult(asked, Activity.RESULT_OK, null);
			e.findViewById(R.id.say_record).performClick();
			file(e, "say.amr", "#!AMR\n".getBytes());
			e.findViewById(R.id.say_record).performClick();
		} else if (asked != null) {
			// Any other request is answered as a file pick, whose data is a cache file holding the
			// image bytes.
			shadowOf(e).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(file(e, "m", PNG)));
		}
		// The second right title button sends. The helper then waits for the editor to finish and
		// passes its result to the starter.
		e.getTitleRightButton2().performClick();
		await(e::isFinishing);
		shadowOf(from).receiveResult(e.getIntent(), shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
	}

	@Test
	public void commentsFromThePopupAndKeepsTwoPreviews() {
		// Camera and audio permissions are granted first, so the photo and recording steps can
		// run.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		CircleDetailActivity a = circle("13800000002", 1);
		// Each comment starts from the post's comment button, whose popup offers text, picture-say
		// and short-film comments.
		row(a, 8).findViewById(R.id.comm_lin).performClick();
		pop(R.id.linear_fatie).performClick();
		compose(a, PostActivity.class, "一起去吧");
		Post p = a.lists.get(pos(a, 8) - 2);
		assertEquals("一起去吧", p.lists.get(0).content);
		row(a, 8).findViewById(R.id.comm_lin).performClick();
		pop(R.id.linear_tushuo).performClick();
		pop(R.id.btn_take_photo).performClick();
		compose(a, PictureSayActivity.class, "");
		// The picture-say comment has type 2 and becomes preview 0, ahead of the text comment.
		assertEquals(2, p.lists.get(0).type);
		row(a, 8).findViewById(R.id.comm_lin).performClick();
		pop(R.id.linear_duanpian).performClick();
		compose(a, ShortFilmActivity.class, "");
		ListView previews = (ListView) row(a, 8).findViewById(R.id.t_item_comLIst);
		assertEquals(java.util.Arrays.asList("小红: ", "这是一个视频短片"), texts(previews.getAdapter().getView(0, null, previews)));
		// Three comments were added, but the post keeps only two previews while its comment count
		// reads 3.
		assertEquals(2, p.lists.size());
		assertEquals("3", text(row(a, 8), R.id.p_comment));
		// Once reloaded, the post lists the text comment first and then the voice comment, with
		// its .amr file and time "1".
		CircleDetailActivity b = circle(null, 1);
		Post q = b.lists.get(pos(b, 8) - 2);
		assertEquals(3, q.comment_num);
		assertEquals("一起去吧", q.lists.get(0).content);
		assertTrue(q.lists.get(1).radio.endsWith(".amr"));
		assertEquals("1", q.lists.get(1).filetime);
	}

	@Test
	public void postsFromTheHeaderAndReloads() {
		CircleDetailActivity a = circle("13800000002", 1);
		a.findViewById(R.id.lan_fatie).performClick();
		compose(a, PostActivity.class, "新的一天");
		// Each new post lands at index 1, behind whatever sits at index 0.
		await(() -> "新的一天".equals(a.lists.get(1).content));
		a.findViewById(R.id.lan_tushuo).performClick();
		// From the header, picture-say asks through a popup whether to pick or take a photo;
		// picking sends a .png image.
		pop(R.id.btn_pick_photo).performClick();
		compose(a, PictureSayActivity.class, "看图");
		await(() -> "看图".equals(a.lists.get(1).content));
		assertEquals(2, a.lists.get(1).type);
		assertTrue(a.lists.get(1).img.endsWith(".png"));
		a.findViewById(R.id.lan_duanpian).performClick();
		compose(a, ShortFilmActivity.class, "短片");
		await(() -> "短片".equals(a.lists.get(1).content));
		assertTrue(a.lists.get(1).video.endsWith(".mp4"));
		assertEquals(View.VISIBLE, row(a, a.lists.get(1).subject_id).findViewById(R.id.linear_video).getVisibility());
	}

	@Test
	public void atReplyReachesTheMentionedUser() {
		// When the third account taps the second preview of post 2, no reply box opens. For the
		// first account, the box opens already holding an @ and the preview author's name.
		CircleDetailActivity a = circle("13800000003", 1);
		((ListView) row(a, 2).findViewById(R.id.t_item_comLIst)).performItemClick(null, 1, 1);
		assertEquals(View.GONE, a.findViewById(R.id.faceLin).getVisibility());
		a = circle("13800000001", 1);
		((ListView) row(a, 2).findViewById(R.id.t_item_comLIst)).performItemClick(null, 1, 1);
		assertEquals(View.VISIBLE, a.findViewById(R.id.faceLin).getVisibility());
		EditText m = (EditText) a.findViewById(R.id.et_sendmessage);
		assertEquals("@小红:", m.getText().toString());
		m.append("谢谢");
		a.findViewById(R.id.btn_send).performClick();
		await(() -> "@成功".equals(ShadowToast.getTextOfLatestToast()));
		// The account that was mentioned finds the reply in its messages screen.
		as("13800000002");
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
		await(() -> texts(info.findViewById(R.id.info_container)).contains("小明: 谢谢"));
	}

	@Test
	public void sharesAPost() {
		CircleDetailActivity a = circle("13800000002", 1);
		row(a, 8).findViewById(R.id.share_lin).performClick();
		// Choosing item 1 in the share dialog sets the share count to 1, and a reopened screen
		// agrees.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		await(() -> "分享成功,增加积分1".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", text(row(a, 8), R.id.p_share));
		assertEquals("1", text(row(circle(null, 1), 8), R.id.p_share));
	}

	@Test
	public void sendsDiamonds() {
		CircleDetailActivity a = circle("13800000002", 1);
		TextView hot = (TextView) a.findViewById(R.id.lan_re);
		assertEquals(R.drawable.red_zuan, icon(hot.getCompoundDrawables()[0]));
		a.findViewById(R.id.lan_songzuan).performClick();
		// btn_4 adds 10 heat here, so 1280 becomes 1290 and the icon stays red. The updated text
		// has no space after the label, unlike the text shown on load.
		pop(R.id.btn_4).performClick();
		await(() -> "送钻成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("热度1290", hot.getText().toString());
		assertEquals(R.drawable.red_zuan, icon(hot.getCompoundDrawables()[0]));
	}

	@Test
	public void diamondTiersAndTheHotCap() {
		// Circle 9 starts at 9995 heat with the blue icon. The same 10 gives 10005 and the
		// hongzuan icon, and a reopened screen shows the value capped as 9999+.
		CircleDetailActivity a = circle("13800000002", 9);
		TextView hot = (TextView) a.findViewById(R.id.lan_re);
		assertEquals("钻石圈", ((TextView) a.findViewById(R.id.base_title)).getText().toString());
		assertEquals("热度 9995", hot.getText().toString());
		assertEquals(R.drawable.blue_zuan, icon(hot.getCompoundDrawables()[0]));
		a.findViewById(R.id.lan_songzuan).performClick();
		pop(R.id.btn_4).performClick();
		await(() -> "热度10005".equals(hot.getText().toString()));
		assertEquals(R.drawable.hongzuan, icon(hot.getCompoundDrawables()[0]));
		assertEquals("热度 9999+", text(circle(null, 9), R.id.lan_re));
	}

	@Test
	public void theOwnerDeletesPinsAndUnpins() {
		// Only the owner sees the more button; for the second account the row hides it.
		assertEquals(View.GONE, row(circle("13800000002", 1), 8).findViewById(R.id.p_more).getVisibility());
		CircleDetailActivity a = circle("13800000001", 1);
		row(a, 8).findViewById(R.id.p_more).performClick();
		pop(R.id.popB1).performClick();
		await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// A deleted post has no row left, so pos gives -1.
		assertEquals(-1, pos(a, 8));
		row(a, 9).findViewById(R.id.p_more).performClick();
		assertEquals("置顶帖子", ((TextView) pop(R.id.popB2)).getText().toString());
		pop(R.id.popB2).performClick();
		await(() -> "置顶成功".equals(ShadowToast.getTextOfLatestToast()));
		// Pinning moves post 9 to index 0. Post 1's menu then also offers to unpin, and after
		// unpinning it, post 9 stays first with post 2 next.
		assertEquals(9, a.lists.get(0).subject_id);
		row(a, 1).findViewById(R.id.p_more).performClick();
		assertEquals("取消置顶", ((TextView) pop(R.id.popB2)).getText().toString());
		pop(R.id.popB2).performClick();
		await(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
		await(() -> a.lists.get(0).subject_id == 9 && a.lists.get(1).subject_id == 2);
		// A screen reopened without a login shows the same pin order, with the deleted post still
		// gone.
		CircleDetailActivity b = circle(null, 1);
		assertEquals(9, b.lists.get(0).subject_id);
		assertEquals(-1, pos(b, 8));
	}
}
