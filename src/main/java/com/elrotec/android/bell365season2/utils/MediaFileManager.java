/*
 * Collects MediaInfo records describing audio files. getBell365Mp3FileInfos depends on
 * App.isScopedStorageMode: it either scans two storage folders on disk through
 * getLegacyMp3FileInfos or asks ScopedStorageUtil, and then orders the result newest first.
 * getMediaFileInfos first checks that RingtoneManager reports any sounds. It then merges
 * loadMediaInfos results for the external and internal MediaStore audio tables, and loadMediaInfos
 * either queries the content resolver itself or delegates to ScopedStorageUtil, using the same
 * mode flag. Methods that read context need the Context constructor, because the no-argument one
 * leaves it null.
 */
package com.elrotec.android.bell365season2.utils;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.elrotec.android.bell365season2.App;
import com.elrotec.android.bell365season2.R;
import com.elrotec.android.bell365season2.data.SaveForderData;
import com.elrotec.android.bell365season2.io.filter.Mp3FileNameFilter;
import com.elrotec.android.bell365season2.media.MediaInfo;
import com.elrotec.android.bell365season2.storage.ScopedStorageUtil;

import java.io.File;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;

public class MediaFileManager {
	
	private static final String TAG = "[MediaFileManager]";
	private Context context = null;
	
	
	private static final Comparator<MediaInfo> sortComparator = new Comparator<MediaInfo>() {
		private final Collator collator = Collator.getInstance();
		
		public int compare(MediaInfo arg0, MediaInfo arg1) {
			return collator.compare(arg0.getMediaId(), arg1.getMediaId());
		}
	};

	// 등록날짜 기준 정렬
	private static final Comparator<MediaInfo> sortDateComparator = new Comparator<MediaInfo>() {
		// Compares the added-date strings with a locale Collator. The legacy path writes them as
		// yyyy-MM-dd HH:mm:ss, fixed width with the largest unit first, so text order follows time
		// order.
		private final Collator collator = Collator.getInstance();
	
		public int compare(MediaInfo arg0, MediaInfo arg1) {
			return collator.compare(arg0.getAddedDate(), arg1.getAddedDate());
		}
	};

	
	public MediaFileManager() {
	}
	
	public MediaFileManager(Context c) {
		this.context = c;
	}
	
	
	
	/**
	 * <pre>
	 * bell365 mp3 파일들의 정보들을 보여준다.
	 */
	public ArrayList<MediaInfo> getBell365Mp3FileInfos() {
		LogUtil.d("getBell365Mp3FileInfos");
		ArrayList<MediaInfo> infos = null;
		
		// Every exception is swallowed. If the lookup throws or returns null, the method returns
		// null, because sorting a null list throws and that is caught too, so callers must handle
		// null.
		try {
			
			// 레거시 모드에서는 저장 경로의 파일들로 목록을 만든다.
			if(!App.isScopedStorageMode()) {
				infos = getLegacyMp3FileInfos();
			}else {
				String mp3Path = context.getString(R.string.path_mp3_repo);
				LogUtil.d("mp3Path : " + mp3Path);
				infos = ScopedStorageUtil.getInstance(context).getMediaStoreFileListMp3(mp3Path);
			}
			
			// 등록날짜기준으로 최신 것 부터 보여주기 위해 정렬
			Collections.sort(infos, sortDateComparator);
			// Sorting ascending by date and then reversing gives newest first; entries with equal
			// dates end up in the reverse of their sorted order.
			Collections.reverse(infos);
		}catch(Exception e) {
			
		}
		
		return infos;
	}
	
	
	
