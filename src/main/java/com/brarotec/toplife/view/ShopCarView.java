/*
 * Binds one cart line, through initData, to a Goods and the ShopCarActivity, and writes changes
 * directly into both. The quantity goes into goods.goods_num, the checkbox state into
 * goods.choose, and a deletion into the activity's webMap, goodsList and linear_list. After each
 * change the activity recounts its totals. normalStatus and editStatus swap the read-only quantity
 * for the edit controls.
 */
package com.brarotec.toplife.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarotec.toplife.R;
import com.brarotec.toplife.activity.shop.ShopCarActivity;
import com.brarotec.toplife.model.Goods;
import com.brarotec.toplife.util.ToastUtil;
import com.brarotec.toplife.util.bitmapfun.ImageFetcher;

/**
 * One cart row. The checkbox keeps Goods.choose in sync and updates the cart's totals; in edit
 * mode the quantity is changed with - and +, which marks the row changed, and 删除 drops the row
 * (sent as quantity 0 when editing ends).
 */
public class ShopCarView extends LinearLayout {
	/**
	 * Public so the activity can check or uncheck the row directly; such a change fires the
	 * listener set in initData.
	 */
	public CheckBox check;
	private TextView name, price, num, count;
	private ImageView img;
	private View edit;
	private Goods goods;
	private ShopCarActivity activity;
	/**
	 * Set by every quantity change and cleared only through setChanged, so the host can tell which
	 * rows were edited.
	 */
	private boolean changed;
	/**
	 * Current quantity. The minus guard keeps it at 1 or more, but the value loaded in initData is
	 * not checked.
	 */
	private int sum;

	public ShopCarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
		inflate(context, R.layout.view_shop_car_item, this);
		check = (CheckBox) findViewById(R.id.view_car_check);
		img = (ImageView) findViewById(R.id.view_car_img);
		name = (TextView) findViewById(R.id.view_car_name);
		price = (TextView) findViewById(R.id.view_car_price);
		num = (TextView) findViewById(R.id.view_car_num);
		count = (TextView) findViewById(R.id.view_car_count);
		edit = findViewById(R.id.view_car_edit);
		findViewById(R.id.view_car_minus).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sum <= 1) {
					ToastUtil.showLongToast("最小数量为1");
				} else {
					setSum(sum - 1);
				}
			}
		});
		findViewById(R.id.view_car_plus).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSum(sum + 1);
			}
		});
		findViewById(R.id.view_car_delete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The deletion is recorded as quantity 0 under the goods id before the row leaves
				// the list and the screen, then totals are recounted.
				activity.webMap.put(goods.goods_id, 0);
				activity.goodsList.remove(goods);
				activity.linear_list.removeView(ShopCarView.this);
				activity.countMoney();
			}
		});
	}

	public void initData(Goods goods, ShopCarActivity activity) {
		this.goods = goods;
		this.activity = activity;
		// A missing or empty goods_num counts as 1; any other value must be integer text.
		sum = goods.goods_num == null || goods.goods_num.length() == 0 ? 1 : Integer.valueOf(goods.goods_num);
		showSum();
		name.setText(goods.name);
		price.setText("¥" + goods.price);
		new ImageFetcher(getContext(), img.getLayoutParams().width, img.getLayoutParams().height)
				.loadImage(goods.img, img);
		// The listener is attached after setChecked, so setting the initial state does not trigger
		// a recount.
		check.setChecked(goods.choose);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				ShopCarView.this.goods.choose = isChecked;
				ShopCarView.this.activity.checkStatus();
				ShopCarView.this.activity.countMoney();
			}
		});
	}

	public void normalStatus() {
		num.setVisibility(View.VISIBLE);
		edit.setVisibility(View.GONE);
	}

	public void editStatus() {
		num.setVisibility(View.GONE);
		edit.setVisibility(View.VISIBLE);
	}

	/**
	 * Keeps the view, the model and the totals in step: with sum 2, plus sets 3 in sum and
	 * goods_num, updates both labels and recounts.
	 */
	private void setSum(int n) {
		sum = n;
		changed = true;
		goods.goods_num = String.valueOf(n);
		showSum();
		activity.countMoney();
	}

	private void showSum() {
		num.setText("数量: " + sum);
		count.setText(String.valueOf(sum));
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public Goods getInfo() {
		return goods;
	}

	public int getSum() {
		return sum;
	}

	public double getPrice() {
		// Parses goods.price on each call, so it must be numeric text.
		return Double.valueOf(goods.price);
	}

	public boolean getCheckStatus() {
		return check.isChecked();
	}
}
