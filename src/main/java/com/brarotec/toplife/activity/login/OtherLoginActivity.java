/*
 * Shows the entry screen with third-party login (Sina Weibo, QQ, WeChat), phone login and a guest
 * mode, each gated on the agreement checkbox. On start it asks the server for a newer app package
 * and for the ad pictures, and mirrors those pictures into the dimg folder on a background thread.
 * A platform tap records the chosen platform in type and starts ShareSDK authorization. The SDK
 * answers through onComplete, onError or onCancel, which post status toasts through UIHandler into
 * handleMessage, and onComplete forwards the token to LoginManager with loginHandler. A successful
 * server login opens HomeActivity and finishes this screen.
 */
package com.brarotec.toplife.activity.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.brarotec.toplife.R;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.activity.BaseActivity;
import com.brarotec.toplife.activity.HomeActivity;
import com.brarotec.toplife.logic.LoginManager;
import com.brarotec.toplife.logic.TopLifeManager;
import com.brarotec.toplife.model.AdModel;
import com.brarotec.toplife.model.ResultModel;
import com.brarotec.toplife.util.ActivityUtil;
import com.brarotec.toplife.util.ToastUtil;
import com.brarotec.toplife.util.downpic.DownFileUtil;
import com.brarotec.toplife.util.downpic.FileUtils;
import com.brarotec.toplife.util.http.model.JsonHttpResponseHandler;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, ShareSDK platform listener and handler callback, so the SDK
 * callbacks and the toast messages all land on this instance.
 */
