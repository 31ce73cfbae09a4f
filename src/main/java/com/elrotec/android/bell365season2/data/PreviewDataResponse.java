/*
 * Holds one bell's preview details as parsed from a server JSON object: a result status and
 * message, metadata, four listen entries, bell, ring and mp3 status and URL pairs, and the Words
 * text. fromJson is the entry point and fills every field except prevType, which only its setter
 * sets. PreviewDBClass.insertList copies the bell id, sec, param, image, title, album and singer
 * into its list table. The class is Serializable, so instances can be written out with Java
 * serialization.
 */
package com.elrotec.android.bell365season2.data;

import com.elrotec.android.bell365season2.utils.LogUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class PreviewDataResponse implements Serializable {
    /**
     * Fixed id so serialized instances stay readable while the field layout remains compatible.
     */
    private static final long serialVersionUID = 1178609974693545566L;

    /**
     * Set from the "result" key; this class does not interpret it.
     */
    private String result;
    /**
     * Filled from the "resultMessage" key, not from a key matching the field name.
     */
    private String resultComment;
    private String bellId;
    private String sec;
    private String image;
    private String title;
    private String album;
    private String singer;
    /**
     * Each of the four listen groups holds a status, a URL and a title, read from the keys
     * listenN_stat, listenN_URL and listenN_title.
     */
    private String listen1Stat;
    private String listen1URL;
    private String listen1Title;
    private String listen2Stat;
    private String listen2URL;
    private String listen2Title;
    private String listen3Stat;
    private String listen3URL;
    private String listen3Title;
    private String listen4Stat;
    private String listen4URL;
    private String listen4Title;
    private String bellstat;
    private String bellURL;
    private String ringstat;
    private String ringURL;
    private String mp3stat;
    private String mp3URL;
    /**
     * Read from the capitalized "Words" key.
     */
    private String words;
    /**
     * Read from the "listeninfo" key and stored by PreviewDBClass in its param column.
     */
    private String param;
    /**
     * Never set by fromJson, so it stays null until setPrevType is called.
     */
    private String prevType;

    @Override
    public String toString() {
        return "result = "+result+
                ", resultComment = "+resultComment+
                ", bellId = "+bellId+
                ", sec = "+sec+
                ", param = "+param+
                ", image = "+image+
                ", title = "+title+
                ", album = "+album+
                ", singer = "+singer+

                ", listen1Stat = "+listen1Stat+
                ", listen1URL = "+listen1URL+
                ", listen1Title = "+listen1Title+
                ", listen2Stat = "+listen2Stat+
                ", listen2URL = "+listen2URL+
                ", listen2Title = "+listen2Title+
                ", listen3Stat = "+listen3Stat+
                ", listen3URL = "+listen3URL+
                ", listen3Title = "+listen3Title+
                ", listen4Stat = "+listen4Stat+
                ", listen4URL = "+listen4URL+
                ", listen4Title = "+listen4Title+

                ", bellstat = "+bellstat+
                ", bellURL = "+bellURL+
                ", ringstat = "+ringstat+
                ", ringURL = "+ringURL+
                ", mp3stat = "+mp3stat+
                ", mp3URL = "+mp3URL+
                ", words = "+words;
    }

    /**
     * Reads the keys in a fixed order with getString, which throws when a key is missing. The
     * catch only logs, so the object is still returned with every field from the first missing key
     * onward left null. Example: a reply lacking "album" gets title set, but album, singer and all
     * the listen, bell, ring, mp3 and Words fields stay null.
     */
    public static PreviewDataResponse fromJson(JSONObject jsonobject) {
        PreviewDataResponse data = new PreviewDataResponse();
        try {
            // result and resultMessage are read first, so a reply carrying only those two still
            // yields a status and a message.
            data.result = jsonobject.getString("result");
            data.resultComment = jsonobject.getString("resultMessage");
            data.bellId = jsonobject.getString("bell_id");
            data.sec = jsonobject.getString("sec");
            data.param = jsonobject.getString("listeninfo");
            data.image = jsonobject.getString("image");
            data.title = jsonobject.getString("title");
            data.album = jsonobject.getString("album");
            data.singer = jsonobject.getString("singer");

            // A missing key in any listen group leaves that field and every field after it null.
            data.listen1Stat = jsonobject.getString("listen1_stat");
            data.listen1URL = jsonobject.getString("listen1_URL");
            data.listen1Title = jsonobject.getString("listen1_title");

            data.listen2Stat = jsonobject.getString("listen2_stat");
            data.listen2URL = jsonobject.getString("listen2_URL");
            data.listen2Title = jsonobject.getString("listen2_title");

            data.listen3Stat = jsonobject.getString("listen3_stat");
            data.listen3URL = jsonobject.getString("listen3_URL");
            data.listen3Title = jsonobject.getString("listen3_title");

            data.listen4Stat = jsonobject.getString("listen4_stat");
            data.listen4URL = jsonobject.getString("listen4_URL");
            data.listen4Title = jsonobject.getString("listen4_title");

            // Bell, ring and mp3 each come as a status and URL pair.
            data.bellstat = jsonobject.getString("bell_stat");
            data.bellURL = jsonobject.getString("bell_URL");
            data.ringstat = jsonobject.getString("ring_stat");
            data.ringURL = jsonobject.getString("ring_URL");
            data.mp3stat = jsonobject.getString("mp3_stat");
            data.mp3URL = jsonobject.getString("mp3_URL");
            // Key case matters here, because a lowercase "words" key would not match.
            data.words = jsonobject.getString("Words");
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return data;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getResultComment() {
        return resultComment;
    }

    public void setResultComment(String resultComment) {
        this.resultComment = resultComment;
    }

    /**
     * PreviewDBClass uses this as the row key, so a bell with the same id is replaced on each
     * insert.
     */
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

    public String getListen1Stat() {
        return listen1Stat;
    }

    public void setListen1Stat(String listen1Stat) {
        this.listen1Stat = listen1Stat;
    }

    public String getListen1URL() {
        return listen1URL;
    }

    public void setListen1URL(String listen1URL) {
        this.listen1URL = listen1URL;
    }

    public String getListen1Title() {
        return listen1Title;
    }

    public void setListen1Title(String listen1Title) {
        this.listen1Title = listen1Title;
    }

    public String getListen2Stat() {
        return listen2Stat;
    }

    public void setListen2Stat(String listen2Stat) {
        this.listen2Stat = listen2Stat;
    }

    public String getListen2URL() {
        return listen2URL;
    }

    public void setListen2URL(String listen2URL) {
        this.listen2URL = listen2URL;
    }

    public String getListen2Title() {
        return listen2Title;
    }

    public void setListen2Title(String listen2Title) {
        this.listen2Title = listen2Title;
    }

    public String getListen3Stat() {
        return listen3Stat;
    }

    public void setListen3Stat(String listen3Stat) {
        this.listen3Stat = listen3Stat;
    }

    public String getListen3URL() {
        return listen3URL;
    }

    public void setListen3URL(String listen3URL) {
        this.listen3URL = listen3URL;
    }

    public String getListen3Title() {
        return listen3Title;
    }

    public void setListen3Title(String listen3Title) {
        this.listen3Title = listen3Title;
    }

    public String getListen4Stat() {
        return listen4Stat;
    }

    public void setListen4Stat(String listen4Stat) {
        this.listen4Stat = listen4Stat;
    }

    public String getListen4URL() {
        return listen4URL;
    }

    public void setListen4URL(String listen4URL) {
        this.listen4URL = listen4URL;
    }

    public String getListen4Title() {
        return listen4Title;
    }

    public void setListen4Title(String listen4Title) {
        this.listen4Title = listen4Title;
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

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    /**
     * Returns the value read from listeninfo.
     */
    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getPrevType() {
        return prevType;
    }

    /**
     * The only way prevType gets a value.
     */
    public void setPrevType(String prevType) {
        this.prevType = prevType;
    }
}
