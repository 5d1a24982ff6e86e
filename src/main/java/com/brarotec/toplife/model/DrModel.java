/*
 * Plain Gson target for an article's fields from a reply; created_time stays "0" when the reply
 * omits it.
 */
package com.brarotec.toplife.model;

/** A TopLife article. */
public class DrModel {
	public String id;
	public String title;
	public String s_title;
	public String nickname;
	public String head_img;
	public String channel_name;
	public String backgroundimg;
	public String content;
	public String content2;
	public String created_time = "0";
}
