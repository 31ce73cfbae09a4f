/*
 * Binds PreviewListData rows into row_preview_delete views, with cached ViewHolders and Glide
 * album art, and shows each item's checked flag as the selected state of a check icon. Tapping a
 * row flips isChecked on that item in listData and updates the icon at once, so the items
 * themselves carry the selection for anyone reading getListData. The row position travels in a tag
 * on the check icon, so the click handler acts on the item currently bound.
 */
package com.elrotec.android.bell365season2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elrotec.android.bell365season2.R;
import com.elrotec.android.bell365season2.data.PreviewListData;
import com.elrotec.android.bell365season2.utils.LogUtil;

import java.util.ArrayList;

public class PreviewDeleteAdapter extends ArrayAdapter<PreviewListData> {

	private static final String TAG = "[PreviewDeleteAdapter]";
	private  Context context;
	private LayoutInflater inflater;
	private ArrayList<PreviewListData> listData;
	/**
	 * Marker set as the check icon's plain tag; a click changes the check only when this tag is
	 * present.
	 */
	public static final String TAG_CHECK = "TAG_CHECK";
	
	public PreviewDeleteAdapter(Context context, int textViewResourceId, ArrayList<PreviewListData> o) {
		super(context, textViewResourceId, o);
		this.context = context;
		this.listData = o;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	

	public ArrayList<PreviewListData> getListData() {
		return listData;
	}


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
		
		// Child views are looked up once for each created view and cached in the holder stored as
		// its tag.
		if(convertView == null){
			// 전개자를 통해 row 레이아웃 설정    
			convertView = inflater.inflate(R.layout.row_preview_delete, null);
			
			holder = new ViewHolder();

			try {				
				// id 를 통해 아이템 가져오기
				holder.title = (TextView)convertView.findViewById(R.id.list_info_title_textview);
				holder.singer = (TextView)convertView.findViewById(R.id.list_info_singer_textview);
				holder.album = (ImageView)convertView.findViewById(R.id.list_album_image);
				holder.checkIcon = (ImageView)convertView.findViewById(R.id.row_play_checkbox);
				
				convertView.setTag(holder);
			} catch (Exception e) {
				LogUtil.e(e.toString());
			}
		}else{
			holder  = (ViewHolder)convertView.getTag();
		}
		
		final PreviewListData rowData = listData.get(position);
		
		// 체크 상태 표시
		if(rowData.isChecked()){
			// Both branches set the state, so a recycled row never shows an earlier item's check.
			holder.checkIcon.setSelected(true);
		}else{
			holder.checkIcon.setSelected(false);
		}
		
		LogUtil.i(rowData.toString());
		holder.title.setText(rowData.getTitle());	
		holder.singer.setText(rowData.getSinger());		
		
        
        Glide.with(context)
		.load(rowData.getImage())
		.placeholder(R.drawable.album_bg)		
		.into(holder.album);
        
        
        // 백그라운드 설정
        if(position % 2 == 0){
            convertView.setBackgroundColor(context.getResources().getColor(R.color.row_preview_bg2)); 
        }else{
        	convertView.setBackgroundColor(context.getResources().getColor(R.color.row_preview_bg1));  	
        }
        
        holder.checkIcon.setTag(TAG_CHECK);
        // The position is written as a string under a resource-id key on every bind, so a recycled
        // view's tag always names its latest item.
        holder.checkIcon.setTag(R.string.key_tag_position_key, String.valueOf(position));
        
        final ViewHolder holder2 = holder;
		// 클릭 시
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String key=(String)holder2.checkIcon.getTag();
					// Reads the position back from the tag: a view bound at position 7 holds "7"
					// and toggles item 7 of listData.
					int position_t = Integer.parseInt( (String)holder2.checkIcon.getTag(R.string.key_tag_position_key));
					
					LogUtil.i( key );
					if(key.equals(TAG_CHECK)){
						// Flips the stored flag, then sets the icon from that flag so the view and
						// the data agree.
						listData.get(position_t).setChecked( !listData.get(position_t).isChecked() );
						
						holder2.checkIcon.setSelected( listData.get(position_t).isChecked() );
					}
				} catch (Exception e) {
					// Any failure, such as a missing tag or a non-numeric position, is logged and
					// the click changes nothing.
					LogUtil.e(e);
				}

			}
		});  

		return convertView;
	}

	// 속도 개선을 위한 ViewHolder 패턴
	static public class ViewHolder{
		public ImageView album;
		public TextView title;
		public TextView singer;
		public ImageView checkIcon;
	}
	
}
