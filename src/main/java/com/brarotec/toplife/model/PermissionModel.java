package com.brarotec.toplife.model;

import java.io.Serializable;

/** What the viewer may do in a circle. */
public class PermissionModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public boolean add_subject_comment;
	public boolean like_subject;
}
