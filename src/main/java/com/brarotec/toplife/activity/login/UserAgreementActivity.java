package com.brarotec.toplife.activity.login;

import android.os.Bundle;
import android.view.View;

import com.brarotec.toplife.R;
import com.brarotec.toplife.activity.BaseActivity;

/**
 * 用户使用协议: the agreement text.
 */
public class UserAgreementActivity extends BaseActivity {

	@Override
	protected void initView() {
		setTitleText("用户使用协议");
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addContent(R.layout.activity_agreement);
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
