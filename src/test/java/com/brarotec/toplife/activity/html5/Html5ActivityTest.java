/*
 * Checks Html5Activity, which picks what its WebView loads from the "page" extra and exposes a
 * JavaScript bridge named "TopLife". open builds the activity through its full lifecycle with a
 * given intent, and web finds its WebView, whose shadow reports the last loaded URL and the
 * registered bridge. The tests cover three paths: pages loading a given URL or a bundled asset,
 * bridge requests whose replies return to the page, and search routing by where the search came
 * from.
 */
package com.brarotec.toplife.activity.html5;

import static com.brarotec.toplife.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.brarotec.toplife.R;
import com.brarotec.toplife.activity.shop.GoodsListActivity;
import com.brarotec.toplife.activity.top.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Html5ActivityTest {
	@Before
	public void setUp() {
		startServer();
	}

	private static Html5Activity open(Intent i) {
		return Robolectric.buildActivity(Html5Activity.class, i).setup().get();
	}

	private static WebView web(Html5Activity a) {
		return (WebView) a.findViewById(R.id.html5_web);
	}

	@Test
	public void urlPagesLoadTheirUrlAndAssetPagesGetTheirExtras() {
		String url = "http://app.service.example/img/goods_1_intro.png";
		// Each of these three pages loads the "url" extra unchanged.
		for (String page : new String[] { "SKIP", "EVALUATING", "LISTTOPLIFE" }) {
			Html5Activity a = open(new Intent().putExtra("page", page).putExtra("url", url));
			assertEquals(url, shadowOf(web(a)).getLastLoadedUrl());
		}
		// RECOMMENDTOPLIST loads the bundled recommendtoplist.html, carries its extras as query
		// parameters such as toplistId=1, and shows the title extra in the window.
		Html5Activity list = open(new Intent().putExtra("page", "RECOMMENDTOPLIST").putExtra("toplistId", "1").putExtra("title", "编辑精选"));
		String loaded = shadowOf(web(list)).getLastLoadedUrl();
		assertTrue(loaded, loaded.startsWith("file:///android_asset/html5/recommendtoplist.html?"));
		assertTrue(loaded, loaded.contains("toplistId=1"));
		assertTrue(texts(list.getWindow().getDecorView()).contains("编辑精选"));
	}

	@Test
	public void pageRequestsReachTheBackendAndComeBackToThePage() {
		Html5Activity a = open(new Intent().putExtra("page", "RECOMMENDTOPLIST"));
		Html5Activity.Bridge bridge = (Html5Activity.Bridge) shadowOf(web(a)).getJavascriptInterface("TopLife");
		// request takes a backend path, a JSON body and a callback name; the reply arrives
		// asynchronously as a javascript: URL calling that callback with the server's JSON.
		bridge.request("TopLife/search", "{\"keyword\":\"露营\",\"start\":0,\"limit\":15}", "show");
		await(() -> shadowOf(web(a)).getLastLoadedUrl().startsWith("javascript:show({"));
		String reply = shadowOf(web(a)).getLastLoadedUrl();
		// The reply must carry code 1000, include the entry that matches the keyword and leave out
		// one that does not.
		assertTrue(reply, reply.contains("\"code\":1000") && reply.contains("城市周边露营地") && !reply.contains("大理慢生活"));
	}

	@Test
	public void searchPageLeadsToGoodsFromTheMallAndToTopArticlesOtherwise() {
		// With searchFrom "mall" a search opens GoodsListActivity with type 5 and the keyword as
		// "key".
		Html5Activity mall = open(new Intent().putExtra("page", "SEARCH").putExtra("searchFrom", "mall"));
		((Html5Activity.Bridge) shadowOf(web(mall)).getJavascriptInterface("TopLife")).search("马克杯");
		GoodsListActivity goods = next(mall, GoodsListActivity.class);
		assertEquals(5, goods.getIntent().getIntExtra("type", 0));
		assertEquals("马克杯", goods.getIntent().getStringExtra("key"));
		// Without searchFrom the same call opens SearchActivity with type 0 instead.
		Html5Activity top = open(new Intent().putExtra("page", "SEARCH"));
		((Html5Activity.Bridge) shadowOf(web(top)).getJavascriptInterface("TopLife")).search("露营");
		SearchActivity s = next(top, SearchActivity.class);
		assertEquals(0, s.getIntent().getIntExtra("type", -1));
		assertEquals("露营", s.getIntent().getStringExtra("key"));
	}
}
