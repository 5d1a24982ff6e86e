/*
 * Builds the shop screen: a goods list whose header holds an auto-scrolling ad carousel with a dot
 * indicator, four category tiles, a search field and eight header images. initData asks
 * TopLifeManager for the header pictures, and goodsPicHandler sizes all eight header images but
 * loads pictures into only four of them. A pull to refresh calls ShopManager with adHandler, which
 * pairs the goods into two-column rows, refills the list in place and rebuilds the ad carousel.
 * Both handlers and the lifecycle overrides use views and the fetcher that initView assigns.
 */
package com.brarotec.toplife.activity.shop;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarotec.toplife.R;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.activity.BaseActivity;
import com.brarotec.toplife.activity.html5.Html5Activity;
import com.brarotec.toplife.adapter.AdAdapter;
import com.brarotec.toplife.logic.ShopManager;
import com.brarotec.toplife.logic.TopLifeManager;
import com.brarotec.toplife.model.AdModel;
import com.brarotec.toplife.model.Goods;
import com.brarotec.toplife.model.ImgModel;
import com.brarotec.toplife.model.ResultModel;
import com.brarotec.toplife.util.LoginUtil;
import com.brarotec.toplife.util.ToastUtil;
import com.brarotec.toplife.util.bitmapfun.ImageCache;
import com.brarotec.toplife.util.bitmapfun.ImageFetcher;
import com.brarotec.toplife.util.http.model.JsonHttpResponseHandler;
import com.brarotec.toplife.view.AutoScrollViewPager;
import com.brarotec.toplife.view.FlowIndicator;
import com.brarotec.toplife.view.X2ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the list's pull listener in initView, so a pull to refresh reaches onRefresh;
 * onLoadMore has an empty body.
 */
public class ShopActivity extends BaseActivity implements X2ListView.IX2ListViewListener {
	private LinearLayout big_linear;
	private View header;

	/**
	 * All eight header images get the same size in goodsPicHandler, but only the four without
	 * doubled digits get a picture loaded.
	 */
	ImageView headerImage1, headerImage2, headerImage3, headerImage4,headerImage11,headerImage22, headerImage33, headerImage44;
	
	AutoScrollViewPager autoViewPager;
	private ImageFetcher fetcher;
	/**
	 * Each list row is a two-slot Goods array holding the left and right cell.
	 */
	private X2ListView<Goods[]> listView;
	private TextView edit;
	/**
	 * Refilled by adHandler and passed to each new AdAdapter built in updateAutoViewPager.
	 */
	private List<AdModel> adList = new ArrayList<AdModel>();
	private RelativeLayout b_h1, b_h2, b_h3, b_h4;
	FlowIndicator mIndicator;
	TopLifeManager manager;
	private Resources res;
	/**
	 * This same list object is given to listView.setAdapter, so adHandler clears and refills it
	 * rather than assigning a new list.
	 */
	List<Goods[]> lists = new ArrayList<Goods[]>();
	List<Integer> imageIdList;
	
	/**
	 * Looks the views up in header, so it only works after header has been inflated; initView
	 * calls it right after inflating.
	 */
	private void configViewPager(){
		mIndicator = (FlowIndicator) header.findViewById(R.id.mIndicator);
		autoViewPager = (AutoScrollViewPager) header.findViewById(R.id.top_autoViewPager);
	}
	
