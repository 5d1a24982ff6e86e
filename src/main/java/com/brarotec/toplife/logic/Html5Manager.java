/*
 * Posts JSON-wrapped requests to paths under a fixed service base URL and shows a loading dialog
 * while they run. The single instance and the shared static HTTP client are created together on
 * the first getInstance call. One dialog field is reused across calls, so closeDialog dismisses
 * whichever dialog the latest request opened.
 */
package com.brarotec.toplife.logic;

import android.app.Activity;
import android.util.Log;

import com.brarotec.toplife.Constant;
import com.brarotec.toplife.R;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.components.ChinasoftLoadingDialog;
import com.brarotec.toplife.util.http.model.AsyncHttpClient;
import com.brarotec.toplife.util.http.model.JsonHttpResponseHandler;
import com.brarotec.toplife.util.http.model.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class Html5Manager {
	private static final String TAG = "Html5Manager";
	private static Html5Manager instance;
	private static AsyncHttpClient client;
	private ChinasoftLoadingDialog dialog;

	public static Html5Manager getInstance() {
		if (instance == null) {
			instance = new Html5Manager();
			client = new AsyncHttpClient();
		}
		return instance;

	}

	public void getDetailData(Activity act, String url, String par,
			JsonHttpResponseHandler handler) {
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append("http://app.service.example/index.php/")
				.append(url);
		JSONObject sendData = new JSONObject();
		try {
			// The envelope carries the current Unix time in seconds and the system parameter.
			sendData.put("time", System.currentTimeMillis() / 1000);
			sendData.put("system", Constant.sendParam);
			// par must be non-null. An empty string sends only time and system. Any other value is
			// parsed as a JSON object and nested under data, and a parse failure is only printed
			// while the request is still sent.
			if (!par.equals("")) {
				JSONObject data = new JSONObject(par);
				sendData.put("data", data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (TianNvApplication.getInstance().isShowLog()) {
			Log.e("ma_li", urlBuffer.toString() + "---------"
					+ sendData.toString());
		}
		client.post(act, urlBuffer.toString(), new RequestParams("data",
				sendData.toString()), handler);
		// The loading dialog is created and shown after the post has been handed to the client.
		initLoadingDialog(act);
		dialog.show();
	}

	public void initLoadingDialog(Activity act) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = new ChinasoftLoadingDialog(act, R.style.CustomProgressDialog);

	}

	public void closeDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
