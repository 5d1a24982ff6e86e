package com.brarotec.toplife.model;

import java.io.Serializable;

/** A chosen attribute value of an ordered goods item. */
public class OrderModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public String attr_values;
}
