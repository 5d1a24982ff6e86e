/*
 * Sends the mall's list, search, home and review requests to Mall/ endpoints through
 * BaseManager.post and turns ad arrays into AdModel lists. The paged list and search calls show
 * the loading dialog only when first is true, while the home and review calls never show it.
 */
package com.brarotec.toplife.logic;

import android.app.Activity;

import com.brarotec.toplife.model.AdModel;
import com.brarotec.toplife.util.http.model.JsonHttpResponseHandler;

import java.util.List;

import org.json.JSONArray;

/** The mall: home page, goods lists, search and reviews. */
public class ShopManager extends BaseManager {
	private static ShopManager instance;

	private ShopManager() {
	}

	public static ShopManager getInstance() {
		if (instance == null) {
			instance = new ShopManager();
		}
		return instance;
	}

	/** first: the first load, which shows the loading dialog. */
	public void getGoodsList(Activity act, int goodsType, int start, int limit,
			int userId, JsonHttpResponseHandler handler, boolean first) {
		// goodsType is sent under the key "type".
		post(act, json("type", goodsType, "start", start, "limit", limit,
				"user_id", userId), "Mall/getGoodsList", "商品列表", handler, first);
	}

	/**
	 * Unlike getGoodsList, the search sends no user_id.
	 */
	public void searchGoods(Activity act, String keyword, int start, int limit,
			JsonHttpResponseHandler handler, boolean first) {
		post(act, json("keyword", keyword, "start", start, "limit", limit),
				"Mall/searchGoods", "搜索商品", handler, first);
	}

	/** The mall home: ads of the given type and the first goods. */
	public void guanggao(Activity act, int userId, int type, int start,
			int limit, JsonHttpResponseHandler handler) {
		post(act, json("user_id", userId, "type", type, "start", start,
				"limit", limit), "Mall/index", "商城首页", handler, false);
	}

	/**
	 * goodsId and orderId go out as strings, level as a number.
	 */
	public void shopComment(Activity act, int userId, String goodsId,
			String orderId, String content, int level,
			JsonHttpResponseHandler handler) {
		post(act, json("user_id", userId, "goods_id", goodsId, "order_id",
				orderId, "content", content, "level", level),
				"Mall/addGoodsComment", "商品评价", handler, false);
	}

	/**
	 * A null array gives an empty list.
	 */
	public List<AdModel> parseAddLists(JSONArray array) {
		return fromJson(array, AdModel.class);
	}
}
