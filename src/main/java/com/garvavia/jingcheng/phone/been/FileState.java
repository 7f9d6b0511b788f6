/*
 * A serializable row of the download table, with fields mirroring DBUtil's filedownlog columns.
 * UIDownloadService creates one with zero progress and state 1, and DBUtil.getFileState builds a
 * list of them from the table.
 */
package com.garvavia.jingcheng.phone.been;

import java.io.Serializable;

/**
 * 一条下载记录：地址、标题、已下载大小、文件大小、状态（1 下载中，0 完成）
 */
public class FileState implements Serializable {
	private static final long serialVersionUID = 1L;
	private String url;
	private String title;
	/**
	 * Both sizes are ints, so byte counts above Integer.MAX_VALUE (about 2 GB) cannot be held.
	 */
	private int completeSize;
	private int fileSize;
	private int state;

	public FileState() {
	}

	public FileState(String url, String title, int completeSize, int fileSize, int state) {
		this.url = url;
		this.title = title;
		this.completeSize = completeSize;
		this.fileSize = fileSize;
		this.state = state;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCompleteSize() {
		return completeSize;
	}

	public void setCompleteSize(int completeSize) {
		this.completeSize = completeSize;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
