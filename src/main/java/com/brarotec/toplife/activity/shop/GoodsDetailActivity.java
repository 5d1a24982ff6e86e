/*
 * Shows one shop item's detail page and lets the user like, share, add to cart or buy it. initData
 * reads productId from the intent and requests the item info; goodsInfoHandler parses the reply,
 * fills the views through updateView and builds the SelectGoodsPopupWindow. The cart and buy
 * buttons record clickFlag and open that popup, which reports back through getNum and getGuige;
 * getGuige then either posts an add-to-cart request or opens CountActivity. goodslModel is the
 * shared state: it stays null until the info reply succeeds, and most taps do nothing until then.
 */
package com.brarotec.toplife.activity.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarotec.toplife.R;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.activity.BaseActivity;
import com.brarotec.toplife.activity.group.CommentListActivity;
import com.brarotec.toplife.activity.html5.Html5Activity;
import com.brarotec.toplife.listener.GoodsPopLisen;
import com.brarotec.toplife.logic.TopLifeManager;
import com.brarotec.toplife.model.AttrModel;
import com.brarotec.toplife.model.CommentModel;
import com.brarotec.toplife.model.Goods;
import com.brarotec.toplife.model.GoodsDetailModel;
import com.brarotec.toplife.model.ResultModel;
import com.brarotec.toplife.util.LoginBackIng;
import com.brarotec.toplife.util.LoginUtil;
import com.brarotec.toplife.util.PhoneUtil;
import com.brarotec.toplife.util.ShareUtil;
import com.brarotec.toplife.util.TimeUtil;
import com.brarotec.toplife.util.ToastUtil;
import com.brarotec.toplife.util.bitmapfun.ImageCache;
import com.brarotec.toplife.util.bitmapfun.ImageFetcher;
import com.brarotec.toplife.util.http.model.JsonHttpResponseHandler;
import com.brarotec.toplife.view.AutoScrollViewPager;
import com.brarotec.toplife.view.CommonListView;
import com.brarotec.toplife.view.FlowIndicator;
import com.brarotec.toplife.view.SelectGoodsPopupWindow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements GoodsPopLisen so the spec popup can return the chosen quantity and attributes through
 * getNum and getGuige.
 */
public class GoodsDetailActivity extends BaseActivity implements GoodsPopLisen {

	RatingBar bar;
	public TextView like;
	LinearLayout addCart;
	private Button btn_buy;

	TextView goods_num, price;
	RelativeLayout introduceLayout;
	TextView commNum;
	int clickFlag; // 1;加入购物车 2:立即购买
	SelectGoodsPopupWindow GoodsWindow;
	List<AttrModel> attlist;
	CommonListView<CommentModel> commListView;
	CommonListView<GoodsDetailModel> goodsListView;
	List<CommentModel> commList;
	List<GoodsDetailModel> goodsList;
	AutoScrollViewPager<String> goodsPhoto;
	/**
	 * The photo pager and the indicator both read this list. updateView clears and refills this
	 * same list object instead of replacing it, then calls notifyDataSetChanged on the pager.
	 */
	public List<String> imgLists = new ArrayList<String>();
	ImageFetcher fetcher;
	FlowIndicator mIndicator;
	Context context;
	/**
	 * Read from the productId extra and sent as goods_id in every request. It is -1 when the extra
	 * is absent, and then initData makes no request.
	 */
	int productId;
	/**
	 * Null until the info request succeeds. Every tap handler that reads item data checks it
	 * first.
	 */
	GoodsDetailModel goodslModel;
	TopLifeManager manager;
	/**
	 * Handles the Mall/getGoodsInfo reply. Only a successful result with a parsed model fills the
	 * page and creates the popup.
	 */
	JsonHttpResponseHandler goodsInfoHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			manager.closeDialog();

