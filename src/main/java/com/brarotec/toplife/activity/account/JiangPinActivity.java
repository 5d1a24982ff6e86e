package com.brarotec.toplife.activity.account;

import android.os.Bundle;
import android.view.View;

import com.brarotec.toplife.R;
import com.brarotec.toplife.activity.BaseActivity;

/**
 * 奖品
 */
public class JiangPinActivity extends BaseActivity {

	@Override
	protected void initView() {
		setTitleText("奖品");
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addContent(R.layout.activity_jiangpin);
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
