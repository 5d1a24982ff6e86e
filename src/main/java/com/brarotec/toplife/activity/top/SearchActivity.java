/*
 * Shows TopLife search results in a paged pull-to-refresh list, either for a keyword or, when the
 * intent's type is not 0, for the channel id passed as "master". Pull-to-refresh and load-more
 * both go through getData, which posts to the search endpoint so that handler can pass the parsed
 * rows to listView. Row height comes from h, half the list width, which PreDrawListener measures
 * once before the first draw. Tapping a row or its comment button opens Html5Activity with a page
 * name and either a url or an id.
 */
package com.brarotec.toplife.activity.top;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarotec.toplife.R;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.activity.BaseActivity;
import com.brarotec.toplife.activity.html5.Html5Activity;
import com.brarotec.toplife.logic.TopLifeManager;
import com.brarotec.toplife.model.DrModel;
import com.brarotec.toplife.model.MasterModel;
import com.brarotec.toplife.model.ResultModel;
import com.brarotec.toplife.util.TimeUtil;
import com.brarotec.toplife.util.ToastUtil;
import com.brarotec.toplife.util.bitmapfun.ImageCache;
import com.brarotec.toplife.util.bitmapfun.ImageFetcher;
import com.brarotec.toplife.util.http.model.JsonHttpResponseHandler;
import com.brarotec.toplife.view.RoundImageView;
import com.brarotec.toplife.view.X2ListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements X2ListView.IX2ListViewListener{
	/**
	 * Read from the intent extra "type", which defaults to 0 when absent.
	 */
	int type;//0为搜索，1为按照医生分类后的删选搜索
	TopLifeManager manager;//逻辑层对象
	X2ListView<DrModel> listView;//显示词条的控件
	List<DrModel>lists;//搜索信息的list
	String key;//查找的关键字
	MasterModel masterModel;//负责筛选的医生的model
	/**
	 * Page size for every request, also passed to updateData along with each page.
	 */
	final int LIMIT =15;
	/**
	 * Stays 0 until PreDrawListener has measured the list.
	 */
	float h;//item的高度
	PreDrawListener drawListener;
	ImageFetcher fetcher;
	
	@Override
	protected void initView() {
		addContent(R.layout.activity_search);
		setTitleText("搜索结果");
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		type=getIntent().getIntExtra("type", 0);
		key=getIntent().getStringExtra("key");
		fetcher=new ImageFetcher(this, TianNvApplication.getInstance().screenWidth,TianNvApplication.getInstance().screenHeight);
		fetcher.setImageCache(ImageCache.findOrCreateCache(this, "http"));
		
		listView=(X2ListView) findViewById(R.id.search_listview);
		lists=new ArrayList<DrModel>();
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		drawListener=new PreDrawListener();
		// Registered before the first draw so h is known by the time rows are laid out.
		listView.getViewTreeObserver().addOnPreDrawListener(drawListener);
		listView.setAdapter(lists,
				new X2ListView.GetViewInterface<DrModel>() {

					class ViewHolder{
						TextView name,title,title1,content,time;
						ImageView imgBg;
						RoundImageView imgHead;
						TextView comment;
						TextView t_space;
						RelativeLayout relative_bg;
					}
					
					@Override
					public View getView(int position, View convertView,
							ViewGroup parent, final DrModel data) {
						ViewHolder holder;
						// New views get their holder and fixed height here, and recycled views
						// reuse the holder from their tag. Because the height is set only at
						// creation, a reused view keeps the height it was built with.
						if (convertView == null) {
							holder = new ViewHolder();
							convertView = inflater.inflate(R.layout.top_item,
									null);
							holder.name = (TextView) convertView.findViewById(R.id.top_item_name);
							holder.title = (TextView) convertView.findViewById(R.id.top_item_title);
							holder.title1 = (TextView) convertView.findViewById(R.id.top_item_title1);
							holder.content = (TextView) convertView.findViewById(R.id.t_item_content);
							holder.comment = (TextView) convertView.findViewById(R.id.t_item_button);
							holder.t_space = (TextView) convertView.findViewById(R.id.t_space);
							holder.imgBg = (ImageView) convertView.findViewById(R.id.imageView1);
							holder.relative_bg = (RelativeLayout) convertView.findViewById(R.id.relative_bg);
							// Example: a list 720 wide gives h 360, so the background and its
							// image are 360 tall.
							holder.relative_bg.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int) h));
							holder.imgBg.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int) h));
							holder.imgHead = (RoundImageView) convertView.findViewById(R.id.t_item_name);
							holder.time = (TextView) convertView.findViewById(R.id.t_i_time);
						} else {
							holder = (ViewHolder) convertView.getTag();
						}
						convertView.setTag(holder);
						// A null or empty head_img hides the whole author block: name, channel,
						// spacer and avatar.
						if(data.head_img==null||data.head_img.length()==0){
							holder.name.setVisibility(View.GONE);
							holder.title.setVisibility(View.GONE);
							holder.t_space.setVisibility(View.GONE);
							holder.imgHead.setVisibility(View.GONE);
						}else{
							holder.name.setVisibility(View.VISIBLE);
							holder.title.setVisibility(View.VISIBLE);
							holder.t_space.setVisibility(View.VISIBLE);
							holder.imgHead.setVisibility(View.VISIBLE);
							holder.name.setText(data.nickname);
							holder.title.setText(data.channel_name);
							fetcher.loadImage(data.head_img, holder.imgHead);
						}
						
						holder.title1.setText(data.channel_name+" ");
						fetcher.loadImage(data.backgroundimg, holder.imgBg);
						// The comment button appears only when content is non-empty. INVISIBLE
						// keeps its space, so the row layout does not shift.
						if(!"".equals(data.content)&&data.content!=null){
							holder.comment.setVisibility(View.VISIBLE);
							holder.comment.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent=new Intent(SearchActivity.this, Html5Activity.class);
									intent.putExtra("url", data.content);
									intent.putExtra("page", "EVALUATING");
									startActivity(intent);
								}
							});
						}else {
							holder.comment.setVisibility(View.INVISIBLE);
						}
						// More than 10 digits is read as milliseconds. Otherwise it is read as
						// seconds and "000" is appended, so "1500000000" becomes 1500000000000 ms.
						if(data.created_time.length()>10)
							holder.time.setText(TimeUtil.getEn(new Date(Long.valueOf(data.created_time))));
						else
							holder.time.setText(TimeUtil.getEn(new Date(Long.valueOf(data.created_time+"000"))));
						holder.content.setText(data.title);
						return convertView;
					}
				});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(SearchActivity.this, Html5Activity.class);
				// Positions are shifted by one, so list position 1 maps to the first entry of
				// lists.
				DrModel dr=lists.get(position-1);
				// An empty content2 opens the recommended toplist by id with s_title as its title.
				// Any other value opens content2 as a url.
				if("".equals(dr.content2)){
					intent.putExtra("toplistId", dr.id);
					intent.putExtra("page", "RECOMMENDTOPLIST");
					intent.putExtra("title", dr.s_title);
				}else{
					intent.putExtra("page", "LISTTOPLIFE");
					intent.putExtra("url", dr.content2);
				}
				
				startActivity(intent);
			}
		});
	}
	
	

	@Override
	protected void initData() {
		manager=TopLifeManager.getInstance();
	}

	@Override
	protected void saveTemp(Bundle b) {
	}

	@Override
	protected void resumeTemp(Bundle b) {
	}
	
	@Override
	public void onRefresh() {
		// A refresh always starts again from the first result.
		getData(0, LIMIT);
	}

	@Override
	public void onLoadMore() {
		// Start is the count already loaded, and the second value is the page size. With 15
		// loaded, it sends start 15 and limit 15.
		getData(lists.size(), LIMIT);
	}
	
	/**
	 * Both branches send start and limit. Type 0 searches the stored keyword; any other type sends
	 * an empty keyword plus channel_id, which is read again from the intent's "master" extra on
	 * each call. The object is returned as it was sent.
	 */
	private JSONObject getData(int first,int limit){
		JSONObject object=new JSONObject();
		try {
			if(type==0){//类型为搜索
				object.put("keyword", key);
				object.put("start", first);
				object.put("limit", limit);
				manager.request(this, object, "TopLife/search", "top搜索", handler);
			}else{
				object.put("keyword", "");
				object.put("start", first);
				object.put("limit", limit);
				object.put("channel_id", getIntent().getStringExtra("master"));
				manager.request(this, object, "TopLife/search", "top搜索", handler);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
	JsonHttpResponseHandler handler=new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			// Closes the dialog first whatever the outcome. A successful result hands the parsed
			// rows and LIMIT to the list; any other result shows a toast and stops the refresh
			// indicator.
			manager.closeDialog();
			ResultModel model=manager.getResult(response);
			if(TianNvApplication.getInstance().isShowLog()){
				Log.i("top生活search", response.toString());
			}
			if(model.getResult()){
				listView.updateData(manager.parseDrListsS(response), LIMIT);
			}else{
				ToastUtil.showLongToast("调用接口出错");
				listView.stopRefresh();
			}
		}
		@Override
		public void onFailure(Throwable error, String content) {
			// Every failure path closes the dialog and stops the refresh indicator so the list
			// does not stay in its loading state.
			manager.closeDialog();
			Log.d("zhi", content);
			listView.stopRefresh();
		}
		@Override
		public void onFailure(Throwable e, JSONArray errorResponse) {
			manager.closeDialog();
			Log.d("zhi", errorResponse.toString());
			listView.stopRefresh();
		}
		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			manager.closeDialog();
			Log.d("zhi", errorResponse + "");
			listView.stopRefresh();
		}
		@Override
		public void onFailure(Throwable error) {
			manager.closeDialog();
			listView.stopRefresh();
			error.printStackTrace();
		}
	};
	
	/**获得筛选的接口数据*/
	JsonHttpResponseHandler filterHandler=new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			manager.closeDialog();
			ResultModel model=manager.getResult(response);
			if(TianNvApplication.getInstance().isShowLog()){
				Log.i("top生活筛选", response.toString());
			}
			if(model.getResult()){
				listView.updateData(manager.parseDrLists(response), LIMIT);
			}else{
				ToastUtil.showLongToast(model.msg);
				listView.stopRefresh();
			}
		}
		
		@Override
		public void onFailure(Throwable error, String content) {
			manager.closeDialog();
			Log.d("zhi", content);
			listView.stopRefresh();
		}
		@Override
		public void onFailure(Throwable e, JSONArray errorResponse) {
			manager.closeDialog();
			Log.d("zhi", errorResponse.toString());
			listView.stopRefresh();
		}
		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			manager.closeDialog();
			Log.d("zhi", errorResponse + "");
			listView.stopRefresh();
		}
		@Override
		public void onFailure(Throwable error) {
			manager.closeDialog();
			listView.stopRefresh();
			error.printStackTrace();
		}
	};
	
	/**
	 * Runs on the first pre-draw: it takes the measured width, sets h to half of it and removes
	 * itself so h is computed once; returning true lets that draw go ahead.
	 */
	class PreDrawListener implements ViewTreeObserver.OnPreDrawListener{
		@Override
		public boolean onPreDraw() {
			float w=listView.getWidth();
			h=w/2;
			listView.getViewTreeObserver().removeOnPreDrawListener(drawListener);
			return true;
		}
	}
}
