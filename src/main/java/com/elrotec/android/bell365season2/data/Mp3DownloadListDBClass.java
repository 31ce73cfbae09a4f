/*
 * Wraps a SQLite table of MP3 download entries. A nested SQLiteOpenHelper creates the table on
 * first use and recreates it on a version change, while instance methods insert, update, query and
 * delete rows. open() must run before any other call, since it builds the helper and the writable
 * database that every other method uses, and close() releases both. Rows start in state "E", get a
 * local-time usedate from the column default, and can be purged once they are older than
 * deleteLimitDate days.
 */
package com.elrotec.android.bell365season2.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elrotec.android.bell365season2.utils.LogUtil;

/**
 * Manager of download list. Use to get download status, delete download list, etc.
 * */
public class Mp3DownloadListDBClass {

    private static final String TAG = "[Mp3DownloadListDBClass]";

	private static final String DATABASE_NAME = "DownloadListDB";
	private static final String DATABASE_TABLE = "DownloadList";
	/**
	 * Raising this triggers onUpgrade, which drops the table, so every stored entry is lost.
	 */
	private static final int DATABASE_VERSION = 3;

	/**
	 * Age limit in days, used by deleteTimeoutDownloadList.
	 */
	public static final int deleteLimitDate = 30;

	public static final String KEY_ROWID = "_id";
	public static final String COLUME_CONINDEX = "mp3Id";
	public static final String COLUME_TITLE = "title";
	public static final String COLUME_SINGER = "singer";
	public static final String COLUME_FILESIZE = "fileSize";
	public static final String COLUME_FILENAME = "fileName";

	public static final String COLUME_FILEURL = "mp3UrlPath";
	public static final String COLUME_DOWNLOADSTATE ="nowState";
	public static final String COLUME_USEDATE = "usedate";
    public static final String COLUME_ALBUMNAME = "albumName";
	
	/**
	 * SQLite fills usedate with the local insert time because no insert sets it; nowState holds up
	 * to two characters.
	 */
	private static final String DATABASE_CREATE =
		"create table " + DATABASE_TABLE + " (_id integer primary key autoincrement , mp3Id int, title text, singer text, fileSize int, fileName text, mp3UrlPath text, nowState varchar(2), usedate date not null default (datetime('NOW','localtime')), albumName text );";
		
	private final Context downloadContext; 
	
	private DatabaseHelper mp3listDbHelper;
	private SQLiteDatabase downloadListDb;

    /**
     * 다운로드리스트 데이터베이스 헬퍼
     */
    private static class DatabaseHelper extends SQLiteOpenHelper 
    {

    	DatabaseHelper(Context ctx) 
    	{
    		super(ctx,DATABASE_NAME, null, DATABASE_VERSION);
    	}

    	@Override
    	public void onCreate(SQLiteDatabase db) 
    	{
    		db.execSQL(DATABASE_CREATE);
    	}

