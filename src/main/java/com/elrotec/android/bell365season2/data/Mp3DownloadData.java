/*
 * Serializable value object for one MP3 download entry. It carries the same fields that
 * Mp3DownloadListDBClass.createDownloadList stores, plus the table row index in dbIndex. It has
 * only accessors and a toString, so all checks on the values are left to callers.
 */
package com.elrotec.android.bell365season2.data;

import java.io.Serializable;

public class Mp3DownloadData implements Serializable {

	/**
	 * Fixed at 1, so serialized streams are matched to this class by that value; field changes
	 * that break compatibility need a new value.
	 */
	private static final long serialVersionUID = 1L;

	private int dbIndex;
	private int mp3Id;
	private String title;
	private String singer;
	private int fileSize;
	private String fileName;
	/**
	 * The constructor sets this to "E", the same state createDownloadList stores, while
	 * Mp3FileType defines "D" and "P"; only setFileType changes it.
	 */
	private String fileType;//D : Download, P: Play
	private String mp3UrlPath;
	private String albumName;

	public Mp3DownloadData(int dbIndex, int mp3Id, String title, String singer, int fileSize, String fileName, String mp3UrlPath, String albumName){
		this.dbIndex = dbIndex;
		this.mp3Id = mp3Id;
		this.title = title;
		this.singer = singer;
		this.fileSize = fileSize;
		this.fileName = fileName;
		this.fileType = "E";
		this.mp3UrlPath = mp3UrlPath;
		this.albumName = albumName;
	}

	public String getSinger() {
		return singer;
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

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public void setMp3Id(int mp3Id) {
		this.mp3Id = mp3Id;
	}
	public int getMp3Id() {
		return mp3Id;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	public void setMp3UrlPath(String mp3UrlPath) {
		this.mp3UrlPath = mp3UrlPath;
	}
	public String getMp3UrlPath() {
		return mp3UrlPath;
	}
	public void setDbIndex(int dbIndex) {
		this.dbIndex = dbIndex;
	}
	public int getDbIndex() {
		return dbIndex;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	/**
	 * Prints all nine fields on one line, with the string fields in single quotes, for logging.
	 */
	@Override
	public String toString() {
		return "Mp3DownloadData{" +
				"dbIndex=" + dbIndex +
				", mp3Id=" + mp3Id +
				", title='" + title + '\'' +
				", singer='" + singer + '\'' +
				", fileSize=" + fileSize +
				", fileName='" + fileName + '\'' +
				", fileType='" + fileType + '\'' +
				", mp3UrlPath='" + mp3UrlPath + '\'' +
				", albumName='" + albumName + '\'' +
				'}';
	}
}
