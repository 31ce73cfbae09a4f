/*
 * Delete screen for the preview list held by the shared MediaPlayerService. Rows come from the
 * service's play list through PreviewDeleteAdapter. Checked rows, or all rows, are removed from
 * the service's preview database. dataInit() then reloads the service, and the list screen is
 * brought back with CLEAR_TOP. A static instance points at the live screen from onCreate until its
 * own onDestroy.
 */
package com.elrotec.android.bell365season2;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.elrotec.android.bell365season2.adapter.PreviewDeleteAdapter;
import com.elrotec.android.bell365season2.data.PreviewListData;
import com.elrotec.android.bell365season2.service.MediaPlayerService;

import java.util.ArrayList;

/**
 * 미리듣기 목록 삭제 화면. 체크한 곡(또는 전체)을 목록에서 지우고 목록 화면으로 돌아간다.
 */
public class PreviewDeleteActivity extends AppCompatActivity {

	/**
	 * Returned by getInstance() while this screen exists, and null otherwise.
	 */
	private static PreviewDeleteActivity instance;

	private MediaPlayerService mediaPlayerService;

	private ArrayList<PreviewListData> listData;

	public static PreviewDeleteActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_delete);
		instance = this;

		mediaPlayerService = App.getMediaPlayerService();
		// Without the service there is nothing to list or delete, so the screen closes at once.
		if (mediaPlayerService == null) {
			finish();
			return;
		}
		// A null play list becomes an empty list, so the adapter and the delete loop need no null
		// checks.
		listData = mediaPlayerService.getPlayList() != null ? mediaPlayerService.getPlayList() : new ArrayList<PreviewListData>();
		ListView listView = (ListView) findViewById(R.id.prev_delete_listview);
		listView.setAdapter(new PreviewDeleteAdapter(this, R.layout.row_preview_delete, listData));

		findViewById(R.id.prev_delete_back).setOnClickListener(v -> finish());
		findViewById(R.id.prev_delete_checked_button).setOnClickListener(v -> {
			// Deletes by bell id in the database only and leaves listData unchanged. With nothing
			// checked, the screen still returns to the list.
			for (PreviewListData data : listData) {
				if (data.isChecked()) {
					mediaPlayerService.getPrevDb().deleteBellIdList(data.getBellId());
				}
			}
			returnToList();
		});
		findViewById(R.id.prev_delete_all_button).setOnClickListener(v -> {
			mediaPlayerService.getPrevDb().deleteAllBellList();
			returnToList();
		});
	}

	private void returnToList() {
		// Reloads the service's data before the list screen shows, so that screen reflects the
		// deletes.
		mediaPlayerService.dataInit();
		Intent intent = new Intent(this, PreviewListActivity.class);
		// If a PreviewListActivity is already in the task, the screens above it are cleared, this
		// one included, instead of stacking a second list.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the field only if it still points here, so destroying an older screen does not
		// wipe a newer screen's reference.
		if (instance == this) {
			instance = null;
		}
	}
}
