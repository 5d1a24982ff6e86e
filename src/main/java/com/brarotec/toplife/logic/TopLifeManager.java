/*
 * Lets screens post any payload to any backend path, with or without the loading dialog, and turns
 * replies into models. Most list parsers read the array at data.list through dataList and give an
 * empty list when it is missing; the single-object parsers read data or a child of it and give
 * null when that object is absent. parseOrderLists also links each parsed goods item back to its
 * order.
 */
package com.brarotec.toplife.logic;

import android.app.Activity;

import com.brarotec.toplife.model.AdModel;
import com.brarotec.toplife.model.AtModel;
import com.brarotec.toplife.model.DrModel;
import com.brarotec.toplife.model.Goods;
import com.brarotec.toplife.model.GoodsDetailModel;
import com.brarotec.toplife.model.ImgModel;
import com.brarotec.toplife.model.MasterModel;
import com.brarotec.toplife.model.Order;
import com.brarotec.toplife.model.PermissionModel;
import com.brarotec.toplife.model.Post;
import com.brarotec.toplife.util.http.model.JsonHttpResponseHandler;

import java.util.List;

import org.json.JSONObject;

/** Generic requests to any backend path, and the parsers of their replies. */
public class TopLifeManager extends BaseManager {
	private static TopLifeManager instance;

	private TopLifeManager() {
	}

	public static TopLifeManager getInstance() {
		if (instance == null) {
			instance = new TopLifeManager();
		}
		return instance;
	}

	/** Posts the payload to url and shows the loading dialog. */
	public void request(Activity act, JSONObject object, String url,
			String tag, JsonHttpResponseHandler handler) {
		post(act, object, url, tag, handler, true);
	}

	/** Posts the payload to url in the background, without the dialog. */
	public void request1(Activity act, JSONObject object, String url,
			String tag, JsonHttpResponseHandler handler) {
		post(act, object, url, tag, handler, false);
	}

	public List<AtModel> parseAt(JSONObject json) {
		return dataList(json, AtModel.class);
	}

	public List<Post> parseActivityLists(JSONObject json) {
		return dataList(json, Post.class);
	}

	public List<Post> parsePostLists(JSONObject json) {
		return dataList(json, Post.class);
	}

	/**
	 * Needs a data object in the reply; only a missing auth inside it yields null.
	 */
	public PermissionModel parsePermission(JSONObject json) {
		return fromJson(json.optJSONObject("data").optJSONObject("auth"),
				PermissionModel.class);
	}

	public MasterModel parseMaster(JSONObject json) {
		return fromJson(json.optJSONObject("data").optJSONObject("circle"),
				MasterModel.class);
	}

	public String parseScore(JSONObject json) {
		JSONObject data = json.optJSONObject("data");
		// Null both when data is absent and when it lacks a score key; a present score comes back
		// as text.
		return data == null || !data.has("score") ? null : data.optString("score");
	}

	/** The new package's URL, or "1" when the app is up to date. */
	public String parseVer(JSONObject json) {
		JSONObject data = json.optJSONObject("data");
		// Example: {"data":{"url":"u"}} gives "u", while a reply without data or without url gives
		// "1".
		return data == null ? "1" : data.optString("url", "1");
	}

	public List<AdModel> parseAd(JSONObject json) {
		return dataList(json, AdModel.class);
	}

	public GoodsDetailModel parseGoodsInfo(JSONObject json) {
		return fromJson(json.optJSONObject("data"), GoodsDetailModel.class);
	}

	public List<ImgModel> parseImgLists(JSONObject json) {
		return dataList(json, ImgModel.class);
	}

	public List<Order> parseOrderLists(JSONObject json) {
		List<Order> orders = dataList(json, Order.class);
		// Sets the back-reference so each Goods reaches its Order, overwriting any order value
		// parsed from the reply.
		for (Order order : orders) {
			for (Goods goods : order.goodsList) {
				goods.order = order;
			}
		}
		return orders;
	}

	public List<Goods> parseShopItemLists(JSONObject json) {
		// Reads data itself as the array, not data.list; gives an empty list when it is missing.
		return fromJson(json.optJSONArray("data"), Goods.class);
	}

	public List<DrModel> parseDrListsS(JSONObject json) {
		return dataList(json, DrModel.class);
	}

	public List<DrModel> parseDrLists(JSONObject json) {
		return dataList(json, DrModel.class);
	}
}
