/*
 * Holds the user's session and profile in memory and writes each change straight to
 * SharedPreferences, so load rebuilds the same state later. String fields live in one map keyed by
 * preference name, userId and marked are stored as int and boolean, and userName and pwd are also
 * copied into public fields. Every write commits synchronously, and clear empties both the file
 * and the in-memory state.
 */
package com.brarotec.toplife.logic.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/** The signed-in user (userId 0 is a guest), kept in the "userinfo" preferences. */
public class LoginInfo {
	private static final String PREFS = "userinfo";
	public int userId;
	public String userName = "";
	public String pwd = "";
	/**
	 * Nothing in this class saves it, so it lasts only as long as this object and clear resets it
	 * to null.
	 */
	public String circle_id;
	private boolean marked;
	/**
	 * Mirrors every String preference; a key missing here reads as "" through get.
	 */
	private final Map<String, String> values = new HashMap<String, String>();

	public static LoginInfo load(Context context) {
		LoginInfo info = new LoginInfo();
		// Non-String entries such as userId and marked are skipped here and read below with their
		// typed getters.
		for (Map.Entry<String, ?> e : prefs(context).getAll().entrySet()) {
			if (e.getValue() instanceof String) {
				info.values.put(e.getKey(), (String) e.getValue());
			}
		}
		info.userId = prefs(context).getInt("userId", 0);
		info.marked = prefs(context).getBoolean("marked", false);
		info.userName = info.get("userName");
		info.pwd = info.get("pwd");
		return info;
	}

	public void clear(Context context) {
		// commit writes before returning, so a load right after sees the empty file.
		prefs(context).edit().clear().commit();
		values.clear();
		userId = 0;
		userName = "";
		pwd = "";
		circle_id = null;
		marked = false;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private String get(String key) {
		String value = values.get(key);
		return value == null ? "" : value;
	}

	private void put(String key, String value, Context context) {
		values.put(key, value);
		// Updates memory first, then commits the same key to disk.
		prefs(context).edit().putString(key, value).commit();
	}

	public int getUserId() {
		return userId;
	}

	/**
	 * Stored as an int outside the string map, so it reads 0, the guest id, after clear or when
	 * never set.
	 */
	public void setUserId(int userId, Context context) {
		this.userId = userId;
		prefs(context).edit().putInt("userId", userId).commit();
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName, Context context) {
		this.userName = userName;
		put("userName", userName, context);
	}

	public void setPWD(String pwd, Context context) {
		this.pwd = pwd;
		put("pwd", pwd, context);
	}

	public boolean isMarked() {
		return marked;
	}

	public void setMarked(boolean marked, Context context) {
		this.marked = marked;
		prefs(context).edit().putBoolean("marked", marked).commit();
	}

	public String getRoleId() {
		return get("role_id");
	}

	public void setRoleId(String value, Context context) {
		put("role_id", value, context);
	}

	public String getHeadImg() {
		return get("head_img");
	}

	public void setHeadImg(String value, Context context) {
		put("head_img", value, context);
	}

	public String getNickname() {
		return get("nickname");
	}

	public void setNickname(String value, Context context) {
		put("nickname", value, context);
	}

	public String getScore() {
		// Unlike the other getters, a missing score reads as "0" rather than "".
		return values.containsKey("score") ? values.get("score") : "0";
	}

	public void setScore(String value, Context context) {
		put("score", value, context);
	}

	public String getCity() {
		return get("city");
	}

	public void setCity(String value, Context context) {
		put("city", value, context);
	}

	public void setBirthday(String value, Context context) {
		put("birthday", value, context);
	}

	public void setSex(String value, Context context) {
		put("sex", value, context);
	}

	public void setStatus(String value, Context context) {
		put("status", value, context);
	}

	public void setLastlogintime(String value, Context context) {
		put("last_login_time", value, context);
	}

	public void setRegtime(String value, Context context) {
		put("reg_time", value, context);
	}

	public void setPush(String value, Context context) {
		put("push", value, context);
	}

	public void setEmail(String value, Context context) {
		put("email", value, context);
	}

	public void setIntroduction(String value, Context context) {
		put("introduction", value, context);
	}
}
