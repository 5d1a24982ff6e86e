/*
 * Saves the profile as a chain of two server updates. The save click captures the trimmed nickname
 * and the city text, and update sends the nickname with the stored user id and password. On code
 * 1000, updateHandler stores the nickname locally and starts the city update. The second success
 * stores the city, returns RESULT_OK and closes the screen. The shared key field tells the handler
 * which step has just finished.
 */
package com.brarotec.toplife.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brarotec.toplife.R;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.activity.BaseActivity;
import com.brarotec.toplife.logic.AccountManager;
import com.brarotec.toplife.logic.model.LoginInfo;
import com.brarotec.toplife.util.CityDb;
import com.brarotec.toplife.util.ToastUtil;
import com.brarotec.toplife.util.http.model.JsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料: edits the nickname and the city (picked with ChooseProvinceActivity). Saving sends the
 * nickname, then the city, and returns RESULT_OK to AccountActivity.
 */
public class InformationActivity extends BaseActivity {
	private EditText et_nickname;
	private TextView t_city;
	private LoginInfo userInfo;
	/** The key of the update in flight: "nickname", then "city". */
	private String key;
	/**
	 * Snapshots taken at the save click; the handler stores these after the server accepts them,
	 * not whatever the fields show by then.
	 */
	private String nickname, city;

	@Override
	protected void initView() {
		setTitleText("个人资料");
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addContent(R.layout.activity_information);
		et_nickname = (EditText) findViewById(R.id.information_nickname);
		t_city = (TextView) findViewById(R.id.information_city);
		t_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CityDb.install(InformationActivity.this);
				startActivityForResult(new Intent(InformationActivity.this,
						ChooseProvinceActivity.class), 1);
			}
		});
		findViewById(R.id.information_save).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						nickname = et_nickname.getText().toString().trim();
						city = t_city.getText().toString();
						update("nickname", nickname);
					}
				});
	}

	@Override
	protected void initData() {
		userInfo = TianNvApplication.getInstance().userInfo;
		et_nickname.setText(userInfo.getNickname());
		t_city.setText(userInfo.getCity());
	}

	private void update(String k, String value) {
		// Set before the request goes out, so the reply handler can tell which step it is
		// answering.
		key = k;
		AccountManager.getInstance().update(this, userInfo.getUserId(),
				userInfo.pwd, k, value, updateHandler);
	}

	JsonHttpResponseHandler updateHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject json) {
			// The dialog is closed first on every reply, whether it succeeds or fails.
			AccountManager.getInstance().closeDialog();
			if (TianNvApplication.getInstance().isShowLog()) {
				Log.i("修改资料", json.toString());
			}
			try {
				// Any other code shows the server's msg and ends the chain. If the city step is
				// refused after the nickname was accepted, the new nickname stays stored locally
				// and on the server.
				if (json.getInt("code") == 1000) {
					if ("nickname".equals(key)) {
						userInfo.setNickname(nickname, InformationActivity.this);
						update("city", city);
					} else {
						userInfo.setCity(city, InformationActivity.this);
						setResult(RESULT_OK);
						finish();
					}
				} else {
					ToastUtil.showShotToast(json.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			AccountManager.getInstance().closeDialog();
			// All three failure overloads close the dialog and show the same toast; the chain
			// stops at the step it had reached.
			Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure(Throwable e, JSONArray errorResponse) {
			AccountManager.getInstance().closeDialog();
			Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			AccountManager.getInstance().closeDialog();
			Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 40 brings a new city in the city extra. Any other result, including a
		// cancel, leaves the city text as it was.
		if (resultCode == 40) {
			t_city.setText(data.getStringExtra("city"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void saveTemp(Bundle outState) {
	}

	@Override
	protected void resumeTemp(Bundle savedInstanceState) {
	}
}
