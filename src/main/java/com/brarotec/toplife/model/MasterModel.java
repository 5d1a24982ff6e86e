package com.brarotec.toplife.model;

import java.io.Serializable;

/** A circle's header; role_id is the viewer's role (-1 none, 1 owner, 2 member). */
public class MasterModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	public String nickname;
	public String introduction;
	public String head_img;
	public String hot;
	public int zuan_num;
	public int user_num;
	public int subject_num;
	public int role_id = -1;
}
