/*
 * Files a return request for one purchased item. initData takes the Goods from the goods extra and
 * shows its name. The submit button needs a non-blank reason, then posts user_id, the item's order
 * id, goods_id and the reason to Mall/returnGoods through TopLifeManager. The handler closes the
 * dialog; on success it ends the screen with RESULT_OK, and on a rejected result it shows the
 * server message and stays open.
 */
package com.brarotec.toplife.activity.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brarotec.toplife.R;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.activity.BaseActivity;
import com.brarotec.toplife.logic.TopLifeManager;
import com.brarotec.toplife.model.Goods;
import com.brarotec.toplife.model.ResultModel;
import com.brarotec.toplife.util.ToastUtil;
import com.brarotec.toplife.util.http.model.JsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请退货: asks to return one item ("goods") of its order, with a reason.
 */
public class ReturnGoodsActivity extends BaseActivity {
	/**
	 * Set in initData from the goods extra. The submit listener reads goods.order.id and goods_id,
	 * so the Goods passed in must carry its order.
	 */
	private Goods goods;
	private EditText reason;

	@Override
	protected void initView() {
		setTitleText("申请退货");
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addContent(R.layout.activity_return_goods);
		reason = (EditText) findViewById(R.id.rg_reason);
		findViewById(R.id.rg_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = reason.getText().toString().trim();
				// Trimmed, so a reason of only spaces is refused before any request is made.
				if (text.length() == 0) {
					ToastUtil.showShotToast("请填写退货原因");
					return;
				}
				JSONObject json = new JSONObject();
				try {
					json.put("user_id", TianNvApplication.getInstance().userInfo.getUserId());
					json.put("order_id", goods.order.id);
					json.put("goods_id", goods.goods_id);
					json.put("reason", text);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				TopLifeManager.getInstance().request(ReturnGoodsActivity.this, json, "Mall/returnGoods", "申请退货", handler);
			}
		});
	}

	@Override
	protected void initData() {
		goods = (Goods) getIntent().getSerializableExtra("goods");
		((TextView) findViewById(R.id.rg_name)).setText(goods.name);
	}

	JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject json) {
			TopLifeManager.getInstance().closeDialog();
			ResultModel model = TopLifeManager.getInstance().getResult(json);
			if (model.getResult()) {
				ToastUtil.showShotToast("退货申请已提交");
				// RESULT_OK lets the caller tell a filed return from a back press, which leaves
				// the default cancelled result.
				setResult(RESULT_OK);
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
