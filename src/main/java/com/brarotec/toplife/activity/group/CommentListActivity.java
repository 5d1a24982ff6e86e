/*
 * Lists the comments on one goods item from Mall/getGoodsCommentList, paging by the goods_id
 * extra. Each row shows a name, the comment text and a short time.
 */
package com.brarotec.toplife.activity.group;

import android.view.View;
import android.widget.TextView;

import com.brarotec.toplife.R;
import com.brarotec.toplife.util.TimeUtil;

import org.json.JSONObject;

/**
 * 商品评论: the comments on goods "goods_id", paged.
 */
public class CommentListActivity extends PagedListActivity {

	public CommentListActivity() {
		super("商品评论", "Mall/getGoodsCommentList", "goods_id", "goods_id", R.layout.item_goods_comment);
	}

	/**
	 * A JSON null nickname shows as 匿名; created_time is formatted by TimeUtil.getStrBylongShort.
	 */
	@Override
	void bind(View row, JSONObject data) {
		((TextView) row.findViewById(R.id.gc_name)).setText(data.isNull("nickname") ? "匿名" : data.optString("nickname"));
		((TextView) row.findViewById(R.id.gc_content)).setText(data.optString("content"));
		((TextView) row.findViewById(R.id.gc_time)).setText(TimeUtil.getStrBylongShort(data.optLong("created_time")));
	}
}
