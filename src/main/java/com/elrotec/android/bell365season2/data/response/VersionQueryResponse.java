/*
 * Holds the server's reply to a version query as an integer result code plus string fields, built
 * by fromJson from a JSONObject. fromJson reads each key in a fixed order with the strict
 * getInt/getString calls and stops at the first key that is absent or of the wrong type,
 * swallowing the exception. Every field read before that point keeps its value and the rest stay
 * null. Callers therefore always get an object back and must check its fields rather than catch an
 * error.
 */
package com.elrotec.android.bell365season2.data.response;

import org.json.JSONObject;

public class VersionQueryResponse {
	/**
	 * -1 remains when the "result" key is missing or not an integer, because the first read in
	 * fromJson then fails and nothing at all is assigned.
	 */
	private int result = -1;
	private String appsVersion,
	               market,
	               versionCode,
	               url,
	               updateYn,
	               versionMsg,
	               viewCnt,
	               popSet,
	               updateMsg,
	               newUrl,
	               endPopupYn,
	               endPopupLimitYn,
	               endPopupMessage,
	               endPopupUrl,
	               endPopupWebviewUrl;
	
	public VersionQueryResponse() {
		
	}
	
	/**
	 * Never returns null: even a null json only makes the first getInt throw a
	 * NullPointerException, which the catch absorbs, so an all-default object comes back.
	 */
	public static VersionQueryResponse fromJson(JSONObject json) {
		VersionQueryResponse response = new VersionQueryResponse();
		
		try {
			response.setResult(json.getInt("result"));
			
			response.setAppsVersion(json.getString("apps_version"));
			response.setMarket(json.getString("market"));
			response.setVersionCode(json.getString("version_code"));
			response.setUpdateYn(json.getString("update_yn"));
			response.setVersionMsg(json.getString("version_msg"));
			response.setUrl(json.getString("url"));
			response.setViewCnt(json.getString("view_cnt"));
			response.setPopSet(json.getString("pop_set"));
			response.setUpdateMsg(json.getString("update_msg"));
			response.setNewUrl(json.getString("new_url"));
			
			// The five end-popup values use keys in a different naming style ("EPOP_..."). They
			// are read last, so a reply lacking them still fills every earlier field.
			response.setEndPopupYn(json.getString("EPOP_use"));
			response.setEndPopupLimitYn(json.getString("EPOP_limit"));
			response.setEndPopupMessage(json.getString("EPOP_msg"));
			response.setEndPopupUrl(json.getString("EPOP_url"));
			response.setEndPopupWebviewUrl(json.getString("EPOP_Butt_url"));
		} catch (Exception e) {
		}
		
		return response;
	}
	
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public String getAppsVersion() {
		return appsVersion;
	}
	public void setAppsVersion(String appsVersion) {
		this.appsVersion = appsVersion;
	}
	public String getMarket() {
		return market;
	}
	public void setMarket(String market) {
		this.market = market;
	}
	public String getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUpdateYn() {
		return updateYn;
	}
	public void setUpdateYn(String updateYn) {
		this.updateYn = updateYn;
	}
	public String getVersionMsg() {
		return versionMsg;
	}
	public void setVersionMsg(String versionMsg) {
		this.versionMsg = versionMsg;
	}
	public String getViewCnt() {
		return viewCnt;
	}
	public void setViewCnt(String viewCnt) {
		this.viewCnt = viewCnt;
	}
	public String getPopSet() {
		return popSet;
	}
	public void setPopSet(String popSet) {
		this.popSet = popSet;
	}
	public String getUpdateMsg() {
		return updateMsg;
	}
	public void setUpdateMsg(String updateMsg) {
		this.updateMsg = updateMsg;
	}
	public String getNewUrl() {
		return newUrl;
	}
	public void setNewUrl(String newUrl) {
		this.newUrl = newUrl;
	}

	public void setEndPopupYn(String endPopupYn) {
		this.endPopupYn = endPopupYn;
	}

	public String getEndPopupYn() {
		return endPopupYn;
	}

	public void setEndPopupLimitYn(String endPopupLimitYn) {
		this.endPopupLimitYn = endPopupLimitYn;
	}

	public String getEndPopupLimitYn() {
		return endPopupLimitYn;
	}

	public void setEndPopupMessage(String endPopupMessage) {
		this.endPopupMessage = endPopupMessage;
	}

	public String getEndPopupMessage() {
		return endPopupMessage;
	}

	public void setEndPopupUrl(String endPopupUrl) {
		this.endPopupUrl = endPopupUrl;
	}

	public String getEndPopupUrl() {
		return endPopupUrl;
	}

	public void setEndPopupWebviewUrl(String endPopupWebviewUrl) {
		this.endPopupWebviewUrl = endPopupWebviewUrl;
	}

	public String getEndPopupWebviewUrl() {
		return endPopupWebviewUrl;
	}
}
