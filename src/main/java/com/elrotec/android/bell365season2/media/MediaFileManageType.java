/*
 * Numbers four actions on a media file, counted from zero.
 */
package com.elrotec.android.bell365season2.media;

public interface MediaFileManageType {
	
	int PREVIEW_PLAY = 0;
	int DEFAULT_SETTING = 1;
	int DETAIL_INFO = 2;
	int DELETE = 3;
	
}
