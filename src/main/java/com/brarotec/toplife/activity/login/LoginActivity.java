/*
 * Runs the login screen: it prefills stored credentials, checks the typed user name and password,
 * sends them through LoginManager, and on success persists the remember choice and opens the home
 * screen. readUser fills userId, password and isLogin before initView reads them. The checkbox
 * changes isLogin while the screen is open. The response handler decides which toast to show or
 * whether to finish, and only after a successful login does saveUser write the preferences.
 */
package com.brarotec.toplife.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.brarotec.toplife.R;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.activity.BaseActivity;
import com.brarotec.toplife.activity.HomeActivity;
import com.brarotec.toplife.logic.LoginManager;
import com.brarotec.toplife.util.ActivityUtil;
import com.brarotec.toplife.util.ToastUtil;
import com.brarotec.toplife.util.Util;
import com.brarotec.toplife.util.http.model.JsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private Button b_login;

	private EditText et_username, et_password;

	/**
	 * A boxed Boolean, so reading it unboxes, and it would throw while still null; readUser always
	 * assigns it first.
	 */
	private Boolean isLogin;

	private CheckBox isLoginself;

	/**
	 * These start as the stored preference values, and getParameters replaces them with the
	 * trimmed field text just before a login attempt.
	 */
	private String userId, password, isChecked;


	

	@Override
	protected void initView() {
		setTitleText("登录");
		addContent(R.layout.login);
		// This must run before the isLogin check below, which unboxes the Boolean.
		readUser();

		b_login = (Button) findViewById(R.id.b_login);

		b_login.setOnClickListener(this);

		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);

		// 是否记住密码控件
		isLoginself = (CheckBox) findViewById(R.id.l_check);
		// 设置选中状态
		if (isLogin) {
			isLoginself.setChecked(true);
			et_username.setText(userId);
			et_password.setText(password);
		} else {
			isLoginself.setChecked(false);
		}
		
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});


		// This only changes the in-memory flag; the ischecked preference is written later by
		// saveUser after a successful login.
		isLoginself.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				isLogin = arg1;

			}
		});

		TextView register = (TextView) findViewById(R.id.creat_user);

		register.setOnClickListener(this);

		TextView retrieve = (TextView) findViewById(R.id.retrieve_psw);

		retrieve.setOnClickListener(this);

	}

	// 如果用户点选了记住密码 在此读取
	@SuppressWarnings("static-access")
	private void readUser() {
		userId = Util.readXML(TianNvApplication.getInstance()
				.getApplicationContext(), "userId");
		password = Util.readXML(TianNvApplication.getInstance()
				.getApplicationContext(), "password");
		isChecked = Util.readXML(TianNvApplication.getInstance()
				.getApplicationContext(), "ischecked");
		// Only the exact string "1" turns remembering on; null, "", "0" or any other stored value
		// leaves it off.
		if (isChecked == null || isChecked.equals("") || !isChecked.equals("1")) {
			isLogin = false;
		} else {
			isLogin = true;
		}
	}

	// 保存用户的登录状态
	@SuppressWarnings("static-access")
	private void saveUser() {
		// With remembering off, the user name is still kept, but the password is blanked,
		// ischecked becomes 0 and isFirst is set to 1.
		if (isLogin) {
			Util.writeXML(TianNvApplication.getInstance()
					.getApplicationContext(), "userId", userId);
			Util.writeXML(TianNvApplication.getInstance()
					.getApplicationContext(), "password", password);
			Util.writeXML(TianNvApplication.getInstance()
					.getApplicationContext(), "ischecked", String.valueOf(1));

		} else {
			Util.writeXML(TianNvApplication.getInstance()
					.getApplicationContext(), "userId", userId);
			Util.writeXML(TianNvApplication.getInstance()
					.getApplicationContext(), "password", "");
			Util.writeXML(TianNvApplication.getInstance()
					.getApplicationContext(), "ischecked", String.valueOf(0));
			Util.writeXML(TianNvApplication.getInstance()
					.getApplicationContext(), "isFirst", String.valueOf(1));

		}
	}

	private void getParameters() {
		// getText().toString() does not return null here, so after this method both fields hold
		// the trimmed text; for example " bob " becomes "bob".
		String NEWuserId = et_username.getText().toString().trim();
		String NEWpassword = et_password.getText().toString().trim();
		if (userId == null || !NEWuserId.equals(userId)) {
			userId = NEWuserId;
		}
		if (password == null || !NEWpassword.equals(password)) {
			password = NEWpassword;
		}
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.l_check:
			// Unlike the checkbox listener, this branch toggles the flag and writes ischecked at
			// once.
			if (isLogin) {
				isLogin = false;
				Util.writeXML(TianNvApplication.getInstance()
						.getApplicationContext(), "ischecked", String.valueOf(0));
			} else {
				isLogin = true;
				Util.writeXML(TianNvApplication.getInstance()
						.getApplicationContext(), "ischecked", String.valueOf(1));
			}
			break;
		case R.id.retrieve_psw:
			Intent intent1 = new Intent(LoginActivity.this,
					RegisterActivity1.class);
			// The same activity serves both links, told apart by this extra: 2 here and 1 for
			// creat_user.
			intent1.putExtra("type", 2);

			startActivity(intent1);
			break;
		case R.id.b_login:
			getParameters();
			// The user name is checked before the password, so at most one toast appears per
			// click.
			if (userId.equals("")) {
				ToastUtil.showLongToast(R.string.login_no_uername_toast);
			}else if(password.equals("")){
				ToastUtil.showLongToast(R.string.login_no_passwork_toast);
				
			} else {
				try {
					login();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.creat_user:
			Intent intent = new Intent(LoginActivity.this,
					RegisterActivity1.class);
			intent.putExtra("type", 1);

			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 登陆成功首个回调实例
	 */

	JsonHttpResponseHandler loginHandler = new JsonHttpResponseHandler() {

		/**
		 * 用于处理正常返回请求的JSONObject
		 * 
		 * @param statusCode
		 * @param response
		 */
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			// The progress dialog is closed before parsing, so it goes away even when the login is
			// rejected.
			LoginManager.getInstance().closeDialog();
			JSONArray users = response.optJSONArray("data");
			// A missing data array skips the doPeople step. Otherwise only its first element is
			// handled, and if doPeople returns false then doLogin is short-circuited and never
			// called.
			boolean success=(users == null || LoginManager.getInstance().doPeople(users.opt(0), LoginActivity.this))
					&& LoginManager.getInstance().doLogin(response, LoginActivity.this);
			if (TianNvApplication.getInstance().isShowLog()) {
				Log.e("_loginHandler", response.toString());
			}
			if (success) {
				saveUser();
				ActivityUtil.startActivity(LoginActivity.this,
						HomeActivity.class);
				TianNvApplication.getInstance().disanfang = false;
				// Finishing after starting HomeActivity takes the login screen out of the back
				// stack.
				finish();
			}else {
				ToastUtil.showLongToast(R.string.login_err_psw);
			}
		}

		/**
		 * 用于处理返回json请求失败的响应
		 * 
		 * @param error
		 * @param content
		 */
		@Override
		public void onFailure(Throwable error, String content) {
			// This overload receives a plain-text body; it always shows the timeout-style message.
			ToastUtil.showLongToast(R.string.login_tome_out_toast);
			LoginManager.getInstance().closeDialog();
		}

		/**
		 * 用于处理json当请求失败是的响应
		 * 
		 * @param e
		 * @param errorResponse
		 */
		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			if (TianNvApplication.getInstance().isShowLog()) {
				Log.e("_loginHandler_onFailureJSONObject",
						errorResponse + "");
			}
			LoginManager.getInstance().closeDialog();
			// 输入错误 (a network error brings no body)
			if (errorResponse != null && errorResponse.has("status")) {
				try {
					JSONObject json = errorResponse.getJSONObject("status");
					// A status code of 403 means a wrong password. Any other code, or a missing
					// code, gets the generic error. If status is not an object, the exception is
					// caught and no toast is shown.
					if (json.has("code")&& (json.getInt("code")==403)) {
						ToastUtil.showLongToast(R.string.login_err_psw);
					} else {
						ToastUtil.showLongToast(R.string.login_err_toast);
					}
				} catch (JSONException ex) {
					ex.printStackTrace();
				}

			} else {
				ToastUtil.showLongToast(R.string.login_err_toast);
			}

		}

		/**
		 * 用于处理json当请求失败是的响应
		 * 
		 * @param e
		 * @param errorResponse
		 */
		@Override
		public void onFailure(Throwable e, JSONArray errorResponse) {
			if (TianNvApplication.getInstance().isShowLog()) {
				Log.e("_loginHandler_onFailureJSONArray",
						errorResponse.toString());
			}
			LoginManager.getInstance().closeDialog();
			ToastUtil.showLongToast(R.string.login_err_toast);
		}
	};

	/***
	 * 登录 调用login接口
	 * 
	 * @throws JSONException
	 */
	private void login() throws JSONException {
		// These are the same empty checks as in onClick, so login() also rejects blank input when
		// called on its own.
		if (userId.equals("")) {
			ToastUtil.showLongToast(R.string.login_no_uername_toast);
		} else if(password.equals("")){
			ToastUtil.showLongToast(R.string.login_no_passwork_toast);
			
		}else{
		// The name and password go into userInfo before the request is sent, so they stay there
		// even if the login then fails.
		TianNvApplication.getInstance().userInfo.setUserName(userId,this);

		TianNvApplication.getInstance().userInfo.setPWD(password,this);

		// LoginManager gets the shared loginHandler, and its callbacks close the dialog and decide
		// what happens next.
		LoginManager.getInstance().Login(this, userId, password, loginHandler);
		}
	}

	@Override
	protected void saveTemp(Bundle outState) {

		
	}

	@Override
	protected void resumeTemp(Bundle savedInstanceState) {
		
		
	}
	/**
	 * 跳转到帮助信息页
	 */
	private void jumpToHelp(){
		// This opens HelpActivity with an explicit class intent and no extras.
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, HelpActivity.class);
		startActivity(intent);
	}
}
