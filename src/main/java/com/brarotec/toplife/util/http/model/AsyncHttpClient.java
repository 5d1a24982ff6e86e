package com.brarotec.toplife.util.http.model;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
	/**
	 * Gives each request its own context over the shared one: requests running at the same time
	 * must not see each other's connection.
	 */
	@Override
	protected RequestHandle sendRequest(DefaultHttpClient client,
			HttpContext httpContext, HttpUriRequest uriRequest,
			String contentType, ResponseHandlerInterface responseHandler,
			Context context) {
		return super.sendRequest(client, new BasicHttpContext(httpContext),
				uriRequest, contentType, responseHandler, context);
	}
}
