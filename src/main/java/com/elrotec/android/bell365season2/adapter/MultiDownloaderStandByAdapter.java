/*
 * Shows a standby list of Mp3DownloadData. Position 0 is a blank separator row, and later
 * positions show a numbered "title / singer" line on alternating backgrounds. A new row view is
 * inflated on every call, whether or not a recycled view is given.
 */
package com.elrotec.android.bell365season2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrotec.android.bell365season2.R;
import com.elrotec.android.bell365season2.data.Mp3DownloadData;

import java.util.ArrayList;

public class MultiDownloaderStandByAdapter extends ArrayAdapter<Mp3DownloadData> {

	private static final String TAG = "[MultiDownloaderStandByAdapter]";

	private Context context;
	private ArrayList<Mp3DownloadData> mp3StandbyData;
	LayoutInflater vi;

	public MultiDownloaderStandByAdapter(Context context, int textViewResourceId, ArrayList<Mp3DownloadData> o) {
		super(context, textViewResourceId, o);
		this.context = context;
		this.mp3StandbyData = o;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			// The inflater is fetched only when no recycled view is given and is kept in the field
			// for later calls.
			vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		// Position 0 always gets the empty layout, so the item at index 0 is never shown as data.
		if (position == 0) {
			// 분리자 리스트 역할
			v = vi.inflate(R.layout.row_mp3_standbylist_empty, null);
		} else {
			// 데이터 리스트
			v = vi.inflate(R.layout.row_mp3_standbylist, null);

			Mp3DownloadData data = mp3StandbyData.get(position);
			// Even positions get list_bgb_2 and odd ones get list_bgb_1, so position 1 gets
			// list_bgb_1.
			if (position % 2 == 0) {
				v.setBackgroundResource(R.drawable.list_bgb_2);
			} else {
				v.setBackgroundResource(R.drawable.list_bgb_1);
			}

			TextView numberTv = (TextView) v.findViewById(R.id.mp3standbylist_order_number);
			// The label is the position plus one, followed by a dot, so position 1 shows "2.".
			numberTv.setText(Integer.toString(position + 1) + ".");

			TextView titleView = (TextView) v.findViewById(R.id.mp3standbylist_title);
			titleView.setText(data.getTitle() + " / " + data.getSinger());
		}

		return v;
	}

}
