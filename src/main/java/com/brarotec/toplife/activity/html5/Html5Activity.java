/*
 * Hosts a WebView for in-app web pages. initView sets the title, enables JavaScript and exposes a
 * Bridge object under the name TopLife. initData then loads either the url extra directly or a
 * bundled asset page named from the page extra. For asset pages, every intent extra is copied into
 * the query string, so the page reads its parameters from its own URL. Through the bridge, a page
 * can post requests via Html5Manager and receive the JSON reply in a named JavaScript function, or
 * open the native search screens.
 */
package com.brarotec.toplife.activity.html5;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brarotec.toplife.R;
import com.brarotec.toplife.activity.BaseActivity;
import com.brarotec.toplife.activity.shop.GoodsListActivity;
import com.brarotec.toplife.activity.top.SearchActivity;
import com.brarotec.toplife.logic.Html5Manager;
import com.brarotec.toplife.util.ToastUtil;
import com.brarotec.toplife.util.http.model.JsonHttpResponseHandler;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Web pages chosen by "page": "url" when given (SKIP, EVALUATING, LISTTOPLIFE), otherwise
 * assets/html5/<page>.html with the extras as query parameters. Pages reach the app through the
 * bridge "TopLife".
 */
@SuppressLint("SetJavaScriptEnabled")
public class Html5Activity extends BaseActivity {
	private WebView webView;

	@Override
	protected void initView() {
		String page = getIntent().getStringExtra("page");
		String title = getIntent().getStringExtra("title");
		// An explicit title extra wins. Otherwise title maps the page code, falling back to 详情 for
		// unknown or null codes.
		setTitleText(title != null ? title : title(page));
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addContent(R.layout.activity_html5);
		webView = (WebView) findViewById(R.id.html5_web);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.addJavascriptInterface(new Bridge(), "TopLife");
	}

	@Override
	protected void initData() {
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			webView.loadUrl(url);
		} else {
			Uri.Builder uri = Uri.parse("file:///android_asset/html5/"
					+ getIntent().getStringExtra("page").toLowerCase(Locale.ROOT) + ".html").buildUpon();
			Bundle extras = getIntent().getExtras();
			// Each extra is turned into text with String.valueOf and URL-encoded by
			// appendQueryParameter. page and title also appear in the query, for example
			// ?page=MOUSEHIT&title=….
			for (String key : extras.keySet()) {
				uri.appendQueryParameter(key, String.valueOf(extras.get(key)));
			}
			webView.loadUrl(uri.build().toString());
		}
	}

	/**
	 * The comparisons are case-sensitive, so only the exact upper-case codes get their own titles.
	 */
	private static String title(String page) {
		if ("MOUSEHIT".equals(page)) return "打地鼠";
		if ("SMEARING".equals(page)) return "涂抹";
		if ("SEARCH".equals(page)) return "搜索";
		if ("VIDEO".equals(page)) return "视频";
		if ("EVALUATING".equals(page)) return "评测";
		if ("RECOMMENDTOPLIST".equals(page) || "LISTTOPLIFE".equals(page)) return "TOP生活";
		return "详情";
	}

	/** What the pages call as window.TopLife. */
	class Bridge {
		/** Posts par (a JSON string, or "") to path and calls back the page's callback with the reply. */
		@JavascriptInterface
		public void request(final String path, final String par, final String callback) {
			// JavaScript interface methods are called off the UI thread, and WebView must be used
			// on the UI thread. So the request and the later loadUrl are both posted there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Html5Manager.getInstance().getDetailData(Html5Activity.this, path, par, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, JSONObject json) {
							Html5Manager.getInstance().closeDialog();
							// The reply is inlined as a JavaScript object literal. For callback
							// onData and reply {"code":1000}, the page runs
							// javascript:onData({"code":1000}). On failure the callback is never
							// called.
							webView.loadUrl("javascript:" + callback + "(" + json + ")");
						}

						@Override
						public void onFailure(Throwable error) {
							Html5Manager.getInstance().closeDialog();
							ToastUtil.showShotToast("网络连接失败");
						}
					});
				}
			});
		}

		/** Searches the mall's goods when opened from the mall, the TOP articles otherwise. */
		@JavascriptInterface
		public void search(String key) {
			Intent intent = new Intent();
			// searchFrom comes from this activity's launch intent, not from the page. Both target
			// screens receive the page's text under key.
			if ("mall".equals(getIntent().getStringExtra("searchFrom"))) {
				intent.setClass(Html5Activity.this, GoodsListActivity.class);
				intent.putExtra("type", 5);
			} else {
				intent.setClass(Html5Activity.this, SearchActivity.class);
				intent.putExtra("type", 0);
			}
			intent.putExtra("key", key);
			startActivity(intent);
		}
	}

	@Override
	protected void saveTemp(Bundle bundle) {
	}

	@Override
	protected void resumeTemp(Bundle bundle) {
	}
}
