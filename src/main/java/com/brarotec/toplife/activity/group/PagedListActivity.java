/*
 * Drives the paged list screens. A subclass constructor fixes the title, path, request key, the
 * extra to read and the row layout. initView sets up a pull-to-refresh list over lists, whose rows
 * are inflated once and filled by bind. A pull sends start 0 and load more sends the current row
 * count, each with limit 15. The handler turns data.list into a page for updateData, or stops the
 * refresh and shows the error.
 */
package com.brarotec.toplife.activity.group;

import android.view.View;
import android.view.ViewGroup;

import com.brarotec.toplife.R;
import com.brarotec.toplife.activity.PageActivity;
import com.brarotec.toplife.logic.TopLifeManager;
import com.brarotec.toplife.model.ResultModel;
import com.brarotec.toplife.util.ToastUtil;
import com.brarotec.toplife.util.http.model.JsonHttpResponseHandler;
import com.brarotec.toplife.view.X2ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A titled list of the objects in data.list of path's reply, paged, asked for with key = the
 * intent's extra of that name.
 */
abstract class PagedListActivity extends PageActivity implements X2ListView.IX2ListViewListener {
	/**
	 * Page size, sent as limit and also passed to updateData with each page.
	 */
	final int LIMIT = 15;
	private final String path, key, extra;
	private final int item;
	X2ListView<JSONObject> listView;
	List<JSONObject> lists = new ArrayList<JSONObject>();

	PagedListActivity(String title, String path, String key, String extra, int item) {
		super(title, R.layout.activity_circle_members);
		this.path = path;
		this.key = key;
		this.extra = extra;
		this.item = item;
	}

	/**
	 * Rows are recycled, so bind has to set every view it uses on every call.
	 */
	abstract void bind(View row, JSONObject data);

	@Override
	protected void initView() {
		super.initView();
		listView = (X2ListView<JSONObject>) findViewById(R.id.member_list);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.removeFooterView();
		listView.setXListViewListener(this);
		listView.setAdapter(lists, new X2ListView.GetViewInterface<JSONObject>() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent, JSONObject data) {
				if (convertView == null) {
					convertView = inflater.inflate(item, null);
				}
				bind(convertView, data);
				return convertView;
			}
		});
	}

	@Override
	public void onRefresh() {
		getData(0);
	}

	@Override
	public void onLoadMore() {
		// With 30 rows in lists, the next request asks for start 30.
		getData(lists.size());
	}

	private void getData(int start) {
		JSONObject json = new JSONObject();
		try {
			// The extra is read as an Object and put in as it is; CirclrItemActivity, for example,
			// reads the circle extra and sends it as circle_id.
			json.put(key, getIntent().getExtras().get(extra));
			json.put("start", start);
			json.put("limit", LIMIT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The screen title doubles as the request label.
		TopLifeManager.getInstance().request(this, json, path, title, handler);
	}

	JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject json) {
			TopLifeManager.getInstance().closeDialog();
			ResultModel model = TopLifeManager.getInstance().getResult(json);
			if (model.getResult()) {
				List<JSONObject> page = new ArrayList<JSONObject>();
				JSONArray array = json.optJSONObject("data").optJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					// The page keeps the server's order; an empty list gives an empty page.
					page.add(array.optJSONObject(i));
				}
				listView.updateData(page, LIMIT);
			} else {
				// Only the error paths call stopRefresh here.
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
}
