/*
 * Shows one receive address read-only: initView inflates the layout and binds seven text views,
 * and initData fills them from the ReceiveAddress passed in the launching intent under "address".
 * initData writes into the views that initView finds, so it only works after initView has run.
 */
package com.brarotec.toplife.activity.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brarotec.toplife.R;
import com.brarotec.toplife.activity.BaseActivity;
import com.brarotec.toplife.model.ReceiveAddress;

/**
 * 
 * 收货地址详情
 *
 */
public class AddressInfoActivity extends BaseActivity {
	/**
	 * One view per address field, each filled by the matching ReceiveAddress getter in initData.
	 */
	private TextView t_name,t_province,t_city,t_area,t_address,t_postalcode,t_tel;
	private ReceiveAddress address;
	@Override
	protected void initView() {
		addContent(R.layout.activity_address_info);
		t_name=(TextView) findViewById(R.id.t_name);
		t_province=(TextView) findViewById(R.id.t_province);
		t_city=(TextView) findViewById(R.id.t_city);
		t_area=(TextView) findViewById(R.id.t_area);
		t_address=(TextView) findViewById(R.id.t_address);
		t_postalcode=(TextView) findViewById(R.id.t_postalcode);
		t_tel=(TextView) findViewById(R.id.t_tel);
        initTitleView();
	}

	@Override
	protected void initData() {
		// A missing extra gives null, which leaves every field showing its layout text.
		address = (ReceiveAddress) getIntent().getSerializableExtra("address");
		if(address!=null){
			t_name.setText(address.getName());
			t_province.setText(address.getProvince());
			t_city.setText(address.getCity());
			t_area.setText(address.getArea());
			t_address.setText(address.getAddress());
			t_postalcode.setText(address.getPostalcode());
			t_tel.setText(address.getTel());
		}
	}
	
	public void initTitleView() {
		setTitleText("收货地址详情");
		// The back button only closes this screen and sets no result for the caller.
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {

			@Override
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
}
