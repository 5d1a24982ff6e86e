/*
 * Robolectric tests for the purchase flow that follows the mall screens. They cover cart totals
 * and edit mode, checkout with the default or a picked address, and placing cash and points
 * orders. They also cover the address book and the order list with logistics, assessments and
 * returns. Each test logs in, then moves between screens by reading the started Intent, building
 * the next activity from it and handing its result back with receiveResult. Changes made on the
 * server earlier in a test, such as a new default address or an emptied cart, are what its later
 * steps assert.
 */
package com.brarotec.toplife.activity.shop;

import static com.brarotec.toplife.TestSupport.*;
import static com.brarotec.toplife.activity.shop.MallJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brarotec.toplife.R;
import com.brarotec.toplife.activity.account.KuaiDiDetailsActivity;
import com.brarotec.toplife.activity.group.CommentListActivity;
import com.brarotec.toplife.logic.BaseManager;
import com.brarotec.toplife.model.Goods;
import com.brarotec.toplife.model.Order;
import com.brarotec.toplife.model.ReceiveAddress;
import com.brarotec.toplife.view.ShopCarView;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
	@Before
	public void setUp() {
		startServer();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static ShopCarActivity cart() {
		ShopCarActivity cart = open(ShopCarActivity.class);
		// isOnCreat is private; its turning false is taken as the end of the first cart load.
		await(() -> !(Boolean) ReflectionHelpers.getField(cart, "isOnCreat"));
		return cart;
	}

	static List<Order> orders(OrderActivity o, int n) {
		// Waits for exactly n orders and returns the activity's own list, so edits to its goods
		// show in rows built afterwards.
		List<Order> list = ReflectionHelpers.getField(o, "orderList");
		await(() -> list.size() == n);
		return list;
	}

	/** The views of item i of order row r. */
	static View item(OrderActivity o, int r, int i) {
		// Order row r sits at adapter position r + 1; each row has its own goods ListView, whose
		// item i is built fresh on every call.
		ListView goods = (ListView) list(o).getAdapter().getView(r + 1, null, list(o)).findViewById(R.id.goodList);
		return goods.getAdapter().getView(i, null, goods);
	}

	@Test
	public void cartTotalsSelectionEditsRemovesAndChecksOut() {
		login("13800000001", "123456");
		ShopCarActivity cart = cart();
		ShopCarView bag = (ShopCarView) cart.linear_list.getChildAt(0), scarf = (ShopCarView) cart.linear_list.getChildAt(1);
		// One bag at 129 plus two scarves at 299 gives 727 over 3 items; unchecking the bag leaves
		// 598 = 2 × 299.
		assertEquals("727", text(cart, R.id.t_money));
		assertEquals("3", text(cart, R.id.t_total));
		bag.check.performClick();
		assertEquals("598", text(cart, R.id.t_money));
		assertFalse(((CheckBox) cart.findViewById(R.id.all_check)).isChecked());
		scarf.check.performClick();
		assertEquals("0", text(cart, R.id.t_total));
		cart.findViewById(R.id.b_count).performClick();
		assertEquals("没有选中商品", ShadowToast.getTextOfLatestToast());
		cart.findViewById(R.id.all_check).performClick();
		assertEquals("727", text(cart, R.id.t_money));

		// In edit mode checkout is refused. Plus makes three scarves, 129 + 3 × 299 = 1,026, shown
		// with a grouping comma. Deleting the bag leaves 897 = 3 × 299.
		cart.findViewById(R.id.b_complete).performClick();
		cart.findViewById(R.id.b_count).performClick();
		assertEquals("编辑状态不能结算", ShadowToast.getTextOfLatestToast());
		scarf.findViewById(R.id.view_car_plus).performClick();
		assertEquals("1,026", text(cart, R.id.t_money));
		bag.findViewById(R.id.view_car_delete).performClick();
		assertEquals("897", text(cart, R.id.t_money));
		// A save tried while requests fail only closes its loading dialog; the later clicks end
		// with the success toast, and a fresh cart shows one goods with quantity 3.
		offline(BaseManager.class, () -> { cart.findViewById(R.id.b_complete).performClick(); failed(); });
		cart.findViewById(R.id.b_complete).performClick();
		cart.findViewById(R.id.b_complete).performClick();
		toast("编辑成功");
		ShopCarActivity again = cart();
		assertEquals(1, again.goodsList.size());
		assertEquals("3", again.goodsList.get(0).goods_num);

		// Checkout from the cart marks the Intent with shopcar true and passes the remaining
		// goods, goods_id 5.
		cart.findViewById(R.id.b_count).performClick();
		Intent checkout = shadowOf(cart).getNextStartedActivity();
		assertTrue(checkout.getBooleanExtra("shopcar", false));
		assertEquals(5, ((List<Goods>) checkout.getSerializableExtra("goodsList")).get(0).goods_id);
	}

	@Test
	public void checkoutTakesTheDefaultOrPickedAddressAndPlacesTheOrder() {
		login("13800000001", "123456");
		ShopCarActivity cart = cart();
		cart.findViewById(R.id.b_count).performClick();
		CountActivity count = next(cart, CountActivity.class);
		await(() -> text(count, R.id.count_address).contains("建国路88号"));
		assertEquals("合计：¥727.00", text(count, R.id.count_total));
		ListView rows = (ListView) count.findViewById(R.id.count_list);
		assertTrue(texts(rows.getAdapter().getView(1, null, rows)).containsAll(List.of("TOP生活羊毛围巾", "TP0002", "299.00", "2")));

		count.findViewById(R.id.count_address).performClick();
		Intent pick = shadowOf(count).getNextStartedActivity();
		// The address picker is handed the current default, id 1.
		assertEquals(1, ((ReceiveAddress) pick.getSerializableExtra("defaultAddress")).getId());
		ReceiveAddressActivity r = Robolectric.buildActivity(ReceiveAddressActivity.class, pick).setup().get();
		ListView list = (ListView) r.findViewById(R.id.address_list);
		await(() -> list.getAdapter().getCount() == 2);
		list.getAdapter().getView(1, null, list).findViewById(R.id.view_address_default).performClick();
		await(() -> texts(list.getAdapter().getView(1, null, list)).contains("默认地址"));
		// Back from the picker, after making the second address the default, gives result code 20.
		// Handing that result to the checkout switches its address line.
		r.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(20, shadowOf(r).getResultCode());
		shadowOf(count).receiveResult(pick, 20, shadowOf(r).getResultIntent());
		assertTrue(text(count, R.id.count_address).contains("漕溪北路100号"));

		count.findViewById(R.id.count_submit).performClick();
		toast("订单提交成功");
		OrderActivity o = next(count, OrderActivity.class);
		// The placed order is listed first of three with both cart goods, and the cart is now
		// empty on the server.
		List<Order> placed = orders(o, 3);
		assertEquals(List.of("达人定制帆布包", "TOP生活羊毛围巾"), List.of(placed.get(0).goodsList.get(0).name, placed.get(0).goodsList.get(1).name));
		assertEquals(0, cart().goodsList.size());

		// A points goods bought at score 30 checks out at the default set above and totals in
		// points, not money.
		GoodsDetailActivity d = open(GoodsDetailActivity.class, "productId", 12, "score", 30);
		await(() -> d.goodslModel != null);
		d.findViewById(R.id.btn_buy).performClick();
		d.GoodsWindow.getContentView().findViewById(R.id.view_goods_ok).performClick();
		CountActivity points = next(d, CountActivity.class);
		await(() -> text(points, R.id.count_address).contains("漕溪北路100号"));
		ListView prow = (ListView) points.findViewById(R.id.count_list);
		assertTrue(texts(prow.getAdapter().getView(0, null, prow)).containsAll(List.of("积分：", "30", "1")));
		assertEquals("合计：30积分", text(points, R.id.count_total));
		points.findViewById(R.id.count_submit).performClick();
		toast("订单提交成功");
		assertTrue(orders(next(points, OrderActivity.class), 4).get(0).order_code.startsWith("11"));
	}

	@Test
	public void addressesListSetDefaultDeleteAddAndShow() {
		login("13800000001", "123456");
		ReceiveAddressActivity r = Robolectric.buildActivity(ReceiveAddressActivity.class,
				new Intent().putExtra("chooseAddress", (Serializable) null)).setup().get();
		ListView list = (ListView) r.findViewById(R.id.address_list);
		await(() -> list.getAdapter().getCount() == 2);
		assertTrue(texts(list.getAdapter().getView(0, null, list)).containsAll(List.of("小明", "13800000001", "北京北京朝阳区建国路88号", "默认地址")));
		list.getAdapter().getView(1, null, list).findViewById(R.id.view_address_default).performClick();
		await(() -> texts(list.getAdapter().getView(1, null, list)).contains("默认地址"));
		// Deleting the old default leaves one address, the new default.
		list.getAdapter().getView(0, null, list).findViewById(R.id.view_address_delete).performClick();
		toast("删除成功");
		await(() -> list.getAdapter().getCount() == 1);
		assertTrue(((ReceiveAddress) list.getAdapter().getItem(0)).isDefault());

		r.getTitleRightButton2().performClick();
		Intent add = shadowOf(r).getNextStartedActivity();
		NewAddressActivity n = Robolectric.buildActivity(NewAddressActivity.class, add).setup().get();
		n.getTitleRightButton2().performClick();
		assertEquals("收货人不能为空", ShadowToast.getTextOfLatestToast());
		int[] ids = { R.id.na_name, R.id.na_province, R.id.na_city, R.id.na_area, R.id.na_address, R.id.na_postalcode };
		String[] values = { "小李", "广东", "深圳", "南山区", "科技园1号", "518000" };
		// Fills name, province, city, area, street and postal code in id order; the phone is set
		// separately.
		for (int i = 0; i < ids.length; i++) ((EditText) n.findViewById(ids[i])).setText(values[i]);
		((EditText) n.findViewById(R.id.na_tel)).setText("13900000000");
		n.getTitleRightButton2().performClick();
		toast("保存成功");
		// A successful save sets result 20 and finishes; delivering that result makes the list
		// reload to two addresses.
		assertEquals(20, shadowOf(n).getResultCode());
		assertTrue(n.isFinishing());
		shadowOf(r).receiveResult(add, 20, null);
		await(() -> list.getAdapter().getCount() == 2);

		list.getAdapter().getView(1, null, list).performClick();
		AddressInfoActivity info = next(r, AddressInfoActivity.class);
		assertTrue(texts(info.getWindow().getDecorView()).containsAll(List.of(values)));
	}

	@Test
	public void ordersShowStatusesLogisticsReturnsAndReviews() {
		login("13800000001", "123456");
		OrderActivity o = open(OrderActivity.class);
		orders(o, 2);
		// Row 0 is a points order: its item shows score and status, and its total at position 1 is
		// in points.
		assertTrue(texts(item(o, 0, 0)).containsAll(List.of("积分兑换笔记本", "30积分", "待发货")));
		assertTrue(texts(list(o).getAdapter().getView(1, null, list(o))).contains("30 积分"));
		// Row 1's total, 197.0, uses the mug's member price 79.00. With vip_price cleared, the
		// rebuilt row gives 197 - 79 + 89 = 207.0.
		assertTrue(texts(list(o).getAdapter().getView(2, null, list(o))).contains("￥197.0"));
		View mug = item(o, 1, 0);
		assertTrue(texts(mug).containsAll(List.of("规格:白色,350ml", "￥79.00", "查看物流", "申请退货")));
		orders(o, 2).get(1).goodsList.get(0).vip_price = "0"; // no member price: the row and the total take 89.00
		assertTrue(texts(list(o).getAdapter().getView(2, null, list(o))).contains("￥207.0"));

		mug.findViewById(R.id.b_transport).performClick();
		KuaiDiDetailsActivity k = next(o, KuaiDiDetailsActivity.class);
		assertTrue(texts(k.getWindow().getDecorView()).containsAll(List.of("快递公司：顺丰速运", "运单号：SF1000000001")));

		item(o, 1, 1).findViewById(R.id.b_assess).performClick();
		// The row's second item already has an assessment, so its button refuses.
		assertEquals("不能重复评论", ShadowToast.getTextOfLatestToast());
		mug.findViewById(R.id.b_assess).performClick();
		Intent ask = shadowOf(o).getNextStartedActivity();
		assertEquals(List.of("1", "1"), List.of(ask.getStringExtra("goods_id"), ask.getStringExtra("order_id")));
		AssessActivity a = Robolectric.buildActivity(AssessActivity.class, ask).setup().get();
		((EditText) a.findViewById(R.id.e_text)).setText("杯子很好看");
		a.getTitleRightButton2().performClick();
		toast("评价成功");
		// Handing the assessment result back reloads the orders until the mug has is_comment "1";
		// its comment list then holds three entries, the new one first.
		shadowOf(o).receiveResult(ask, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		await(() -> "1".equals(orders(o, 2).get(1).goodsList.get(0).is_comment));
		CommentListActivity c = open(CommentListActivity.class, "goods_id", 1);
		List<JSONObject> cs = ReflectionHelpers.getField(c, "lists");
		await(() -> cs.size() == 3);
		assertEquals("杯子很好看", cs.get(0).optString("content"));

		// The return form refuses an empty reason; after a submit, the handed-back result reloads
		// the order until its item shows the returning status.
		item(o, 1, 0).findViewById(R.id.b_return).performClick();
		Intent back = shadowOf(o).getNextStartedActivity();
		ReturnGoodsActivity g = Robolectric.buildActivity(ReturnGoodsActivity.class, back).setup().get();
		g.findViewById(R.id.rg_submit).performClick();
		assertEquals("请填写退货原因", ShadowToast.getTextOfLatestToast());
		((EditText) g.findViewById(R.id.rg_reason)).setText("尺寸不合适");
		g.findViewById(R.id.rg_submit).performClick();
		toast("退货申请已提交");
		shadowOf(o).receiveResult(back, shadowOf(g).getResultCode(), null);
		await(() -> texts(item(o, 1, 0)).contains("退货中"));

		// A second account's single order shows the two final return states and a total of 257.0.
		login("13800000003", "123456");
		OrderActivity other = open(OrderActivity.class);
		orders(other, 1);
		assertTrue(texts(item(other, 0, 0)).contains("已退货"));
		assertTrue(texts(item(other, 0, 1)).contains("不同意退货"));
		assertTrue(texts(list(other).getAdapter().getView(1, null, list(other))).contains("￥257.0"));
	}

	/**
	 * Adapter positions of this list are one more than order rows, which item() accounts for.
	 */
	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.shop_list);
	}
}
