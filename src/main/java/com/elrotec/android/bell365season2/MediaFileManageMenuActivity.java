/*
 * Settings menu screen with two kinds of buttons. Some start another screen on top and leave this
 * menu underneath. Others end this menu and hand a menu key back through the activity result.
 * Ringtone and notification both open MediaFileManageActivity and differ only in the menu index
 * extra, while MP3 opens its own screen. Home, search, my bag and sign out each finish with
 * RESULT_OK and one ActivityResultType constant under ACTIVITY_MENUKEY_COLUMN, so the caller sees
 * them only if it started this screen for a result.
 */
package com.elrotec.android.bell365season2;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.elrotec.android.bell365season2.data.ActivityResultType;
import com.elrotec.android.bell365season2.media.MediaFileMenu;

/**
 * 설정 메뉴. 벨소리·알림음·MP3 관리 화면을 열거나, 메인 화면이 열 페이지를 menuKey 로 돌려준다.
 */
public class MediaFileManageMenuActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_file_manage_menu);

		// Back finishes without setResult, so the caller gets RESULT_CANCELED and no menu key.
		findViewById(R.id.menu_back_btn).setOnClickListener(v -> finish());
		findViewById(R.id.menu_ringtone).setOnClickListener(v -> openMediaFileManage(MediaFileMenu.RINGTONE));
		findViewById(R.id.menu_notification).setOnClickListener(v -> openMediaFileManage(MediaFileMenu.NOTIFICATION));
		findViewById(R.id.menu_mp3).setOnClickListener(v -> startActivity(new Intent(this, Mp3FileManageActivity.class)));
		findViewById(R.id.menu_home).setOnClickListener(v -> finishWithMenuKey(ActivityResultType.ACTIVITY_SETTING_MENU_PARAM_HOME));
		findViewById(R.id.menu_search).setOnClickListener(v -> finishWithMenuKey(ActivityResultType.ACTIVITY_SETTING_MENU_PARAM_SEARCH));
		findViewById(R.id.menu_mybag).setOnClickListener(v -> finishWithMenuKey(ActivityResultType.ACTIVITY_SETTING_MENU_PARAM_MYBAG));
		findViewById(R.id.menu_sign_out).setOnClickListener(v -> finishWithMenuKey(ActivityResultType.ACTIVITY_SETTING_MENU_PARAM_SIGNOUT));
	}

	/**
	 * menuIndex is a MediaFileMenu constant, which the started screen reads back under
	 * KEY_MENU_INDEX.
	 */
	private void openMediaFileManage(int menuIndex) {
		Intent intent = new Intent(this, MediaFileManageActivity.class);
		intent.putExtra(MediaFileMenu.KEY_MENU_INDEX, menuIndex);
		startActivity(intent);
	}

	private void finishWithMenuKey(int menuKey) {
		// The result is set before finish() so that it goes out with this finish.
		setResult(RESULT_OK, new Intent().putExtra(ActivityResultType.ACTIVITY_MENUKEY_COLUMN, menuKey));
		finish();
	}
}
