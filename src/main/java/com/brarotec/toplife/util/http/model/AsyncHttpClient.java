package com.brarotec.toplife.util.http.model;

public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
