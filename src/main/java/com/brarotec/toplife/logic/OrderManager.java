/*
 * Requests one page of the user's orders from Mall/getOrderList, always with the loading dialog;
 * start and limit select the page and the reply goes to the caller's handler.
 */
package com.brarotec.toplife.logic;

import android.app.Activity;

import com.brarotec.toplife.util.http.model.JsonHttpResponseHandler;

/** The user's orders. */
public class OrderManager extends BaseManager {
	private static OrderManager instance;

	private OrderManager() {
	}

	public static OrderManager getInstance() {
		if (instance == null) {
			instance = new OrderManager();
		}
		return instance;
	}

	public void getOrderList(Activity act, int userId, int start, int limit,
			JsonHttpResponseHandler handler) {
		post(act, json("user_id", userId, "start", start, "limit", limit),
				"Mall/getOrderList", "我的订单", handler, true);
	}
}
