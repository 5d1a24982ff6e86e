package com.brarotec.toplife.util.http.model;

public class RequestParams extends com.loopj.android.http.RequestParams {
	/** Pairs of names and values; each value is sent as its string form. */
	public RequestParams(Object... keysAndValues) {
		super(keysAndValues);
	}
}
