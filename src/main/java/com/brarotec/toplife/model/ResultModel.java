package com.brarotec.toplife.model;

/** The code and message of a server reply. */
public class ResultModel {
	int code;
	public String msg;

	public boolean getResult() {
		return code == 1000;
	}
}
