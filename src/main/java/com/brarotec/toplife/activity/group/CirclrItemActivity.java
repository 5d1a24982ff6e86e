package com.brarotec.toplife.activity.group;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarotec.toplife.R;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.activity.BaseActivity;
import com.brarotec.toplife.logic.TopLifeManager;
import com.brarotec.toplife.model.ResultModel;
import com.brarotec.toplife.util.ToastUtil;
import com.brarotec.toplife.util.bitmapfun.ImageCache;
import com.brarotec.toplife.util.bitmapfun.ImageFetcher;
import com.brarotec.toplife.util.http.model.JsonHttpResponseHandler;
import com.brarotec.toplife.view.X2ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子成员: the members of circle "circle", paged.
 */
public class CirclrItemActivity extends BaseActivity implements X2ListView.IX2ListViewListener {
	final int LIMIT = 15;
	X2ListView<JSONObject> listView;
	List<JSONObject> lists = new ArrayList<JSONObject>();
	ImageFetcher fetcher;

	@Override
	protected void initView() {
		setTitleText("圈子成员");
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addContent(R.layout.activity_circle_members);
		fetcher = new ImageFetcher(this, TianNvApplication.screenWidth, TianNvApplication.screenHeight);
		fetcher.setImageCache(ImageCache.findOrCreateCache(this, "http"));
		listView = (X2ListView<JSONObject>) findViewById(R.id.member_list);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.removeFooterView();
		listView.setXListViewListener(this);
		listView.setAdapter(lists, new X2ListView.GetViewInterface<JSONObject>() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent, JSONObject data) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.item_member, null);
				}
				fetcher.loadImage(data.optString("head_img"), (ImageView) convertView.findViewById(R.id.member_head));
				((TextView) convertView.findViewById(R.id.member_name)).setText(data.optString("nickname"));
				((TextView) convertView.findViewById(R.id.member_role)).setText(data.optInt("role_id") == 1 ? "圈主" : "成员");
				return convertView;
			}
		});
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onRefresh() {
		getData(0);
	}

	@Override
	public void onLoadMore() {
		getData(lists.size());
	}

	private void getData(int start) {
		JSONObject json = new JSONObject();
		try {
			json.put("circle_id", getIntent().getIntExtra("circle", 1));
			json.put("start", start);
			json.put("limit", LIMIT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TopLifeManager.getInstance().request(this, json, "Circle/getCircleMembers", "圈子成员", handler);
	}

	JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject json) {
			TopLifeManager.getInstance().closeDialog();
			ResultModel model = TopLifeManager.getInstance().getResult(json);
			if (model.getResult()) {
				listView.updateData(list(json), LIMIT);
			} else {
				listView.stopRefresh();
				ToastUtil.showShotToast(model.msg);
			}
		}

		@Override
		public void onFailure(Throwable error) {
			TopLifeManager.getInstance().closeDialog();
			listView.stopRefresh();
			ToastUtil.showShotToast("网络连接失败");
		}
	};

	/** The objects of data.list in a reply. */
	static List<JSONObject> list(JSONObject json) {
		List<JSONObject> page = new ArrayList<JSONObject>();
		JSONObject data = json.optJSONObject("data");
		JSONArray array = data == null ? null : data.optJSONArray("list");
		for (int i = 0; array != null && i < array.length(); i++) {
			page.add(array.optJSONObject(i));
		}
		return page;
	}

	@Override
	protected void saveTemp(Bundle bundle) {
	}

	@Override
	protected void resumeTemp(Bundle bundle) {
	}
}
