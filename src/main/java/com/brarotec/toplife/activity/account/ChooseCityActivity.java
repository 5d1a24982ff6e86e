/*
 * Lists the city names passed in the citys extra. A tap returns the chosen name to the caller
 * under the city key with result code 40, then finishes. If the extra is missing, no adapter is
 * set and the list stays empty.
 */
package com.brarotec.toplife.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brarotec.toplife.R;
import com.brarotec.toplife.activity.BaseActivity;
import com.brarotec.toplife.adapter.CityAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChooseCityActivity extends BaseActivity{
	private List<String> citys=new ArrayList<String>();
	private ListView listView;
	private CityAdapter adapter;
	@Override
	protected void initView() {
		addContent(R.layout.activity_city);
		listView=(ListView) findViewById(R.id.list);
		initTitleView();
	}

	@Override
	protected void initData() {
		// ChooseProvinceActivity fills this extra with the cities of the province the user tapped.
		citys=(List<String>) getIntent().getSerializableExtra("citys");
		if(citys!=null){
			adapter=new CityAdapter(citys, this, false);
			listView.setAdapter(adapter);
		}
		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("city", citys.get(position));
				// 40 is the result code that ChooseProvinceActivity checks in onActivityResult
				// before it accepts the chosen city.
				setResult(40,intent);
				finish();
			}

			
			
		});
	}

	public void initTitleView() {//初始化title
        setTitleText("选择城市");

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
