/*
 * Holds one delivery address as read from a server JSON object. Its fields are private and
 * reachable only through getters, except the is_default flag, which is exposed as a boolean.
 */
package com.brarotec.toplife.model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

/** A delivery address. */
public class ReceiveAddress implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String province;
	private String city;
	private String area;
	private String address;
	private String postalcode;
	private String tel;
	private String is_default;
	private boolean choose;

	/**
	 * Passes the object's text to Gson, which sets the private fields by matching their names to
	 * the JSON keys.
	 */
	public static ReceiveAddress convertJson(JSONObject json) {
		return new Gson().fromJson(json.toString(), ReceiveAddress.class);
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getArea() {
		return area;
	}

	public String getAddress() {
		return address;
	}

	public String getPostalcode() {
		return postalcode;
	}

	public String getTel() {
		return tel;
	}

	/**
	 * True only for the exact string "1"; a null, "0" or any other value gives false.
	 */
	public boolean isDefault() {
		return "1".equals(is_default);
	}

	public void setChoose(boolean choose) {
		this.choose = choose;
	}
}
