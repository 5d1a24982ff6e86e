/*
 * Shows the user's orders as a pull-to-refresh list in pages of LIMIT, each order row holding a
 * nested list of its goods. Refresh and load-more call OrderManager.getOrderList with an offset
 * and count, and getOrderListHandler passes a successful parsed reply to listView.updateData. Each
 * order row computes its total from the order code prefix and pay type, and each goods row sets
 * its name, price and buttons from the same prefixes and from status fields. Goods buttons open
 * ReturnGoodsActivity (request 100), AssessActivity (request 345) or KuaiDiDetailsActivity, and
 * onActivityResult asks again for the first 15 orders on result code 20 or request 100.
 */
package com.brarotec.toplife.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarotec.toplife.R;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.activity.BaseActivity;
import com.brarotec.toplife.activity.account.KuaiDiDetailsActivity;
import com.brarotec.toplife.logic.OrderManager;
import com.brarotec.toplife.logic.TopLifeManager;
import com.brarotec.toplife.model.Goods;
import com.brarotec.toplife.model.Order;
import com.brarotec.toplife.model.OrderModel;
import com.brarotec.toplife.model.ResultModel;
import com.brarotec.toplife.util.bitmapfun.ImageCache;
import com.brarotec.toplife.util.bitmapfun.ImageFetcher;
import com.brarotec.toplife.util.http.model.JsonHttpResponseHandler;
import com.brarotec.toplife.view.CommonListView;
import com.brarotec.toplife.view.X2ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的订单
 */
public class OrderActivity extends BaseActivity implements X2ListView.IX2ListViewListener{

	/**
	 * The same orderList is given to the adapter and supplies the load-more offset.
	 */
	private X2ListView<Order> listView;

	private List<Goods> goodsList = new ArrayList<Goods>();
	private List<Order> orderList = new ArrayList<Order>();
	TopLifeManager manager;
	private TextView unTxt;
	private int orderId;
	private ImageFetcher fetcher;
	
	/**
	 * Page size for pull refresh and load more, also passed to updateData with each reply.
	 */
	final int LIMIT=5;

	@Override
	protected void initView() {
		addContent(R.layout.activity_order);
		
		listView =(X2ListView<Order>) findViewById(R.id.shop_list);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.removeFooterView();

		initTitleView();
		unTxt = (TextView) findViewById(R.id.unTxt);
	}

	@Override
	protected void initData() {
		manager = TopLifeManager.getInstance();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A missing "goodsList" entry yields null and is replaced by an empty list; with no
			// extras the initial empty list stays, so the field is never null after this.
			goodsList = (List<Goods>) bundle.get("goodsList");
			if (goodsList == null) {
				goodsList = new ArrayList<Goods>();
			}
		}
		
		int screenWidth = TianNvApplication.getInstance().screenWidth;
		int screenHeight =TianNvApplication.getInstance().screenHeight;
		
