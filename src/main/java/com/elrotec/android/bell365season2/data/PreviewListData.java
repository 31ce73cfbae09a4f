/*
 * Carries one row of the preview list for display: the stored bell metadata plus its list
 * position, a type string, and two UI flags for playing and checked state. Fields default to empty
 * strings and false, and only the constructor's arguments or the setters replace them.
 */
package com.elrotec.android.bell365season2.data;

import java.io.Serializable;

public class PreviewListData implements Serializable{
    private static final long serialVersionUID = 3533814545199546143L;

    /**
     * Index in the list, set by the constructor through setPosition.
     */
    private int position = 0;
    private String bellId = "";
    private String sec = "";
    private String image = "";
    private String title = "";
    private String album = "";
    private String singer = "";
    private String param = "";
    /**
     * Not taken by the constructor, so both flags start false and change only through their
     * setters.
     */
    private boolean nowPlaying = false;
    private boolean checked = false;
    private String prevType = "";

    /**
     * Argument order is position, bellId, sec, param, image, then title, album, singer and
     * prevType, which differs from the field order. Passing null replaces the empty-string
     * default.
     */
    public PreviewListData(int position, String bellId, String sec, String param, String image, String title, String album, String singer, String prevType) {
        setPosition(position);
        this.bellId = bellId;
        this.sec = sec;

        this.param = param;
        this.image = image;
        this.title = title;
        this.album = album;
        this.singer = singer;
        this.prevType = prevType;
    }

    @Override
    public String toString() {
        return "position = "+position+
                ", bellId = "+bellId+
                ", sec = "+sec+
                ", sec = "+sec+
                ", param = "+param+
                ", image = "+image+
                ", title = "+title+
                ", param = "+param+
                ", image = "+image+
                ", title = "+title+
                ", album = "+album+
                ", singer = "+singer+
                ", prevType = "+prevType;

    }

    public String getBellId() {
        return bellId;
    }

    public void setBellId(String bellId) {
        this.bellId = bellId;
    }

    public String getSec() {
        return sec;
    }

    public void setSec(String sec) {
        this.sec = sec;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isNowPlaying() {
        return nowPlaying;
    }

    public void setNowPlaying(boolean nowPlaying) {
        this.nowPlaying = nowPlaying;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getPrevType() {
        return prevType;
    }

    public void setPrevType(String prevType) {
        this.prevType = prevType;
    }
}
