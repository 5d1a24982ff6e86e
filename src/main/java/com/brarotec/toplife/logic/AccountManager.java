package com.brarotec.toplife.logic;

import android.app.Activity;

import com.brarotec.toplife.util.http.model.JsonHttpResponseHandler;

/** The user's profile, password, daily sign-in and fun-page ads. */
public class AccountManager extends BaseManager {
	/** The profile key that changes the password. */
	public static String newpwd_key = "newpwd";
	private static AccountManager instance;

	private AccountManager() {
	}

	public static AccountManager getInstance() {
		if (instance == null) {
			instance = new AccountManager();
		}
		return instance;
	}

	/** Sets one profile field; for newpwd_key, pwd must be the current password. */
	public void update(Activity act, int userId, String pwd, String key,
			String value, JsonHttpResponseHandler handler) {
		post(act, json("user_id", userId, "password", pwd, key, value),
				"User/updateUserInfo", "修改信息", handler, true);
	}

	public void mark(Activity act, int userId, JsonHttpResponseHandler handler) {
		post(act, json("user_id", userId), "User/mark", "签到", handler, true);
	}

	public void checkMark(Activity act, int userId,
			JsonHttpResponseHandler handler) {
		post(act, json("user_id", userId), "User/checkMark", "是否签到", handler,
				false);
	}

	public void guanggao(Activity act, int type, JsonHttpResponseHandler handler) {
		post(act, json("type", String.valueOf(type)), "Index/getAllpic", "广告",
				handler, true);
	}
}
