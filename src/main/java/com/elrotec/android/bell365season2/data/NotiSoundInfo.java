/*
 * Implements SoundInfo for a notification sound by handing the sound id and title to an embedded
 * NotiSoundData, whose itemId and name hold them. It also keeps the download, save and service
 * paths. The embedded data starts as an empty instance. If setNotiSoundData is given null, the id
 * and title getters return an empty string and their setters do nothing.
 */
package com.elrotec.android.bell365season2.data;

import android.content.Context;

/**
 * Alert or Sound Setting
 * 
 * Setting the sound volume ..
 *
 */
public class NotiSoundInfo implements SoundInfo{
	
	/**
	 * Fixed at 2 with no setter, unlike settingType, which also starts at 2 but can be changed.
	 */
	private int type = 2;
	
	private int settingType = 2;
	
	private String sec; 
	
	private String savedFilePath;
	
	/**
	 * Keeps a reference to the given Context for as long as this object lives.
	 */
	private Context context;
	
	private NotiSoundData notiSoundData = new NotiSoundData();

	private String downloadUrl;
    //전달할 giftId
    private String giftId;
	
	private String servicePath;

	public String getSec() {
		return sec;
	}

	public void setSec(String sec) {
		this.sec = sec;
	}

	public String getSavedFilePath() {
		return savedFilePath;
	}

	public void setSavedFilePath(String savedFilePath) {
		this.savedFilePath = savedFilePath;
	}

	public NotiSoundData getNotiSoundData() {
		return notiSoundData;
	}

	public void setNotiSoundData(NotiSoundData notiSoundData) {
		this.notiSoundData = notiSoundData;
	}

	public int getSettingType() {
		return settingType;
	}

	public void setSettingType(int settingType) {
		this.settingType = settingType;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	@Override
	public String getSoundId() {
		// Reads through to the embedded record, so a later setNotiSoundData changes what this
		// returns.
		return (notiSoundData!=null) ?notiSoundData.getItemId():"";
	}

	@Override
	public String getTitle() {
		return (notiSoundData!=null) ?notiSoundData.getName():"";
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	@Override
	public void setSoundId(String soundId) {
		if(notiSoundData!=null){
			notiSoundData.setItemId(soundId);
		}
	}

	@Override
	public void setTitle(String title) {
		if(notiSoundData!=null){
			notiSoundData.setName(title);
		}
	}

	public int getType() {
		return type;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

    public String getGiftId() {
        return giftId;
    }

    /**
     * Kept apart from NotiSoundData's giftId and stored as given, without the trimming that class
     * applies.
     */
    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }


	public String getServicePath() {
		return servicePath;
	}

	public void setServicePath(String servicePath) {
		this.servicePath = servicePath;
	}
	
}
