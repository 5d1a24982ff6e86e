package com.brarotec.toplife.model;

import java.io.Serializable;

/** An ad picture; type 1 opens the post whose id is url, type 2 opens url. */
public class AdModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public String img;
	public int type;
	public String url;
	public String path;
}
