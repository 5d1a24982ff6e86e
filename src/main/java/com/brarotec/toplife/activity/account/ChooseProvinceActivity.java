/*
 * Reads provinces from a local SQLite city database, shows them, and returns the chosen place to
 * the caller as the city extra with result code 40. Tapping a province loads its cities. If there
 * are none, or only one whose name equals the province, the province itself is returned. Otherwise
 * ChooseCityActivity is opened, and its answer is combined with the province in onActivityResult.
 * provinces and ids are filled in the same loop, so one list position indexes both.
 */
package com.brarotec.toplife.activity.account;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brarotec.toplife.R;
import com.brarotec.toplife.activity.BaseActivity;
import com.brarotec.toplife.adapter.CityAdapter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChooseProvinceActivity extends BaseActivity {
	private List<String> provinces = new ArrayList<String>();
	private List<Integer> ids = new ArrayList<Integer>();
	private List<String> citys = new ArrayList<String>();
	private ListView listView;
	private CityAdapter adapter;
	private File dbFile;
	private String province,city;

	@Override
	protected void initView() {

		addContent(R.layout.activity_province);

		listView = (ListView) findViewById(R.id.list);

		initTitleView();

	}

	@Override
	protected void initData() {
		dbFile = new File(getFilesDir() + "city.db");
		getProSet();
		adapter = new CityAdapter(provinces, this, true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Loads citys for the tapped province's id before the branch below reads its size;
				// province is also kept for onActivityResult.
				getCitSet(ids.get(position));
				province=provinces.get(position);
				
				if (citys.size() > 0) {
					// A single city with the same name as its province is treated as having no
					// subdivision, so just that name is returned.
					if (citys.size() == 1 && citys.get(0).equals(province)) {
						Intent intent = new Intent();
						intent.putExtra("city", province);
						setResult(40, intent);
						finish();
					} else {
						Intent intent = new Intent();
						intent.setClass(ChooseProvinceActivity.this,
								ChooseCityActivity.class);
						// The cast is needed because putExtra takes a Serializable here; citys is
						// an ArrayList, which is one.
						intent.putExtra("citys", (Serializable) citys);
						startActivityForResult(intent, 0);
					}
				} else {
					Intent intent = new Intent();
					intent.putExtra("city", province);
					setResult(40, intent);
					finish();
				}
			}

		});

	}

	public void getProSet() {
		String pro = null;
		int id = 0;
		SQLiteDatabase sql = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		Cursor cursor = sql.query("province", null, null, null, null, null,
				null);
		// Rows are added in the order the query returns them, since no ORDER BY is given.
		while (cursor.moveToNext()) {
			pro = cursor.getString(cursor.getColumnIndexOrThrow("ProvinceName"));
			id = cursor.getInt(cursor.getColumnIndexOrThrow("ProvinceID"));
			provinces.add(pro);
			ids.add(id);
		}
		cursor.close();
		sql.close();
	}

	public void getCitSet(int pro_id) {
		// Cleared on each call so that the list holds only the latest province's cities.
		citys.clear();
		String cityName = null;
		SQLiteDatabase sql = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		// The filter is built by joining the int id onto the column name, giving a clause such as
		// ProvinceID=5.
		Cursor cursor = sql.query("city", null, "ProvinceID=" + pro_id, null,
				null, null, null);
		while (cursor.moveToNext()) {
			cityName = cursor.getString(cursor.getColumnIndexOrThrow("CityName"));
			citys.add(cityName);
		}
		cursor.close();
		sql.close();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result 40 from ChooseCityActivity is acted on. Backing out of that screen gives a
		// different code, so this screen stays open.
		if (40 == resultCode) {
			city = data.getExtras().getString("city");
			Intent intent = new Intent();
			String temp="";
			// A city equal to its province is returned once; otherwise the two are joined, e.g.
			// province P and city C give "P-C".
			if(province.equals(city)){
				temp=province;
			}else {
				temp=province+"-"+city;
			}
			intent.putExtra("city", temp);
			setResult(40, intent);
			finish();
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	public void initTitleView() {// 初始化title
		setTitleText("选择省份");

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
