/*
 * Mutable holder for a recently viewed item: status and URL strings for mp3, ring and bell, a
 * listen URL, an image, two titles, a singer, a result and its comment, the saved file path, a
 * Context and a service path. The class only stores values. Its two rules are that setTitle puts a
 * fixed fallback literal in place of null, and that popupType starts as "Y".
 */
package com.elrotec.android.bell365season2.data;

import android.content.Context;

/**
 * Look recently steampack
 * 
 */
public class PrevInfo {
	/**
	 * mp3stat, ringstat and bellstat each pair with the URL field that follows them; all are plain
	 * strings with no format check here.
	 */
	private String mp3stat;
	private String mp3URL;
	private String ringstat;
	private String ringURL;
	private String bellstat;
	private String bellURL;
	private String listenURL;
	private String image;
	private String title;
	/**
	 * title2 has no fallback, unlike title.
	 */
	private String title2;
	private String singer;
	private String result_comment;
	private String savedFilePath;
	private String result;
	/**
	 * Starts as "Y", so getPopupType returns a value even if setPopupType is never called.
	 */
	private String popupType = "Y";

	
	/**
	 * Keeps the given Context for this object's lifetime; nothing here clears it.
	 */
	private Context context;
	
	private String servicePath;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		// A null title is replaced by the fallback literal, so getTitle is non-null after any
		// setTitle call but still null before one.
		this.title = (title!=null)?title:"벨365";
	}
	public String getResult_comment() {
		return result_comment;
	}
	public void setResult_comment(String result_comment) {
		this.result_comment = result_comment;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getSinger() {
		return singer;
	}
	public void setSinger(String singer) {
		this.singer = singer;
	}
	public String getListenURL() {
		return listenURL;
	}
	public void setListenURL(String listenURL) {
		this.listenURL = listenURL;
	}
	public String getBellstat() {
		return bellstat;
	}
	public void setBellstat(String bellstat) {
		this.bellstat = bellstat;
	}
	public String getBellURL() {
		return bellURL;
	}
	public void setBellURL(String bellURL) {
		this.bellURL = bellURL;
	}
	public String getRingstat() {
		return ringstat;
	}
	public void setRingstat(String ringstat) {
		this.ringstat = ringstat;
	}
	public String getRingURL() {
		return ringURL;
	}
	public void setRingURL(String ringURL) {
		this.ringURL = ringURL;
	}
	public String getMp3stat() {
		return mp3stat;
	}
	public void setMp3stat(String mp3stat) {
		this.mp3stat = mp3stat;
	}
	public String getMp3URL() {
		return mp3URL;
	}
	public void setMp3URL(String mp3URL) {
		this.mp3URL = mp3URL;
	}
	public String getSavedFilePath() {
		return savedFilePath;
	}
	public void setSavedFilePath(String savedFilePath) {
		this.savedFilePath = savedFilePath;
	}
	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	public String getServicePath() {
		return servicePath;
	}
	public void setServicePath(String servicePath) {
		this.servicePath = servicePath;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getPopupType() {
		return popupType;
	}
	public void setPopupType(String popupType) {
		this.popupType = popupType;
	}
	public String getTitle2() {
		return title2;
	}
	public void setTitle2(String title2) {
		this.title2 = title2;
	}


}
