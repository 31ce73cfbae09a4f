/*
 * Mutable holder for one MP3 download. Only title, file size and download URL have getters.
 * Context, file type, sound id, singer, file name and saved path are set but never read by this
 * class.
 */
package com.elrotec.android.bell365season2.data;

import android.content.Context;

/**
 * 다운로드할 MP3 한 곡의 정보.
 */
public class Mp3Info {

	/**
	 * The Context stays referenced for as long as this object lives.
	 */
	private Context context;

	private String fileType;

	private String soundId;

	private String title;

	private String singer;

	/**
	 * Stored as an int, so the size must fit the int range, and it is 0 until set.
	 */
	private int fileSize;

	private String fileName;

	private String downloadUrl;

	private String savedFilePath;

	public void setContext(Context context) {
		this.context = context;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public void setSoundId(String soundId) {
		this.soundId = soundId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setSavedFilePath(String savedFilePath) {
		this.savedFilePath = savedFilePath;
	}
}