		// Decoded images are sized to the screen dimensions, and the image cache is found or
		// created under the name "http".
		fetcher = new ImageFetcher(this, screenWidth,
				screenHeight);
		fetcher.setImageCache(ImageCache.findOrCreateCache(this,"http"));
		
	
		listView.setAdapter(orderList,new X2ListView.GetViewInterface<Order>() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent,
					final Order data) {
				
				// Order rows reuse their views through the tag, so every field below has to be set
				// on every call or a recycled row keeps the previous order's values.
				ViewHolder holder = null;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = inflater.inflate(R.layout.list_order, null);
					holder.commonListView = (CommonListView<Goods>) convertView
							.findViewById(R.id.goodList);
					holder.linear_price = (LinearLayout) convertView
							.findViewById(R.id.linear_price);
					holder.linear_shop = (RelativeLayout) convertView
							.findViewById(R.id.linear_shop);
					holder.all_price = (TextView) convertView
							.findViewById(R.id.all_price);
					holder.order_num = (TextView) convertView
							.findViewById(R.id.order_num);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				
				final Order order = orderList.get(position);
				// Each bind replaces the nested adapter with this order's goods, so a recycled row
				// shows only the current order's items.
				holder.commonListView.setAdapter(order.goodsList,
						new CommonListView.GetViewInterface<Goods>() {

					@Override
							public View getView(int position, View convertView,
									ViewGroup parent, final Goods data) {
								Holder holder = null;
								if (convertView == null) {
									holder = new Holder();
									convertView = inflater.inflate(
											R.layout.order_item, null);
									holder.guige = (TextView) convertView
											.findViewById(R.id.guige);
									holder.img = (ImageView) convertView
											.findViewById(R.id.goods_img);
									holder.goods_name = (TextView) convertView
											.findViewById(R.id.goods_name);
									holder.goods_sum = (TextView) convertView
											.findViewById(R.id.goods_sum);
									holder.goods_price = (TextView) convertView
											.findViewById(R.id.goods_price);
									holder.b_assess = (Button) convertView
											.findViewById(R.id.b_assess);
									holder.b_transport = (Button) convertView
											.findViewById(R.id.b_transport);
									holder.b_return = (Button) convertView
											.findViewById(R.id.b_return);
									holder.gongneng_line = (LinearLayout) convertView
											.findViewById(R.id.gongneg_line);

									convertView.setTag(holder);
								} else {
									holder = (Holder) convertView.getTag();
								}

								// Attribute values are joined with a trailing comma that is cut
								// off: "red", "L" gives "red,L," and shows "规格:red,L". With no
								// attributes the label is emptied.
								StringBuffer temp = new StringBuffer();
								for (int i = 0; i < data.lists.size(); i++) {
									OrderModel orderModel = data.lists.get(i);
										temp.append(orderModel.attr_values
												+ ",");
								}

									if (temp.toString().length() > 0) {
										holder.guige.setText("规格:"
												+ temp.toString().substring(
														0,
														temp.toString().length() - 1));
								} else {
									holder.guige.setText("");
								}

									// Code prefixes pick the label: "12" shows "我的定制" and "13"
									// shows "vip会员", both with quantity 1; other codes show the
									// goods' own name and goods_num.
									if (data.order.order_code.startsWith("12")) {
										holder.goods_name.setText("我的定制");
										holder.goods_sum.setText("1");
									} else if (data.order.order_code
											.startsWith("13")) {
										holder.goods_name.setText("vip会员");
										holder.goods_sum.setText("1");
								} else {
									holder.goods_name.setText(data.name);
									holder.goods_sum.setText(data.goods_num);
								}

								// 积分订单显示积分
								if (data.order.order_code.substring(0, 2)
										.equals("11")) {
									holder.goods_price.setText(data.score_price
											+ "积分");
								} else if (order.order_code.startsWith("13")
										|| order.order_code.startsWith("12")) {
									// For "12" and "13" codes the price comes from the order, not
									// the goods: pay_type "0" shows score_price in points, any
									// other pay_type shows order.price with ￥.
									if (order.pay_type.equals("0")) {// 积分
										holder.goods_price.setText(order.score_price+"积分");
								} else {// 金钱
										holder.goods_price.setText("￥"
												+ order.price);
								}
								} else {
									// Other goods show vip_price when it is set and not "0", else
									// the plain price; for example price "20" with vip_price "0"
									// shows "￥20".
									if (data.vip_price == null || data.vip_price.equals("0")) {
										holder.goods_price.setText("￥"
												+ data.price);
									} else {
										holder.goods_price.setText("￥"
												+ data.vip_price);
								}
								}

								// The button row is shown only for codes starting "10" or "11";
								// every other prefix hides it.
								if (!data.order.order_code.startsWith("10")
										&& !data.order.order_code
												.startsWith("11")) {
									holder.gongneng_line.setVisibility(View.GONE);
								} else {
									holder.gongneng_line
											.setVisibility(View.VISIBLE);
								}

								fetcher.loadImage(
										data.img,
										holder.img);
								
								// The return click and its label are reset on each bind before the
								// status checks below, so a recycled row does not keep a disabled
								// button or text from a previous item.
								holder.b_return
								.setOnClickListener(new View.OnClickListener() {

									public void onClick(View v) {
										Intent in = new Intent();
										in.setClass(OrderActivity.this,
												ReturnGoodsActivity.class);
										in.putExtra("goods", data);
										startActivityForResult(in, 100);

									}
								});
						holder.b_return.setText("申请退货");

						// Status "3" relabels the tracking button and drops its click. Other statuses
						// get the tracking label and the click to KuaiDiDetailsActivity.
						if (data.status.equals("3")) {
									holder.b_transport.setText("待发货");
									holder.b_transport.setOnClickListener(null);
								} else {
									// Status "2" turns the return button into a plain label chosen
									// by rg_status, "" for pending, "1" for returned, "2" for
									// refused, each with its click removed; any other rg_status
									// keeps "申请退货" and its click.
									if (data.status.equals("2")) {
										if (data.rg_status.equals("")) {
								holder.b_return.setText("退货中");
										holder.b_return
												.setOnClickListener(null);
								} else if (data.rg_status.equals("1")) {
								holder.b_return.setText("已退货");
										holder.b_return
												.setOnClickListener(null);
										} else if (data.rg_status.equals("2")) {
										holder.b_return.setText("不同意退货");
										holder.b_return
												.setOnClickListener(null);
									}
								}

								holder.b_transport.setText("查看物流");
								// Tracking opens KuaiDiDetailsActivity with the goods' logistics
								// code, company name and company id.
								holder.b_transport
										.setOnClickListener(new View.OnClickListener() {

									public void onClick(View v) {
										Intent in = new Intent();
												in.setClass(OrderActivity.this,
														KuaiDiDetailsActivity.class);
											in.putExtra("order_num",
													data.logistics_code);
												in.putExtra("companyName",
														data.company_name);
												in.putExtra("companyId", data.company_id);
										startActivity(in);

									}
								});

								}
						// The assess click is set for every goods row whatever its status; whether
						// it opens AssessActivity is decided at click time from is_comment.
						holder.b_assess.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
										// is_comment 为 0 表示尚未评论
										if (data.is_comment.equals("0")) {
											Intent in = new Intent();
											in.setClass(OrderActivity.this,
													AssessActivity.class);
											in.putExtra("goods_id",
													String.valueOf(data.goods_id));
											in.putExtra("order_id",
													String.valueOf(data.order.id));
											// Request code 345 gets no reload in onActivityResult
											// unless the result code is also 20.
											startActivityForResult(in, 345);
								} else {
											Log.i("goodsId", data.id + "");
									Toast.makeText(OrderActivity.this,
											"不能重复评论", Toast.LENGTH_SHORT).show();
								}

							}
						});
						return convertView;
					}

