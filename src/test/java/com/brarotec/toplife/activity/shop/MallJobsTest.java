/*
 * Robolectric tests that drive the mall screens end to end: the shop home, goods lists by category
 * and by search with paging, and the goods detail with likes, cart and purchase. They also cover
 * the guest and points-goods refusals. Each test opens an activity with open(), waits for its
 * loaded state, and clicks views. It then checks either activity fields, often private ones read
 * through ReflectionHelpers, or the Intent the click started. started() takes Intents in launch
 * order and toast() resets the toast shadow after each match, so each check sees only what the
 * last step produced. OrderJobsTest reuses these static helpers.
 */
package com.brarotec.toplife.activity.shop;

import static com.brarotec.toplife.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.brarotec.toplife.R;
import com.brarotec.toplife.activity.group.CommentListActivity;
import com.brarotec.toplife.activity.group.PostInfoActivity;
import com.brarotec.toplife.activity.html5.Html5Activity;
import com.brarotec.toplife.activity.login.LoginActivity;
import com.brarotec.toplife.adapter.RecyclingPagerAdapter;
import com.brarotec.toplife.logic.BaseManager;
import com.brarotec.toplife.model.Goods;
import com.brarotec.toplife.view.fresh.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MallJobsTest {
	/**
	 * Prefix of the image keys and page URLs the tests expect from the server's data.
	 */
	static final String IMG = "http://app.service.example/img/";

	@Before
	public void setUp() {
		startServer();
	}

	static Intent started(Activity a) {
		// Removes and returns the oldest started Intent no earlier call has taken, or null when
		// none is pending, which the guest checks rely on.
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Builds an activity and takes it through setup() with extras given as alternating key and
	 * value. For example, open(GoodsListActivity.class, "type", 5, "key", "x") gives int extra
	 * type 5 and String extra key "x". Values that are not Integer are cast to String.
	 */
	static <T extends Activity> T open(Class<T> c, Object... extras) {
		Intent i = new Intent();
		for (int k = 0; k < extras.length; k += 2) {
			if (extras[k + 1] instanceof Integer) i.putExtra((String) extras[k], (int) (Integer) extras[k + 1]);
			else i.putExtra((String) extras[k], (String) extras[k + 1]);
		}
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static void toast(String text) {
		// Waits until the newest toast has exactly this text; the reset keeps a later call from
		// matching the same toast again.
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** Waits until the failed request has closed its loading dialog. */
	static void failed() {
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Sends only a down at y = from and an up at y = to, with no move between. 600 to 100 is an
	 * upward drag that asks for the next page at the bottom; 100 to 600 is a downward drag that
	 * refreshes at the top.
	 */
	static void pull(View v, float from, float to) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, from, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, to, 0));
	}

	@Test
	public void mallHomePairsGoodsShowsAdsAndHeaderAndOpensEachPage() {
		ShopActivity shop = open(ShopActivity.class);
		List<Goods[]> rows = shop.lists;
		await(() -> rows.size() == 2 && shop.headerImage4.getTag(R.id.util_image_key) != null);
		// three goods: [1, 2] and [3, blank]; the blank cell is hidden
		assertEquals(2, rows.get(0)[1].id);
		assertEquals(3, rows.get(1)[0].id);
		assertEquals(0, rows.get(1)[1].id);
		ListView list = (ListView) shop.findViewById(R.id.list_shop);
		// Adapter positions 2 and 3 hold goods rows 0 and 1, so two entries come before the goods;
		// position 3 is the row with the padding cell.
		View row2 = list.getAdapter().getView(3, null, list);
		assertEquals(View.INVISIBLE, row2.findViewById(R.id.t2).getVisibility());
		assertTrue(texts(row2).contains("达人手作香薰蜡烛"));
		assertEquals(2, (int) ReflectionHelpers.getField(shop.mIndicator, "count"));
		RecyclingPagerAdapter ads = (RecyclingPagerAdapter) shop.autoViewPager.getAdapter();
		// The ad adapter reports Integer.MAX_VALUE pages, and pager position 3 selects indicator
		// entry 1, so positions wrap round the indicator's two entries (3 mod 2 = 1).
		assertEquals(Integer.MAX_VALUE, ads.getCount());
		shop.autoViewPager.setCurrentItem(3);
		assertEquals(1, (int) ReflectionHelpers.getField(shop.mIndicator, "selection"));
		View[] h = { shop.headerImage1, shop.headerImage2, shop.headerImage3, shop.headerImage4 };
		for (int i = 0; i < 4; i++) {
			assertTrue(h[i].getTag(R.id.util_image_key).toString().startsWith(IMG + "header_" + (i + 1)));
		}
		// After a refresh the row count and indicator count are still 2, so a refresh replaces the
		// goods and ads rather than appending.
		shop.onRefresh();
		settle(800);
		assertEquals(2, rows.size());
		assertEquals(2, (int) ReflectionHelpers.getField(shop.mIndicator, "count"));

		View header = ReflectionHelpers.getField(shop, "header");
		int[] ids = { R.id.b_h1, R.id.b_h2, R.id.b_h3, R.id.b_h4 };
		// Expected list type per button: b_h1 opens type 1, b_h2 type 4, b_h3 type 2 and b_h4 type
		// 3, so button order is not type order.
		int[] types = { 1, 4, 2, 3 };
		for (int i = 0; i < 4; i++) {
			header.findViewById(ids[i]).performClick();
			assertEquals(types[i], started(shop).getIntExtra("type", 0));
		}
		list.getAdapter().getView(2, null, list).findViewById(R.id.t2).performClick();
		assertEquals(2, next(shop, GoodsDetailActivity.class).getIntent().getIntExtra("productId", 0));

		// a guest is asked to log in, by the cart button and by an ad
		shop.getTitleRightButton2().performClick();
		// Idling the main looper runs work the dialog click posted, before the started Intent is
		// read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), started(shop).getComponent().getClassName());
		ads.getView(0, null, shop.autoViewPager).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertNull(started(shop));

		login("13800000001", "123456");
		shop.getTitleRightButton2().performClick();
		assertEquals(ShopCarActivity.class.getName(), started(shop).getComponent().getClassName());
		ads.getView(2, null, shop.autoViewPager).performClick();
		assertEquals(5, next(shop, PostInfoActivity.class).getIntent().getIntExtra("id", 0));
		ads.getView(1, null, shop.autoViewPager).performClick();
		Intent page = started(shop);
		assertEquals(Html5Activity.class.getName(), page.getComponent().getClassName());
		assertEquals(IMG + "mall_ad_2_page.png", page.getStringExtra("url"));
		assertEquals("SKIP", page.getStringExtra("page"));
	}

	/**
	 * Re-reads the private field on each call, so a waiting lambda sees whatever list the activity
	 * holds at that moment.
	 */
	private List<Goods> goods(GoodsListActivity a) {
		return ReflectionHelpers.getField(a, "goodList");
	}

	private List<String> names(GoodsListActivity a) {
		List<String> n = new ArrayList<String>();
		for (Goods g : goods(a)) n.add(g.name);
		return n;
	}

	@Test
	public void goodsListsByCategoryAndKeyPageAndOpenTheDetail() {
		String[] titles = { "达人定制", "高级定制", "积分商城", "TOP生活" };
		String[] firsts = { "达人手绘马克杯", "高级定制香水", "积分兑换环保袋", "TOP生活骨瓷茶杯" };
		for (int type = 1; type <= 4; type++) {
			GoodsListActivity a = open(GoodsListActivity.class, "type", type);
			await(() -> goods(a).size() > 0);
			assertTrue(texts(a.getWindow().getDecorView()).contains(titles[type - 1]));
			assertEquals(firsts[type - 1], names(a).get(0));
			// Type 4 yields ten goods on its first load, the others three; the paging loop below
			// starts from those ten.
			assertEquals(type == 4 ? 10 : 3, goods(a).size());
			GridView grid = ((PullToRefreshGridView) a.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
			View cell = grid.getAdapter().getView(0, null, grid);
			assertTrue(texts(cell).contains(type == 3 ? "50积分" : "￥" + goods(a).get(0).price));
			grid.performItemClick(cell, 0, 0);
			Intent detail = started(a);
			assertEquals(goods(a).get(0).id, detail.getIntExtra("productId", 0));
			// Only points goods pass a score (50 for type 3) and only type 4 passes libao 1; the
			// defaults -1 and 0 show a missing extra.
			assertEquals(type == 3 ? 50 : -1, detail.getIntExtra("score", -1));
			assertEquals(type == 4 ? 1 : 0, detail.getIntExtra("libao", 0));
		}
		for (Object[] c : new Object[][] { { 4, null }, { 5, "TOP生活" } }) {
			GoodsListActivity a = c[1] == null ? open(GoodsListActivity.class, "type", 4)
					: open(GoodsListActivity.class, "type", 5, "key", c[1]);
			View grid = a.findViewById(R.id.pull_refresh_grid);
			await(() -> goods(a).size() == 10);
			GridView gv = ((PullToRefreshGridView) grid).getRefreshableView();
			gv.setSelection(9);
			await(() -> !gv.canScrollVertically(1));
			// A failed next-page request shows the failure toast; the next successful pull then
			// adds exactly one goods, 10 to 11.
			offline(BaseManager.class, () -> { pull(grid, 600, 100); toast("获取失败"); });
			pull(grid, 600, 100);
			await(() -> goods(a).size() == 11);
			assertEquals("TOP生活旅行颈枕", names(a).get(10));
			gv.setSelection(0);
			await(() -> !gv.canScrollVertically(-1));
			// A failed refresh keeps the eleven goods, while a successful one replaces them with
			// the first ten.
			offline(BaseManager.class, () -> { pull(grid, 100, 600); toast("获取失败"); });
			assertEquals(11, goods(a).size());
			pull(grid, 100, 600);
			await(() -> goods(a).size() == 10);
		}
		GoodsListActivity none = open(GoodsListActivity.class, "type", 5, "key", "没有这种商品");
		toast("没有满足条件的商品");
		assertTrue(texts(none.getWindow().getDecorView()).contains("商品搜索"));
	}

	@Test
	public void aRecycledGridCellDropsTheLastPicture() {
		GoodsListActivity a = open(GoodsListActivity.class, "type", 1);
		await(() -> goods(a).size() == 3);
		GridView grid = ((PullToRefreshGridView) a.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		View cell = grid.getAdapter().getView(0, null, grid);
		ImageView img = (ImageView) cell.findViewById(R.id.img);
		await(() -> img.getDrawable() != null);
		goods(a).get(1).imgPath = null;
		// Passing the old cell as convertView reuses it for position 1, whose imgPath is now null;
		// the picture drawn for goods 0 must not remain.
		grid.getAdapter().getView(1, cell, grid);
		assertNull(img.getDrawable());
	}

	@Test
	public void goodsDetailShowsLikesAddsToCartBuysAndOpensItsPages() {
		login("13800000001", "123456");
		GoodsDetailActivity d = open(GoodsDetailActivity.class, "productId", 1);
		await(() -> d.goodslModel != null);
		List<String> t = texts(d.getWindow().getDecorView());
		assertTrue(t.toString(), t.containsAll(List.of("达人手绘马克杯", "¥89.00", "商品评论: (2)", "图案很可爱，质量不错", "TOP生活骨瓷茶杯")));
		assertEquals(List.of(IMG + "goods_1a.png", IMG + "goods_1b.png"), d.imgLists);

		((RecyclingPagerAdapter) d.goodsPhoto.getAdapter()).getView(3, null, d.goodsPhoto).performClick();
		GoodsPhotoActivity photos = next(d, GoodsPhotoActivity.class);
		assertEquals(d.imgLists, photos.imgLists);
		assertEquals(1, photos.goodsPhoto.getCurrentItem());
		assertEquals(200, photos.goodsPhoto.getAdapter().getCount());

		d.findViewById(R.id.commentList).performClick();
		CommentListActivity comments = next(d, CommentListActivity.class);
		await(() -> ((List<?>) ReflectionHelpers.getField(comments, "lists")).size() == 2);

		d.like.performClick();
		toast("点赞成功");
		// A second screen of the same product loads liked "1", so the like reached the server; the
		// first screen's next click then unlikes.
		GoodsDetailActivity again = open(GoodsDetailActivity.class, "productId", 1);
		await(() -> again.goodslModel != null);
		assertEquals("1", again.goodslModel.liked);
		d.like.performClick();
		toast("取消点赞");
		assertEquals("0", d.goodslModel.liked);

		d.goodsListView.performItemClick(null, 0, 0);
		GoodsDetailActivity bundled = next(d, GoodsDetailActivity.class);
		await(() -> bundled.goodslModel != null);
		assertEquals("TOP生活骨瓷茶杯", bundled.goodslModel.name);

		// The plus button raises the quantity from 1 to 2. In the attribute window, the second
		// option of the second attribute group is picked.
		d.findViewById(R.id.jia).performClick();
		d.findViewById(R.id.btn_addCart).performClick();
		View pop = d.GoodsWindow.getContentView();
		RadioGroup colour = (RadioGroup) ((ViewGroup) pop.findViewById(R.id.view_goods_attrs)).getChildAt(1);
		colour.getChildAt(1).performClick();
		pop.findViewById(R.id.view_goods_ok).performClick();
		toast("加入购物车成功");
		ShopCarActivity cart = open(ShopCarActivity.class);
		await(() -> cart.goodsList.size() == 3);
		Goods added = cart.goodsList.get(2);
		assertEquals("2", added.goods_num);
		assertTrue(added.goods_attr.contains("黑色"));

		// Buying keeps quantity 2, so checkout gets price 2 × 89.00 = "178.0" for goods id "1".
		d.findViewById(R.id.btn_buy).performClick();
		d.GoodsWindow.getContentView().findViewById(R.id.view_goods_ok).performClick();
		Intent buy = started(d);
		assertEquals(CountActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("1", buy.getStringExtra("goods_id_list"));
		assertEquals("178.0", buy.getStringExtra("price"));

		d.findViewById(R.id.g_d_introduce).performClick();
		Intent intro = started(d);
		assertEquals("SKIP", intro.getStringExtra("page"));
		assertEquals(IMG + "goods_1_intro.png", intro.getStringExtra("url"));
	}

	@Test
	public void detailButtonsWaitForAFailedLoad() {
		GoodsDetailActivity[] d = { null };
		// Opened while BaseManager requests fail, and held until the loading dialog closes, so the
		// model never loads; the one-element array carries the activity out of the lambda.
		offline(BaseManager.class, () -> { d[0] = open(GoodsDetailActivity.class, "productId", 1); failed(); });
		// Like, share and introduction start nothing without the model, while the comment list
		// opens from the product id alone, giving goods_id 1.
		d[0].like.performClick();
		d[0].findViewById(R.id.g_p_shar).performClick();
		d[0].findViewById(R.id.g_d_introduce).performClick();
		assertNull(started(d[0]));
		d[0].findViewById(R.id.commentList).performClick();
		assertEquals(1, started(d[0]).getIntExtra("goods_id", 0));
	}

	@Test
	public void cartRefusesGuestsAndPointsGoods() {
		GoodsDetailActivity guest = open(GoodsDetailActivity.class, "productId", 1);
		await(() -> guest.goodslModel != null);
		guest.findViewById(R.id.btn_addCart).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		login("13800000001", "123456");
		// With score 50 the detail shows a points price, and confirming add to cart ends in a
		// refusal toast instead of a cart entry.
		GoodsDetailActivity points = open(GoodsDetailActivity.class, "productId", 10, "score", 50);
		await(() -> points.goodslModel != null);
		assertTrue(texts(points.getWindow().getDecorView()).contains("50积分"));
		points.findViewById(R.id.btn_addCart).performClick();
		points.GoodsWindow.getContentView().findViewById(R.id.view_goods_ok).performClick();
		assertEquals("积分商城的商品不能加入购物车", ShadowToast.getTextOfLatestToast());
	}
}
