/*
 * Shows the signed-in user's shopping cart as a stack of ShopCarView rows, totals the checked
 * rows, and sends quantity edits or the chosen goods on to checkout. initData requests the cart
 * with shopCarHandler, whose reply fills goodsList and builds one row per item through
 * initBaseData. The header checkbox, each row and countMoney all work on the rows held in
 * linear_list. Tapping 编辑 switches rows into edit mode, and tapping 完成 gathers changed quantities
 * into webMap and submits them. After the first load, onResume calls initData again, which
 * requests the cart again.
 */
package com.brarotec.toplife.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarotec.toplife.R;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.activity.BaseActivity;
import com.brarotec.toplife.logic.ShopCarManager;
import com.brarotec.toplife.logic.TopLifeManager;
import com.brarotec.toplife.model.Goods;
import com.brarotec.toplife.util.ToastUtil;
import com.brarotec.toplife.util.http.model.JsonHttpResponseHandler;
import com.brarotec.toplife.view.ShopCarView;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopCarActivity extends BaseActivity {
	private CheckBox allCheck;// 全选择按钮
	private TextView all_check_title,t_money,t_total;// 全选的提示
	private Button b_complete,b_count;// 完成编辑，结算
	public LinearLayout linear_list;
	/**
	 * Sum of price times quantity over checked rows, rebuilt from zero on every countMoney call.
	 */
	private double money;
	/**
	 * While checkLinstenerEnable is false the header checkbox listener does nothing, so
	 * checkStatus can set the header without pushing that state back onto every row. isOnCreat
	 * stays true until the first cart reply is shown, which stops onResume from reloading before
	 * then.
	 */
	private boolean checkLinstenerEnable = true,isOnCreat=true;// 是否监听checkbox的状态
	TopLifeManager manager;// 逻辑层对象
	public List<Goods> goodsList = new ArrayList<Goods>(); // 存储从web获取的所有的gooditem信息
	/**
	 * Keyed by goods_id, so a later change to the same goods replaces the pending quantity instead
	 * of adding a second entry.
	 */
	public Map<Integer, Integer> webMap = new HashMap<Integer, Integer>();//记录商品id和数量的map 传给服务器
	private boolean isEdit=false;//当前是否在编辑状态
	@Override
	protected void initView() {
		addContent(R.layout.activity_shop_car);
		linear_list = (LinearLayout) findViewById(R.id.linear_list);
		allCheck = (CheckBox) findViewById(R.id.all_check);
		b_complete = (Button) findViewById(R.id.b_complete);
		t_money = (TextView)findViewById(R.id.t_money);
		t_total = (TextView)findViewById(R.id.t_total);
		all_check_title = (TextView)findViewById(R.id.all_check_title);
		b_count = (Button) findViewById(R.id.b_count);
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		setTitleText("我的购物车");
	}
	/* 查看购物车内容 */
	JsonHttpResponseHandler shopCarHandler = new JsonHttpResponseHandler(){
		@Override
		public void onSuccess(int code, JSONObject result) {
			ShopCarManager.getInstance().closeDialog();
			try {
				if (result.has("data")) {
					Log.i("返回购物车", result.toString());
					// The returned array is not used. The call only throws when "data" is not an
					// array, and the catch below then leaves the current rows as they are.
					result.getJSONArray("data");

					// Each reply, the repeat request from onResume too, replaces the rows, so a cart
					// changed meanwhile (by a checkout, say) shows as it is now. Rows being edited
					// stay until 完成.
					if(!isEdit){
						List<Goods> items = manager.parseShopItemLists(result);
						goodsList.clear();
						linear_list.removeAllViews();
						allCheck.setChecked(false);
						goodsList.addAll(items);
						// Clearing isOnCreat here is what lets later onResume calls reload the
						// cart.
						initBaseData();isOnCreat=false;
					}
				}					
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onFailure(Throwable error, String content) {
			ShopCarManager.getInstance().closeDialog();
			ToastUtil.showWebErr(ShopCarActivity.this);
		}
		
		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			ShopCarManager.getInstance().closeDialog();
			ToastUtil.showWebErr(ShopCarActivity.this);
		}
		
		@Override
		public void onFailure(Throwable e, JSONArray errorResponse) {
			ShopCarManager.getInstance().closeDialog();
			ToastUtil.showWebErr(ShopCarActivity.this);
		}
	};
	/* 编辑购物车 */
	JsonHttpResponseHandler shopCarEditHandler = new JsonHttpResponseHandler(){
		@Override
		public void onSuccess(int code, JSONObject result) {
			ShopCarManager.getInstance().closeDialog();
			Log.i("编辑购物车", result.toString());
			try {
				if (result.has("code")) {
					// 1000 is the only code treated as success; any other code shows the server's
					// msg.
					if (result.getInt("code")==1000) {
						ToastUtil.showShotToast("编辑成功");
					}else{
						ToastUtil.showShotToast(result.getString("msg"));
					}
					// webMap is cleared only when the reply carries "code". Otherwise, and when the
					// request fails, pending entries stay and are sent again with the next edit.
					webMap.clear();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onFailure(Throwable error, String content) {
			ShopCarManager.getInstance().closeDialog();
			Log.i("编辑购物车", content);
		}
		
		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			ShopCarManager.getInstance().closeDialog();
			Log.i("编辑购物车", errorResponse + "");
		}
		
		@Override
		public void onFailure(Throwable e, JSONArray errorResponse) {
			ShopCarManager.getInstance().closeDialog();
			Log.i("编辑购物车", errorResponse.toString());
		}
		@Override
		public void onFailure(Throwable error) {
			ShopCarManager.getInstance().closeDialog();
			error.printStackTrace();
		}
	};
	
	
	
	/**
	 * Appends one row per goods without clearing, so callers must empty linear_list first. The
	 * reply handler unchecks allCheck just before this, so setting it here is a real change that
	 * fires its listener; every row then gets checked and countMoney runs, and a fresh load starts
	 * fully selected.
	 */
	public void initBaseData() {
		for (int i = 0; i < goodsList.size(); i++) {
			ShopCarView shopCarView = new ShopCarView(this, null);
			shopCarView.initData(goodsList.get(i),this);
			shopCarView.normalStatus();
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			linear_list.addView(shopCarView, params);
		}
		allCheck.setChecked(true);
	}

	@Override
	protected void initData() {
		countMoney();
		// shopCarHandler parses the reply with manager, which is assigned at the end of this
		// method.
		ShopCarManager.getInstance().showCart(this, TianNvApplication.getInstance().userInfo.getUserId(), shopCarHandler);
		// 结算按钮事件
		b_count.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				count();
			}
		});
		// 编辑按钮
		b_complete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEditStatus();
			}
		});
		// 全选监听事件
		allCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton btn, boolean status) {
				// Copies the header's state to every row and recomputes totals. This is skipped
				// while checkStatus is setting the header.
				if (checkLinstenerEnable) {
					boolean allStatus = false;
					if (status)
						allStatus = true;
					for (int i = 0; i < linear_list.getChildCount(); i++) {
						ShopCarView shopCarView = (ShopCarView) linear_list
								.getChildAt(i);
						shopCarView.check.setChecked(allStatus);
					}
					countMoney();
				}
			}
		});

		manager = TopLifeManager.getInstance();
	}
	
	/*设置编辑或结束编辑状态 并向服务器提交*/
	private void setEditStatus(){
		// Leaving edit mode: show the select-all controls again and queue every changed quantity.
		if(isEdit){
			isEdit = false;
			allCheck.setVisibility(View.VISIBLE);
			all_check_title.setVisibility(View.VISIBLE);
			b_complete.setText("编辑");
			for(int i=0;i<linear_list.getChildCount();i++){
				ShopCarView shopView = (ShopCarView) linear_list.getChildAt(i);
				// Only rows flagged as changed are queued. Their flag is reset so the next 完成 does
				// not queue them again.
				if(shopView.isChanged()){
					webMap.put(shopView.getInfo().goods_id, shopView.getSum());
					shopView.setChanged(false);
				}
			}
			// No request is sent when nothing changed and nothing is still pending.
			if (webMap.size() > 0) {
				ShopCarManager.getInstance().editCart(this, webMap,
						TianNvApplication.getInstance().userInfo.getUserId(), shopCarEditHandler);
			}
		}else{
			setTitleText("我的购物车");
			isEdit = true;
			allCheck.setVisibility(View.INVISIBLE);
			all_check_title.setVisibility(View.INVISIBLE);
			b_complete.setText("完成");
		}
		// After the toggle, every row follows isEdit, then the totals are refreshed.
		for(int i=0;i<linear_list.getChildCount();i++){
			if(isEdit)
				((ShopCarView)linear_list.getChildAt(i)).editStatus();
			else
				((ShopCarView)linear_list.getChildAt(i)).normalStatus();
		}
		countMoney();
	}

	@Override
	protected void saveTemp(Bundle b) {
	}

	@Override
	protected void resumeTemp(Bundle b) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume follows creation, whose initData already sent the cart request. Each
		// later resume runs initData again, which also sets the listeners again.
		if(!isOnCreat){
			initData();
		}
	}
	/*统计钱数*/
	public void countMoney() {
		// Example: checked rows priced 12.5 with quantity 2 and 3 with quantity 1 give money 28
		// and total 3; unchecked rows add nothing. Money is shown in the default locale's number
		// format.
		money = 0;
		int total=0;
		for (int i = 0; i < linear_list.getChildCount(); i++) {
			ShopCarView good = (ShopCarView) linear_list.getChildAt(i);
			if(good.check.isChecked()){
				money+=good.getPrice()*good.getSum();
				total+=good.getSum();
			}
		}
		t_money.setText(NumberFormat.getInstance().format(money));
		t_total.setText(total+"");
	}
	/*选择checkbox时影响全选键*/
	public void checkStatus(){
		boolean allCheckStatus = true;
		for(int i=0;i<linear_list.getChildCount();i++){
			if(!((ShopCarView)linear_list.getChildAt(i)).getCheckStatus()){
				checkLinstenerEnable = false;
				allCheck.setChecked(false);
				checkLinstenerEnable = true;
				allCheckStatus = false;
				break;
			}
		}
		if(allCheckStatus){
			checkLinstenerEnable = false;
			allCheck.setChecked(true);
			checkLinstenerEnable = true;
		}
	}
	
	public void count(){
		Intent intent = new Intent();
		intent.setClass(this, CountActivity.class);
		Bundle b = new Bundle();
		List<Goods> gList=new ArrayList<Goods>();
		// The selection comes from each Goods' choose flag, not from the row checkboxes.
		for(int i=0;i<goodsList.size();i++){
			if(goodsList.get(i).choose)gList.add(goodsList.get(i));
		}
		// Checkout is refused with a toast when nothing is chosen or while rows are in edit mode.
		if(gList.size()==0)Toast.makeText(getApplicationContext(), "没有选中商品", Toast.LENGTH_SHORT).show();
		else if(isEdit)Toast.makeText(getApplicationContext(), "编辑状态不能结算", Toast.LENGTH_SHORT).show();
		else{
		// CountActivity receives the chosen goods under "goodsList" and the flag "shopcar" set to
		// true.
		b.putSerializable("goodsList", (Serializable)gList);
		intent.putExtra("shopcar", true);
		intent.putExtras(b);
		startActivity(intent);
		}
	}
}
