/*
 * Holds one goods review's author, text and creation time, which stays "0" until a reply supplies
 * it.
 */
package com.brarotec.toplife.model;

import java.io.Serializable;

/** A goods review. */
public class CommentModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public String nickname;
	public String content;
	public String created_time = "0";
}
