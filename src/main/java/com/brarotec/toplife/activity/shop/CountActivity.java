/*
 * Builds the checkout screen for an order and submits it. initData reads the goods list and
 * whether this is a points order or a money order, shows the total, then fetches the user's
 * addresses. addressHandler chooses the default address or, failing that, the first one. Tapping
 * the address opens ReceiveAddressActivity, whose result 20 can replace the chosen or default
 * address or trigger a reload. submit refuses to run without an address, builds the order JSON
 * from the buy-now extras or from goodsList, and on success opens OrderActivity with the same
 * goods and finishes.
 */
package com.brarotec.toplife.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brarotec.toplife.R;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.activity.BaseActivity;
import com.brarotec.toplife.adapter.CountAdapter;
import com.brarotec.toplife.logic.AddressManager;
import com.brarotec.toplife.logic.TopLifeManager;
import com.brarotec.toplife.model.Goods;
import com.brarotec.toplife.model.ReceiveAddress;
import com.brarotec.toplife.model.ResultModel;
import com.brarotec.toplife.util.ToastUtil;
import com.brarotec.toplife.util.http.model.JsonHttpResponseHandler;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结算: the goods from the cart ("shopcar") or from buy-now (goods_*_list, price, score, r_id),
 * their total, the delivery address, and the order submission.
 */
public class CountActivity extends BaseActivity {
	/**
	 * Kept for submit, which rereads shopcar, the goods_*_list extras and r_id from it.
	 */
	private Bundle extras;
	private List<Goods> goodsList;
	/**
	 * Set by the mere presence of a score extra, whatever its value. It switches the total to
	 * points and pay_type to "0".
	 */
	private boolean isScore;
	/**
	 * address is the one the order ships to. defaultAddress is the server's default, passed to the
	 * address screen and compared on return.
	 */
	private ReceiveAddress address, defaultAddress;
	private TextView t_address;

