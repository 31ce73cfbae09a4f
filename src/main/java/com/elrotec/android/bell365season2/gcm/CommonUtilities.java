package com.elrotec.android.bell365season2.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elrotec.android.bell365season2.MuExtensions;
import com.elrotec.android.bell365season2.PopupGcmMessageActivity;
import com.elrotec.android.bell365season2.utils.LogUtil;

/**
 * Helper class providing methods and constants common to other classes in the
 * app.
 */
public final class CommonUtilities {

	/**
	 * Intent used to display a message in the screen.
	 */
	public static final String DISPLAY_MESSAGE_ACTION =
			"com.elrotec.android.bell365hybrid.gcm.DISPLAY_MESSAGE";

	/**
	 * Values for EXTRA_INTENT_TYPE that tell a push message apart from a registration event.
	 */
	public static final String EXTRA_INTENT_TYPE = "type";
	public static final int EXTRA_INTENT_TYPE_MESSAGE = 0;
	public static final int EXTRA_INTENT_TYPE_REG = 1;
	public static final String EXTRA_TOKEN_ID = "tokenId";

	public static final String TAG = "[CommonUtilities]";

	/**
	 * Only logs; context is not used and nothing is shown on screen.
	 */
	public static void displayMessage(Context context, String message) {
		LogUtil.d("" + message);
	}

	// gcm message
	public static final String EXTRA_TITLE = "title";
	/**
	 * Keys for extras read by PopupGcmMessageActivity; renaming one here breaks that link unless
	 * the reader changes too.
	 */
	public static final String EXTRA_MESSAGE = "body";
	public static final String EXTRA_LINK_TYPE = "linkType";
	public static final String EXTRA_LINK_URL = "linkUrl";
	public static final String EXTRA_IMAGE_URL = "imgUrl";
	public static final String EXTRA_BIG_IMAGE_URL = "bigImgUrl";
	public static final String EXTRA_TEXT_TYPE = "text_type";
	public static final String EXTRA_PUSH_ID = "pushId";

	// fcm message

	//push id
	public static final String EXTRA_FCM_DATA_KEY_PUSHID = "EXTRA_FCM_DATA_KEY_PUSHID";			//push id

	//big text(expand)
	public static final String EXTRA_FCM_DATA_KEY_TITLE = "EXTRA_FCM_DATA_KEY_TITLE";				//notification tray, popup's title
	public static final String EXTRA_FCM_DATA_KEY_BODY = "EXTRA_FCM_DATA_KEY_BODY";				    //notification tray, popup's body
	public static final String EXTRA_FCM_DATA_KEY_LINKTYPE = "EXTRA_FCM_DATA_KEY_LINKTYPE";		//web = w, page = p
	public static final String EXTRA_FCM_DATA_KEY_LINKURL = "EXTRA_FCM_DATA_KEY_LINKURL";			//web url, page number
	public static final String EXTRA_FCM_DATA_KEY_IMGURL = "EXTRA_FCM_DATA_KEY_IMGURL";				//popup's big image url
	public static final String EXTRA_FCM_DATA_KEY_BIGIMGURL = "EXTRA_FCM_DATA_KEY_BIGIMGURL";		//small tray's big image url
	public static final String EXTRA_FCM_DATA_KEY_TEXT_TYPE = "EXTRA_FCM_DATA_KEY_TEXT_TYPE";		//popup's font color

	//small text
	public static final String EXTRA_FCM_DATA_KEY_TITLE_SMALL = "EXTRA_FCM_DATA_KEY_TITLE_SMALL";	//small tray's title
	public static final String EXTRA_FCM_DATA_KEY_BODY_SMALL = "EXTRA_FCM_DATA_KEY_BODY_SMALL";		//small tray's body

    public static final String EXTRA_TITLE_SMALL = "smallTitle";
    public static final String EXTRA_MESSAGE_SMALL = "smallBody";

	public static final String APP_PATH_3 = "BELL365_3";
	public static final String APP_PATH_2 = "BELL365_2";

	/**
	 * Compared against a market value elsewhere; changing it changes which market counts as the
	 * main one.
	 */
	public static final String MARKET_CHECKER = "A"; // 본마켓 A

	/**
	 * Opens the push popup at once by sending a PendingIntent; the title and big image are not
	 * passed.
	 */
	public static void displayBell365GcmMessage(Context context, int pushId, String message, String linkType, String linkUrl, String imgUrl) {

		Intent pushIntent = new Intent(context, PopupGcmMessageActivity.class);
		pushIntent.putExtra(EXTRA_MESSAGE, message);
		pushIntent.putExtra(EXTRA_LINK_TYPE, linkType);
		pushIntent.putExtra(EXTRA_LINK_URL, linkUrl);
		pushIntent.putExtra(EXTRA_IMAGE_URL, imgUrl);

		pushIntent.putExtra(EXTRA_PUSH_ID, pushId);
		LogUtil.d("displayBell365GcmMessage : " + message);

		// pushId is the request code, so pushes with different ids get separate PendingIntents and
		// one with the same id reuses it; FLAG_ONE_SHOT lets it fire once.
		PendingIntent pushActPendindIntent = PendingIntent.getActivity(context, pushId, pushIntent, MuExtensions.Companion.getPendingIntentFlags(PendingIntent.FLAG_ONE_SHOT));

		try{
			// A failed send is only logged, so the popup may simply not appear.
			pushActPendindIntent.send();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
}