							class Holder {
								public TextView guige;
								public ImageView img;
								public TextView goods_name;
								public TextView goods_sum;
								public TextView goods_price;
								public Button b_transport;
								public Button b_return;
								public Button b_assess;
								public LinearLayout gongneng_line;

							}
						});

				holder.linear_price.setVisibility(View.VISIBLE);
				

				// Total shown: a "11" code or pay_type "0" shows points, and a "13" code shows
				// order.price. Anything else sums quantity × unit price, with vip_price used when
				// it is non-null and not "0", as in the rows. Example: 2 × 9.9 + 1 × 5 = 24.8.
				// Goods with a null goods_num are skipped. A non-numeric price or quantity throws
				// NumberFormatException out of getView.
				if (order.order_code.startsWith("11")) {
					holder.all_price.setText(order.score_price
							+ " 积分");

				} else if (order.pay_type.equals("0")) {
								holder.all_price.setText(order.score_price + "积分");
						} else {
					if (!order.order_code.startsWith("13")) {
								double sum_price = 0;
								for (int i = 0; i < order.goodsList.size(); i++) {
									Goods goods = order.goodsList.get(i);
									double price;
									if (goods.vip_price != null && !goods.vip_price.equals("0")) {
										price = Double.valueOf(goods.vip_price);
									} else {
										price = Double.valueOf(goods.price);
									}
									if (goods.goods_num != null) {
										sum_price = sum_price
												+ Double.valueOf(goods.goods_num)
												* price;
									}
								}
						holder.all_price.setText("￥" + sum_price);
					} else {
								holder.all_price.setText("￥" + order.price);
						}
					}
				
				holder.linear_shop.setVisibility(View.VISIBLE);
				holder.order_num.setText("   订单编号: " + order.order_code);
				
				return convertView;
			}

			class ViewHolder {

				public LinearLayout linear_price;
				public RelativeLayout linear_shop;
				public TextView all_price;
				public TextView order_num;
				public CommonListView<Goods> commonListView;

			}
		});
	}

	public void initTitleView() {
		setTitleText("我的订单");
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void saveTemp(Bundle bundle) {

	}

	@Override
	protected void resumeTemp(Bundle bundle) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (20 == resultCode) {
			
			// Result code 20 from any child, or any return from ReturnGoodsActivity (request 100),
			// asks for offset 0 with count 15; when both hold, two requests are sent.
			OrderManager.getInstance().getOrderList(
					OrderActivity.this, TianNvApplication.getInstance().userInfo.getUserId(),
					0, 15, getOrderListHandler);
		}
		if (requestCode == 100) {
			OrderManager.getInstance().getOrderList(
					OrderActivity.this, TianNvApplication.getInstance().userInfo.getUserId(),
					0, 15, getOrderListHandler);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	
	JsonHttpResponseHandler getOrderListHandler=new JsonHttpResponseHandler(){
		
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			OrderManager.getInstance().closeDialog();
			// Only a true result passes the parsed list to updateData; any exception while parsing
			// or updating is printed and the reply is dropped.
			ResultModel m = manager.getResult(response);
			if (TianNvApplication.getInstance().isShowLog()) {
				Log.i("我的订单", "我的订单 " + response);
			}
			try{
				if (m.getResult()) {
					listView.updateData(manager.parseOrderLists(response), LIMIT);

				} 
			}catch (Exception e) {
				e.printStackTrace();
				
			}
			
		}
		
		@Override
		public void onFailure(Throwable error, String content) {
			// Each failure path closes the dialog and only logs, so the list keeps its current
			// content.
			OrderManager.getInstance().closeDialog();
			Log.i("我的订单", content);
		}
		
		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			OrderManager.getInstance().closeDialog();
			Log.i("我的订单", errorResponse + "");
		}
		
		@Override
		public void onFailure(Throwable e, JSONArray errorResponse) {
			OrderManager.getInstance().closeDialog();
			Log.i("我的订单", errorResponse.toString());
		}
		
	};
	

	@Override
	public void onRefresh() {
		// Refresh always asks for the first page: offset 0, LIMIT items.
		OrderManager.getInstance().getOrderList(
				OrderActivity.this, TianNvApplication.getInstance().userInfo.getUserId(),
				0, LIMIT, getOrderListHandler);
		
	}

	@Override
	public void onLoadMore() {
		// Load more uses the number of orders already held as the offset: with 10 orders loaded it
		// asks for 5 items starting at 10.
		OrderManager.getInstance().getOrderList(
				OrderActivity.this, TianNvApplication.getInstance().userInfo.getUserId(),
				orderList.size(), LIMIT, getOrderListHandler);
		
	}
}
