/*
 * Serializable description of one sound file on the device, filled through setters and printed
 * whole by toString. Size and added date are kept as strings, and the three is-flags as ints.
 * isRingtone has a setter but no getter, so its value shows only in toString.
 */
package com.elrotec.android.bell365season2.media;

import java.io.Serializable;

/**
 * 기기에 저장된 소리 파일 하나. path 와 uri 는 예전 저장소에서는 파일 경로, 미디어 스토어에서는 content URI 문자열.
 */
public class MediaInfo implements Serializable {

	/**
	 * 0 until set.
	 */
	private int mediaId;
	private String title;
	private String fileSize;
	private String path;
	private String uri;
	private String addedDate;
	/**
	 * Plain int flags, whose allowed values are left to the callers that set them.
	 */
	private int isRingtone;
	private int isNotification;
	private int isAlarm;

	public int getMediaId() {
		return mediaId;
	}

	public void setMediaId(int mediaId) {
		this.mediaId = mediaId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getAddedDate() {
		return addedDate;
	}

	public void setAddedDate(String addedDate) {
		this.addedDate = addedDate;
	}

	public void setIsRingtone(int isRingtone) {
		this.isRingtone = isRingtone;
	}

	public int getIsNotification() {
		return isNotification;
	}

	public void setIsNotification(int isNotification) {
		this.isNotification = isNotification;
	}

	public int getIsAlarm() {
		return isAlarm;
	}

	public void setIsAlarm(int isAlarm) {
		this.isAlarm = isAlarm;
	}

	/**
	 * Lists every field in declaration order, isRingtone included.
	 */
	@Override
	public String toString() {
		return "MediaInfo{mediaId=" + mediaId + ", title=" + title + ", fileSize=" + fileSize + ", path=" + path + ", uri=" + uri
				+ ", addedDate=" + addedDate + ", isRingtone=" + isRingtone + ", isNotification=" + isNotification + ", isAlarm=" + isAlarm + "}";
	}
}