			ResultModel result = manager.getResult(response);
			if (TianNvApplication.getInstance().isShowLog()) {
				Log.i("商品详情", response.toString());
			}
			if (result.getResult()) {
				goodslModel = manager.parseGoodsInfo(response);
				if (goodslModel != null) {
					// img holds comma-separated image paths. For example, "a.jpg,b.jpg" gives two
					// pager pages. When img is null, a single empty string keeps imgPaths[0]
					// present for sharing and for updateView.
					if (goodslModel.img != null) {
						goodslModel.imgPaths = goodslModel.img.split(",");
					} else {
						goodslModel.imgPaths = new String[] { "" };
					}
					updateView(goodslModel);
					// The popup is created only here, after a successful reply. This is why the
					// cart and buy taps check goodslModel before using GoodsWindow.
					GoodsWindow = new SelectGoodsPopupWindow(
							GoodsDetailActivity.this, goodslModel,
							GoodsDetailActivity.this);
				}
			} else {
				// The server reported failure, so its own message is shown and the page stays
				// empty.
				ToastUtil.showLongToast(result.msg);
			}
		}

		// Each failure overload closes the dialog and then only logs. Nothing on screen changes,
		// and goodslModel stays null.
		@Override
		public void onFailure(Throwable error, String content) {
			manager.closeDialog();
			Log.d("zhi1", content);
		}

		@Override
		public void onFailure(Throwable e, JSONArray errorResponse) {
			manager.closeDialog();
			Log.d("zhi2", errorResponse.toString());
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			manager.closeDialog();
			Log.d("zhi3", errorResponse + "");
		}

		@Override
		public void onFailure(Throwable error) {
			manager.closeDialog();
			error.printStackTrace();
		}

	};

	/**
	 * No view id is handled here because each view has its own listener; the click just passes on
	 * to BaseActivity.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * Sets liked to "1" in memory on success, so the next tap on the like button calls noLike
	 * without reloading the details.
	 */
	JsonHttpResponseHandler likeGoodsHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			manager.closeDialog();

			ResultModel result = manager.getResult(response);
			if (TianNvApplication.getInstance().isShowLog()) {
				Log.i("商品点赞", response.toString());
			}
			if (result.getResult()) {
				ToastUtil.showLongToast("点赞成功");
				goodslModel.liked = "1";
				like.setBackgroundResource(R.drawable.good_click);
			} else {
				ToastUtil.showLongToast(result.msg);
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			manager.closeDialog();
			Log.d("商品点赞", content);
		}

		@Override
		public void onFailure(Throwable e, JSONArray errorResponse) {
			manager.closeDialog();
			Log.d("商品点赞", errorResponse.toString());
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			manager.closeDialog();
			Log.d("商品点赞", errorResponse + "");
		}

		@Override
		public void onFailure(Throwable error) {
			manager.closeDialog();
			error.printStackTrace();
		}

	};

	/**
	 * Sets liked back to "0" on success, so the next tap sends a like again.
	 */
	JsonHttpResponseHandler cancelLikeHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			manager.closeDialog();

			ResultModel result = manager.getResult(response);
			if (TianNvApplication.getInstance().isShowLog()) {
				Log.i("取消商品点赞", response.toString());
			}
			if (result.getResult()) {
				goodslModel.liked = "0";
				ToastUtil.showLongToast("取消点赞");
				like.setBackgroundResource(R.drawable.good);
			} else {
				ToastUtil.showLongToast(result.msg);
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			manager.closeDialog();
			Log.d("取消商品点赞", content);
		}

		@Override
		public void onFailure(Throwable e, JSONArray errorResponse) {
			manager.closeDialog();
			Log.d("取消商品点赞", errorResponse.toString());
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			manager.closeDialog();
			Log.d("取消商品点赞", errorResponse + "");
		}

		@Override
		public void onFailure(Throwable error) {
			manager.closeDialog();
			error.printStackTrace();
		}

	};

	/**
	 * Only shows a toast; no cart state is kept in this activity.
	 */
	JsonHttpResponseHandler addCartHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			manager.closeDialog();

			ResultModel result = manager.getResult(response);
			if (TianNvApplication.getInstance().isShowLog()) {
				Log.i("加入购物车", response.toString());
			}
			if (result.getResult()) {
				ToastUtil.showLongToast("加入购物车成功");
			} else {
				ToastUtil.showLongToast(result.msg);
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			manager.closeDialog();
			Log.d("zhi1", content);
		}

		@Override
		public void onFailure(Throwable e, JSONArray errorResponse) {
			manager.closeDialog();
			Log.d("zhi2", errorResponse.toString());
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			manager.closeDialog();
			Log.d("zhi3", errorResponse + "");
		}

		@Override
		public void onFailure(Throwable error) {
			manager.closeDialog();
			error.printStackTrace();
		}

	};

	int fromType; // 1 积分商品 2:普通商品

	@Override
	protected void initView() {
		addContent(R.layout.activity_goodsdetail);
		// Opens the full comment list for the same goods_id.
		findViewById(R.id.commentList).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(GoodsDetailActivity.this,
								CommentListActivity.class);
						intent.putExtra("goods_id", productId);
						startActivity(intent);
					}
				});

		// A non-zero libao extra only changes the title text.
		if (getIntent().getIntExtra("libao", 0) == 0) {
			setTitleText("商品详情");
		} else {
			setTitleText("商城Top生活");
		}
		// Any score extra other than -1, including 0, makes this a points item. For example,
		// score=200 gives fromType 1, and updateView then shows "200积分" instead of a money price.
		if (getIntent().getIntExtra("score", -1) == -1) {
			fromType = 2;
		} else {
			fromType = 1;
		}
		bar = (RatingBar) findViewById(R.id.ratingBar);

		like = (TextView) findViewById(R.id.g_p_zan);
		like.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// "1" means the current user already liked this item, so a tap cancels the like.
				// Any other value sends a like. Before the details load a tap does nothing.
				if (goodslModel != null) {
					if ("1".equals(goodslModel.liked)) {
						noLike();
					} else {
						likeGoods();
					}
				}
			}
		});
		findViewById(R.id.g_p_shar).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// imgPaths[0] is an empty string when the item has no images, and it is
						// passed on as the share picture unchanged.
						if (goodslModel != null) {
							shareProductImage(goodslModel.name,
									goodslModel.introduction, goodslModel.imgPaths[0], true);
						}
					}
				});
		findViewById(R.id.g_p_phone).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PhoneUtil.call(GoodsDetailActivity.this, "4000000000",
								"确定现在联系客服吗？");
					}
				});
		int screenWidth = TianNvApplication.getInstance().screenWidth;
		int screenHeight = TianNvApplication.getInstance().screenHeight;
		// The fetcher is sized to the screen and shares the "http" image cache for both the pager
		// and the bundled list.
		fetcher = new ImageFetcher(this, screenWidth, screenHeight);
		ImageCache imageCache = ImageCache.findOrCreateCache(this, "http");
		fetcher.setImageCache(imageCache);
		goodsPhoto = (AutoScrollViewPager) findViewById(R.id.goodsPhoto);
		goodsPhoto.setOnPageChangeListener(new MyOnPageChangeListener());
		// Pages advance every 5000 ms while the activity is resumed.
		goodsPhoto.setInterval(5000);
		mIndicator = (FlowIndicator) findViewById(R.id.mIndicator);

		goodsPhoto
				.setAdapter(
						imgLists,
						new AutoScrollViewPager.GetViewInterface<String>() {
							@Override
							public View getView(final int position,
									View convertView, ViewGroup parent,
									String data) {
								ViewHolder viewHolder;
								if (convertView == null) {
									viewHolder = new ViewHolder();
									convertView = viewHolder.imageView = new ImageView(
											GoodsDetailActivity.this);

									viewHolder.imageView
											.setScaleType(ImageView.ScaleType.FIT_XY);
								} else {
									viewHolder = (ViewHolder) convertView
											.getTag();
								}
								// The holder is set as the tag on every call, so a recycled view
								// always yields its ImageView.
								convertView.setTag(viewHolder);
								// 加载image
								fetcher.loadImage(data, viewHolder.imageView);
								viewHolder.imageView

								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(
												GoodsDetailActivity.this,
												GoodsPhotoActivity.class);
										// The modulo maps the pager position back into the list.
										// For example, position 7 with 3 images opens image 1.
										intent.putExtra("position", position
												% imgLists.size());
										// The whole image list goes to GoodsPhotoActivity along
										// with the start index.
										intent.putExtra("list",
												(Serializable) imgLists);
										startActivity(intent);
									}
								});
								return convertView;
							}

							class ViewHolder {
								public ImageView imageView;
							}
						});

		addCart = (LinearLayout) findViewById(R.id.btn_addCart);
		addCart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickFlag = 1;
				// A userId of 0 means nobody is logged in, so the login dialog is shown instead of
				// the popup. clickFlag is still set to 1 first.
				if (TianNvApplication.getInstance().userInfo.userId == 0) {
					LoginBackIng ing = new LoginBackIng(GoodsDetailActivity.this);
					ing.dialog.show();
				} else {
					if (goodslModel != null) {

						// The popup is seeded with the quantity currently shown on the page.
						GoodsWindow.setNum(goods_num.getText().toString());
						GoodsWindow.showAtLocation(
								findViewById(R.id.goods_main), Gravity.CENTER_HORIZONTAL,
								0, 0);
					}
				}
			}
		});

		// goods_num is looked up after the cart listener is attached. This works because the
		// listener reads it only when tapped.
		goods_num = (TextView) findViewById(R.id.goods_num);
		price = (TextView) findViewById(R.id.good_d_price);
		introduceLayout = (RelativeLayout) findViewById(R.id.g_d_introduce);
		commNum = (TextView) findViewById(R.id.goodsscore);
		commList = new ArrayList<CommentModel>();
		commListView = (CommonListView<CommentModel>) findViewById(R.id.g_d_listview);

		commListView.setAdapter(commList,
				new CommonListView.GetViewInterface<CommentModel>() {

					@Override
					public View getView(int position, View convertView,
							ViewGroup parent, CommentModel model) {

						ViewHolder holder;
						if (convertView == null) {
							holder = new ViewHolder();
							convertView = inflater.inflate(R.layout.gdc_item,
									null);
							holder.name = (TextView) convertView
									.findViewById(R.id.g_d_name);
							holder.comm = (TextView) convertView
									.findViewById(R.id.g_d_comm);
							holder.time = (TextView) convertView
									.findViewById(R.id.g_d_time);
							convertView.setTag(holder);
						} else {
							holder = (ViewHolder) convertView.getTag();
						}
						// A null nickname shows an anonymous label.
						if (model.nickname == null) {
							holder.name.setText("匿名: ");
						} else {
							String name = model.nickname + ": ";
							holder.name.setText(name);
						}
						holder.comm.setText(model.content + "");

						// created_time must be a numeric string, because Long.valueOf throws on
						// anything else.
						holder.time
								.setText(TimeUtil.getStrBylongShort(Long.valueOf(model.created_time)));
						return convertView;
					}

					class ViewHolder {
						private TextView time;
						private TextView name;
						private TextView comm;
					}
				});

		goodsList = new ArrayList<GoodsDetailModel>();
		goodsListView = (CommonListView<GoodsDetailModel>) findViewById(R.id.gift_list);

		goodsListView.setAdapter(goodsList,
				new CommonListView.GetViewInterface<GoodsDetailModel>() {

					@Override
					public View getView(int position, View convertView,
							ViewGroup parent, GoodsDetailModel model) {

						ViewHolder holder;
						if (convertView == null) {
							holder = new ViewHolder();
							convertView = inflater.inflate(
									R.layout.pacakge_item, null);
							holder.head = (ImageView) convertView
									.findViewById(R.id.goods_img);
							holder.name = (TextView) convertView
									.findViewById(R.id.goods_name);
							holder.price = (TextView) convertView
									.findViewById(R.id.goods_price);
							holder.yuanjia = (TextView) convertView
									.findViewById(R.id.yuanjia);
							convertView.setTag(holder);
						} else {
							holder = (ViewHolder) convertView.getTag();
						}
						// In bundled items, the price view shows the introduction text and the
						// yuanjia view shows the price with a ¥ prefix.
						holder.name.setText(model.name);
						fetcher.loadImage(model.img, holder.head);
						holder.price.setText(model.introduction + "");
						holder.yuanjia.setText("¥" + model.price);
						return convertView;
					}

					class ViewHolder {
						private ImageView head;
						private TextView name;
						private TextView price;
						private TextView yuanjia;
					}
				});

		goodsListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A tapped bundled item opens a new instance of this activity for that
						// item's id.
						Intent intent = new Intent(GoodsDetailActivity.this,
								GoodsDetailActivity.class);
						intent.putExtra("productId", goodsList.get(position).id);
						startActivity(intent);
					}
				});
		// This right title button is the cart icon; its tap is handled in setonRight2.
		setTitleRightButton2("", R.drawable.mall_che);
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		btn_buy = (Button) findViewById(R.id.btn_buy);
		btn_buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				clickFlag = 2;
				// Same login check as the cart button, but it sets clickFlag to 2, so getGuige
				// goes to checkout.
				if (TianNvApplication.getInstance().userInfo.userId == 0) {
					LoginBackIng ing = new LoginBackIng(GoodsDetailActivity.this);
					ing.dialog.show();
				} else {
					if (goodslModel != null) {
						GoodsWindow.setNum(goods_num.getText().toString());
						GoodsWindow.showAtLocation(
								findViewById(R.id.goods_main), Gravity.CENTER_HORIZONTAL,
								0, 0);
					}
				}
			}
		});
		introduceLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (goodslModel != null) {
					Intent intent = new Intent(GoodsDetailActivity.this,
							Html5Activity.class);
					intent.putExtra("page", "SKIP");
					intent.putExtra("url", goodslModel.introduction_url);
					intent.putExtra("model", goodslModel);
					// Forwards the score extra so the introduction page can tell a points item
					// apart, using -1 when absent.
					intent.putExtra("score", getIntent().getIntExtra("score", -1));
					startActivity(intent);
				}
			}
		});
		findViewById(R.id.jian).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Quantity cannot go below 1. For example, 3 becomes 2, while 1 stays 1 and shows
				// a toast. The text must hold a whole number.
				int num = Integer.valueOf(goods_num.getText().toString());
				if (num == 1) {

					ToastUtil.showLongToast("最小数量为1");
				} else {
					num--;
					goods_num.setText(num + "");
				}

			}
		});
		findViewById(R.id.jia).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No upper limit is applied here.
				int num = Integer.valueOf(goods_num.getText().toString());
				num++;
				goods_num.setText(num + "");
			}
		});

	}

	/**
	 * Asks the server to remove this user's like. cancelLikeHandler updates the button on success.
	 */
	void noLike() {
		JSONObject jsonObject = new JSONObject();
		try {
			// Same goods_id and user_id body as likeGoods; only the endpoint and handler differ.
			jsonObject.put("goods_id", productId);
			jsonObject.put("user_id", TianNvApplication.getInstance()
					.userInfo.getUserId());
			manager.request(GoodsDetailActivity.this, jsonObject,
					"Mall/cancelLiked", "取消商品点赞", cancelLikeHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the server to record a like. likeGoodsHandler updates the button on success.
	 */
	void likeGoods() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("goods_id", productId);
			jsonObject.put("user_id", TianNvApplication.getInstance()
					.userInfo.getUserId());
			manager.request(GoodsDetailActivity.this, jsonObject,
					"Mall/likeGoods", "商品点赞", likeGoodsHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * num and jsonString come from the popup through getGuige. r_id is added only when the intent
	 * carries a non-empty value.
	 */
	void addShopCart(String num, String jsonString) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("goods_id", productId);
			jsonObject.put("goods_num", num);
			jsonObject.put("goods_attr", jsonString);
			String r_id = getIntent().getStringExtra("r_id");
			if(r_id!=null&&!r_id.equals("")){
				jsonObject.put("r_id", r_id);
			}
			jsonObject.put("user_id", TianNvApplication.getInstance()
					.userInfo.getUserId());
			manager.request(GoodsDetailActivity.this, jsonObject,
					"Mall/addGoodsToCart", "加入购物车", addCartHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the dot indicator in step with the pager.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Guards the modulo below against division by zero before any images load.
			if (imgLists.size() == 0) {
				return;
			}
			mIndicator.setSeletion(position % imgLists.size());
		}

	}

	@Override
	public void setonRight2() {
		super.setonRight2();
		int userId = TianNvApplication.getInstance().userInfo.getUserId();
		if (userId == 0) {
			LoginUtil.notLogin(this);
		} else {
			Intent in = new Intent();
			in.setClass(this, ShopCarActivity.class);
			startActivity(in);
		}
	}

	public void updateView(GoodsDetailModel model) {
		// Points items show the score extra as their price; normal items show the model price in
		// yuan.
		if (fromType == 1) {
			price.setText(getIntent().getIntExtra("score", -1) + "积分");
		} else {
			price.setText("¥" + model.price);
		}
		commNum.setText("商品评论: (" + model.comment_num + ")");
		"".equals(model.imgPaths[0]);
		if ("1".equals(model.liked)) {
			like.setBackgroundResource(R.drawable.good_click);
		} else {
			like.setBackgroundResource(R.drawable.good);
		}
		// avg_score arrives as a string. A null or empty value gives 0 stars, and any other value
		// must parse as a float.
		if (model.avg_score != null && !model.avg_score.equals("")) {
			bar.setRating(Float.valueOf(model.avg_score));
		} else {
			bar.setRating(0);
		}
		((TextView) findViewById(R.id.good_d_name)).setText(model.name);
		imgLists.clear();
		imgLists.addAll(Arrays.asList(model.imgPaths));
		goodsPhoto.notifyDataSetChanged();
		// The indicator count matches the refilled list, which has at least one entry because
		// imgPaths always has one.
		mIndicator.setCount(imgLists.size());
		RelativeLayout.LayoutParams params = null;
		// The pager becomes a square, centred horizontally, with each side 0.8 of the screen
		// width. For example, 1080 gives 864 by 864.
		int gao = (int) (Double.valueOf((TianNvApplication.getInstance().screenWidth + "")) * 0.8);
		params = new RelativeLayout.LayoutParams(gao, gao);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		goodsPhoto.setLayoutParams(params);
		// Comments are appended without clearing the list first. The list is then resized to its
		// children's height through setListViewHeightBasedOnChildren.
		if (model.comList.size() > 0) {
			commList.addAll(model.comList);
			commListView.notifyDataSetChanged();
			setListViewHeightBasedOnChildren(commListView);
		}

		// The bundled-goods section shows only when the model carries at least one bundled item.
		if (model.goodsList.size() > 0) {
			goodsList.addAll(model.goodsList);
			goodsListView.notifyDataSetChanged();
			findViewById(R.id.libao).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.libao).setVisibility(View.GONE);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Auto scrolling stops while the page is hidden and restarts in onResume.
		goodsPhoto.stopAutoScroll();
	}

	@Override
	protected void onResume() {
		super.onResume();
		goodsPhoto.startAutoScroll();

	}

	/**
	 * Loads the item details. goodsInfoHandler fills the page and builds the spec popup.
	 */
	void getData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("goods_id", productId);
			jsonObject.put("user_id", TianNvApplication.getInstance()
					.userInfo.getUserId());
			manager.request(GoodsDetailActivity.this, jsonObject,
					"Mall/getGoodsInfo", "商品详情", goodsInfoHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initData() {
		// manager must be set here before getData, because getData and every handler use it.
		manager = TopLifeManager.getInstance();
		productId = getIntent().getIntExtra("productId", -1);
		if (productId != -1) {
			getData();
		}
	}

	@Override
	protected void saveTemp(Bundle bundle) {

	}

	@Override
	protected void resumeTemp(Bundle bundle) {

	}

	@Override
	public void getGuige(String num, String jsonString) {
		if (clickFlag == 1) {

			if(fromType==2){
				addShopCart(num, jsonString);
			}else{
				ToastUtil.showShotToast("积分商城的商品不能加入购物车");
			}
		} else {

			Intent intent = new Intent();
			intent.setClass(GoodsDetailActivity.this, CountActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("goods_num_list", num);
			if (jsonString.length() != 0) {
				bundle.putString("goods_attr_list", jsonString);
			} else {
				bundle.putString("goods_attr_list", "");
			}
			// The total is the unit price times the quantity. For example, price "12.5" with num
			// "3" gives "37.5". This uses goodslModel.price even for points items.
			bundle.putString("price", (Double.valueOf(goodslModel.price)*Integer.valueOf(num))+"");
			List<Goods> goodsList = new ArrayList<Goods>();

			Goods goods = new Goods();
			// goods.price holds the money price for normal goods and the score as text for points
			// items.
			if(fromType==2){
				goods.price= goodslModel.price;
			}else{
				goods.price= getIntent().getIntExtra("score", -1)+"";
			}

			goods.code = goodslModel.name;
			goods.integral = getIntent().getIntExtra("score", -1);
			goods.goods_num = num;
			goods.name = goodslModel.name;
			goodsList.add(goods);
			bundle.putSerializable("goodsList",
					(Serializable) goodsList);
			bundle.putInt("from", 1);
			// score goes into the bundle only when the extra is present and non-zero.
			if(getIntent().getIntExtra("score", 0)!=0){
				bundle.putInt("score", getIntent().getIntExtra("score", 0));
			}
			String r_id = getIntent().getStringExtra("r_id");
			if(r_id!=null&&!r_id.equals("")){
				bundle.putString("r_id", r_id);
			}
			// The single item id is sent as a string under the list key that CountActivity reads.
			bundle.putString("goods_id_list", String.valueOf(productId));
			intent.putExtras(bundle);
			startActivity(intent);
		}
		// GoodsWindow is non-null here, because the popup can only call back after it was created
		// and shown.
		GoodsWindow.dismiss();
	}

	@Override
	public void getNum(String num) {
		// Mirrors the quantity chosen in the popup onto the page, so the next opening of the popup
		// starts from it.
		goods_num.setText(num);
	}

	/**
	 * The share data is stored in these fields and then read by SharePicRunnable, which is posted
	 * to the main-thread handler.
	 */
	private Handler handler = new Handler();
	private String sharePicUrl = "";
	private String title = "";
	private String introduce = "";
	private boolean isFullImageUrl = false;

	public void shareProductImage(String title, String introduce,
			String picUrl, boolean isFullImageUrl) {
		Log.e("dev_log", "---shareProductImage传递数据---" + title + "-----"
				+ introduce + "---" + picUrl + "---" + isFullImageUrl);
		this.isFullImageUrl = isFullImageUrl;
		this.title = title;
		// A null or empty introduction falls back to the title, so the share text is never blank
		// unless the title is.
		if (introduce == null || "".equals(introduce)) {
			this.introduce = title;
		} else {
			this.introduce = introduce;
		}
		this.sharePicUrl = picUrl;
		handler.post(new SharePicRunnable());
	}

	/**
	 * Reads the fields as they are when it runs. A second share call before it runs would
	 * overwrite them.
	 */
	class SharePicRunnable implements Runnable {
		@Override
		public void run() {
			Log.i("dev_log", "分享--" + title + "--" + introduce + "--分享图片--"
					+ sharePicUrl);
			if (isFullImageUrl)
				ShareUtil.shareWeb(GoodsDetailActivity.this, title, introduce,
						sharePicUrl, null);
			else
				ShareUtil.shareWeb(GoodsDetailActivity.this, title, introduce,
						sharePicUrl, null);
		}
	}

}