    	@Override
    	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
    	{ 
    		// Drops the table instead of migrating it, whatever oldVersion and newVersion are,
    		// then recreates it empty.
    		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
	         onCreate(db);
    	}
    }
	 public Mp3DownloadListDBClass(Context context)
	    {
		 	this.downloadContext =context;
	    }
	 /**
	  * Must be called before any other method; until then downloadListDb is null and every query
	  * throws NullPointerException. Returns this so construction and open can be chained.
	  */
	 public Mp3DownloadListDBClass open() throws SQLException
	    {
		    mp3listDbHelper = new DatabaseHelper(downloadContext);
		    downloadListDb = mp3listDbHelper.getWritableDatabase();
	        return this;
	    }
	    public void close()
	    {
	    	// Closes the database handle, then the helper; calling this before open() throws
	    	// because both fields are still null.
	    	downloadListDb.close();
	    	mp3listDbHelper.close();
	    }
		/**
		 * 다운로드 리스트 생성
		 */
	    public long createDownloadList(int mp3Id, String title, String singer, int fileSize, String fileName, String mp3UrlPath, String albumName)
	    {
	    	
	    	// No usedate is put, so the column default records the insert time; the result is the
	    	// new row id, or -1 if SQLite reports a failure.
	    	ContentValues initialValues = new ContentValues();
	    	initialValues.put(COLUME_CONINDEX, mp3Id);
	    	initialValues.put(COLUME_TITLE, title);
	    	initialValues.put(COLUME_SINGER, singer);
	    	initialValues.put(COLUME_FILESIZE, fileSize);
	    	initialValues.put(COLUME_FILENAME, fileName);
	    	initialValues.put(COLUME_FILEURL, mp3UrlPath);
	    	initialValues.put(COLUME_DOWNLOADSTATE, "E");
            initialValues.put(COLUME_ALBUMNAME, albumName);
	        return downloadListDb.insert(DATABASE_TABLE, null, initialValues);
	    }
		/**
		 * 기간 경과 지난 되었네 다운로드 리스트 삭제
		 * */
		public void deleteTimeoutDownloadList(){
			LogUtil.d(  "Delete deleteTimeoutDownloadList");
			// With deleteLimitDate 30 the clause reads datetime(datetime('NOW','localtime'),'-30
			// day') > usedate, which removes rows stamped more than 30 days before now.
			downloadListDb.delete(DATABASE_TABLE, " datetime(datetime('NOW','localtime'),'-"+deleteLimitDate+" day') > "+COLUME_USEDATE , null);
		}

		public void deleteAllDownloadList(){
			LogUtil.d(  "Delete All DownloadList");
			downloadListDb.delete(DATABASE_TABLE, null, null);

		}
	    /**
		 * 	다운로드 리스트 삭제
	     */
	    public boolean deleteDownloadList(long rowId)
	    {
		    LogUtil.d(  "Delete called value__" + rowId);
	        // True when at least one row with that _id was removed; rowId goes into the clause as
	        // a number.
	        return downloadListDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	    }
		/**
		 *   다운로드 상태 업데이트
	     */
	    public boolean  updataDownloadListState(long rowId, String state)
	    {
		    LogUtil.d(  "Update called value__" + rowId);
			ContentValues args = new ContentValues();
			args.put(COLUME_DOWNLOADSTATE, state);
			// True when a row with that _id was updated; state is stored exactly as given.
			return downloadListDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	    }
	    /**
		 * Get download list
	     */
	    public Cursor fetchAllDownloadList()
	    {

			// Returns all ten columns ordered by _id, which with autoincrement is insertion order;
			// the caller owns the cursor and must close it.
			return downloadListDb.query(DATABASE_TABLE, new String[] {KEY_ROWID,COLUME_CONINDEX,COLUME_TITLE,COLUME_SINGER,COLUME_FILESIZE,
	        		COLUME_FILENAME,COLUME_FILEURL,COLUME_DOWNLOADSTATE,COLUME_USEDATE,COLUME_ALBUMNAME}, null, null

	        		, null, null, KEY_ROWID, null);

	    }
	    /**
		 * 다운로드 리스트 가져오기 - 단일 조회
	     */
	    public Cursor fetchBookDownloadList(long rowId) throws SQLException 
	    {
	        Cursor mCursor =
	        	downloadListDb.query(true, DATABASE_TABLE, new String[] {KEY_ROWID,COLUME_CONINDEX,COLUME_TITLE,COLUME_SINGER,COLUME_FILESIZE
	                    ,COLUME_FILENAME,COLUME_FILEURL,COLUME_DOWNLOADSTATE,COLUME_USEDATE,COLUME_ALBUMNAME},
	                    KEY_ROWID + "=" + rowId, null,
	                    null, null, null, null);
	        // moveToFirst positions the cursor on the single match; when nothing matches, the
	        // cursor has zero rows, so callers must check the count before reading.
	        if (mCursor != null) {
	            mCursor.moveToFirst();
	        }
	        return mCursor;

	    }
	    /**
		 * 테이블 드랍
	     */
	    public void dropTable(){
	    	// Reuses onUpgrade with equal versions only to drop and recreate the table, which
	    	// empties it; requires open().
	    	mp3listDbHelper.onUpgrade(downloadListDb, DATABASE_VERSION, DATABASE_VERSION);
	    }
}
