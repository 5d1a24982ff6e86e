package com.brarotec.toplife.activity.lan;

import android.os.Bundle;
import android.view.View;

import com.brarotec.toplife.R;
import com.brarotec.toplife.activity.BaseActivity;

/**
 * 话题
 */
public class TopicSetting extends BaseActivity {

	@Override
	protected void initView() {
		setTitleText("话题");
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addContent(R.layout.activity_topic);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void saveTemp(Bundle outState) {
	}

	@Override
	protected void resumeTemp(Bundle savedInstanceState) {
	}
}