	/**
	 * Builds a new adapter on every call. Looping is turned off only for exactly one ad, and
	 * turned on for zero ads or for two or more.
	 */
	private void updateAutoViewPager() { // 更新ViewPager
		
		if(adList.size() == 1){
			autoViewPager.setAdapter(new AdAdapter(this, adList).setInfiniteLoop(false));
		}else{
			autoViewPager.setAdapter(new AdAdapter(this, adList).setInfiniteLoop(true));
		}
		mIndicator.setCount(adList.size()); // 添加流标题
		autoViewPager.setOnPageChangeListener(new MyOnPageChangeListener()); // 监听ViewPager
		autoViewPager.setInterval(2000);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener { // 监听b图片的ViewPager回调事件

		/**
		 * For example, with 3 ads, page position 7 selects indicator dot 1. The modulo assumes
		 * adList is not empty when a page is selected.
		 */
		public void onPageSelected(int position) {
			// 这里position%adList.size()，防止越界
			mIndicator.setSeletion(position%adList.size()); // 设置选中的流标题
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {
		}

	}
	/**
	 * Stops the carousel while the screen is hidden. onResume starts it again, so auto-scrolling
	 * only runs while the screen is in front.
	 */
	@Override protected void onPause() {
		super.onPause();
		autoViewPager.stopAutoScroll();
	}
	@Override protected void onResume() {
		super.onResume();
		autoViewPager.startAutoScroll();
	}
	
	JsonHttpResponseHandler adHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(int arg0, JSONObject json) {
			// Called first so the pull-refresh header is closed on every outcome, including a
			// parse exception.
			listView.stopRefresh();
			Log.i("商城", json.toString());
			try {
				// A reply with no "code" key changes nothing beyond stopping the refresh.
				if (json.has("code")) {
					if (json.getInt("code") == 1000) { // 判断访问不是出错

						// Both arrays are read before any state changes, so a missing key throws
						// into the catch block and leaves lists and adList as they were.
						JSONArray arr = json.getJSONObject("data")
								.getJSONObject("ad").getJSONArray("list");
						JSONArray arr2 = json.getJSONObject("data")
								.getJSONObject("goods_list").getJSONArray("list");
						// lists is the same object passed to setAdapter, so it is refilled in
						// place rather than replaced, and only once all the goods have parsed.
						List<Goods[]> rows = new ArrayList<Goods[]>();
						Goods pair[] = new Goods[2];
						// Fills pair slot i%2 and adds the pair once slot 1 is filled. With 5
						// goods, indexes 0-1 and 2-3 make full rows, and index 4 is the odd last
						// item, so slot 1 gets an empty Goods and the pair is added. That gives 3
						// rows.
						for(int i=0;i<arr2.length();i++){
							JSONObject	jo = (JSONObject) arr2.get(i);
							Goods	goods = Goods.convertJson(jo);
							pair[i%2]=goods;
							if(pair[1]!=null){
								rows.add(pair);
								pair = new Goods[2];
							}else if(arr2.length()%2==1&&i==arr2.length()-1){
								pair[1] = new Goods();
								rows.add(pair); 
							}
							
						}
						lists.clear();
						lists.addAll(rows);
						
						// The carousel is rebuilt only after a fully successful parse, just after
						// the goods list has been replaced.
						adList.clear();
						adList.addAll(ShopManager.getInstance().parseAddLists(arr));
						updateAutoViewPager();
					} else {
						// A code other than 1000 shows the server's "msg" and keeps the current
						// goods and ads.
						Toast.makeText(getApplicationContext(),
								json.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				}
			} catch (Exception e) {
				// Any exception in parsing, including from Goods.convertJson, ends in the generic
				// load-failure toast.
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "商品加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(Throwable arg0, String arg1) {
			listView.stopRefresh();
			Toast.makeText(getApplicationContext(), "网络连接失败",
					Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			listView.stopRefresh();
			Toast.makeText(getApplicationContext(), "网络连接失败",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure(Throwable e, JSONArray errorResponse) {
			listView.stopRefresh();
			Toast.makeText(getApplicationContext(), "网络连接失败",
					Toast.LENGTH_SHORT).show();
		}
		
		

	};

	@Override
	protected void initView() {
		// The content layout is added before any findViewById call on the activity.
		addContent(R.layout.activity_shop);
		// The header is inflated without a parent and then attached as the list header below.
		header = LayoutInflater.from(this)
				.inflate(R.layout.activity_home, null);
		initTitleView();
		configViewPager();
		headerImage1 = (ImageView) header.findViewById(R.id.i_h1);
		headerImage2 = (ImageView) header.findViewById(R.id.i_h2);
		headerImage3 = (ImageView) header.findViewById(R.id.i_h3);
		headerImage4 = (ImageView) header.findViewById(R.id.i_h4);
		headerImage11 = (ImageView) header.findViewById(R.id.i_h11);
		headerImage22 = (ImageView) header.findViewById(R.id.i_h22);
		headerImage33 = (ImageView) header.findViewById(R.id.i_h33);
		headerImage44 = (ImageView) header.findViewById(R.id.i_h44);
		b_h1 = (RelativeLayout) header.findViewById(R.id.b_h1);
		b_h2 = (RelativeLayout) header.findViewById(R.id.b_h2);
		b_h3 = (RelativeLayout) header.findViewById(R.id.b_h3);
		b_h4 = (RelativeLayout) header.findViewById(R.id.b_h4);
		// The fetcher is created here, so the adapter and goodsPicHandler depend on initView
		// having run first.
		fetcher = new ImageFetcher(this,TianNvApplication.getInstance().screenWidth, TianNvApplication.getInstance().screenHeight);
		fetcher.setImageCache(ImageCache.findOrCreateCache(this, "http"));
		// Each tile opens GoodsListActivity with its own "type" code: b_h1 sends 1, b_h2 sends 4,
		// b_h3 sends 2 and b_h4 sends 3.
		b_h1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ShopActivity.this, GoodsListActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});
		b_h2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ShopActivity.this, GoodsListActivity.class);
				intent.putExtra("type", 4);
				startActivity(intent);
			}
		});
		b_h3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ShopActivity.this, GoodsListActivity.class);
				intent.putExtra("type", 2);
				startActivity(intent);
			}
		});
		b_h4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ShopActivity.this, GoodsListActivity.class);
				intent.putExtra("type", 3);
				startActivity(intent);
			}
		});
		edit = (TextView) header.findViewById(R.id.top_edit);
		// Opens the HTML5 search page on every ACTION_DOWN. Returning false leaves the touch
		// unconsumed, so the view's own handling still runs.
		edit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Intent intent = new Intent();
					intent.setClass(ShopActivity.this, Html5Activity.class);
					intent.putExtra("page", "SEARCH");
					intent.putExtra("searchFrom", "mall");
					startActivity(intent);
					break;
				case MotionEvent.ACTION_UP:
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				}
				return false;
			}
		});
		// An unchecked cast to the generic list type.
		listView = (X2ListView<Goods[]>)findViewById(R.id.list_shop);
		listView.addHeaderView(header);

		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		// Pull-to-load is enabled, but the footer is disabled and removed, and onLoadMore does
		// nothing.
		listView.setFooterEnabled(false);
		listView.removeFooterView();
		listView.setAdapter(lists,new X2ListView.GetViewInterface<Goods[]>(){  
	            @Override  
	            public View getView(final int position, View convertView,
	                    ViewGroup parent,final Goods[] data) {  
	                // Slot 1 holds either a real item or the empty padding Goods, which adHandler
	                // adds when the count is odd.
	                final Goods data1 = data[0]; 
	                final Goods data2 = data[1]; 
	                ViewHolder holder;   
	                // Recycled row views reuse the holder stored in the tag, which avoids
	                // repeating the lookups.
	                if (convertView == null) {   
	                    holder = new ViewHolder();   
	                    convertView = inflater.inflate(R.layout.shop_item,null);   
	 
	                    holder.tp1 = (TextView)convertView.findViewById(R.id.tp1);   
	                    holder.tn1 = (TextView)convertView.findViewById(R.id.tn1);   
	                    holder.tp2 = (TextView)convertView.findViewById(R.id.tp2);   
	                    holder.tn2 = (TextView)convertView.findViewById(R.id.tn2);   
	                    holder.ti1 = (ImageView)convertView.findViewById(R.id.ti1);  
	                    holder.ti2 = (ImageView)convertView.findViewById(R.id.ti2);    
	                    holder.t1 = (RelativeLayout)convertView.findViewById(R.id.t1);   
	                    holder.t2 = (RelativeLayout)convertView.findViewById(R.id.t2);    
 
	                    convertView.setTag(holder);   
	                }else{   
	                    holder = (ViewHolder)convertView.getTag();   
	                }   
 
	                convertView.setTag(holder);   
	                
	                if(data1!=null){
	                	holder.tn1.setText(data1.name);
        				
        				holder.tp1.setText("价格 ￥:"+data1.price);
        				holder.ti1.setLayoutParams(new RelativeLayout.LayoutParams(
			    				TianNvApplication.getInstance().screenWidth/2,
			    				TianNvApplication.getInstance().screenWidth/2));
        				// imgPath is a comma-separated list, and only its first entry is shown.
        				// Splitting a non-null string always yields at least one element.
        				if(data1.imgPath!=null){
        					String[] path = data1.imgPath.split(",");
        					if(path.length>0){
        						fetcher.loadImage(path[0], holder.ti1);
        					}
        				}
        				fetcher.setImageSize(TianNvApplication.getInstance().screenWidth/2);
        				// Each cell is a square half the screen wide, so two cells fill one row.
        				holder.t1.setLayoutParams(new LinearLayout.LayoutParams(
			    				TianNvApplication.screenWidth/2,
			    				TianNvApplication.screenWidth/2));
	                	holder.t1.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
				    			intent.putExtra("page","PRODUCTDETAIL");
				    			// The click reads the id from the row array captured for this
				    			// bind, so a recycled view opens whichever item was bound to it
				    			// last.
				    			intent.putExtra("productId", data[0].id);
				    			intent.setClass(ShopActivity.this,GoodsDetailActivity.class);
				    			startActivity(intent);
					        }});
	                }
	                if(data2!=null){
	                	// An id of 0 marks the padding Goods. INVISIBLE keeps its space so the
	                	// left cell stays half width, and VISIBLE must be set again because a
	                	// recycled view may have been hidden.
	                	if(data2.id == 0){
	                		holder.t2.setVisibility(View.INVISIBLE);
	                	}else{
	                		holder.t2.setVisibility(View.VISIBLE);
	                	}
	                	holder.tn2.setText(data2.name);
	                	holder.tp2.setText("价格 ￥:"+data2.price);
	                	holder.ti2.setLayoutParams(new RelativeLayout.LayoutParams(
			    				TianNvApplication.getInstance().screenWidth/2,
			    				TianNvApplication.getInstance().screenWidth/2));
        				if(data2.imgPath!=null){
        					String[] path = data2.imgPath.split(",");
        					if(path.length>0){
        						fetcher.loadImage(path[0], holder.ti2);
        					}
        				}
        				fetcher.setImageSize(TianNvApplication.getInstance().screenWidth/2);
        				holder.t2.setLayoutParams(new LinearLayout.LayoutParams(
			    				TianNvApplication.screenWidth/2,
			    				TianNvApplication.screenWidth/2));
	                	holder.t2.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
				    			intent.putExtra("page","PRODUCTDETAIL");
				    			intent.putExtra("productId", data[1].id);
				    			intent.setClass(ShopActivity.this,GoodsDetailActivity.class);
				    			startActivity(intent);
					        }});
	                }
	                return convertView;   
	            }  
	            // Holds the view lookups for one row so they are done only once per inflated row.
	            class ViewHolder{   
	            	RelativeLayout t1;
	            	RelativeLayout t2;
        	        TextView tp1;   
	                TextView tn1;   
	                TextView tp2;   
	                TextView tn2;   
        	        ImageView ti1;
        	        ImageView ti2;
	            }   
	        }); 

	}

	@Override
	protected void initData() {
		// Must be set before getImgData, which sends its request through manager.
		manager = TopLifeManager.getInstance();
		getImgData();
	}

	@Override
	public void setonRight2() {
		// A user id of 0 is treated as not logged in and sent to LoginUtil.notLogin instead of the
		// cart.
		if (TianNvApplication.getInstance().userInfo.getUserId() != 0) {
			Intent intent = new Intent();
			intent.setClass(this, ShopCarActivity.class);
			startActivity(intent);
		} else {
			LoginUtil.notLogin(this);
		}
	}


	public void initTitleView() {
		setTitleRightButton2("", R.drawable.mall_che);
		setTitleText("生活馆");
	}

	@Override
	protected void saveTemp(Bundle bundle) {
		
	}
	JsonHttpResponseHandler goodsPicHandler = new JsonHttpResponseHandler() {
		@Override public void onSuccess(int arg0, JSONObject object) {
			// The dialog is closed first on success and on every failure overload.
			manager.closeDialog();
			ResultModel model = manager.getResult(object);
			if(TianNvApplication.getInstance().isShowLog()){
				Log.i("四个背景图",object.toString());
			}
			// The code reads list entries 0 to 3, so it expects the reply to hold at least four
			// images.
			if (model.getResult()) {
				List<ImgModel> list = manager.parseImgLists(object);
				fetcher.setImageSize(0);
				// screenWidth/4 is integer division before the float conversion, so 1082 px also
				// gives 270.
				float  width = TianNvApplication.screenWidth/4;
				// Each header image is full width and one quarter of the screen width divided
				// by 1.46 tall. For example, 1080 px gives 270, then 184 px. One LayoutParams
				// object is shared by all eight images.
				RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
	    				ViewGroup.LayoutParams.MATCH_PARENT,
	    				(int) (width/1.46));
				headerImage1.setLayoutParams(l);
				headerImage2.setLayoutParams(l);
				headerImage3.setLayoutParams(l);
				headerImage4.setLayoutParams(l);
				headerImage11.setLayoutParams(l);
				headerImage22.setLayoutParams(l);
				headerImage33.setLayoutParams(l);
				headerImage44.setLayoutParams(l);
    			// Pictures load only into the first four images. The other four keep only the size
    			// set above.
    			fetcher.loadImage(list.get(0).img, headerImage1);
    			fetcher.loadImage(list.get(1).img, headerImage2);
    			fetcher.loadImage(list.get(2).img, headerImage3);
    			fetcher.loadImage(list.get(3).img, headerImage4);
			} else {
				ToastUtil.showLongToast(model.msg);
			}
		}
		// Failures here only close the dialog and log; no message is shown to the user.
		@Override public void onFailure(Throwable error, String content) {
			manager.closeDialog();
			Log.d("zhi1",content);
		}

		@Override public void onFailure(Throwable e, JSONArray errorResponse) {
			manager.closeDialog();
			Log.d("zhi2",errorResponse.toString());
		}

		@Override public void onFailure(Throwable e, JSONObject errorResponse) {
			manager.closeDialog();
			Log.d("zhi3",errorResponse + "");
		}

		@Override public void onFailure(Throwable error) {
			manager.closeDialog();
			error.printStackTrace();
		}
	};
	@Override
	protected void resumeTemp(Bundle bundle) {
		
	}
	@Override
	public void onRefresh() {
		// The reply is handled by adHandler, which fills both the goods rows and the ads.
		ShopManager.getInstance().guanggao(this, TianNvApplication.getInstance().userInfo.getUserId(),2,0,3, adHandler);
	}
	/**
	 * Sends {"type":8} to Index/getGoodsPic with goodsPicHandler and returns the request object,
	 * which initData does not use.
	 */
	private JSONObject getImgData(){
		JSONObject data = new JSONObject();
		try {
			data.put("type", 8);
			manager.request1(this, data, "Index/getGoodsPic", "四个背景图", goodsPicHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
	/**
	 * Left empty; loading more pages has no effect here.
	 */
	@Override
	public void onLoadMore() {
		
	}
}
