/*
 * Reads and edits the cart through Mall/ endpoints via BaseManager.post, showing the loading
 * dialog each time.
 */
package com.brarotec.toplife.logic;

import android.app.Activity;

import com.brarotec.toplife.util.http.model.JsonHttpResponseHandler;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** The shopping cart. */
public class ShopCarManager extends BaseManager {
	private static ShopCarManager instance;

	private ShopCarManager() {
	}

	public static ShopCarManager getInstance() {
		if (instance == null) {
			instance = new ShopCarManager();
		}
		return instance;
	}

	public void showCart(Activity act, int userId, JsonHttpResponseHandler handler) {
		post(act, json("user_id", userId), "Mall/showCart", "购物车", handler, true);
	}

	/** Sets the quantity of each goods id; 0 removes it. */
	public void editCart(Activity act, Map<Integer, Integer> goodsNum,
			int userId, JsonHttpResponseHandler handler) {
		// The map becomes a nested object keyed by goods id as text, e.g. {12=3, 40=0} sends
		// "goods":{"12":3,"40":0}; a put that throws stops the loop and the entries added so far
		// are sent.
		JSONObject goods = new JSONObject();
		try {
			for (Map.Entry<Integer, Integer> e : goodsNum.entrySet()) {
				goods.put(String.valueOf(e.getKey()), e.getValue());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		post(act, json("user_id", userId, "goods", goods), "Mall/editCart",
				"编辑购物车", handler, true);
	}
}
