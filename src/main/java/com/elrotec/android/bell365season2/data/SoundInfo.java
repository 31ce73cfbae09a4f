package com.elrotec.android.bell365season2.data;

/**
 * Common view of a sound item for download, save and setting screens.
 */
public interface SoundInfo {
    /**
     * 종류를 구분하기 위한 Type
     * @return Type
     */
    int getType();

    int getSettingType(); //설정화면이 벨,알림,알람 구분된 값으로 넘어와야 할 경우..

    /**
     * 정보가 팝업이나 토스트에 표시되야 할 경우에는 title 에 정보를 넣어둠.
     * @return 정보의 Title
     */
    String getTitle();

    void setTitle(String title);

    String getSoundId();

    void setSoundId(String id);

    String getDownloadUrl();

    void setDownloadUrl(String url);

    String getSavedFilePath();

    void setSavedFilePath(String path);

    /**
     * 설정된 정보가 있는 경로.
     * @return 경로
     */
    String getServicePath();

    void setServicePath(String servicePath);

    /**
     * 선물 벨의 고유한 Gift ID
     * @return 값
     */
    String getGiftId();

    void setGiftId(String id);
}