	@Override
	protected void initView() {
		setTitleText("结算");
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addContent(R.layout.activity_count);
		t_address = (TextView) findViewById(R.id.count_address);
		t_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CountActivity.this, ReceiveAddressActivity.class);
				intent.putExtra("defaultAddress", defaultAddress);
				intent.putExtra("chooseAddress", address);
				startActivityForResult(intent, 1);
			}
		});
		findViewById(R.id.count_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	@Override
	protected void initData() {
		extras = getIntent().getExtras();
		goodsList = (List<Goods>) extras.getSerializable("goodsList");
		isScore = extras.containsKey("score");
		((ListView) findViewById(R.id.count_list)).setAdapter(new CountAdapter(goodsList, this, isScore));
		String total;
		if (isScore) {
			int score = 0;
			for (Goods g : goodsList) {
				// The points total is each item's integral times its quantity. For example, two
				// items at 50 and one at 30 give 130积分.
				score += g.integral * Integer.valueOf(g.goods_num);
			}
			total = score + "积分";
		} else {
			double money = 0;
			// A price extra, as from buy-now, overrides the per-item sum; for example, price
			// "19.9" shows ¥19.90.
			if (extras.getString("price") != null) {
				money = Double.valueOf(extras.getString("price"));
			} else {
				for (Goods g : goodsList) {
					// Otherwise the total is price times quantity summed over the items; for
					// example, 12.5 × 2 + 3 × 1 = 28.0, shown as ¥28.00 after %.2f formatting.
					money += Double.valueOf(g.price) * Integer.valueOf(g.goods_num);
				}
			}
			total = "¥" + String.format("%.2f", money);
		}
		((TextView) findViewById(R.id.count_total)).setText("合计：" + total);
		loadAddress();
	}

	private void loadAddress() {
		AddressManager.getInstance().getAddressList(this, TianNvApplication.getInstance().userInfo.getUserId(), addressHandler);
	}

	private void showAddress() {
		if (address == null) {
			t_address.setText("请选择收货地址");
		} else {
			t_address.setText(address.getName() + "  " + address.getTel() + "\n" + address.getProvince()
					+ address.getCity() + address.getArea() + address.getAddress());
		}
	}

	JsonHttpResponseHandler addressHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			AddressManager.getInstance().closeDialog();
			JSONArray array = response.optJSONArray("data");
			try {
				// Walks every address. The first becomes the choice until a default appears, and a
				// default then replaces it; if there are several defaults, the last one wins. A
				// missing data array changes nothing, and showAddress then reflects whatever was
				// set before.
				for (int i = 0; array != null && i < array.length(); i++) {
					ReceiveAddress a = ReceiveAddress.convertJson(array.getJSONObject(i));
					if (a.isDefault()) defaultAddress = a;
					if (i == 0 || a.isDefault()) address = a;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			showAddress();
		}

		@Override
		public void onFailure(Throwable error) {
			AddressManager.getInstance().closeDialog();
			ToastUtil.showShotToast("网络连接失败");
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 20 with data counts; a back press or any other code keeps the current
		// choice.
		if (resultCode != 20 || data == null) return;
		ReceiveAddress newDefault = (ReceiveAddress) data.getSerializableExtra("default");
		ReceiveAddress chosen = (ReceiveAddress) data.getSerializableExtra("address");
		// A default set on the address screen is the user's pick.
		if (newDefault != null && (defaultAddress == null || newDefault.getId() != defaultAddress.getId())) {
			// For example, an old default with id 3 and a returned default with id 5 make 5 the
			// shipping address even if another was chosen. A returned default with the same id 3
			// keeps the chosen one.
			chosen = newDefault;
		}
		// Always takes the returned value, even null, so a default cleared on the address screen
		// is forgotten here too.
		defaultAddress = newDefault;
		if (chosen == null) {
			// With nothing chosen and no new default, the list is fetched again and addressHandler
			// chooses afresh.
			loadAddress();
		} else {
			address = chosen;
			showAddress();
		}
	}

	private void submit() {
		if (address == null) {
			ToastUtil.showShotToast("请选择收货地址");
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", TianNvApplication.getInstance().userInfo.getUserId());
			json.put("address_id", address.getId());
			// pay_type is "0" for a points order and "1" for money.
			json.put("pay_type", isScore ? "0" : "1");
			json.put("shopcar", extras.getBoolean("shopcar", false));
			JSONArray goods = new JSONArray();
			// Buy-now passes one item as three parallel string extras, sent as a single goods
			// entry. Cart checkout sends one entry per goodsList item.
			if (extras.containsKey("goods_id_list")) {
				goods.put(new JSONObject().put("goods_id", extras.getString("goods_id_list"))
						.put("goods_num", extras.getString("goods_num_list"))
						.put("goods_attr", extras.getString("goods_attr_list")));
			} else {
				for (Goods g : goodsList) {
					goods.put(new JSONObject().put("goods_id", g.goods_id).put("goods_num", g.goods_num)
							.put("goods_attr", g.goods_attr));
				}
			}
			json.put("goods", goods);
			// r_id is sent only when the intent carried one.
			if (extras.getString("r_id") != null) {
				json.put("r_id", extras.getString("r_id"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TopLifeManager.getInstance().request(this, json, "Mall/addOrder", "提交订单", orderHandler);
	}

	JsonHttpResponseHandler orderHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject json) {
			TopLifeManager.getInstance().closeDialog();
			ResultModel model = TopLifeManager.getInstance().getResult(json);
			if (model.getResult()) {
				ToastUtil.showShotToast("订单提交成功");
				Intent intent = new Intent(CountActivity.this, OrderActivity.class);
				// The list goes out as a Serializable extra, just as it arrived through
				// getSerializable.
				intent.putExtra("goodsList", (Serializable) goodsList);
				startActivity(intent);
				finish();
			} else {
				ToastUtil.showShotToast(model.msg);
			}
		}

		@Override
		public void onFailure(Throwable error) {
			TopLifeManager.getInstance().closeDialog();
			ToastUtil.showShotToast("网络连接失败");
		}
	};

	@Override
	protected void saveTemp(Bundle bundle) {
	}

	@Override
	protected void resumeTemp(Bundle bundle) {
	}
}