	/**
	 * <pre>
	 * 레거시 모드 버젼에서 bell365 mp3 파일들의 정보들을 보여준다.
	 */
	public ArrayList<MediaInfo> getLegacyMp3FileInfos(){
		
		// External Path
		String externalPath = SaveForderData.EXTERNAL_ROOT_PATH;
		// Two subfolders under the external root are scanned, the old one first, so files from the
		// old location come before those from the new one.
		String pathO = externalPath + context.getString(R.string.path_mp3_repo_old);
		String pathN = externalPath + context.getString(R.string.path_mp3_repo_new);
		
		ArrayList<MediaInfo> mp3Infos = new ArrayList<>();
		
		// 날짜 형식 변환
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// One Calendar and one formatter are reused for every file; each date is the file's
		// last-modified time in the default time zone.
		Calendar cal = new GregorianCalendar();
		
		// 기존 저장 경로
		try {
			File m = new File(pathO);
			// listFiles returns null when the folder is missing or unreadable. That makes this
			// line throw, and the catch swallows it, so this folder adds nothing. The logged count
			// covers all files, not only mp3 files.
			LogUtil.d("file count : " + m.listFiles().length);
			for(File f: m.listFiles(new Mp3FileNameFilter())) {
				MediaInfo mi = new MediaInfo();
				mi.setTitle(f.getName());
				// K 단위로 용량 표시
				String fileSize = String.format("%,dk", f.length()/1024);
				mi.setFileSize(fileSize);
				mi.setPath(f.getPath());
				// The Uri field holds the plain file path here, not a content URI.
				mi.setUri(f.getPath());
				cal.setTimeInMillis(f.lastModified());
				mi.setAddedDate(sdf.format(cal.getTime()));
				
				LogUtil.d(mi.toString());
				mp3Infos.add(mi);
			}
		}catch(Exception e) {
			
		}
		
		
		// 새로운 저장 경로
		try {
			// This scan has its own try block, so a failure in the old folder does not stop the
			// new folder from being listed.
			File m = new File(pathN);
			LogUtil.d("file count : " + m.listFiles().length);
			for(File f: m.listFiles(new Mp3FileNameFilter())) {
				MediaInfo mi = new MediaInfo();
				mi.setTitle(f.getName());
				// K 단위로 용량 표시
				String fileSize = String.format("%,dk", f.length()/1024);
				mi.setFileSize(fileSize);
				mi.setPath(f.getPath());
				mi.setUri(f.getPath());
				cal.setTimeInMillis(f.lastModified());
				mi.setAddedDate(sdf.format(cal.getTime()));
				
				LogUtil.d(mi.toString());
				mp3Infos.add(mi);
			}
		}catch(Exception e) {
			
		}
		
		
		return mp3Infos;
	}
	
	
	
	/**
	 * <pre>
	 * 기기의 external, internal 미디어 파일들의 정보들을 보여준다.
	 */
	public ArrayList<MediaInfo> getMediaFileInfos(int type) {
		LogUtil.d("getMediaFileInfos = " + type);
		// This cursor is used only for its row count. When RingtoneManager reports no sounds, no
		// MediaStore query runs and an empty list is returned.
		Cursor cursor = (new RingtoneManager(context)).getCursor();
		
		int rCnt = cursor.getCount();
		LogUtil.d("ringtone count : " + rCnt);
		
		ArrayList<MediaInfo> mediaInfos = new ArrayList<>();
		if(rCnt > 0) {
			cursor.getColumnNames();
			// The cursor is closed and set to null here, so the check after the branch only closes
			// it when the branch was skipped.
			cursor.close();
			cursor = null;
			LogUtil.d("**************************************");
			
			
			// Both audio tables are read, external first, and their entries are appended in that
			// order.
			Uri exmedia = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			Uri inmedia = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
			
			
			// External Media cards에 존재하는 미디어 파일들의 메타정보들
			ArrayList<MediaInfo> externalMediaInfos = loadMediaInfos(type, exmedia); 
			LogUtil.d("external media count : " + externalMediaInfos.size());
			if(externalMediaInfos != null) {
				mediaInfos.addAll(externalMediaInfos);
			}
			
			
			// Internal Media Cards 존재하는 미디어 파일들의 메타정보들
			ArrayList<MediaInfo> internalMediaInfos = loadMediaInfos(type, inmedia);
			LogUtil.d("internal media count : " + internalMediaInfos.size());
			if(internalMediaInfos != null) {
				mediaInfos.addAll(internalMediaInfos);
			}
			
		}
		if (cursor != null) cursor.close();
		
		return mediaInfos;
	}
	
	
	
	
	
