/*
 * Shows an activity post passed in as the serializable post extra and signs the stored user up for
 * it. The sign button posts user_id and the post's subject_id to Activity/signUp. The handler
 * closes the dialog and shows a toast; on success it also returns RESULT_OK and closes the screen.
 */
package com.brarotec.toplife.activity.group;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brarotec.toplife.R;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.activity.BaseActivity;
import com.brarotec.toplife.logic.TopLifeManager;
import com.brarotec.toplife.model.Post;
import com.brarotec.toplife.model.ResultModel;
import com.brarotec.toplife.util.TimeUtil;
import com.brarotec.toplife.util.ToastUtil;
import com.brarotec.toplife.util.http.model.JsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动报名: shows the activity post and signs the user up; RESULT_OK tells the caller.
 */
public class JoinActivity extends BaseActivity {
	private Post post;

	@Override
	protected void initView() {
		setTitleText("活动报名");
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addContent(R.layout.activity_join);
		// The listener reads post at click time, so it sees the post that initData sets after
		// initView.
		findViewById(R.id.join_sign).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject json = new JSONObject();
				try {
					json.put("user_id", TianNvApplication.getInstance().userInfo.getUserId());
					json.put("subject_id", post.subject_id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				TopLifeManager.getInstance().request(JoinActivity.this, json, "Activity/signUp", "活动报名", handler);
			}
		});
	}

	@Override
	protected void initData() {
		// The post has to be in the intent; its content and end_time fill the screen.
		post = (Post) getIntent().getSerializableExtra("post");
		((TextView) findViewById(R.id.join_content)).setText(post.content);
		((TextView) findViewById(R.id.join_time)).setText("活动时间 " + TimeUtil.getStrBylong(post.end_time));
	}

	JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject json) {
			TopLifeManager.getInstance().closeDialog();
			ResultModel model = TopLifeManager.getInstance().getResult(json);
			// A refused result keeps the screen open with the server's message, so the user can
			// tap sign again.
			if (model.getResult()) {
				ToastUtil.showShotToast("报名成功");
				setResult(RESULT_OK);
				finish();
			} else {
				ToastUtil.showShotToast(model.msg);
			}
		}

		@Override
		public void onFailure(Throwable error) {
			TopLifeManager.getInstance().closeDialog();
			ToastUtil.showShotToast("网络连接失败");
		}
	};

	@Override
	protected void saveTemp(Bundle bundle) {
	}

	@Override
	protected void resumeTemp(Bundle bundle) {
	}
}
