package com.brarotec.toplife.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A goods attribute (e.g. colour) and the values to choose from. */
public class AttrModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public String attr_name;
	public List<String> attr_values = new ArrayList<String>();
}
