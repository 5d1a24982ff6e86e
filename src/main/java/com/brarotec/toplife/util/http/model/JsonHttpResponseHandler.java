/*
 * Extends the library's JSON response handler unchanged, so callers use this package's name.
 */
package com.brarotec.toplife.util.http.model;

public class JsonHttpResponseHandler extends
		com.loopj.android.http.JsonHttpResponseHandler {
}
