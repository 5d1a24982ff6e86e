/*
 * Registers a new account or resets a password for a phone number, depending on the type extra (2
 * resets, anything else registers). initView reads type and binds the fields. initData wires the
 * submit button, which checks the two password fields, builds a phone and password JSON body and
 * sends it through LoginManager to User/register or User/findPassword. registerHandler closes the
 * manager's dialog in every outcome. On code 1000 it toasts and finishes, so the user goes back to
 * log in.
 */
package com.brarotec.toplife.activity.login;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brarotec.toplife.R;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.activity.BaseActivity;
import com.brarotec.toplife.logic.LoginManager;
import com.brarotec.toplife.util.ToastUtil;
import com.brarotec.toplife.util.http.model.JsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册 (type 1) or 找回密码 (type 2): a phone number and a new password.
 */
public class RegisterActivity1 extends BaseActivity {
	private EditText et_phone, et_pwd, et_pwd2;
	private Button b_submit;
	/**
	 * Read once in initView; it also chooses the endpoint and the success message.
	 */
	private int type;

	@Override
	protected void initView() {
		type = getIntent().getIntExtra("type", 1);
		setTitleText(type == 2 ? "找回密码" : "注册");
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addContent(R.layout.activity_register);
		et_phone = (EditText) findViewById(R.id.reg_phone);
		et_pwd = (EditText) findViewById(R.id.reg_pwd);
		et_pwd2 = (EditText) findViewById(R.id.reg_pwd2);
		b_submit = (Button) findViewById(R.id.reg_submit);
	}

	@Override
	protected void initData() {
		b_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = et_phone.getText().toString().trim();
				String pwd = et_pwd.getText().toString().trim();
				String pwd2 = et_pwd2.getText().toString().trim();
				// Checks run in order and stop at the first failure: empty password, then empty
				// confirmation, then mismatch. Both values are trimmed before comparing.
				if ("".equals(pwd)) {
					ToastUtil.showShotToast("密码不能为空，请输入！");
				} else if ("".equals(pwd2)) {
					ToastUtil.showShotToast("确认密码不能为空，请输入！");
				} else if (!pwd.equals(pwd2)) {
					ToastUtil.showShotToast("两次输入的密码不一致，请重新输入！");
				} else {
					JSONObject json = new JSONObject();
					try {
						// The trimmed password is what gets sent, matching the value that was
						// compared.
						json.put("phone", phone);
						json.put("password", pwd);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// One handler serves both endpoints; only the path differs.
					LoginManager.getInstance().getLogin(RegisterActivity1.this, json,
							type == 2 ? "User/findPassword" : "User/register",
							"register", registerHandler);
				}
			}
		});
	}

	/**
	 * Reads type when a reply arrives, by which time initView has set it.
	 */
	JsonHttpResponseHandler registerHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject json) {
			LoginManager.getInstance().closeDialog();
			if (TianNvApplication.getInstance().isShowLog()) {
				Log.i("注册", json.toString());
			}
			try {
				// code 1000 means success; any other code shows the server's msg. A reply lacking
				// code or msg throws JSONException, which is only printed, so the screen stays
				// open with no toast.
				if (json.getInt("code") == 1000) {
					ToastUtil.showShotToast(type == 2 ? "密码已重置，请登录" : "注册成功，请登录");
					finish();
				} else {
					ToastUtil.showShotToast(json.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// The three onFailure overloads act the same, so every kind of error body gives the same
		// toast.
		@Override
		public void onFailure(Throwable error, String content) {
			LoginManager.getInstance().closeDialog();
			Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure(Throwable e, JSONArray errorResponse) {
			LoginManager.getInstance().closeDialog();
			Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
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
