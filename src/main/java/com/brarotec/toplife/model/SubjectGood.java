package com.brarotec.toplife.model;

import java.io.Serializable;

/** A goods item linked from a post, as a picture or as a word in its text. */
public class SubjectGood implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String goods_id;
	public String is_pic;
	public String img_url;
	public String word;
}
