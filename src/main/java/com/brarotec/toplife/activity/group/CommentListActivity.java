package com.brarotec.toplife.activity.group;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarotec.toplife.R;
import com.brarotec.toplife.activity.BaseActivity;
import com.brarotec.toplife.logic.TopLifeManager;
import com.brarotec.toplife.model.ResultModel;
import com.brarotec.toplife.util.TimeUtil;
import com.brarotec.toplife.util.ToastUtil;
import com.brarotec.toplife.util.http.model.JsonHttpResponseHandler;
import com.brarotec.toplife.view.X2ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品评论: the comments on goods "goods_id", paged.
 */
public class CommentListActivity extends BaseActivity implements X2ListView.IX2ListViewListener {
	final int LIMIT = 15;
	X2ListView<JSONObject> listView;
	List<JSONObject> lists = new ArrayList<JSONObject>();

	@Override
	protected void initView() {
		setTitleText("商品评论");
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addContent(R.layout.activity_comment_list);
		listView = (X2ListView<JSONObject>) findViewById(R.id.gc_list);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.removeFooterView();
		listView.setXListViewListener(this);
		listView.setAdapter(lists, new X2ListView.GetViewInterface<JSONObject>() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent, JSONObject data) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.item_goods_comment, null);
				}
				((TextView) convertView.findViewById(R.id.gc_name)).setText(data.isNull("nickname") ? "匿名" : data.optString("nickname"));
				((TextView) convertView.findViewById(R.id.gc_content)).setText(data.optString("content"));
				((TextView) convertView.findViewById(R.id.gc_time)).setText(TimeUtil.getStrBylongShort(data.optLong("created_time")));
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
			// GoodsDetailActivity puts GoodsDetailModel.id, sent here as it came.
			json.put("goods_id", getIntent().getExtras().get("goods_id"));
			json.put("start", start);
			json.put("limit", LIMIT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TopLifeManager.getInstance().request(this, json, "Mall/getGoodsCommentList", "商品评论", handler);
	}

	JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject json) {
			TopLifeManager.getInstance().closeDialog();
			ResultModel model = TopLifeManager.getInstance().getResult(json);
			if (model.getResult()) {
				listView.updateData(CirclrItemActivity.list(json), LIMIT);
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

	@Override
	protected void saveTemp(Bundle bundle) {
	}

	@Override
	protected void resumeTemp(Bundle bundle) {
	}
}
