/*
 * Binds PreviewListData rows into row_preview_list views, using a ViewHolder cached in each view's
 * tag and loading album art through Glide. The row count and the row data both come from listData,
 * which setListData can swap. The now-playing row gets a highlight colour and a checked toggle.
 * Tapping any row starts the player service if App reports none, then opens PreviewDetailActivity
 * with the row data and its stored position.
 */
package com.elrotec.android.bell365season2.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.elrotec.android.bell365season2.App;
import com.elrotec.android.bell365season2.PreviewDetailActivity;
import com.elrotec.android.bell365season2.R;
import com.elrotec.android.bell365season2.data.PreviewListData;
import com.elrotec.android.bell365season2.utils.LogUtil;

import java.util.ArrayList;

public class PreviewAdapter extends ArrayAdapter<PreviewListData> {

	private static final String TAG = "[PreviewAdapter]";
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<PreviewListData> listData;

	public PreviewAdapter(Context context, int textViewResourceId, ArrayList<PreviewListData> o) {
		super(context, textViewResourceId, o);
		this.context = context;
		this.listData = o;
		// The inflater is fetched once here and reused by every getView call.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public ArrayList<PreviewListData> getListData() {
		return listData;
	}

	/**
	 * This replaces only the list getView reads, not the list the ArrayAdapter was built with;
	 * getCount reads the same list as getView.
	 */
	public void setListData(ArrayList<PreviewListData> listData) {
		this.listData = listData;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Views are created, and their children looked up, only on first use; recycled views hand
		// back the same holder through getTag.
		if (convertView == null) {
			// 전개자를 통해 row 레이아웃 설정
			convertView = inflater.inflate(R.layout.row_preview_list, null);

			holder = new ViewHolder();

			try {
				// id 를 통해 아이템 가져오기
				holder.title = (TextView) convertView.findViewById(R.id.list_info_title_textview);
				holder.singer = (TextView) convertView.findViewById(R.id.list_info_singer_textview);
				holder.album = (ImageView) convertView.findViewById(R.id.list_album_image);
				holder.playingIcon = (ToggleButton) convertView.findViewById(R.id.row_play_stat_button);

				convertView.setTag(holder);
			} catch (Exception e) {
				LogUtil.e(e.toString());
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 백그라운드 설정
		if (position % 2 == 0) {
			// Even positions take row_preview_bg2 and odd ones take row_preview_bg1; the
			// now-playing check below may overwrite this.
			convertView.setBackgroundColor(context.getResources().getColor(R.color.row_preview_bg2));
		} else {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.row_preview_bg1));
		}

		final PreviewListData rowData = listData.get(position);

		LogUtil.i(rowData.toString());
		holder.title.setText(rowData.getTitle());
		holder.singer.setText(rowData.getSinger());

		// The placeholder shows while Glide loads, so a recycled row does not keep the previous
		// item's album art.
		Glide.with(context)
		.load(rowData.getImage())
		.placeholder(R.drawable.album_bg)		
		.into(holder.album);
		
        
        
        // Both branches set the toggle, so a recycled row never keeps an earlier checked state;
        // the background changes only here when playing, because it was already set above.
        if (rowData.isNowPlaying()) {
        	convertView.setBackgroundColor(context.getResources().getColor(R.color.row_preview_click));
        	holder.playingIcon.setChecked(true);
        }else{
        	holder.playingIcon.setChecked(false);
        }

        

		// 클릭 시
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.i("listData.get(position).toString():"+listData.get(position).toString());
				LogUtil.i("position:"+position);
				
				
				// 플레이어 서비스가 없으면 여기서 시작
				if(App.getMediaPlayerService() == null){
					App.startServicePlayer();
				}
				
				// The index sent comes from the item's own getPosition(), not from this adapter's
				// position.
				Intent intent = new Intent(context , PreviewDetailActivity.class);
				intent.putExtra("INTENT_PLAYLIST_DATA", rowData);
				intent.putExtra("INTENT_PLAYLIST_INDEX", rowData.getPosition());
				// If a PreviewDetailActivity is already in the task, CLEAR_TOP removes the
				// activities above it rather than stacking another copy on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);

			}
		});

		return convertView;
	}

	// 속도 개선을 위한 ViewHolder 패턴
	static public class ViewHolder {
		public ImageView album;
		public TextView title;
		public TextView singer;
		public ToggleButton playingIcon;
	}

}
