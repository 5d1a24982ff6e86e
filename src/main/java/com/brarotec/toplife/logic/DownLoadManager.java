package com.brarotec.toplife.logic;

import com.brarotec.toplife.logic.model.DownLoadHandler;
import com.brarotec.toplife.logic.model.LoadItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
				handler.sendEmptyMessage(DownLoadHandler.START);
				File file = new File(item.getFilePath(), item.getFileName());
				File part = new File(file.getPath() + ".part");
				try {
					file.getParentFile().mkdirs();
					HttpURLConnection conn = (HttpURLConnection) new URL(
							item.getUrl()).openConnection();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(part);
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						handler.sendEmptyMessage(DownLoadHandler.LOADING);
					}
					out.close();
					in.close();
					conn.disconnect();
					handler.sendEmptyMessage(part.renameTo(file) ? DownLoadHandler.END
							: DownLoadHandler.FAILURE);
				} catch (Exception e) {
					e.printStackTrace();
					part.delete();
					handler.sendEmptyMessage(DownLoadHandler.FAILURE);
				}
			}
		}).start();
	}
}
