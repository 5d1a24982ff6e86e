/*
 * Shows a pull-to-refresh grid of goods for one of several entry points chosen by the intent's
 * type extra. Category lists load through ShopManager.getGoodsList with a goodsType mapped from
 * type, and search (type 5) loads through searchGoods with the keyword. initData builds the
 * adapter over goodList, sets goodsType in initTitleView and only then sends the first request.
 * Pull-down runs FreshDataTask and pull-up runs GetDataTask, and each only issues a request.
 * shopHandler or searchHandler then fill goodList, set page from begin and refresh the grid.
 */
package com.brarotec.toplife.activity.shop;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.brarotec.toplife.R;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.activity.BaseActivity;
import com.brarotec.toplife.adapter.GoodsListAdapter;
import com.brarotec.toplife.logic.ShopManager;
import com.brarotec.toplife.model.Goods;
import com.brarotec.toplife.util.LoginUtil;
import com.brarotec.toplife.util.http.model.JsonHttpResponseHandler;
import com.brarotec.toplife.view.fresh.ILoadingLayout;
import com.brarotec.toplife.view.fresh.PullToRefreshBase;
import com.brarotec.toplife.view.fresh.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsListActivity extends BaseActivity{
	private int type; //1 达人定制产品 ，2 高级定制 3.积分 4.TOP生活   5.搜索
	private int goodsType; //用于列表0 达人 1 TOP 2 高级定制 3 积分
	private GoodsListAdapter mAdapter;
	/**
	 * Count of pages already loaded. GetDataTask multiplies it by pageSize to get the next offset.
	 */
	private int page = 1;
    private int pageSize = 10;
    /**
     * Offset of the last request. The reply to offset 0 (the first load or a refresh) replaces the
     * list, and a reply sets page from it, so a failed request leaves both as they were.
     */
    private int begin;
    /**
     * Half the screen width, computed in initData and passed to the adapter.
     */
    private int boxLength = 0;
	private String keyword = "";


    private PullToRefreshGridView mPullRefreshListView;
    /**
     * This same list object is handed to mAdapter. The handlers therefore change it in place and
     * call notifyDataSetChanged instead of replacing it.
     */
    private List<Goods> goodList = new ArrayList<Goods>();
	
	@Override
	protected void initView() {
		addContent(R.layout.activity_ptr_grid);
        mPullRefreshListView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
        // Sets the pull-down and pull-up labels before any refresh can start.
        initIndicator();
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            	Log.e("TAG", "onPullDownToRefresh");
				// Builds the current date and time in abbreviated form and shows it as the
				// header's last-updated text.
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The request is sent from onPostExecute, which AsyncTask runs on the main thread.
				new FreshDataTask().execute();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            	Log.e("TAG", "onPullUpToRefresh");
				// Loads the next page. The offset is worked out in GetDataTask from page.
				new GetDataTask().execute();
            }
        });
		
		
	}

	@Override
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			// type stays 0 when the extras are missing. That gives the plain title, goodsType 0
			// and a two-column adapter.
			type = getIntent().getExtras().getInt("type");
			if(type==5){
				keyword = bundle.getString("key");
			}
		}
		// The same cell size goes to both layouts. The last adapter argument is 1 for the points
		// store and 2 otherwise.
		boxLength = TianNvApplication.getInstance().screenWidth/2;
		//积分商城为1列
		if(type==3){
			mAdapter = new GoodsListAdapter(goodList,this,boxLength,1);
		}else{
			mAdapter = new GoodsListAdapter(goodList,this,boxLength,2);
		}
		mPullRefreshListView.setAdapter(mAdapter);

		initTitleView();
        // This must come after initTitleView, because the category request uses the goodsType set
        // there.
        initDatas();

		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is used directly as the index into goodList. In the points store (type 3)
				// the item's integral is also passed as score.
				Goods goods = goodList.get(arg2);
				if(type==3){
					 Intent intent = new Intent();
					 intent.setClass(GoodsListActivity.this, GoodsDetailActivity.class);
					 intent.putExtra("score", goods.integral);
					 intent.putExtra("productId", goods.id);
					 if(type==4){
						 intent.putExtra("libao", 1);
					 }
				     startActivity(intent);
				}else{
					 Intent intent = new Intent();
					 intent.putExtra("productId", goods.id);
				     intent.setClass(GoodsListActivity.this, GoodsDetailActivity.class);
					 if(type==4){
						 intent.putExtra("libao", 1);
					 }
				     startActivity(intent);
				}
			}
	    });


	}
    /**
     * begin is still at its default 0 here, so the reply replaces the list and sets page to 1.
     */
    private void initDatas(){
		if (type == 5) {
			// Unlike the pull tasks, the first load passes true as the last argument.
			ShopManager.getInstance().searchGoods(this, keyword, 0, pageSize, searchHandler, true);
		} else {
			ShopManager.getInstance().getGoodsList(this, goodsType, 0, pageSize, TianNvApplication.getInstance().userInfo.getUserId(),
					shopHandler, true);
		}
    }
	
	public void initTitleView(){
		String titleText = "商品列表";
		// Maps type to goodsType: 1→0, 2→2, 3→3 and 4→1. Search and unknown types leave goodsType
		// at 0.
		if(this.type==1){
			titleText="达人定制";
			goodsType = 0;
		}else if(this.type==2){
			titleText="高级定制";
			goodsType = 2;
		}else if(this.type==3){
			titleText="积分商城";
			goodsType = 3;
		}else if(this.type==4){
			titleText="TOP生活";
			goodsType = 1;
		} else if (this.type == 5) {
			titleText = "商品搜索";
		}
		setTitleText(titleText);
		setTitleRightButton2("", R.drawable.mall_che);
 		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				finish();
 			}
 		});
 	}
	
	JsonHttpResponseHandler shopHandler = new JsonHttpResponseHandler(){
    	@Override
    	public void onSuccess(int statusCode, JSONObject response) {
    		ShopManager.getInstance().closeDialog();
    		// The pull indicator is ended before parsing, so it stops even when the JSON is
    		// malformed.
    		mPullRefreshListView.onRefreshComplete(	);
    		Log.i("商品列表", response.toString());
    		try{
    			// A reply without data leaves goodList and page unchanged.
    			if (response.has("data")) {
					if (begin == 0) {
						goodList.clear();
					}
					JSONObject data = response.getJSONObject("data");
					if (data.has("list")) {
						JSONArray array = data.getJSONArray("list");
						for(int i=0;i<array.length();i++){
							JSONObject jo = (JSONObject) array.get(i);
							Goods goods = Goods.convertJson(jo);
							goodList.add(goods);
						}
					}
					// page comes from the offset this reply answered. For example, begin 20 with
					// pageSize 10 gives page 3, so the next pull-up asks for offset 30.
					page = begin / pageSize + 1;
    				mAdapter.notifyDataSetChanged();
    			}
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}
    	
    	@Override
        public void onFailure(Throwable error, String content) {
            // Failures show a toast and stop the indicator, but leave goodList and page as they
            // were.
            Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT)
					.show();
    		ShopManager.getInstance().closeDialog();
    		mPullRefreshListView.onRefreshComplete();
    	}
    	
    	@Override
    	public void onFailure(Throwable e, JSONObject errorResponse) {
            Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT)
					.show();
    		ShopManager.getInstance().closeDialog();
    		mPullRefreshListView.onRefreshComplete();
    	}
    	
    	@Override
    	public void onFailure(Throwable e, JSONArray errorResponse) {
            Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT)
					.show();
    		ShopManager.getInstance().closeDialog();
    		mPullRefreshListView.onRefreshComplete();
    	}
    };

	/**
	 * Works like shopHandler, but also shows a toast when nothing matched.
	 */
	JsonHttpResponseHandler searchHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			ShopManager.getInstance().closeDialog();
			mPullRefreshListView.onRefreshComplete();
			try {
				if (response.has("data")) {
					if (begin == 0) {
						goodList.clear();
					}
					JSONObject data = response.getJSONObject("data");
					if (data.has("list")) {
						JSONArray array = data.getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							JSONObject jo = (JSONObject) array.get(i);
							Goods goods = Goods.convertJson(jo);

							goodList.add(goods);
						}
					}
					page = begin / pageSize + 1;
					// This tests the whole list, not just this page, so the toast appears only
					// while nothing at all has been found.
					if (goodList.size() == 0) {
						Toast.makeText(getApplicationContext(), "没有满足条件的商品",
								Toast.LENGTH_SHORT).show();
					}
					mAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT)
					.show();
			mPullRefreshListView.onRefreshComplete();
			ShopManager.getInstance().closeDialog();
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT)
					.show();
			mPullRefreshListView.onRefreshComplete();
			ShopManager.getInstance().closeDialog();
		}

		@Override
		public void onFailure(Throwable e, JSONArray errorResponse) {
			Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT)
					.show();
			mPullRefreshListView.onRefreshComplete();
			ShopManager.getInstance().closeDialog();
		}
	};
	@Override
	public void setonRight2() {
		super.setonRight2();
    	// A userId of 0 is treated as not logged in, which sends the user to LoginUtil instead of
    	// the cart.
    	if(TianNvApplication.getInstance().userInfo.getUserId()!=0){
			Intent intent = new Intent();
			intent.setClass(this, ShopCarActivity.class);
			startActivity(intent);
    	}else{
    		LoginUtil.notLogin(this);
    	}
     }

	@Override
	protected void saveTemp(Bundle bundle) {
		
	}

	@Override
	protected void resumeTemp(Bundle bundle) {
		
	}

	/**
	 * Builds one map per loaded item, holding only its name under the key "name".
	 */
	private List<Map<String,Object>> getData(){
		 List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();  
	     for(int i=0;i<goodList.size();i++){
	    	 Map<String, Object> map = new HashMap<String, Object>();
	    	 map.put("name", goodList.get(i).name);  
			 list.add(map);
	     }
		 return list;
	}
	private void initIndicator() {
		// (true, false) selects the pull-down header and (false, true) the pull-up footer, so each
		// end gets its own three labels.
		ILoadingLayout startLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新");
		startLabels.setRefreshingLabel("正在刷新...");
		startLabels.setReleaseLabel("松开刷新数据");
		
		ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载");
		endLabels.setRefreshingLabel("正在加载...");
		endLabels.setReleaseLabel("松开加载更多数据");
	}

	/**
	 * 刷新数据
	 */
	private class FreshDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// No background work is done. The task only defers the request to onPostExecute.
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The fresh first page replaces the list when it arrives, and page is then 1, so the
			// next pull-up starts at offset 10.
			begin = 0;
			if (type == 5) {
				ShopManager.getInstance().searchGoods(GoodsListActivity.this, keyword, 0, pageSize, searchHandler, false);
			} else {
				ShopManager.getInstance().getGoodsList(GoodsListActivity.this, goodsType, 0, pageSize, TianNvApplication.getInstance().userInfo.getUserId(),
						shopHandler, false);
			}
		}
	}

	/**
	 * 请求更多数据
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Like FreshDataTask, this does nothing off the main thread.
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Offset of the next page: page 1 with pageSize 10 gives 10, then 20. page advances
			// when the reply comes, so a failed request asks for the same offset again.
			begin = page * pageSize;
			if (type == 5) {
				ShopManager.getInstance().searchGoods(GoodsListActivity.this, keyword, begin, pageSize, searchHandler, false);
			} else {
				ShopManager.getInstance().getGoodsList(GoodsListActivity.this, goodsType, begin, pageSize, TianNvApplication.getInstance().userInfo.getUserId(),
						shopHandler, false);
			}
		}
	}
}
