/*
 * Collects a new delivery address from seven text fields and saves it through AddressManager under
 * the current user's id. KEYS and IDS are parallel arrays, so the field with id IDS[i] is sent
 * under KEYS[i]. Every field must be filled before any request is made. The handler closes the
 * manager's dialog on every reply.
 */
package com.brarotec.toplife.activity.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.brarotec.toplife.R;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.activity.BaseActivity;
import com.brarotec.toplife.logic.AddressManager;
import com.brarotec.toplife.util.ToastUtil;
import com.brarotec.toplife.util.http.model.JsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增地址: saves a new address and returns 20 so the address list reloads.
 */
public class NewAddressActivity extends BaseActivity {
	/**
	 * The order must match IDS entry for entry, so a new field must be added to both arrays at the
	 * same position.
	 */
	private static final String[] KEYS = { "name", "province", "city", "area", "address", "postalcode", "tel" };
	private static final int[] IDS = { R.id.na_name, R.id.na_province, R.id.na_city, R.id.na_area, R.id.na_address,
			R.id.na_postalcode, R.id.na_tel };

	@Override
	protected void initView() {
		setTitleText("新增地址");
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTitleRightButton2("保存", 0);
		addContent(R.layout.activity_new_address);
	}

	@Override
	public void setonRight2() {
		super.setonRight2();
		JSONObject json = new JSONObject();
		try {
			// Fields are checked in KEYS order, and the first empty one stops the save, naming
			// itself through its hint. For example, an empty field whose hint is 电话 shows 电话不能为空.
			for (int i = 0; i < KEYS.length; i++) {
				EditText edit = (EditText) findViewById(IDS[i]);
				String value = edit.getText().toString().trim();
				if (value.length() == 0) {
					ToastUtil.showShotToast(edit.getHint() + "不能为空");
					return;
				}
				json.put(KEYS[i], value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int userId = TianNvApplication.getInstance().userInfo.getUserId();
		AddressManager.getInstance().addAddress(this, json, userId, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				AddressManager.getInstance().closeDialog();
				// optInt and optString avoid exceptions: a reply without code reads as 0 and
				// counts as a failure, and one without msg shows an empty toast.
				if (response.optInt("code") == 1000) {
					ToastUtil.showShotToast("保存成功");
					setResult(20);
					finish();
				} else {
					ToastUtil.showShotToast(response.optString("msg"));
				}
			}

			@Override
			public void onFailure(Throwable error) {
				AddressManager.getInstance().closeDialog();
				ToastUtil.showShotToast("网络连接失败");
			}
		});
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void saveTemp(Bundle bundle) {
	}

	@Override
	protected void resumeTemp(Bundle bundle) {
	}
}
