/*
 * Builds the home tab host. Each tab's content is an Intent, so the tab host runs that screen
 * inside this activity. The LAN tab opens the circle screen with circle 1 and a lan marker extra.
 */
package com.brarotec.toplife.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.brarotec.toplife.R;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.activity.account.AccountActivity;
import com.brarotec.toplife.activity.group.CircleDetailActivity;
import com.brarotec.toplife.activity.shop.ShopActivity;

/**
 * Home: the tabs LAN, 生活馆 and 我的, each an embedded screen. It opens on the 1-based tab set by
 * setHomeTab, otherwise on the first.
 */
public class HomeActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_home);
		TabHost tabHost = getTabHost();
		Intent lan = new Intent(this, CircleDetailActivity.class);
		lan.putExtra("circle", 1);
		lan.putExtra("lan", "lan");
		tabHost.addTab(tabHost.newTabSpec("lan").setIndicator("LAN")
				.setContent(lan));
		tabHost.addTab(tabHost.newTabSpec("shop").setIndicator("生活馆")
				.setContent(new Intent(this, ShopActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("account").setIndicator("我的")
				.setContent(new Intent(this, AccountActivity.class)));
		int tab = TianNvApplication.getInstance().getHomeTab();
		// homeTab is 0 when it was never set. setHomeTab(2) gives index 1, the 生活馆 tab; 0 gives
		// max(-1, 0) = 0, the first tab.
		tabHost.setCurrentTab(Math.max(tab - 1, 0));
	}

	public void showExitDialog() {
		new AlertDialog.Builder(this).setMessage("确定退出吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// finishAffinity closes this activity and those below it in the task with
						// the same affinity, so the whole app stack goes, not just the tab host.
						finishAffinity();
					}
				}).setNegativeButton("取消", null).show();
	}
}
