/*
 * Builds the 消息 screen with a back button and places one AtMine fragment in info_container.
 */
package com.brarotec.toplife.activity.account;

import android.os.Bundle;
import android.view.View;

import com.brarotec.toplife.R;
import com.brarotec.toplife.activity.BaseActivity;

/**
 * 消息: hosts the @我的 list (AtMine).
 */
public class InfoActivity extends BaseActivity {

	@Override
	protected void initView() {
		setTitleText("消息");
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The layout has to be in place before initData looks up info_container.
		addContent(R.layout.activity_info);
	}

	@Override
	protected void initData() {
		// A restored screen already has its fragment back.
		if (getFragmentManager().findFragmentById(R.id.info_container) == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.info_container, new AtMine()).commit();
		}
	}

	@Override
	protected void saveTemp(Bundle outState) {
	}

	@Override
	protected void resumeTemp(Bundle savedInstanceState) {
	}
}
