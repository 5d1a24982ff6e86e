/*
 * Shows an auto-scrolling ad banner and two tiles that open HTML5 games in Html5Activity. initData
 * calls AccountManager.guanggao with 4. adHandler then parses the data.list array with
 * ShopManager, replaces adList and builds a new pager adapter. The pager auto-scrolls between
 * onResume and onPause, and the page indicator follows the current page modulo the ad count.
 */
package com.brarotec.toplife.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brarotec.toplife.R;
import com.brarotec.toplife.activity.BaseActivity;
import com.brarotec.toplife.activity.html5.Html5Activity;
import com.brarotec.toplife.adapter.AdAdapter;
import com.brarotec.toplife.logic.AccountManager;
import com.brarotec.toplife.logic.ShopManager;
import com.brarotec.toplife.model.AdModel;
import com.brarotec.toplife.util.http.model.JsonHttpResponseHandler;
import com.brarotec.toplife.view.AutoScrollViewPager;
import com.brarotec.toplife.view.FlowIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的娱乐
 */
public class FunActivity extends BaseActivity {
	private RelativeLayout re_1,re_2;
	
	FlowIndicator mIndicator;
	
	AutoScrollViewPager autoViewPager;
	
	List<Integer> imageIdList;
	/**
	 * Filled in place on each successful ad response, so the adapter and the indicator read the
	 * same list instance.
	 */
	private List<AdModel> adList = new ArrayList<AdModel>();
	
	@Override
    protected void initView() {
    	addContent(R.layout.activity_fun);
    	re_1 = (RelativeLayout) findViewById(R.id.re_1);
    	re_2 = (RelativeLayout) findViewById(R.id.re_2);
        initTitleView();
        // Only looks up the pager and indicator; the adapter is set later, once ads arrive.
        configViewPager();
    }

    @Override
    protected void initData() {
        // The reply is handled by adHandler, while the tile listeners below are set at once
        // without waiting for it.
        AccountManager.getInstance().guanggao(this, 4, adHandler);
        re_2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Both tiles send gameId "1" and differ only in the page extra: MOUSEHIT here and
				// SMEARING below.
				intent.putExtra("page", "MOUSEHIT");
				intent.putExtra("gameId", "1");
				intent.setClass(FunActivity.this, Html5Activity.class);
				startActivity(intent);
			}
		});
        
        re_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("page", "SMEARING");
				intent.putExtra("gameId", "1");
				intent.setClass(FunActivity.this, Html5Activity.class);
				startActivity(intent);
			}
		});
    }
    
    JsonHttpResponseHandler adHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, JSONObject json) {
			AccountManager.getInstance().closeDialog();
			try {
				// A reply without code is ignored. Any parsing error, including a missing data
				// object or list array, is caught and only printed.
				if (json.has("code")) {
					if (json.getInt("code") == 1000) {
						JSONArray adArr = json.getJSONObject("data")
								.getJSONArray("list");
						// Clearing before addAll replaces the old ads instead of appending to
						// them.
						adList.clear();
						adList.addAll(ShopManager.getInstance().parseAddLists(adArr));
						updateAutoViewPager();
					} else {
						Toast.makeText(getApplicationContext(),
								json.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			AccountManager.getInstance().closeDialog();
			Toast.makeText(getApplicationContext(), "网络连接失败",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure(Throwable e, JSONArray errorResponse) {
			AccountManager.getInstance().closeDialog();
			Toast.makeText(getApplicationContext(), "网络连接失败",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			AccountManager.getInstance().closeDialog();
			Toast.makeText(getApplicationContext(), "网络连接失败",
					Toast.LENGTH_SHORT).show();
		}

	};

    public void initTitleView() {
        setTitleText("我的娱乐");
        setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    private void configViewPager(){
    	mIndicator = (FlowIndicator) findViewById(R.id.mIndicator);
    	autoViewPager = (AutoScrollViewPager) findViewById(R.id.top_autoViewPager);
	}
    
    private void updateAutoViewPager(){
		// With no ads, the pager gets no adapter, listener or interval.
		if (adList.size() > 0) {
			// A single ad is shown without looping; two or more loop, so scrolling past the last
			// page goes on to the first.
			if(adList.size()==1){
				autoViewPager
				.setAdapter(new AdAdapter(this,adList)
						.setInfiniteLoop(false));
			}else {
			// 设置ViewPagerAdapter
			autoViewPager
					.setAdapter(new AdAdapter(this,adList)
							.setInfiniteLoop(true));
			}
			// The indicator count is set to the number of ads, the same divisor used in
			// onPageSelected.
			mIndicator.setCount(adList.size());
			
			autoViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
			autoViewPager.setInterval(2 * 1000);
		}
	}
    
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// The position is reduced modulo the ad count, so position 7 with 3 ads selects index
			// 1 and any position maps to a valid indicator slot.
			mIndicator.setSeletion(position%adList.size());
		}

	}
    
    @Override
	protected void onPause() {
		super.onPause();
		// Auto-scroll stops here and restarts in onResume, so it runs only while the activity is
		// resumed.
		autoViewPager.stopAutoScroll();
	}

	@Override
	protected void onResume() {
		super.onResume();
		autoViewPager.startAutoScroll();
	}

    @Override
    protected void saveTemp(Bundle temp) {

    }

    @Override
    protected void resumeTemp(Bundle temp) {

    }

}
