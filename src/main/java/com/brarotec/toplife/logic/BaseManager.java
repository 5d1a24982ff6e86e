/*
 * Gives every manager singleton one shared AsyncHttpClient, its own loading dialog and helpers
 * that map org.json replies to Gson models. post prefixes HOST to the path, wraps the payload with
 * JsonUtil.zuZhuang and leaves the reply to the caller's handler.
 */
package com.brarotec.toplife.logic;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brarotec.toplife.R;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.components.ChinasoftLoadingDialog;
import com.brarotec.toplife.model.ResultModel;
import com.brarotec.toplife.util.JsonUtil;
import com.brarotec.toplife.util.http.model.AsyncHttpClient;
import com.brarotec.toplife.util.http.model.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** What every backend manager shares: the client, the loading dialog and reply parsing. */
public abstract class BaseManager {
	static final String HOST = "http://app.service.example/index.php/";
	/**
	 * Static, so the first manager constructed creates it and every later manager reuses it.
	 */
	private static AsyncHttpClient client;
	/**
	 * Per instance; since each manager is a singleton, each tracks at most one dialog at a time.
	 */
	private ChinasoftLoadingDialog dialog;

	BaseManager() {
		if (client == null) {
			client = new AsyncHttpClient();
		}
	}

	void post(Context context, JSONObject object, String url, String tag,
			JsonHttpResponseHandler handler, boolean showDialog) {
		if (TianNvApplication.getInstance().isShowLog()) {
			Log.i(getClass().getSimpleName() + tag, HOST + url);
		}
		client.post(context, HOST + url, JsonUtil.zuZhuang(context, object),
				handler);
		// The dialog appears after the request is queued, and any earlier one from this manager is
		// dismissed first so only the newest is tracked; post never dismisses it, closeDialog
		// does.
		if (showDialog) {
			closeDialog();
			dialog = new ChinasoftLoadingDialog(context, R.style.CustomProgressDialog);
			dialog.show();
		}
	}

	/** Builds a payload from key, value pairs. */
	static JSONObject json(Object... keysAndValues) {
		// Arguments must alternate a String key and its value, e.g. json("user_id", 7, "start", 0)
		// gives {"user_id":7,"start":0}; if a put throws, the pairs added so far are returned.
		JSONObject object = new JSONObject();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				object.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	static <T> T fromJson(JSONObject json, Class<T> c) {
		return json == null ? null : new Gson().fromJson(json.toString(), c);
	}

	@SuppressWarnings("unchecked")
	static <T> List<T> fromJson(JSONArray array, Class<T> c) {
		// A null array gives an empty list rather than null, so callers can iterate without a
		// check.
		if (array == null) {
			return new ArrayList<T>();
		}
		return (List<T>) new Gson().fromJson(array.toString(),
				TypeToken.getParameterized(ArrayList.class, c).getType());
	}

	/** The "list" array of the reply's data object, as models. */
	static <T> List<T> dataList(JSONObject json, Class<T> c) {
		JSONObject data = json.optJSONObject("data");
		return fromJson(data == null ? null : data.optJSONArray("list"), c);
	}

	/**
	 * Returns null when json is null or cannot be mapped onto ResultModel.
	 */
	public ResultModel getResult(JSONObject json) {
		try {
			return fromJson(json, ResultModel.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void closeDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