	/**
	 * Lists the audio rows of one MediaStore table, filtered by sound type. type is matched
	 * against the RingtoneManager ringtone, notification and alarm constants; any other value
	 * leaves the selection null, so every audio row is returned. In scoped storage mode the whole
	 * job goes to ScopedStorageUtil.
	 */
	private ArrayList<MediaInfo> loadMediaInfos(int type, Uri media) {
		
		if(!App.isScopedStorageMode()) {
			ArrayList<MediaInfo> mediaInfos = new  ArrayList<>(); // internal, external 각각의 정보들을 담을 리스트 
			Cursor cursor = null;
			
			String select = null;
			
			// 찾고자 하는 association type
			if(type == RingtoneManager.TYPE_RINGTONE){
				select = "is_ringtone=1";
			}else if(type == RingtoneManager.TYPE_NOTIFICATION){
				select = "is_notification=1";
			}else if(type == RingtoneManager.TYPE_ALARM){
				select = "is_alarm=1";
			}
			
			
			// Column order matters: the loop reads the flags from indexes 4 to 6, the id from 0,
			// the name from 1, the file path from 2 and the size from 3.
			String [] proj = {
					MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.DISPLAY_NAME,
					MediaStore.Audio.Media.DATA,
					MediaStore.Audio.Media.SIZE,
					MediaStore.Audio.Media.IS_RINGTONE,
					MediaStore.Audio.Media.IS_NOTIFICATION,
					MediaStore.Audio.Media.IS_ALARM,
			};
			
			
			
			try{
				// Rows come highest _ID first.
				cursor = context.getContentResolver().query(media, proj, select, null, MediaStore.Audio.Media._ID + " DESC");
				cursor.getColumnNames();
				
				// The buffers are reused across rows and cleared at the end of each pass, so
				// values from one row do not carry into the next.
				StringBuffer data = new StringBuffer();
				StringBuffer uri = new StringBuffer();
				StringBuffer path = new StringBuffer();
				StringBuffer size = new StringBuffer();
				
				while(cursor.moveToNext()){
					int isRingtone = cursor.getInt(cursor.getColumnIndex(proj[4]));
					int isNotification = cursor.getInt(cursor.getColumnIndex(proj[5]));
					int isAlarm = cursor.getInt(cursor.getColumnIndex(proj[6]));
					
					int id = cursor.getInt(cursor.getColumnIndex(proj[0]));
					
					data.append(cursor.getString(cursor.getColumnIndex(proj[1])));
					
					path.append(cursor.getString(cursor.getColumnIndex(proj[2])));
					
					// Content URI for the row: the table URI with the id as its last segment, so
					// id 42 becomes .../42 under the given table.
					uri.append(Uri.withAppendedPath(media, Integer.toString(id) ));
					
					// SIZE is read as an int, divided by 1024 and grouped like the legacy sizes,
					// so 2,048,000 bytes becomes "2,000k".
					size.append(String.format("%,dk",cursor.getInt(cursor.getColumnIndex(proj[3]))/1024));
					
					
					MediaInfo mediaInfo = new MediaInfo();
					mediaInfo.setMediaId(id);
					mediaInfo.setTitle(data.toString());
					mediaInfo.setPath(path.toString());
					mediaInfo.setFileSize(size.toString());
					mediaInfo.setUri(uri.toString());
					mediaInfo.setIsRingtone(isRingtone);
					mediaInfo.setIsNotification(isNotification);
					mediaInfo.setIsAlarm(isAlarm);
					
					LogUtil.d("*----------------------*");
					LogUtil.d(mediaInfo.toString());
					LogUtil.d("*----------------------*");
					
					
					mediaInfos.add(mediaInfo);
					
					
					data.delete(0, data.length());
					uri.delete(0, uri.length());
					path.delete(0, path.length());
					size.delete(0, size.length());

				}
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}

			return mediaInfos;
		}else {
			return ScopedStorageUtil.getInstance(context).getMediaStoreFileListBell(type, media);
		}
	}
	
}
