/*
 * Holds a circle post, activity or comment as parsed from a reply. The same type nests in lists
 * for the post's children, and goodList holds its linked goods.
 */
package com.brarotec.toplife.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A circle post, an activity or a comment. */
public class Post implements Serializable {
	private static final long serialVersionUID = 1L;
	public int subject_id;
	public int id;
	public int user_id;
	public int role_id;
	public int type;
	public int signUp;
	public int like_num;
	public int comment_num;
	public int share_num;
	public long created_time;
	public long end_time;
	public String circle_id;
	public String nickname;
	public String content;
	public String head_img;
	/**
	 * The picture fields start as "" so a missing key is never null.
	 */
	public String img = "";
	public String img_list = "";
	public String radio;
	public String filetime;
	public String video;
	/**
	 * The three flags below are strings and default to "0" when absent.
	 */
	public String liked = "0";
	public String top = "0";
	public String is_activity = "0";
	/**
	 * Posts nested under this one, with the same fields.
	 */
	public List<Post> lists = new ArrayList<Post>();
	public List<SubjectGood> goodList = new ArrayList<SubjectGood>();
}
