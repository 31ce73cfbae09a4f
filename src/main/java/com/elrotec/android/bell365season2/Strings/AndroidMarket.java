/*
 * Holds fixed string identifiers for Android app stores; LG_SMART_WORLD has the value "LGU", so
 * its name and value differ.
 */
package com.elrotec.android.bell365season2.Strings;

/**
 * 안드로이드 마켓을 식별하기 위한 상수
 */
public class AndroidMarket {
	public static final String TSTORE = "TSTORE";
	public static final String OZ = "OZ";
	public static final String GOOGLE = "GOOGLE";
	public static final String NAVER = "NAVER";
	public static final String SAMSUNG = "SAMSUNG";
	public static final String LG_SMART_WORLD = "LGU";
	public static final String OLLEH = "OLLEH";

}
