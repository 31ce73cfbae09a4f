/*
 * Mutable holder for one ringtone download, read through the SoundInfo interface. It carries sound
 * id, title, download URL, saved file path, service path, gift id, sec and a Context. type and
 * settingType start at 1 and have getters only, so every instance reports 1 for both.
 */
package com.elrotec.android.bell365season2.data;

import android.content.Context;

/**
 * 벨소리(착신음) 다운로드 정보. NotiSoundInfo 의 벨소리판.
 */
public class BellInfo implements SoundInfo {

	/**
	 * No setter exists, so this stays 1.
	 */
	private int type = 1;

	private int settingType = 1;

	private String sec;

	/**
	 * Null until setSavedFilePath is called.
	 */
	private String savedFilePath;

	/**
	 * Holds the Context for as long as this object is referenced.
	 */
	private Context context;

	private String soundId;

	private String title;

	private String downloadUrl;

	private String giftId;

	private String servicePath;

	public String getSec() {
		return sec;
	}

	public void setSec(String sec) {
		this.sec = sec;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public int getType() {
		return type;
	}

	public int getSettingType() {
		return settingType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSoundId() {
		return soundId;
	}

	public void setSoundId(String soundId) {
		this.soundId = soundId;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getSavedFilePath() {
		return savedFilePath;
	}

	public void setSavedFilePath(String savedFilePath) {
		this.savedFilePath = savedFilePath;
	}

	public String getServicePath() {
		return servicePath;
	}

	public void setServicePath(String servicePath) {
		this.servicePath = servicePath;
	}

	public String getGiftId() {
		return giftId;
	}

	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}
}
