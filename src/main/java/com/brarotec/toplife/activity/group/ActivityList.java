/*
 * Shows a paged, pull-to-refresh list of activity posts and lets the user join one. Refresh and
 * load-more both go through getData, which posts start, limit and user id to one of two endpoints
 * chosen by the "flag" extra. The shared handler passes the parsed page to listView.updateData.
 * Each row shows the author, times, a nested comment list, any images and a join button. Join
 * opens JoinActivity for a result; a successful return marks the remembered post as signed up and
 * redraws the list.
 */
package com.brarotec.toplife.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarotec.toplife.R;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.activity.BaseActivity;
import com.brarotec.toplife.logic.TopLifeManager;
import com.brarotec.toplife.model.Post;
import com.brarotec.toplife.model.ResultModel;
import com.brarotec.toplife.util.FaceConversionUtil;
import com.brarotec.toplife.util.TimeUtil;
import com.brarotec.toplife.util.ToastUtil;
import com.brarotec.toplife.util.bitmapfun.ImageCache;
import com.brarotec.toplife.util.bitmapfun.ImageFetcher;
import com.brarotec.toplife.util.http.model.JsonHttpResponseHandler;
import com.brarotec.toplife.view.CommonListView;
import com.brarotec.toplife.view.RoundImageView;
import com.brarotec.toplife.view.ShowPictureView;
import com.brarotec.toplife.view.X2ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityList extends BaseActivity implements X2ListView.IX2ListViewListener {
	X2ListView<Post>	listView;
	/**
	 * The same list object is handed to the adapter. onLoadMore reads its size as the next offset,
	 * and the item click indexes into it.
	 */
	List<Post>			lists				= new ArrayList<Post>();
	TopLifeManager		manager;
	/**
	 * Page size. It is sent as "limit" on every request and passed to updateData with each parsed
	 * page.
	 */
	final int			LIMIT				= 15;
	ImageFetcher		fetcher;
	/**
	 * A value of 1 selects the Activity/getMyActivity endpoint. Any other value, including the
	 * default 0 when the extra is absent, uses Circle/activityList.
	 */
	int					flag;
	/**
	 * The post whose join button was tapped most recently. onActivityResult flips its signUp flag,
	 * so only one join result can be pending at a time.
	 */
	Post				joinedModel;

	@Override
	protected void initView() {
		addContent(R.layout.activity_activity_list);
		setTitleText("活动");
		flag = getIntent().getIntExtra("flag", 0);
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// A single fetcher, sized to the screen and backed by the cache named "http". Every row's
		// avatar and every ShowPictureView use it.
		fetcher = new ImageFetcher(ActivityList.this,
				TianNvApplication.getInstance().screenWidth,
				TianNvApplication.getInstance().screenHeight);

		ImageCache imageCache = ImageCache
				.findOrCreateCache(ActivityList.this, "http");

		fetcher.setImageCache(imageCache);

		listView = (X2ListView<Post>) findViewById(R.id.c_commonList);

		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.removeFooterView();
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ActivityList.this,
						PostInfoActivity.class);
				// Positions run one row ahead of the data. Tapping the first post gives position
				// 1, which maps to lists.get(0).
				intent.putExtra("post", lists.get(position - 1));
				intent.putExtra("status", 3);
				startActivity(intent);
			}
		});

		listView.setAdapter(lists, new X2ListView.GetViewInterface<Post>() {
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent, final Post data) {
				ViewHolder holder = null;

				// Rows are recycled. A fresh view builds a holder, and a reused view gets its
				// holder back from the tag stored below.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = inflater.inflate(R.layout.activity_detail_item,
							null);
					holder.name = (TextView) convertView.findViewById(R.id.c_item_name);
					holder.content = (TextView) convertView.findViewById(R.id.c_item_content);
					holder.time = (TextView) convertView.findViewById(R.id.c_item_time);
					holder.head = (RoundImageView) convertView.findViewById(R.id.c_item_header);
					holder.listView = (CommonListView<Post>)convertView.findViewById(R.id.activity_comment_list);
					holder.joinImg = (ImageView) convertView.findViewById(R.id.have_joined);
					holder.endTime = (TextView) convertView.findViewById(R.id.activity_time);
					holder.join = (TextView) convertView.findViewById(R.id.activty_join);
					holder.linear_imglist = (LinearLayout) convertView.findViewById(R.id.linear_imglist);

				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				convertView.setTag(holder);
				// signUp 1 hides the join button and shows the joined image. Both views are set on
				// every bind because a recycled row keeps its previous visibility.
				if (data.signUp == 1) {
					holder.join.setVisibility(View.GONE);
					holder.joinImg.setVisibility(View.VISIBLE);
				} else {
					holder.join.setVisibility(View.VISIBLE);
					holder.joinImg.setVisibility(View.GONE);
				}
				// The listener is replaced on each bind so that it captures this row's post rather
				// than the one the recycled view showed before.
				holder.join.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						joinedModel = data;
						Intent intent = new Intent(ActivityList.this, JoinActivity.class);
						intent.putExtra("post", data);
						// Request code 1000 is the only code onActivityResult acts on.
						startActivityForResult(intent, 1000); 
					}
				});
				holder.name.setText(data.nickname);
				holder.content.setText(data.content);
				fetcher.loadImage(data.head_img, holder.head);
				holder.time.setText(TimeUtil.getStrBylong(data.created_time));
				holder.endTime.setText("活动时间 "
										+ TimeUtil.getStrBylong(data.end_time));
				// Binds the post's own comment list. Each entry shows the nickname followed by ":
				// " and the content with expressions converted to spans.
				holder.listView.setAdapter(data.lists, new CommonListView.GetViewInterface<Post>() {
					@Override
					public View getView(int position, View convertView, ViewGroup parent, Post data2) {
						ViewHolder holder = null;
						if (convertView == null) {
							holder = new ViewHolder();
							convertView = inflater.inflate(R.layout.attention_item_comm, null);
							
							holder.name = (TextView) convertView.findViewById(R.id.a_item_c_name);
							holder.content = (TextView) convertView.findViewById(R.id.a_item_c_con);
						} else {
							holder = (ViewHolder) convertView.getTag();
						}
						convertView.setTag(holder);
						// A null entry leaves the recycled view's previous text in place.
						if (data2 != null) {
							holder.name.setText(data2.nickname + ": ");
							SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(ActivityList.this, data2.content);
							holder.content.setText(spannableString);
						}
						return convertView;
					}
					class ViewHolder {
						TextView name;
						TextView content;
					}
				});
				// A null or empty img_list clears the container.
				if (data.img_list != null) {
					if (data.img_list.length() > 0) {
						
						holder.linear_imglist.removeAllViews();
						// A new picture view is built for every bind, and the container is emptied
						// first so images do not pile up on recycled rows.
						ShowPictureView view = new ShowPictureView(ActivityList.this,
								null, data.img_list, data.img,fetcher);
						ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						holder.linear_imglist.addView(view,params);
					}else {
						holder.linear_imglist.removeAllViews();
					}
				} else {
					holder.linear_imglist.removeAllViews();
				}
				return convertView;
			}
			
			class ViewHolder {
				TextView name;
				TextView content;
				TextView time;
				RoundImageView head;
				CommonListView<Post> listView;
				TextView join;
				TextView endTime;
				ImageView joinImg;
				LinearLayout linear_imglist;
				
			}
		});

	}

	@Override
	protected void initData() {
		manager = TopLifeManager.getInstance();
	}

	@Override
	protected void saveTemp(Bundle bundle) {
	}

	@Override
	protected void resumeTemp(Bundle bundle) {

	}

	@Override
	public void onRefresh() {

		// A refresh always restarts from offset 0 with one page.
		getData(0, LIMIT);
	}

	@Override
	public void onLoadMore() {
		// The next page starts at the current count, and the second argument is the page size.
		// For example, with 15 loaded it sends start 15 and limit 15.
		getData(lists.size(), LIMIT);
	}

	/**
	 * Builds the request body and sends it asynchronously; the reply arrives at handler. If a put
	 * throws, no request is sent and the partly filled object is still returned. The callers
	 * ignore the return value.
	 */
	private JSONObject getData(int first, int limit) {
		JSONObject json = new JSONObject();
		try {
			json.put("start", first);
			json.put("limit", limit);
			json.put("user_id", TianNvApplication.getInstance().userInfo
					.getUserId());
			if (flag == 1) {
				manager.request(ActivityList.this, json, "Activity/getMyActivity",
						"活动列表", handler);
			} else {
				manager.request(ActivityList.this, json,
						"Circle/activityList", "活动列表", handler);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Every callback closes the manager's dialog first. On success with a true result, the parsed
	 * page goes to updateData. A false result shows the server message and stops the refresh. Each
	 * failure overload logs what it received, where it logs, and stops the refresh.
	 */
	JsonHttpResponseHandler	handler	= new JsonHttpResponseHandler() {
										@Override
										public void onSuccess(int statusCode, JSONObject jsonResults) {
											manager.closeDialog();
											ResultModel model = manager.getResult(jsonResults);
											if (TianNvApplication.getInstance().isShowLog()) {
												Log.i("活动列表", jsonResults
														.toString());
											}
											if (model.getResult()) {
												listView.updateData(manager.parseActivityLists(jsonResults), LIMIT);
											} else {
												ToastUtil.showLongToast(model.msg);
												listView.stopRefresh();
											}
										}

										@Override
										public void onFailure(Throwable error,
												String content) {
											manager.closeDialog();
											Log.d("zhi", content);
											listView.stopRefresh();
										}

										@Override
										public void onFailure(Throwable e,
												JSONArray errorResponse) {
											manager.closeDialog();
											Log.d("zhi", errorResponse
													.toString());
											listView.stopRefresh();
										}

										@Override
										public void onFailure(Throwable e,
												JSONObject errorResponse) {
											manager.closeDialog();
											Log.d("zhi", errorResponse
													.toString());
											listView.stopRefresh();
										}

										@Override
										public void onFailure(Throwable error) {
											manager.closeDialog();
											listView.stopRefresh();
											error.printStackTrace();
										}
									};
									
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return for code 1000 changes anything. The post is marked joined
		// locally without refetching, and notifyDataSetChanged rebinds the rows so it shows the
		// joined image.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 1000:
				joinedModel.signUp = 1;
				listView.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}
}
