/*
 * Lists a circle's members from Circle/getCircleMembers, sending the circle extra as circle_id.
 * Each row shows the member's avatar, nickname and role.
 */
package com.brarotec.toplife.activity.group;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarotec.toplife.R;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.util.bitmapfun.ImageCache;
import com.brarotec.toplife.util.bitmapfun.ImageFetcher;

import org.json.JSONObject;

/**
 * 圈子成员: the members of circle "circle", paged.
 */
public class CirclrItemActivity extends PagedListActivity {
	ImageFetcher fetcher;

	public CirclrItemActivity() {
		super("圈子成员", "Circle/getCircleMembers", "circle_id", "circle", R.layout.item_member);
	}

	@Override
	protected void initData() {
		// initData runs after initView has set up the list; the fetcher has to exist before any
		// row is bound.
		fetcher = new ImageFetcher(this, TianNvApplication.screenWidth, TianNvApplication.screenHeight);
		fetcher.setImageCache(ImageCache.findOrCreateCache(this, "http"));
	}

	@Override
	void bind(View row, JSONObject data) {
		// role_id 1 shows 圈主. Any other value, or an absent one (for which optInt gives 0), shows
		// 成员.
		fetcher.loadImage(data.optString("head_img"), (ImageView) row.findViewById(R.id.member_head));
		((TextView) row.findViewById(R.id.member_name)).setText(data.optString("nickname"));
		((TextView) row.findViewById(R.id.member_role)).setText(data.optInt("role_id") == 1 ? "圈主" : "成员");
	}
}
