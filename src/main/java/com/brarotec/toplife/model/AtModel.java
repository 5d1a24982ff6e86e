package com.brarotec.toplife.model;

/** A mention of the current user. */
public class AtModel {
	public String nickname;
	public String content;
}
