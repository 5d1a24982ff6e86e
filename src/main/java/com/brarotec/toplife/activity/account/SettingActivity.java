/*
 * Builds the 设置 screen. The about row always opens AboutActivity. The password row opens
 * ChangePwdActivity, or is hidden when the application's disanfang flag is set.
 */
package com.brarotec.toplife.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brarotec.toplife.R;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.activity.BaseActivity;

/**
 * 设置: 关于, and 修改密码 for users who signed in with a password.
 */
public class SettingActivity extends BaseActivity {
	private View b_about, b_pwd;

	@Override
	protected void initView() {
		setTitleText("设置");
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addContent(R.layout.activity_setting);
		// The rows are looked up here and wired in initData, which BaseActivity runs after
		// initView.
		b_about = findViewById(R.id.set_about);
		b_pwd = findViewById(R.id.set_pwd);
	}

	@Override
	protected void initData() {
		b_about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this, AboutActivity.class));
			}
		});
		// The flag is read once, at create; a later change shows only when the screen is created
		// again.
		if (TianNvApplication.getInstance().disanfang) {
			b_pwd.setVisibility(View.GONE);
		} else {
			b_pwd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(SettingActivity.this,
							ChangePwdActivity.class));
				}
			});
		}
	}

	@Override
	protected void saveTemp(Bundle outState) {
	}

	@Override
	protected void resumeTemp(Bundle savedInstanceState) {
	}
}
