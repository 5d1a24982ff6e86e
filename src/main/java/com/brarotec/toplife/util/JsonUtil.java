/*
 * Wraps a request payload in the envelope the server expects and turns it into request parameters.
 */
package com.brarotec.toplife.util;

import android.content.Context;

import com.brarotec.toplife.Constant;
import com.brarotec.toplife.util.http.model.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	/** Wraps the payload in the request envelope {time, system, data}. */
	public static RequestParams zuZhuang(Context context, JSONObject object) {
		JSONObject sendData = new JSONObject();
		try {
			// The time is sent in whole seconds.
			sendData.put("time", System.currentTimeMillis() / 1000);
			sendData.put("system", Constant.sendParam);
			sendData.put("data", object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The whole envelope goes as the string value of the single parameter "data".
		return new RequestParams("data", sendData);
	}
}
