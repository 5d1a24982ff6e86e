/*
 * Holds a goods detail reply as Gson fills it, with nested lists of comments, bundled goods and
 * attributes. The three lists take the snake_case keys named in their annotations; every other
 * field maps by its own name.
 */
package com.brarotec.toplife.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A goods detail page, also used for its bundled goods. */
public class GoodsDetailModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public String name;
	public String introduction;
	public String introduction_url;
	public String img;
	public String price;
	public int comment_num;
	/**
	 * A reply without this key leaves "0", because Gson runs the field initializers through the
	 * implicit no-argument constructor.
	 */
	public String liked = "0";
	public String avg_score;
	public String[] imgPaths;
	/**
	 * Starts empty, so a reply without this key still gives an empty list rather than null.
	 */
	@SerializedName("comment_list")
	public List<CommentModel> comList = new ArrayList<CommentModel>();
	@SerializedName("goods_list")
	public List<GoodsDetailModel> goodsList = new ArrayList<GoodsDetailModel>();
	@SerializedName("attr_list")
	public List<AttrModel> attrList = new ArrayList<AttrModel>();
}
