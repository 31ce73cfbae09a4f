/*
 * Immutable row of the widget chart, with all seven values fixed in the constructor. imgUrl and
 * fileUrl are stored but have no getters here.
 */
package com.elrotec.android.bell365season2.data;

/**
 * 위젯 차트의 한 줄.
 */
public class WidgetData {

	private final String rankingNumber;
	private final String title;
	private final String singer;
	private final String status;
	private final String imgUrl;
	private final String fileUrl;
	private final String bellId;

	/**
	 * Takes the arguments in field order. All of them are strings, the rank included, so the
	 * compiler does not catch two swapped arguments.
	 */
	public WidgetData(String rankingNumber, String title, String singer, String status, String imgUrl, String fileUrl, String bellId) {
		this.rankingNumber = rankingNumber;
		this.title = title;
		this.singer = singer;
		this.status = status;
		this.imgUrl = imgUrl;
		this.fileUrl = fileUrl;
		this.bellId = bellId;
	}

	public String getRankingNumber() {
		return rankingNumber;
	}

	public String getTitle() {
		return title;
	}

	public String getSinger() {
		return singer;
	}

	public String getStatus() {
		return status;
	}

	public String getBellId() {
		return bellId;
	}
}
