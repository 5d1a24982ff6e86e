package com.brarotec.toplife.logic.model;

/** A file to download: its URL, the folder and name to save it under, and its kind (2 image). */
public class LoadItem {
	private String url;
	private String fileName;
	private String filePath;
	private int fileType;
	private final DownLoadHandler downLoadHandler = new DownLoadHandler(this);

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public DownLoadHandler getDownLoadHandler() {
		return downLoadHandler;
	}
}
