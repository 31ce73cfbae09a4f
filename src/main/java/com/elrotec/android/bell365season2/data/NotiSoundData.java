/*
 * Serializable record of one notification sound product: ids, name, billing and purchase flags,
 * price, billing code and content URL. It also holds a gift id, a remaining count and an order
 * number, which only setters fill. The public no-argument constructor lets callers such as
 * NotiSoundInfo start from an empty instance. The two package-private constructors differ only by
 * purchasedDate and can be called only from this package.
 */
package com.elrotec.android.bell365season2.data;

import java.io.Serializable;

public class NotiSoundData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String itemId; //Registration number
	private String genreId; //Division 
	private String name; //Product Name
	/**
	 * The yes/no flags are kept as raw strings; nothing here parses or checks them.
	 */
	private String billingYn; //Over purchase y / n
	private String purchasedYn; //buy y / n
	private String purchasedDate;
	private String price;  //The product quote
	private String billingCode;//Pay Code
	private String contentUrl; //Content url
    private String giftId;
    private String remainCount;
    /**
     * Stays 0 until setPayNotiSoundOrderNumber is called; no constructor sets it.
     */
    private int payNotiSoundOrderNumber;
	
    public NotiSoundData(){}
    /**
     * Constructor
     * @param itemId
     * @param genreId
     * @param name
     * @param billingYn
     * @param purchasedYn
     */
	NotiSoundData(String itemId, String genreId, String name, String billingYn,
			String purchasedYn,String price,String billingCode,String contentUrl) {
		// This shorter form leaves purchasedDate, giftId and remainCount null.
		this.itemId = itemId;
		this.genreId = genreId;
		this.name = name;
		this.billingYn = billingYn;
		this.purchasedYn = purchasedYn;
		this.price = price;
		this.billingCode = billingCode;
		this.contentUrl = contentUrl;
	}

	NotiSoundData(String itemId, String genreId, String name, String billingYn,
				  String purchasedYn,String purchasedDate,String price,String billingCode,String contentUrl) {
		this.itemId = itemId;
		this.genreId = genreId;
		this.name = name;
		this.billingYn = billingYn;
		this.purchasedYn = purchasedYn;
		this.purchasedDate = purchasedDate;
		this.price = price;
		this.billingCode = billingCode;
		this.contentUrl = contentUrl;
	}
		
	/**
	 * Writes one name=value pair per line, each followed by a newline, for nine fields; giftId,
	 * remainCount and payNotiSoundOrderNumber are not printed.
	 */
	public String toString(){
		StringBuffer resultBuffer = new StringBuffer();
		resultBuffer.append("itemId="+this.itemId)
					.append("\n")
					.append("genreId="+this.genreId)
					.append("\n")
					.append("name="+this.name)
					.append("\n")
					.append("billingYn="+this.billingYn)
					.append("\n")
					.append("purchasedYn="+this.purchasedYn)
					.append("\n")
					.append("purchasedDate="+this.purchasedDate)
					.append("\n")
					.append("price="+this.price)
					.append("\n")
					.append("billingCode="+this.billingCode)
					.append("\n")
					.append("contentUrl="+this.contentUrl)
					.append("\n");
		return resultBuffer.toString();
	}

	public String getName() {
		return name;
	}

	public int getPayNotiSoundOrderNumber() {
		return payNotiSoundOrderNumber;
	}

	public void setPayNotiSoundOrderNumber(int payNotiSoundOrderNumber) {
		this.payNotiSoundOrderNumber = payNotiSoundOrderNumber;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBillingYn() {
		return billingYn;
	}

	public void setBillingYn(String billingYn) {
		this.billingYn = billingYn;
	}

	public String getPurchasedYn() {
		return purchasedYn;
	}

	public void setPurchasedYn(String purchasedYn) {
		this.purchasedYn = purchasedYn;
	}

	public String getPurchasedDate() {
		return purchasedDate;
	}

	public void setPurchasedDate(String purchasedDate) {
		this.purchasedDate = purchasedDate;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getBillingCode() {
		return billingCode;
	}

	public void setBillingCode(String billingCode) {
		this.billingCode = billingCode;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getGenreId() {
		return genreId;
	}

	public void setGenreId(String genreId) {
		this.genreId = genreId;
	}

	public String getRemainCount() {
		return remainCount;
	}

	public void setRemainCount(String remainCount) {
		this.remainCount = remainCount;
	}

	public String getGiftId() {
		return giftId;
	}

	public void setGiftId(String giftId) {
        // Stores the trimmed value, so " G1 " becomes "G1"; a null argument is ignored and the
        // previous giftId is kept.
        if (giftId!=null) this.giftId= giftId.trim();

	}


	
}
