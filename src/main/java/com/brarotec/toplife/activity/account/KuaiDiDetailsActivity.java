/*
 * Shows an order's carrier and waybill number, read from the starting intent's companyName and
 * order_num extras, under a back button.
 */
package com.brarotec.toplife.activity.account;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brarotec.toplife.R;
import com.brarotec.toplife.activity.BaseActivity;

/**
 * 物流: the carrier and the waybill number of an order.
 */
public class KuaiDiDetailsActivity extends BaseActivity {
	private TextView t_company, t_num;

	@Override
	protected void initView() {
		setTitleText("物流");
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addContent(R.layout.activity_kuaidi);
		t_company = (TextView) findViewById(R.id.kuaidi_company);
		t_num = (TextView) findViewById(R.id.kuaidi_num);
	}

	@Override
	protected void initData() {
		// The extras are read on each create, so the caller has to put both into the intent.
		t_company.setText("快递公司：" + getIntent().getStringExtra("companyName"));
		t_num.setText("运单号：" + getIntent().getStringExtra("order_num"));
	}

	@Override
	protected void saveTemp(Bundle outState) {
	}

	@Override
	protected void resumeTemp(Bundle savedInstanceState) {
	}
}
