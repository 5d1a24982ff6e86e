package com.brarotec.toplife.listener;

import com.brarotec.toplife.logic.model.LoadItem;

/** Progress of a file download, called on the main thread. */
public interface OnLoadListener {
	void onStartLoad(LoadItem loadItem);

	void onLoading(LoadItem loadItem);

	void onFailureLoad(LoadItem loadItem);

	void onEndLoad(LoadItem loadItem);
}
