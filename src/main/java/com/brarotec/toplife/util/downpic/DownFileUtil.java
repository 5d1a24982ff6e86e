package com.brarotec.toplife.util.downpic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownFileUtil {

	/** Blocking download into dirPath, named after the text after the last '/'.
	 * Returns that file; it exists only when the download succeeded. */
	public static File downloadSoleFile(String url, String dirPath) {
		File file = new File(dirPath, url.substring(url.lastIndexOf("/") + 1));
		save(url, file);
		return file;
	}

	/** Blocking download of url into file; false when it failed. */
	public static boolean save(String url, File file) {
		file.getParentFile().mkdirs();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
