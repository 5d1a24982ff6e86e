package com.brarotec.toplife.activity.login;

import android.os.Bundle;
import android.view.View;

import com.brarotec.toplife.R;
import com.brarotec.toplife.activity.BaseActivity;

/**
 * 帮助
 */
public class HelpActivity extends BaseActivity {

	@Override
	protected void initView() {
		setTitleText("帮助");
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addContent(R.layout.activity_help);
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
