/*
 * Holds one order with its code, payment type, prices and goods. Being Serializable, it can travel
 * in Intent extras.
 */
package com.brarotec.toplife.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** An order and its goods. */
public class Order implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	/**
	 * Empty rather than null when the reply omits the key.
	 */
	public String order_code = "";
	public String pay_type = "";
	public String price;
	public String score_price;
	public List<Goods> goodsList = new ArrayList<Goods>();
}
