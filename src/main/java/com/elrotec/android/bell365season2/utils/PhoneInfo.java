/*
 * Reads the device's line-1 number from TelephonyManager. It returns the number either encrypted
 * with the supplied Encrypter, optionally URL-encoded, or cut to its last 9 or 10 digits with a
 * leading zero. Both methods need context, and the encrypted one also needs encrypter, set through
 * a constructor or setter.
 */
package com.elrotec.android.bell365season2.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.elrotec.android.bell365season2.security.Encrypter;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <pre>
 * 휴대폰 정보들 
 * 1. 핸드폰 번호 : String getClearPhoneNumber()
 * 2. 핸드폰 번호 암호화 : String getEncryptedPhoneNumber(boolean)
 * </pre>
 */
public class PhoneInfo {

	private Context context = null;
	private Encrypter encrypter = null;
	
	public PhoneInfo() {
	}
	
	public PhoneInfo(Context c) {
		this.context = c;
	}
	
	public PhoneInfo(Context context, Encrypter encrypter) {
		this.context = context;
		this.encrypter = encrypter;
	}
	
	/**
	 * <pre>
	 * 휴대폰 번호를 암호화
	 * 
	 * @return
	 * @throws Exception
	 */
	public String getEncryptedPhoneNumber(boolean isDecoding) throws Exception {
		
		if(getContext() == null) {
			throw new NullPointerException("need context for get phone number");
		}
		
		if(getEncrypter() == null) {
			throw new NullPointerException("need encrypter for get encrypted phone number");
		}
		
		TelephonyManager tm = (TelephonyManager)getContext().getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNumber = tm.getLine1Number();
		String result =  encrypter.encrypt(phoneNumber);
		if(isDecoding) {
			// With isDecoding true, the ciphertext is URL-encoded using the platform default
			// charset, so characters outside the URL-safe set become percent escapes.
			return URLEncoder.encode(result);
		}else {
			return result;
		}
		

	}
	
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Encrypter getEncrypter() {
		return encrypter;
	}

	public void setEncrypter(Encrypter encrypter) {
		this.encrypter = encrypter;
	}


	/**
	 * <pre>
	 * 번호 끝의 9~10 자리 연속된 숫자를 찾아 앞에 0을 붙임
	 * 
	 * @return
	 */
	public String getClearPhoneNumber() {
		
		if(getContext() == null) {
			throw new NullPointerException("need context for get phone number");
		}
		
		TelephonyManager tm = (TelephonyManager)getContext().getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNumber = tm.getLine1Number(); 
		
		if(phoneNumber == null) return "";
		
		// A lazy prefix plus the anchored end makes the group the last ten digits when at least
		// ten digits trail, otherwise the last nine. So +82 followed by ten digits yields those
		// ten digits, returned with a 0 in front. With fewer than nine trailing digits nothing
		// matches and the result is just "0".
		Pattern pattern = Pattern.compile("^.*?(\\d{9,10})$");
		Matcher matcher = pattern.matcher(phoneNumber);
		
		String baseNumber = "";
		// The ^ and $ anchors allow at most one match, so the loop body runs once or not at all.
		while(matcher.find()){
			baseNumber = matcher.group(1);
		}
		
		String result = "0"+baseNumber;
		return result;
	}
	
}
