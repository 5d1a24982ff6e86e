/*
 * Shows a fixed web page in a WebView under a title bar whose back button closes the screen.
 * initView, one of the overridden BaseActivity hooks, inflates the layout, sets the title and
 * starts the page load; the other hooks are empty here.
 */
package com.brarotec.toplife.activity.account;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brarotec.toplife.R;
import com.brarotec.toplife.activity.BaseActivity;

/**
 * 关于酷微
 */
public class AboutActivity extends BaseActivity {
	private WebView webview;

	@Override
	protected void initView() {
		addContent(R.layout.activity_about);
		initTitleView();
		webview = (WebView) findViewById(R.id.wvabout);
		webview.loadUrl("http://203.0.113.10/about_us.html");
		webview.setWebViewClient(new HelloWebViewClient());
	}

	/** Keeps link navigation inside this WebView. */
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps each clicked link inside this WebView
			// instead of passing it to another app.
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	protected void initData() {
	}

	public void initTitleView() {
		setTitleText("关于酷微");
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void saveTemp(Bundle savedInstanceState) {

	}

	@Override
	protected void resumeTemp(Bundle savedInstanceState) {

	}
}
