/*
 * Runs each download on its own new thread and reports its start and outcome through the item's
 * DownLoadHandler, which delivers them on the main thread.
 */
package com.brarotec.toplife.logic;

import com.brarotec.toplife.logic.model.DownLoadHandler;
import com.brarotec.toplife.logic.model.LoadItem;
import com.brarotec.toplife.util.downpic.DownFileUtil;

import java.io.File;

/** Downloads a LoadItem's URL to its folder and name on a worker thread. */
public class DownLoadManager {
	private static DownLoadManager instance;

	public static DownLoadManager getInstance() {
		if (instance == null) {
			instance = new DownLoadManager();
		}
		return instance;
	}

	public void downLoad(final LoadItem item) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				DownLoadHandler handler = item.getDownLoadHandler();
				// START goes out before the save, then END if DownFileUtil.save returns true,
				// otherwise FAILURE.
				handler.sendEmptyMessage(DownLoadHandler.START);
				boolean ok = DownFileUtil.save(item.getUrl(),
						new File(item.getFilePath(), item.getFileName()));
				handler.sendEmptyMessage(ok ? DownLoadHandler.END : DownLoadHandler.FAILURE);
			}
		}).start();
	}
}
