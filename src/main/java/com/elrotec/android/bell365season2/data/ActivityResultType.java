/*
 * Holds shared string keys and integer request codes for the setting and downloader activities,
 * with each activity's menu parameters in its own numeric block.
 */
package com.elrotec.android.bell365season2.data;

public class ActivityResultType {

	public static final String SEND_BROADCAST_MAIN_ACTIVITY = "com.elrotec.android.bell365hybrid.Bell365HybridMain";
	
	 public static final String ACTIVITY_SERVICE_STARTED ="serviceStart"; 
     public static final String ACTIVITY_MENUKEY_COLUMN ="menuKey"; 
	
     //Setting Activity request
     
     public static final int ACTIVITY_DOWNLOADER				=9202;
	 /**
	  * Each activity has its own cancel code, downloader 9999 and setting 9998, outside both menu
	  * blocks.
	  */
	 public static final int ACTIVITY_DOWNLOADER_CANCEL			=9999;
	 
     public static final int ACTIVITY_SETTING 					= 9101;
	 public static final int ACTIVITY_SETTING_CANCEL 			= 9998;
     
	 //Main menu request
     public static final int ACTIVITY_SETTING_MENU_PARAM_HOME	=9400;
     public static final int ACTIVITY_SETTING_MENU_PARAM_SEARCH	=9401;
     public static final int ACTIVITY_SETTING_MENU_PARAM_MYBAG	=9402;
     public static final int ACTIVITY_SETTING_MENU_PARAM_SIGNOUT=9403;

     /**
      * Downloader menu values reuse the same offsets from 9500, with setting at offset 3 and the
      * return URL request at offset 4.
      */
     public static final int ACTIVITY_DOWNLOADER_MENU_PARAM_HOME	=9500;
     public static final int ACTIVITY_DOWNLOADER_MENU_PARAM_SEARCH	=9501;
     public static final int ACTIVITY_DOWNLOADER_MENU_PARAM_MYBAG	=9502;
     public static final int ACTIVITY_DOWNLOADER_MENU_PARAM_SETTING	=9503;
     public static final int ACTIVITY_DOWNLOADER_REQUEST_RETURNURL  =9504;
     
	
}
