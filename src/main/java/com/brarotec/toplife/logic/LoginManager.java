/*
 * Sends account requests (phone login, third-party login, VIP info, generic posts) to a fixed
 * service base URL and reads the JSON replies into the application's shared user info. Request
 * methods share one static HTTP client, created on the first getInstance call, and one dialog
 * field. Most of them queue the request and then replace and show a fresh loading dialog, which
 * closeDialog dismisses. doLogin, doPeople and getResult interpret a reply once it has arrived.
 * pingServer tests reachability on a separate thread and reports the result through a Handler.
 */
package com.brarotec.toplife.logic;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.brarotec.toplife.Constant;
import com.brarotec.toplife.R;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.components.ChinasoftLoadingDialog;
import com.brarotec.toplife.model.ResultModel;
import com.brarotec.toplife.util.JsonUtil;
import com.brarotec.toplife.util.http.model.AsyncHttpClient;
import com.brarotec.toplife.util.http.model.JsonHttpResponseHandler;
import com.brarotec.toplife.util.http.model.RequestParams;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
	private static final String TAG = "LoginManager";
	private static LoginManager instance;
	private static AsyncHttpClient client;
	private ChinasoftLoadingDialog dialog;

	private LoginManager() {
	}

	public static LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
			client = new AsyncHttpClient();
		}
		return instance;

	}

	/**
	 * Wraps phone and password under data in an envelope holding the current Unix time in seconds
	 * and the system parameter. It then posts to User/login and shows the dialog.
	 */
	public void Login(Activity act, String userId, String pwd,
			JsonHttpResponseHandler handler) {
		JSONObject data = new JSONObject();
		JSONObject sendData = new JSONObject();
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append("http://app.service.example/index.php/")
				.append("User/login");
		try {
			sendData.put("time", System.currentTimeMillis() / 1000);
			sendData.put("system", Constant.sendParam);
			data.put("phone", userId);
			data.put("password", pwd);
			sendData.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (TianNvApplication.getInstance().isShowLog()) {
			// the password is kept out of the log
			Log.e("LoginManager_Login",
					urlBuffer.toString() + "---------" + userId);
		}
		client.post(act, urlBuffer.toString(),
				new RequestParams("data", sendData), handler);
		initLoadingDialog(act);
		dialog.show();

	}

	/**
	 * Builds the body from a profile map read with the nickname and figureurl_qq_2 keys, and sends
	 * uid as open_id.
	 */
	public void OtherLogin(Activity act, HashMap<String, Object> res,
			String uid, String token, int type, JsonHttpResponseHandler handler) {
		JSONObject data = new JSONObject();
		JSONObject sendData = new JSONObject();
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append("http://app.service.example/index.php/")
				.append("User/thirdPartyLogin");
		try {
			sendData.put("time", System.currentTimeMillis() / 1000);
			sendData.put("system", Constant.sendParam);
			data.put("token", token);
			data.put("type", type);
			data.put("open_id", uid);
			data.put("nickname", res.get("nickname"));
			data.put("head_img", res.get("figureurl_qq_2"));
			// Province and city are joined with a space, so an absent key appears as the text
			// null.
			data.put("city", res.get("province") + " " + res.get("city"));
			// gender must be a non-null String, or the cast or equals throws outside the
			// JSONException catch. The fixed literal maps to sex 2 and any other value to 1.
			if (((String) res.get("gender")).equals("女")) {
				data.put("sex", 2);
			} else {
				data.put("sex", 1);
			}
			sendData.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (TianNvApplication.getInstance().isShowLog()) {
			// the access token is kept out of the log
			Log.e("LoginManager_OtherLogin",
					urlBuffer.toString() + "---------" + uid);
		}
		client.post(act, urlBuffer.toString(),
				new RequestParams("data", sendData), handler);
		initLoadingDialog(act);
		dialog.show();

	}

	/**
	 * Same endpoint, reading id, name, avatar_hd and location from the map. Here gender m becomes
	 * sex 1 and every other value 2, the reverse default of OtherLogin.
	 */
	public void OtherSinaLogin(Activity act, HashMap<String, Object> res,
			String token, int type, JsonHttpResponseHandler handler) {
		JSONObject data = new JSONObject();
		JSONObject sendData = new JSONObject();
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append("http://app.service.example/index.php/")
				.append("User/thirdPartyLogin");
		try {
			sendData.put("time", System.currentTimeMillis() / 1000);
			sendData.put("system", Constant.sendParam);
			data.put("token", token);
			data.put("type", type);
			data.put("open_id", res.get("id"));
			data.put("nickname", res.get("name"));
			data.put("head_img", res.get("avatar_hd"));
			data.put("city", res.get("location"));
			if (((String) res.get("gender")).equals("m")) {
				data.put("sex", 1);
			} else {
				data.put("sex", 2);
			}
			sendData.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (TianNvApplication.getInstance().isShowLog()) {
			// the access token is kept out of the log
			Log.e("LoginManager_OtherLogin",
					urlBuffer.toString() + "---------" + res.get("id"));
		}
		client.post(act, urlBuffer.toString(),
				new RequestParams("data", sendData), handler);
		initLoadingDialog(act);
		dialog.show();
	}

	/**
	 * Same endpoint with openid, nickname, headimgurl and province plus city, and sex is passed
	 * through unchanged from the map. This one shows no loading dialog, so closeDialog afterwards
	 * affects only an earlier dialog that is still showing.
	 */
	public void OtherWXLogin(Activity act, HashMap<String, Object> res,
			String token, int type, JsonHttpResponseHandler handler) {
		JSONObject data = new JSONObject();
		JSONObject sendData = new JSONObject();
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append("http://app.service.example/index.php/")
				.append("User/thirdPartyLogin");
		try {
			sendData.put("time", System.currentTimeMillis() / 1000);
			sendData.put("system", Constant.sendParam);
			data.put("token", token);
			data.put("type", type);
			data.put("open_id", res.get("openid"));
			data.put("nickname", res.get("nickname"));
			data.put("head_img", res.get("headimgurl"));
			data.put("city", res.get("province") + " " + res.get("city"));
			data.put("sex", res.get("sex"));
			sendData.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (TianNvApplication.getInstance().isShowLog()) {
			// the access token is kept out of the log
			Log.e("LoginManager_OtherLogin",
					urlBuffer.toString() + "---------" + res.get("openid"));
		}
		client.post(act, urlBuffer.toString(),
				new RequestParams("data", sendData), handler);
	}

	/**
	 * Dismisses any showing dialog before replacing the field, so only the newest dialog stays on
	 * screen. The Activity overload below does the same.
	 */
	public void initLoadingDialog(Context context) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = new ChinasoftLoadingDialog(context, R.style.CustomProgressDialog);

	}

	/**
	 * The request parameters are whatever JsonUtil.zuZhuang builds from the context and object.
	 * tag only extends the log tag.
	 */
	public void getLogin(Context context, JSONObject object, String url,
			String tag, JsonHttpResponseHandler handler) {
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append("http://app.service.example/index.php/")
				.append(url);
		if (TianNvApplication.getInstance().isShowLog()) {
			Log.i("LoginManager" + tag, urlBuffer.toString() + "\n");
		}
		client.post(context, urlBuffer.toString(),
				JsonUtil.zuZhuang(context, object), handler);
		initLoadingDialog(context);
		dialog.show();
	}

	public void getVipInfo(Context context,
			JsonHttpResponseHandler handler) {
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append("http://app.service.example/index.php/")
				.append("User/vipInfo");
		Log.d("获取VIP信息", urlBuffer.toString());
		JSONObject object = new JSONObject();
		try {
			// userInfo must be non-null here, since its user id is read to build the request.
			object.put("user_id", TianNvApplication.getInstance().userInfo
					.getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		client.post(context, urlBuffer.toString(),
				JsonUtil.zuZhuang(context, object), handler);
		initLoadingDialog(context);
		dialog.show();
	}

	public void pingServer(final Activity act, final String serverUrl,
			final Handler handler) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Runtime run = Runtime.getRuntime();
				String str;
				Process proc = null;
				try {
					str = "ping -c 1 -W 5 " + serverUrl.substring(7);
					proc = run.exec(str);
					// The ping exit code becomes msg.what, with 0 meaning a reply came back.
					// Failing to start the process, or being interrupted, sends -1 instead.
					int result = proc.waitFor();
					if (TianNvApplication.getInstance().isShowLog()) {
						System.out.println(str + "---result=" + result);
					}
					Message msg = new Message();
					msg.what = result;
					handler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				} catch (InterruptedException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				} finally {
					// The ping process is destroyed whatever the outcome.
					if (proc != null) {
						proc.destroy();
					}
				}
			}
		}).start();
		// The dialog is shown on the calling thread right after the worker starts, so it stays up
		// while the ping runs.
		initLoadingDialog(act);
		dialog.show();
	}

	/**
	 * Returns false only when the reply has a disabled field whose string is not No. A missing
	 * field, a null reply or an object that is not a JSONObject yields true, because the failure
	 * is caught.
	 */
	public Boolean doPeople(Object object, Context context) {
		JSONObject json;
		Boolean isUsering = true;
		try {
			json = (JSONObject) object;
			if (json.has("disabled")) {
				if (json.getString("disabled").equals("No")) {
					isUsering = true;

				} else {
					isUsering = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isUsering;
	}

	public Boolean doLogin(JSONObject json, Context context) {
		Boolean isLogin = true;
		try {
			if (json.has("data")) {
				// data must be an array and only its first element is read. Each key that is
				// present is copied into the shared user info.
				JSONObject data = json.getJSONArray("data").getJSONObject(0);
				if (data.has("birthday"))
					TianNvApplication.getInstance().userInfo.setBirthday(
							data.getString("birthday"), context);
				if (data.has("sex")) {
					TianNvApplication.getInstance().userInfo
							.setSex(data.getString("sex"), context);
				}
				if (data.has("phone")) {
					TianNvApplication.getInstance().userInfo
							.setUserName(data.getString("phone"), context);
				}
				if (data.has("role_id")) {
					TianNvApplication.getInstance().userInfo.setRoleId(
							data.getString("role_id"), context);
				}
				if (data.has("status")) {
					TianNvApplication.getInstance().userInfo.setStatus(
							data.getString("status"), context);
				}
				if (data.has("last_login_time")) {
					TianNvApplication.getInstance().userInfo.setLastlogintime(
							data.getString("last_login_time"), context);
				}
				if (data.has("nickname")) {
					TianNvApplication.getInstance().userInfo.setNickname(
							data.getString("nickname"), context);
				}
				if (data.has("reg_time")) {
					TianNvApplication.getInstance().userInfo.setRegtime(
							data.getString("reg_time"), context);
				}
				if (data.has("score")) {
					TianNvApplication.getInstance().userInfo.setScore(
							data.getString("score"), context);
				}
				if (data.has("push")) {
					TianNvApplication.getInstance().userInfo.setPush(
							data.getString("push"), context);
				}
				if (data.has("city")) {
					TianNvApplication.getInstance().userInfo.setCity(
							data.getString("city"), context);
				}
				if (data.has("id")) {
					// A non-numeric id throws, and the outer catch turns that into false while the
					// fields set before it stay stored.
					TianNvApplication.getInstance().userInfo.setUserId(Integer
							.valueOf(data.getString("id")), context);
				}
				if (data.has("email")) {
					TianNvApplication.getInstance().userInfo.setEmail(
							data.getString("email"), context);

				}

				if (data.has("head_img")) {
					TianNvApplication.getInstance().userInfo.setHeadImg(
							data.getString("head_img"), context);
				}

				if (data.has("introduction")) {
					TianNvApplication.getInstance().userInfo.setIntroduction(data
							.getString("introduction"), context);
				}

				if (data.has("circle_id")) {

					// circle_id is assigned directly, without the context that the setters
					// receive.
					TianNvApplication.getInstance().userInfo.circle_id = data
							.getString("circle_id");
				}

			}

			// With no msg key the result stays true. Otherwise only the exact text system ok
			// counts as success, and any parse error, such as data not being an array, also
			// returns false.
			if (json.has("msg")) {
				String msg = json.getString("msg");
				if (msg != null && msg.equals("system ok")) {
					isLogin = true;
				} else {
					isLogin = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			isLogin = false;
		}
		return isLogin;
	}

	/**
	 * Maps the whole reply onto ResultModel with a default Gson. On any error it returns null, so
	 * callers must check the result.
	 */
	public ResultModel getResult(JSONObject json) {
		ResultModel model = null;
		try {
			GsonBuilder builder = new GsonBuilder();
			Gson gson = builder.create();
			model = gson.fromJson(json.toString(), ResultModel.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

	public void initLoadingDialog(Activity act) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = new ChinasoftLoadingDialog(act, R.style.CustomProgressDialog);

	}

	/**
	 * Does nothing when no dialog was created or it is already hidden.
	 */
	public void closeDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
