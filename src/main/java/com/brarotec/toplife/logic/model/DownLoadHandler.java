/*
 * Takes a LoadItem's event codes sent from the download thread and, on the main looper, calls the
 * matching OnLoadListener method with that item.
 */
package com.brarotec.toplife.logic.model;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brarotec.toplife.listener.OnLoadListener;

/** Delivers the download events of one LoadItem to its listener on the main thread. */
public class DownLoadHandler extends Handler {
	public static final int START = 1;
	public static final int FAILURE = 2;
	public static final int END = 3;
	private final LoadItem item;
	private OnLoadListener listener;

	public DownLoadHandler(LoadItem item) {
		// Bound to the main looper so the listener runs on the UI thread although messages come
		// from a worker thread.
		super(Looper.getMainLooper());
		this.item = item;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		// Events that arrive before a listener is set are dropped, not queued.
		if (listener == null) {
			return;
		}
		switch (msg.what) {
		case START:
			listener.onStartLoad(item);
			break;
		case FAILURE:
			listener.onFailureLoad(item);
			break;
		case END:
			listener.onEndLoad(item);
			break;
		}
	}
}