public class OtherLoginActivity extends BaseActivity implements
		View.OnClickListener, PlatformActionListener, Handler.Callback {
	/**
	 * Platform picked by the last tap: 1 Sina Weibo, 2 QQ, 3 WeChat. onComplete switches on it,
	 * and while it is still 0 no server login is made.
	 */
	private int type;
	TopLifeManager manager;
	private TextView sinabu, qqbu, weixinbu, phonebu, loginno;
	private TextView useragreement;
	/**
	 * Agreement text with its styling spans, built in initView.
	 */
	SpannableString agreementSpan = null;

	private CheckBox checkbox;
	/**
	 * Update prompt, built on the first version response that carries a URL and reused after that.
	 */
	AlertDialog alertDialog = null;
	@Override
	protected void initView() {
		setTitleText(null);
		addContent(R.layout.activity_welcome);
        // Must run before any ShareSDK.getPlatform call in onClick; onDestroy pairs it with
        // stopSDK.
        ShareSDK.initSDK(this);
		sinabu = (TextView) findViewById(R.id.tvsina);
		qqbu = (TextView) findViewById(R.id.tvqq);
		weixinbu = (TextView) findViewById(R.id.tvweixin);
		phonebu = (TextView) findViewById(R.id.tvphone);
		loginno = (TextView) findViewById(R.id.nologin);
		useragreement = (TextView) findViewById(R.id.useragreement);
		checkbox = (CheckBox) findViewById(R.id.checkbox);

		agreementSpan = new SpannableString("我已阅读《用户使用协议》");

		// Indices 5 to 11 (end exclusive) cover the six characters between the two title brackets,
		// so only the agreement title turns blue and the brackets and leading words keep the
		// default colour.
		agreementSpan.setSpan(new ForegroundColorSpan(Color.BLUE), 5, 11,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置前景色为蓝色

		// Uses the same range as the colour span, so the underline matches the blue title.
		agreementSpan.setSpan(new UnderlineSpan(), 5, 11,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置下划线
		useragreement.setText(agreementSpan);
		useragreement.setClickable(true);
		// The tap is handled on the whole TextView rather than on the coloured range, so touching
		// anywhere on the line opens the agreement screen.
		useragreement.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(OtherLoginActivity.this,
						UserAgreementActivity.class);
				startActivity(intent);
			}
		});
		useragreement.setMovementMethod(LinkMovementMethod.getInstance());
	
	}

	@Override
	protected void initData() {
		sinabu.setOnClickListener(this);
		qqbu.setOnClickListener(this);
		weixinbu.setOnClickListener(this);
		phonebu.setOnClickListener(this);
		loginno.setOnClickListener(this);
		// manager must be set before getVer and getAdData, because both send their requests
		// through it.
		manager = TopLifeManager.getInstance();
		// Both requests go out each time initData runs, and their replies arrive in versionHandler
		// and adHandler.
		getVer();
		getAdData();
	}

	/**
	 * Asks Index/getAllpic with type "3" for the ad pictures, and the reply goes to adHandler.
	 * Returns the body it sent, or a partly filled one if put failed.
	 */
	private JSONObject getAdData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", "3");
			manager.request1(this, jsonObject, "Index/getAllpic", "广告",
					adHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvsina:
			if (checkbox.isChecked()) {
				authorize(ShareSDK.getPlatform(this, SinaWeibo.NAME));
				// type is set after authorize returns and is read later in onComplete to pick the
				// server login call.
				type = 1;
			} else {
				// Every entry on this screen is blocked
				// until the agreement box is checked.
				Toast.makeText(OtherLoginActivity.this, "请先同意《用户使用协议》", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.tvqq:
			if (checkbox.isChecked()) {
				authorize(ShareSDK.getPlatform(this, QQ.NAME));
				type = 2;
			} else {
				Toast.makeText(OtherLoginActivity.this, "请先同意《用户使用协议》", Toast.LENGTH_SHORT)
						.show();
			}

			break;
		case R.id.tvweixin:
			if (checkbox.isChecked()) {
				authorize(ShareSDK.getPlatform(this, Wechat.NAME));
				type = 3;
			} else {
				Toast.makeText(OtherLoginActivity.this, "请先同意《用户使用协议》", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.tvphone:
			if (checkbox.isChecked()) {
				ActivityUtil.startActivity(OtherLoginActivity.this,
						LoginActivity.class, null, 0);
			} else {
				Toast.makeText(OtherLoginActivity.this, "请先同意《用户使用协议》", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.nologin:
			// Guest entry: registers the device with the server, resets the user to id 0 with an
			// empty name and password, selects home tab 3 and opens HomeActivity.
			if (checkbox.isChecked()) {
				getDeviceId_2();
				TianNvApplication.getInstance().initUserInfo();
				TianNvApplication.getInstance().setHomeTab(3);
				TianNvApplication.getInstance().userInfo.pwd = "";
				TianNvApplication.getInstance().userInfo.setUserId(0, this);
				TianNvApplication.getInstance().userInfo.userName = "";
				ActivityUtil.startActivity(OtherLoginActivity.this,
						HomeActivity.class, null, 0);
			} else {
				Toast.makeText(OtherLoginActivity.this, "请先同意《用户使用协议》", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
	}

	@Override
	protected void saveTemp(Bundle icicle) {

	}

	@Override
	protected void resumeTemp(Bundle savedInstanceState) {

	}

	/**
	 * Starts a fresh authorization for the given platform; a null platform is ignored.
	 */
	private void authorize(Platform plat) {
		if (plat == null) {
			return;
		}

		plat.setPlatformActionListener(this);
		plat.SSOSetting(false);

		ShareSDK.removeCookieOnAuthorize(true);
		// Dropping the stored account makes each tap go through authorization again instead of
		// reusing a cached token.
		plat.removeAccount();
		// Requesting the current user's info is what triggers authorization. Its outcome comes
		// back as a user-info action to onComplete, onError or onCancel.
		plat.showUser(null);

	}

	@Override
	public boolean handleMessage(Message msg) {

		// Runs for the ids posted through UIHandler, and each id shows one toast. Returns false in
		// every case.
		switch (msg.what) {
		case MSG_USERID_FOUND: {
			Toast.makeText(this, R.string.userid_found, Toast.LENGTH_SHORT).show();
		}
			break;
		case MSG_LOGIN: {
			String text = getString(R.string.logining, msg.obj);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		}
			break;
		case MSG_AUTH_CANCEL: {
			Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
		}
			break;
		case MSG_AUTH_ERROR: {
			Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
		}
			break;
		case MSG_AUTH_COMPLETE: {
			Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
		}
			break;

		}
		return false;
	}

	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;

	@Override
	public void onCancel(Platform platform, int action) {
		// Only a cancelled user-info request, the action started by authorize, produces the cancel
		// toast; other actions are ignored.
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}

	/**
	 * Receives the server's answer to the third-party login sent from onComplete.
	 */
	JsonHttpResponseHandler loginHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			LoginManager.getInstance().closeDialog();
			JSONArray users = response.optJSONArray("data");
			// The check short-circuits. With a data array, its first element must pass doPeople
			// before doLogin is even tried; with no data array, the result rests on doLogin alone.
			// If either returns false, the password error toast below is shown.
			boolean doLogin = (users == null || LoginManager.getInstance().doPeople(users.opt(0), OtherLoginActivity.this))
					&& LoginManager.getInstance().doLogin(response,
					OtherLoginActivity.this);
			if (TianNvApplication.getInstance().isShowLog()) {
				Log.i("_loginHandler", response.toString());
			}

			// On success the stored name is cleared and disanfang is set true before this screen
			// finishes.
			if (doLogin) {
				TianNvApplication.getInstance().userInfo.setUserName("",
						OtherLoginActivity.this);
				ActivityUtil.startActivity(OtherLoginActivity.this,
						HomeActivity.class);
				TianNvApplication.getInstance().disanfang = true;
				Log.i("userinfo", "userName     "
						+ TianNvApplication.getInstance().userInfo.getUserName());
				OtherLoginActivity.this.finish();
			} else {
				ToastUtil.showLongToast(R.string.login_err_psw);
			}

		}

		@Override
		public void onFailure(Throwable e, String response) {
			LoginManager.getInstance().closeDialog();
			ToastUtil.showLongToast(R.string.login_err_psw);
		}

		@Override
		public void onFailure(Throwable e, JSONArray response) {
			LoginManager.getInstance().closeDialog();
			if (TianNvApplication.getInstance().isShowLog()) {
				Log.e("_loginHandler_onFailureJSONArray", response.toString());
			}
			ToastUtil.showLongToast(R.string.login_err_toast);
		}

		@Override
		public void onFailure(Throwable e, JSONObject response) {
			// Unlike the other overloads, this one logs before closing the dialog.
			if (TianNvApplication.getInstance().isShowLog()) {
				Log.e("_loginHandler_onFailureJSONObject", response + "");
			}
			LoginManager.getInstance().closeDialog();
			// A status object with code 403 shows the password error, and any other code, a
			// reply with no status or no reply (a network error) gets the generic error toast.
			if (response != null && response.has("status")) {
				try {
					JSONObject status = response.getJSONObject("status");
					// A status with no code shows no toast. A status or code of the wrong type is
					// caught below and only prints a stack trace.
					if (status.has("code")) {
						int code = status.getInt("code");
						if (code == 403) {
							ToastUtil.showLongToast(R.string.login_err_psw);
						} else {
							ToastUtil.showLongToast(R.string.login_err_toast);
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			} else {
				ToastUtil.showLongToast(R.string.login_err_toast);
			}
		}
	};

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// token and uid come from the platform's stored credentials after authorization, and only
		// the QQ path sends uid as well. With type 0 the switch does nothing after the completion
		// toast.
		String token = platform.getDb().getToken();
		String uid = platform.getDb().getUserId();
		UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
		switch (type) {
		case 1:
			LoginManager.getInstance().OtherSinaLogin(this, res, token, 1,
					loginHandler);
			break;
		case 2:
			LoginManager.getInstance().OtherLogin(this, res, uid, token, 2,
					loginHandler);
			break;
		case 3:
			LoginManager.getInstance().OtherWXLogin(this, res, token, 3,
					loginHandler);
			break;
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// Prints the error and posts the error toast; no login request is made.
		t.printStackTrace();
		UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
	}

	@Override
	protected void onDestroy() {
		// Releases the SDK started in initView before the base teardown.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Resets the application's init flag when the user backs out; the key is still passed
			// on to the default handling.
			TianNvApplication.getInstance().changehasInit(false);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Handles the User/getNewPackage reply sent by getVer.
	 */
	JsonHttpResponseHandler versionHandler = new JsonHttpResponseHandler() {
		public void onSuccess(int statusCode, JSONObject response) {
			manager.closeDialog();
			ResultModel result = manager.getResult(response);

			if (TianNvApplication.getInstance().isShowLog()) {
				Log.i("获取新版本", response.toString());
			}
			if (result.getResult()) {
				String url = manager.parseVer(response);
				// parseVer's result counts as a download URL unless it equals "1", in which case
				// no prompt is shown.
				if (!url.equals("1")) {
					// The dialog is built once, and later matching responses show the same
					// instance.
					if (alertDialog == null) {
						AlertDialog.Builder b = new AlertDialog.Builder(
								OtherLoginActivity.this);
						b.setMessage("有更新包，是否升级?");
						b.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										alertDialog.dismiss();

									}
								});
						b.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										alertDialog.dismiss();
										// The positive button hands the URL to whichever app
										// handles ACTION_VIEW to fetch the package.
										Intent intent = new Intent(
												Intent.ACTION_VIEW, Uri
														.parse(url));
										startActivity(intent);
									}
								});

						alertDialog = b.create();
					}
					if (url != null) {
						alertDialog.show();
					}
				}
			} else {
				// A failed result shows the server's message.
				ToastUtil.showLongToast(result.msg);
			}
		}

		// Each failure overload here only closes the dialog and logs.
		public void onFailure(Throwable error, String responseString) {
			manager.closeDialog();
			Log.d("zhi1", responseString);
		}

		public void onFailure(Throwable error, JSONArray response) {
			manager.closeDialog();
			Log.d("zhi2", response.toString());
		}

		public void onFailure(Throwable error, JSONObject response) {
			manager.closeDialog();
			Log.d("zhi3", response + "");
		}

		public void onFailure(Throwable error) {
			manager.closeDialog();
			error.printStackTrace();

		}
	};

	/**
	 * Handles the Index/getAllpic reply. Parsing and downloads run on a new thread, so file and
	 * network work stay off the callback's thread.
	 */
	JsonHttpResponseHandler adHandler = new JsonHttpResponseHandler() {
		public void onSuccess(int statusCode, JSONObject response) {
			manager.closeDialog();
			ResultModel result = manager.getResult(response);
			
			if (TianNvApplication.getInstance().isShowLog()) {
				Log.i("获取首页广告", response.toString());
			}
			if (result.getResult()) {
				
				new  Thread(new Runnable() {
					
					@Override
					public void run() {
						List<AdModel> tempLists = manager.parseAd(response);
						// The local cache is the dimg folder under the application's image path.
						File file = new File(TianNvApplication.getInstance()
								.getImagePath() + "dimg");
						if (file.exists()) {
							File files[] = file.listFiles();
							// Non-empty folder: each ad's file name is matched against the files
							// already there.
							if (files.length != 0) {
								for (int i = 0; i < tempLists.size(); i++) {
									AdModel adModel = tempLists.get(i);
									// The name is the text after the last slash, so an img ending
									// in pics/ad1.png is looked up as ad1.png. With no slash,
									// lastIndexOf gives -1 and the whole string is used.
									String fileName = adModel.img
											.substring(adModel.img
													.lastIndexOf("/") + 1);
									boolean isExists = false;
									for (int j = 0; j < files.length; j++) {
										Log.d("zhi", files[j].getName());
										String fileName2 = files[j].getName();
										if (fileName.equals(fileName2)) {
											isExists = true;
											break;
										}
									}
									// The first ad with no matching file triggers a full refresh,
									// and then the outer loop stops. If every ad is found, nothing
									// is downloaded and navigate is left as it was.
									if (!isExists) {
										Log.d("zhi", "break");
										

										// 沒有相同名字的文件沒有下载
										// 就先删除原来文件夹中所有的图片
										FileUtils.deleteFile(new File(
												TianNvApplication.getInstance()
														.getImagePath()
														+ "dimg/"));

										// 再将服务器上所有图片下载下来
										for (int j = 0; j < tempLists.size(); j++) {
											DownFileUtil
													.downloadSoleFile(
															tempLists.get(j).img,
															TianNvApplication
																	.getInstance()
																	.getImagePath()
																	+ "dimg/");
										}
										// navigate is set only after the downloads have run.
										share.setBoolean("navigate", true);
										break;
									}

								}
							} else {
								// 文件夹为空时下载全部图片
								for (int m = 0; m < tempLists.size(); m++) {
									DownFileUtil.downloadSoleFile(
											tempLists.get(m).img, TianNvApplication
													.getInstance().getImagePath()
													+ "dimg/").getPath();
									share.setBoolean("navigate", true);
								}
							}
						} else {
							// No folder yet: it is created first, then filled the same way.
							file.mkdirs();
							for (int m = 0; m < tempLists.size(); m++) {
								DownFileUtil.downloadSoleFile(
										tempLists.get(m).img, TianNvApplication
												.getInstance().getImagePath()
												+ "dimg/").getPath();
								share.setBoolean("navigate", true);
							}
						}	
					}
				}).start();
			} else {
				ToastUtil.showLongToast(result.msg);
			}
		}

		public void onFailure(Throwable error, String responseString) {
			manager.closeDialog();
			Log.d("zhi", responseString);
		}

		public void onFailure(Throwable error, JSONArray response) {
			manager.closeDialog();
			Log.d("zhi", response.toString());
		}

		public void onFailure(Throwable error, JSONObject response) {
			manager.closeDialog();
			Log.d("zhi", response + "");
		}

		public void onFailure(Throwable error) {
			manager.closeDialog();
			error.printStackTrace();

		}
	};
	
	
	
	/**
	 * Sends the device ID as "sid" to System/noLogin, with uploadHandler for the reply; it is
	 * called from the guest path. Returns the body it sent.
	 */
	private JSONObject getDeviceId_2() {
		JSONObject tempJsonObject = new JSONObject();
		TelephonyManager tm = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			tempJsonObject.put("sid", tm.getDeviceId());
			manager.request1(OtherLoginActivity.this, tempJsonObject,
					"System/noLogin", "上传串号", uploadHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tempJsonObject;
	}

	/**
	 * Sends the application's engine_version as version_no to User/getNewPackage, with the reply
	 * going to versionHandler. Returns the body it sent.
	 */
	private JSONObject getVer() {
		JSONObject tempJsonObject = new JSONObject();

		try {
			tempJsonObject.put("version_no",
					TianNvApplication.getInstance().engine_version);
			manager.request1(this, tempJsonObject, "User/getNewPackage", "版本号",
					versionHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tempJsonObject;

	}

	/**
	 * Handles the System/noLogin reply. Success is silent, a failed result shows the server's
	 * message, and transport failures are only logged.
	 */
	JsonHttpResponseHandler uploadHandler = new JsonHttpResponseHandler() {
		public void onSuccess(int statusCode, JSONObject response) {
			manager.closeDialog();
			ResultModel result = manager.getResult(response);

			if (TianNvApplication.getInstance().isShowLog()) {
				Log.i("上传串号", response.toString());
			}
			if (!result.getResult()) {
				ToastUtil.showLongToast(result.msg);
			}
		}

		public void onFailure(Throwable error, String responseString) {
			manager.closeDialog();
			Log.d("zhi1", responseString);
		}

		public void onFailure(Throwable error, JSONArray response) {
			manager.closeDialog();
			Log.d("zhi2", response.toString());
		}

		public void onFailure(Throwable error, JSONObject response) {
			manager.closeDialog();
			Log.d("zhi3", response + "");
		}

		public void onFailure(Throwable error) {
			manager.closeDialog();
			error.printStackTrace();

		}
	};
}
