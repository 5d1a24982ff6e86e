/*
 * Fetches the stored user's score when the screen opens and shows it. initData builds a JSON body
 * holding user_id and sends it through TopLifeManager.request1 under the label 积分. scoreHandler
 * closes the manager's dialog, checks the result, and either fills jifen_score or shows the server
 * message as a long toast.
 */
package com.brarotec.toplife.activity.account;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brarotec.toplife.R;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.activity.BaseActivity;
import com.brarotec.toplife.logic.TopLifeManager;
import com.brarotec.toplife.model.ResultModel;
import com.brarotec.toplife.util.ToastUtil;
import com.brarotec.toplife.util.http.model.JsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分: the user's score from User/userScore.
 */
public class JifenActivity extends BaseActivity {
	private TextView t_score;
	private TopLifeManager manager;

	@Override
	protected void initView() {
		setTitleText("积分");
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addContent(R.layout.activity_jifen);
		t_score = (TextView) findViewById(R.id.jifen_score);
	}

	@Override
	protected void initData() {
		// Kept in a field because the handler uses this same manager to close the dialog and parse
		// the reply.
		manager = TopLifeManager.getInstance();
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", TianNvApplication.getInstance().userInfo.getUserId());
			manager.request1(this, json, "User/userScore", "积分", scoreHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	JsonHttpResponseHandler scoreHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject json) {
			manager.closeDialog();
			ResultModel result = manager.getResult(json);
			if (TianNvApplication.getInstance().isShowLog()) {
				Log.i("积分", json.toString());
			}
			if (result.getResult()) {
				// A null from parseScore shows as 0, so a score of 120 reads "120 积分" and a null
				// reads "0 积分".
				String score = manager.parseScore(json);
				t_score.setText((score == null ? "0" : score) + " 积分");
			} else {
				ToastUtil.showLongToast(result.msg);
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			// Each failure overload closes the dialog and shows the same network toast; the score
			// view is left unchanged.
			manager.closeDialog();
			Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			manager.closeDialog();
			Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure(Throwable e, JSONArray errorResponse) {
			manager.closeDialog();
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
