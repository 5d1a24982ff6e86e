package com.brarotec.toplife.activity.group;

import android.os.Bundle;
import android.view.View;

import com.brarotec.toplife.R;
import com.brarotec.toplife.activity.BaseActivity;

/**
 * 发布
 */
public class PublishActivity extends BaseActivity {

	@Override
	protected void initView() {
		setTitleText("发布");
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addContent(R.layout.activity_publish);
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
