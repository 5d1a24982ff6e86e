/*
 * Loads the user's VIP data through LoginManager.getVipInfo when the screen opens and fills three
 * text views. vipHandler closes the manager's dialog, checks the result, then reads level, name
 * and benefit from the reply's data object.
 */
package com.brarotec.toplife.activity.account;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brarotec.toplife.R;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.activity.BaseActivity;
import com.brarotec.toplife.logic.LoginManager;
import com.brarotec.toplife.model.ResultModel;
import com.brarotec.toplife.util.ToastUtil;
import com.brarotec.toplife.util.http.model.JsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * VIP: the user's VIP level, its name and its benefit from User/vipInfo.
 */
public class VipActivity extends BaseActivity {
	private TextView t_level, t_name, t_benefit;

	@Override
	protected void initView() {
		setTitleText("VIP");
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addContent(R.layout.activity_vip);
		t_level = (TextView) findViewById(R.id.vip_level);
		t_name = (TextView) findViewById(R.id.vip_name);
		t_benefit = (TextView) findViewById(R.id.vip_benefit);
	}

	@Override
	protected void initData() {
		LoginManager.getInstance().getVipInfo(this, vipHandler);
	}

	JsonHttpResponseHandler vipHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject json) {
			LoginManager.getInstance().closeDialog();
			ResultModel result = LoginManager.getInstance().getResult(json);
			if (TianNvApplication.getInstance().isShowLog()) {
				Log.i("VIP信息", json.toString());
			}
			// On success, data has to hold an integer level and string name and benefit. A level
			// of 3 shows "等级：3".
			if (result.getResult()) {
				try {
					// The fields are set one by one, so if a later key is absent the JSONException
					// is printed after the earlier views were already filled.
					JSONObject data = json.getJSONObject("data");
					t_level.setText("等级：" + data.getInt("level"));
					t_name.setText("名称：" + data.getString("name"));
					t_benefit.setText("特权：" + data.getString("benefit"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// A refused result shows the server's msg as a long toast and leaves the views
				// empty.
				ToastUtil.showLongToast(result.msg);
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			// Each failure overload closes the dialog and shows the same network toast.
			LoginManager.getInstance().closeDialog();
			Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			LoginManager.getInstance().closeDialog();
			Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure(Throwable e, JSONArray errorResponse) {
			LoginManager.getInstance().closeDialog();
			Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void saveTemp(Bundle outState) {
	}

	@Override
	protected void resumeTemp(Bundle savedInstanceState) {
	}
}
