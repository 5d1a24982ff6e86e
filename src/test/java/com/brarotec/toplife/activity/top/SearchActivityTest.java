/*
 * Robolectric test of the search screen opened by keyword (type 0) and by channel (type 1 with a
 * master id). It checks the first page of 15, paging from the footer, refresh, and the Intent each
 * row or row button starts.
 */
package com.brarotec.toplife.activity.top;

import static com.brarotec.toplife.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.brarotec.toplife.R;
import com.brarotec.toplife.model.DrModel;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
	static final String IMG = "http://app.service.example/img/";

	@Before
	public void setUp() {
		startServer();
	}

	/**
	 * Clicks the private footer text for the next page, then waits for the expected count and for
	 * loading to end, so a page that adds nothing still finishes.
	 */
	private static void more(SearchActivity s, int expected) {
		((TextView) ReflectionHelpers.getField(s.listView, "footerText")).performClick();
		await(() -> s.lists.size() == expected && !(Boolean) ReflectionHelpers.getField(s.listView, "loading"));
	}

	@Test
	public void searchesByKeyAndByChannelWithPagingAndOpensEachResult() {
		SearchActivity byKey = Robolectric.buildActivity(SearchActivity.class,
				new Intent().putExtra("type", 0).putExtra("key", "好物")).setup().get();
		await(() -> byKey.lists.size() == 15);
		assertEquals("一周好物推荐", byKey.lists.get(0).title);
		// Only 15 keyword results exist, so paging adds none and the footer says there is no more.
		more(byKey, 15);
		assertEquals("没有更多了", ((TextView) ReflectionHelpers.getField(byKey.listView, "footerText")).getText().toString());

		SearchActivity s = Robolectric.buildActivity(SearchActivity.class,
				new Intent().putExtra("type", 1).putExtra("master", "1")).setup().get();
		List<DrModel> lists = s.lists;
		await(() -> lists.size() == 15);
		// The channel has 16 results; refreshing brings the list back to the first 15.
		more(s, 16);
		assertEquals("好物清单第14期", lists.get(15).title);
		s.listView.startRefresh();
		await(() -> lists.size() == 15);

		ListView list = s.listView;
		List<String> row = texts(list.getAdapter().getView(1, null, list));
		assertTrue(row.toString(), row.containsAll(List.of("小明", "一周好物推荐")));
		// Rows open different pages: position 1 a top list with id and title, position 3 a page
		// URL, and position 3's button an evaluation URL.
		list.performItemClick(null, 1, 0);
		Intent top = shadowOf(s).getNextStartedActivity();
		assertEquals("RECOMMENDTOPLIST", top.getStringExtra("page"));
		assertEquals("1", top.getStringExtra("toplistId"));
		assertEquals("编辑精选的十件小物", top.getStringExtra("title"));
		list.performItemClick(null, 3, 0);
		Intent page = shadowOf(s).getNextStartedActivity();
		assertEquals("LISTTOPLIFE", page.getStringExtra("page"));
		assertEquals(IMG + "top_6.png", page.getStringExtra("url"));
		list.getAdapter().getView(3, null, list).findViewById(R.id.t_item_button).performClick();
		Intent eval = shadowOf(s).getNextStartedActivity();
		assertEquals("EVALUATING", eval.getStringExtra("page"));
		assertEquals(IMG + "eval_6.png", eval.getStringExtra("url"));
	}
}
