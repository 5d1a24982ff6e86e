package com.brarotec.toplife.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.activity.group.AdActivity;
import com.brarotec.toplife.activity.login.OtherLoginActivity;
import com.brarotec.toplife.util.SharedPreferencesUtil;

import java.io.File;

/**
 * The app's start: shows the guide pages once after the welcome screen has fetched new ones
 * (marked "navigate"), otherwise opens the welcome screen.
 */
public class StartActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferencesUtil share = new SharedPreferencesUtil(this);
		File[] files = new File(TianNvApplication.getInstance().getImagePath()
				+ "dimg").listFiles();
		if (share.getBoolean("navigate") && files != null && files.length > 0) {
			share.setBoolean("navigate", false);
			Intent intent = new Intent(this, AdActivity.class);
			intent.putExtra("style", 2);
			startActivity(intent);
		} else {
			startActivity(new Intent(this, OtherLoginActivity.class));
		}
		finish();
	}
}
