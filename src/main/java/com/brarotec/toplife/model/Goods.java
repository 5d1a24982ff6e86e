/*
 * Gson model of a goods entry shared by lists, the cart and orders; convertJson maps one reply
 * object onto it.
 */
package com.brarotec.toplife.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** A goods item in lists, the cart and orders. */
public class Goods implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public int goods_id;
	public String name;
	public String code;
	public String price;
	public String vip_price;
	public String goods_num;
	public String goods_attr;
	public int integral;
	public String imgPath;
	public String img;
	public String score_price;
	/**
	 * Stay "" when the reply omits them, since Gson keeps initializer values for classes with a
	 * no-args constructor.
	 */
	public String status = "";
	public String rg_status = "";
	public String is_comment = "";
	public String logistics_code;
	public String company_name;
	public String company_id;
	public List<OrderModel> lists = new ArrayList<OrderModel>();
	/**
	 * Set by TopLifeManager.parseOrderLists to the order this item belongs to.
	 */
	public Order order;
	public boolean choose;

	public static Goods convertJson(JSONObject json) {
		return new Gson().fromJson(json.toString(), Goods.class);
	}
}
