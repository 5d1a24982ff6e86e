/*
 * Drives the circle and guide screens under Robolectric against the local server: a circle detail
 * opened as a phone user, its picture, video and voice rows, the member list, the apply-play
 * screen and the AdActivity guide pager. The shared helpers come from TestSupport and
 * CircleDetailJobsTest, and each screen is reached through the intent the previous click started,
 * so the order of clicks matters. Playback is faked by registering media info with
 * ShadowMediaPlayer and advancing the main looper by hand.
 */
package com.brarotec.toplife.activity.group;

import static com.brarotec.toplife.TestSupport.*;
import static com.brarotec.toplife.activity.group.CircleDetailJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.brarotec.toplife.R;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.activity.login.OtherLoginActivity;
import com.brarotec.toplife.model.AdModel;
import com.brarotec.toplife.util.Util;
import com.brarotec.toplife.vitamio.demo.VideoViewBuffer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class GroupScreensJobsTest {
	@Before
	public void setUp() {
		// Runs before each test so every request the screens make has a server to answer it.
		startServer();
	}

	@Test
	public void picturesVideosVoiceMembersAndApplyPlayOpen() {
		CircleDetailActivity a = circle("13800000002", 1);
		row(a, 3).findViewById(R.id.img_picture).performClick();
		ShowImageActivity img = next(a, ShowImageActivity.class);
		// A list position minus 2 gives the index into a.lists, so the picture screen must receive
		// the img field of that same row as its "url" extra.
		assertEquals(a.lists.get(pos(a, 3) - 2).img, img.getIntent().getStringExtra("url"));
		img.findViewById(R.id.show_img).performClick();
		assertTrue(img.isFinishing());
		row(a, 4).findViewById(R.id.b_play).performClick();
		VideoViewBuffer video = next(a, VideoViewBuffer.class);
		assertEquals("http://app.service.example/upload/video_4.mp4", video.getIntent().getStringExtra("path"));
		String clip = "http://app.service.example/upload/voice_3.amr";
		// The voice URL must be registered before the click, or ShadowMediaPlayer cannot prepare
		// it; MediaInfo(1000, 0) gives a one-second clip with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a, Uri.parse(clip)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		Button voice = (Button) row(a, 3).findViewById(R.id.b_voice);
		voice.performClick();
		// While the clip plays the label shows the stop glyph and 12 seconds, so the length comes
		// from the row data and not from the 1000 ms clip.
		assertEquals("■ 12\"", voice.getText().toString());
		// Advancing the looper 2 seconds passes the end of the one-second clip, and completion
		// puts the play glyph back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("▶ 12\"", voice.getText().toString());
		View membersButton = a.findViewById(R.id.base_text);
		// The members button is GONE, but performClick does not check visibility, so its click
		// handler still opens the member list.
		assertEquals(View.GONE, membersButton.getVisibility());
		membersButton.performClick();
		CirclrItemActivity members = next(a, CirclrItemActivity.class);
		// The member list loads asynchronously, so the test waits until both members have arrived
		// before reading rows.
		await(() -> members.lists.size() == 2);
		ListView lv = (ListView) members.findViewById(R.id.member_list);
		// Adapter positions 1 and 2 hold the members, and the first two texts of each row are the
		// nickname and the role.
		assertEquals(java.util.Arrays.asList("小明", "圈主"), texts(lv.getAdapter().getView(1, null, lv)).subList(0, 2));
		assertEquals(java.util.Arrays.asList("小红", "成员"), texts(lv.getAdapter().getView(2, null, lv)).subList(0, 2));
		// The apply screen is built directly with no extras and only has to show its heading text.
		ApplyPlayActivity play = Robolectric.buildActivity(ApplyPlayActivity.class).setup().get();
		assertTrue(texts(play.findViewById(R.id.base_content)).contains("活动报名"));
	}

	@Test
	public void theGuidePagerLeadsToTheWelcomeScreen() throws Exception {
		// Three PNG files written into the dimg folder under the image path become the pages of
		// style 2, which the check of 3 adModels confirms.
		File dir = new File(TianNvApplication.getInstance().getImagePath() + "dimg");
		dir.mkdirs();
		for (int i = 0; i < 3; i++) java.nio.file.Files.write(new File(dir, i + ".png").toPath(), PNG);
		AdActivity ad = Robolectric.buildActivity(AdActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AdActivity.class).putExtra("style", 2)).setup().get();
		ViewPager pager = (ViewPager) ad.findViewById(R.id.ad_autoViewPager);
		assertEquals(3, ad.adModels.size());
		// Clicking either of the first two pages must start nothing.
		for (int i = 0; i < 2; i++) {
			pager.setCurrentItem(i);
			((View) pager.getAdapter().instantiateItem(pager, i)).performClick();
			assertNull(shadowOf(ad).getNextStartedActivity());
		}
		// Only the last page opens OtherLoginActivity, finishes the ad screen and stores "1" under
		// isFirst.
		pager.setCurrentItem(2);
		((View) pager.getAdapter().instantiateItem(pager, 2)).performClick();
		next(ad, OtherLoginActivity.class);
		assertTrue(ad.isFinishing());
		assertEquals("1", Util.readXML(ad, "isFirst"));
		// Style 1 takes its pages from the "list" extra instead of the folder, so with two models
		// index 1 is the last page and clicking it also opens the welcome screen.
		ArrayList<AdModel> list = new ArrayList<AdModel>(ad.adModels.subList(0, 2));
		AdActivity one = Robolectric.buildActivity(AdActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				AdActivity.class).putExtra("style", 1).putExtra("list", list)).setup().get();
		ViewPager p1 = (ViewPager) one.findViewById(R.id.ad_autoViewPager);
		((View) p1.getAdapter().instantiateItem(p1, 1)).performClick();
		next(one, OtherLoginActivity.class);
	}
}
