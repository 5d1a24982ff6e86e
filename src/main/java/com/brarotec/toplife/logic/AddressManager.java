/*
 * Sends the address-book requests to User/ endpoints through BaseManager.post, each with the
 * loading dialog; every reply goes to the handler the caller supplies.
 */
package com.brarotec.toplife.logic;

import android.app.Activity;

import com.brarotec.toplife.util.http.model.JsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/** The user's delivery addresses. */
public class AddressManager extends BaseManager {
	private static AddressManager instance;

	private AddressManager() {
	}

	public static AddressManager getInstance() {
		if (instance == null) {
			instance = new AddressManager();
		}
		return instance;
	}

	public void getAddressList(Activity act, int userId,
			JsonHttpResponseHandler handler) {
		post(act, json("user_id", userId), "User/getAddressList", "地址列表",
				handler, true);
	}

	/**
	 * Names the address by id together with its owner's user id, the same pair deleteAddress
	 * sends.
	 */
	public void setDefaultAddress(Activity act, int addressId, int userId,
			JsonHttpResponseHandler handler) {
		post(act, json("address_id", addressId, "user_id", userId),
				"User/setDefaultAddress", "默认地址", handler, true);
	}

	/** address: name, province, city, area, address, postalcode, tel. */
	public void addAddress(Activity act, JSONObject address, int userId,
			JsonHttpResponseHandler handler) {
		// Adds user_id into the caller's own JSONObject, so the object passed in is changed; if
		// put throws, the request is still sent without it.
		try {
			address.put("user_id", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		post(act, address, "User/addAddress", "新增地址", handler, true);
	}

	public void deleteAddress(Activity act, int addressId, int userId,
			JsonHttpResponseHandler handler) {
		post(act, json("address_id", addressId, "user_id", userId),
				"User/deleteAddress", "删除地址", handler, true);
	}
}
