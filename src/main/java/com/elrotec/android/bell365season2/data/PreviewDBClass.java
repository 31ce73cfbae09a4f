/*
 * Keeps a local SQLite history of previewed bells in two tables: a list table with each bell's
 * metadata and a timestamp, and a one-row table naming the bell marked as current. open() must run
 * first, since it picks where the database file lives, builds the helper, obtains the writable
 * handle that every other method uses and ensures the current-bell table exists. insertList moves
 * a bell to the newest position, trims the list at 100 rows and marks that bell current, and
 * close() releases the handle. The counting and lookup methods log and swallow errors and fall
 * back to 0 or an empty string.
 */
package com.elrotec.android.bell365season2.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.elrotec.android.bell365season2.App;
import com.elrotec.android.bell365season2.R;
import com.elrotec.android.bell365season2.utils.LogUtil;

import java.io.File;

public class PreviewDBClass {

    /**
     * Column names shared by both CREATE statements, the queries below and any caller reading the
     * cursor from fetchAllList.
     */
    public static final String KEY_ROWID = "_id";
    public static final String COLUME_BELL_INDEX = "bellIdx";
    public static final String COLUME_BELL_SEC = "sec";
    public static final String COLUME_BELL_PARAM = "param";
    public static final String COLUME_IMAGE = "image";
    public static final String COLUME_TITLE = "title";
    public static final String COLUME_ALBUM = "album";
    public static final String COLUME_SINGER = "singer";
    public static final String COLUME_USEDATE = "usedate";

    private static final String TAG = "[PreviewDBClass]";

    /**
     * File name only: in scoped-storage mode the helper resolves it inside the app's own database
     * directory, otherwise open() prefixes it with an external or cache path.
     */
    private static final String databaseName = "priview.db";
    private static final String DATABASE_TABLE = "TBL_PREVIEW_LIST";
    /**
     * Holds at most one row after insertList or insertNewLast, because both clear it before
     * inserting.
     */
    private static final String DATABASE_TABLE_CDATA = "TBL_PREVIEW_CURRENT";
    /**
     * Passed to both helper constructors; a stored version lower than this makes SQLiteOpenHelper
     * call onUpgrade, which rebuilds only the list table.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Full path of the file in legacy storage mode; stays empty when scoped storage is used.
     */
    private String DATABASE_NAME = "";

    private DatabaseHelper previewDbHelper;

    /**
     * Null until open(), and every query and delete method dereferences it, so calling them before
     * open() throws.
     */
    private SQLiteDatabase previewListDb;
    private final Context previewContext;

    // Selection Table 넣기 위한 TEXT
    private static final String DATABASE_CREATE = "create table " + DATABASE_TABLE + " ("
            + KEY_ROWID + " integer primary key autoincrement , "
            + COLUME_BELL_INDEX + " text, "
            + COLUME_BELL_SEC + " text, "
            + COLUME_BELL_PARAM + " text, "
            + COLUME_IMAGE + " text, "
            + COLUME_TITLE + " text, "
            + COLUME_ALBUM + " text, "
            + COLUME_SINGER + " text, "
            + COLUME_USEDATE + " date not null default (datetime('NOW','localtime'))"
            + ");";

    /**
     * IF NOT EXISTS lets open() run this on every start, and lets onCreate run it again after
     * onUpgrade without failing when the table is already there.
     */
    private static final String DATABASE_CREATE_CDATA = "create table IF NOT EXISTS " + DATABASE_TABLE_CDATA
            + " (" + KEY_ROWID + " integer primary key autoincrement , "
            + COLUME_BELL_INDEX + " text "
            + ");";

    public PreviewDBClass(Context c) {
        previewContext = c;
    }

    /**
     * Runs on every open so the current-bell table exists even when onCreate did not run during
     * this open; errors are only logged.
     */
    private void createCdataTable(){
        try{
            previewListDb.execSQL(DATABASE_CREATE_CDATA);
        }catch (Throwable e){
            LogUtil.e(e);
        }
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public PreviewDBClass open() throws SQLException {

        LogUtil.d("==========DB open==========");
        // In scoped mode the helper gets the bare file name; otherwise the database lives in a db
        // folder under the app directory and is passed as an absolute path.
        if (App.isScopedStorageMode()) {
            previewDbHelper = new DatabaseHelper(previewContext);
        } else {
            File dbDir = new File(getAppFileDirectory() + File.separator + "db");
            // mkdir creates only this last level; its parent was already created by
            // getAppFileDirectory.
            if (!dbDir.exists()) {
                // Db Dir 디렉토리가 만들어 놓은 데이터가 없으면 폴더부터 만든다.
                dbDir.mkdir();
            }
            LogUtil.i("dbDir = " + dbDir.getAbsolutePath());

            DATABASE_NAME = dbDir.getAbsolutePath() + File.separator + databaseName;
            previewDbHelper = new DatabaseHelper(previewContext, DATABASE_NAME);
        }
        // getWritableDatabase creates the file and calls onCreate on first use, or calls onUpgrade
        // if the stored version is lower.
        previewListDb = previewDbHelper.getWritableDatabase();
        createCdataTable();
        return this;
    }

    /**
     * Requires a prior open(), because both fields are null before that.
     */
    public void close() {
        previewListDb.close();
        previewDbHelper.close();
        LogUtil.d("==========DB close==========");
    }

    /**
     * Uses the external storage root plus the app path from resources when media is mounted, and
     * the private cache dir otherwise. A missing directory is created with its parents, and the
     * result of mkdirs is only logged.
     */
    private String getAppFileDirectory() {
        File dir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = new File(Environment.getExternalStorageDirectory(), previewContext.getString(R.string.path_bell365_new));
        } else {
            dir = previewContext.getCacheDir();
        }
        LogUtil.d("dir.exists() = " + dir.exists());
        if (!dir.exists()) {
            boolean isMkDir = dir.mkdirs();
            LogUtil.d("isMkDir = " + isMkDir);
        }
        return dir.getAbsolutePath();
    }

    /**
     * One constructor takes the bare file name and the other takes the absolute path built in
     * open(); the parameter of the second shadows the static name.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, databaseName, null, DATABASE_VERSION);
        }

        DatabaseHelper(Context context, String databaseName) {
            super(context, databaseName, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
            db.execSQL(DATABASE_CREATE_CDATA);
            LogUtil.d("==========DB onCreate==========");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only the list table is dropped. onCreate then recreates it, and its IF NOT EXISTS
            // leaves the current-bell table and its row in place.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
            LogUtil.d("==========DB onUpgrade==========");
        }

    }

    /**
     * Re-inserting a known bell first removes its old rows, so it reappears with a fresh usedate
     * at the top of fetchAllList. Returns the new row id, or -1 when SQLiteDatabase.insert reports
     * a failure.
     */
    public long insertList(PreviewDataResponse value) {
        LogUtil.d("Insert called value__"+value.toString());

        if(countTrainingList(value.getBellId()) > 0){
            deleteBellIdList(value.getBellId());
        }

        // Example: with 100 rows and a new bell id, 100 > 99 holds, every row of the bell with the
        // oldest usedate is removed, and the insert below brings the table back to 100.
        if(countTrainingAllList() > 99){
            String lastBellIdx = countTopBellIdx();
            // An empty id means the lookup failed and the error was swallowed, so nothing is
            // trimmed.
            if(!lastBellIdx.equals("")){
                deleteBellIdList(lastBellIdx);
            }
        }
        // Clearing before inserting keeps the current-bell table at a single row.
        try {
            previewListDb.delete(DATABASE_TABLE_CDATA, null, null);
        } catch (Exception e) {
            LogUtil.e(e);
        }

        ContentValues previewCdata = new ContentValues();
        previewCdata.put(COLUME_BELL_INDEX, value.getBellId());
        previewListDb.insert(DATABASE_TABLE_CDATA, null, previewCdata);

        // usedate is left out so the column default stamps the local time.
        ContentValues previewData = new ContentValues();
        previewData.put(COLUME_BELL_INDEX, value.getBellId());
        previewData.put(COLUME_BELL_SEC, value.getSec());
        previewData.put(COLUME_BELL_PARAM, value.getParam());
        previewData.put(COLUME_IMAGE, value.getImage());
        previewData.put(COLUME_TITLE, value.getTitle());
        previewData.put(COLUME_ALBUM, value.getAlbum());
        previewData.put(COLUME_SINGER, value.getSinger());

        return previewListDb.insert(DATABASE_TABLE, null, previewData);
    }

    /**
     * Both deletes run in one transaction and commit together. A failure on the current-bell table
     * is logged and the list delete still runs. Returns true when at least one list row matched,
     * and a null id becomes the text "null" through String.valueOf.
     */
    public boolean deleteBellIdList(String bellIdx) {
        LogUtil.d("Delete called deleteBellIdList value__"+ bellIdx);

        String[] whereArgs = new String[]{String.valueOf(bellIdx)};

        // 트랜잭션 초기화 SQLite
        previewListDb.beginTransaction();

        try {
            previewListDb.delete(DATABASE_TABLE_CDATA, COLUME_BELL_INDEX + "=?", whereArgs);
        } catch (Exception e) {
            LogUtil.e(e);
        }

        boolean result = previewListDb.delete(DATABASE_TABLE, COLUME_BELL_INDEX + "=?", whereArgs) > 0;
        previewListDb.setTransactionSuccessful();// 트랜잭션 적용
        previewListDb.endTransaction(); // 트랜잭션 종료
        return result;
    }

    /**
     * Empties both tables in one transaction and returns true only if the list table had rows.
     */
    public boolean deleteAllBellList() {
        LogUtil.d("Delete called deleteAllBellList value__");

        // 트랜잭션 초기화 SQLite
        previewListDb.beginTransaction();

        previewListDb.delete(DATABASE_TABLE_CDATA, null, null);
        try {
            previewListDb.delete(DATABASE_TABLE_CDATA, null, null);
        } catch (Exception e) {
            LogUtil.e(e);
        }

        boolean result =  previewListDb.delete(DATABASE_TABLE, null, null) > 0;
        previewListDb.setTransactionSuccessful();// 트랜잭션 적용
        previewListDb.endTransaction(); // 트랜잭션 종료
        return result;
    }

    /**
     * Returns rows newest first by usedate; the caller owns the cursor and must close it.
     */
    public Cursor fetchAllList() {
        return previewListDb.rawQuery("select * from " + DATABASE_TABLE + " order by " + COLUME_USEDATE + " DESC ", null);
    }

    /**
     * Counts the list rows for one bell id, returning 0 when none match or the query throws.
     */
    public int countTrainingList(String bellIdx) throws SQLException{

        int count = 0;
        try {
            Cursor cursor =previewListDb.rawQuery("select count(*) from "+DATABASE_TABLE+" where "+COLUME_BELL_INDEX+"=?",new String[]{String.valueOf(bellIdx)});
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
            LogUtil.i("count=" + count);
        } catch (Exception e) {
            LogUtil.e(e);
        }

        return count;
    }

    /**
     * Counts all list rows for the 100-row cap in insertList, returning 0 on error.
     */
    public int countTrainingAllList() throws SQLException{
        int count = 0;
        try {
            Cursor cursor =previewListDb.rawQuery("select count(*) from "+DATABASE_TABLE,null);
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
            LogUtil.i("count="+count);
        } catch (Exception e) {
            LogUtil.e(e);
        }

        return count;
    }

    /**
     * Returns the bell id of the row with the earliest usedate. On an empty table getString
     * throws, the exception is caught, and the result stays empty.
     */
    public String countTopBellIdx() throws SQLException{
        String bellId = "";
        try {
            Cursor cursor =previewListDb.rawQuery("select "+COLUME_BELL_INDEX+" from "+DATABASE_TABLE+" order by "+COLUME_USEDATE+" ASC LIMIT 1",null);
            cursor.moveToFirst();
            bellId = cursor.getString(0);
            cursor.close();
            LogUtil.i("bellId="+bellId);
        } catch (Exception e) {
            LogUtil.e(e);
        }

        return bellId;
    }

    /**
     * Calls onUpgrade with equal versions to rebuild the list table in place; the current-bell row
     * is kept.
     */
    public void dropTable() {
        String oldVersion = "1";
        String newVersion = "1";
        previewDbHelper.onUpgrade(previewListDb, Integer.parseInt(oldVersion), Integer.parseInt(newVersion));
    }

    /**
     * Reads the id stored by insertList or insertNewLast, and returns an empty string when the
     * table has no row.
     */
    public String getLastBellIdx() {
        String bellId = "";
        try {
            Cursor cursor =previewListDb.rawQuery("select "+COLUME_BELL_INDEX+" from "+DATABASE_TABLE_CDATA+" ",null);
            if (cursor.moveToFirst()) bellId = cursor.getString(0);
            cursor.close();
            LogUtil.i("bellId="+bellId);
        } catch (Exception e) {
            LogUtil.e(e);
        }

        return bellId;
    }

    /**
     * Marks a bell as current without touching the list table. bellIdx must not be null, because
     * toString is called on it for the log line.
     */
    public void insertNewLast(String bellIdx) {
        LogUtil.d("Insert called value__"+bellIdx.toString());
        try {
            previewListDb.delete(DATABASE_TABLE_CDATA, null, null);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        ContentValues initialValues = new ContentValues();
        initialValues.put(COLUME_BELL_INDEX, bellIdx);
        previewListDb.insert(DATABASE_TABLE_CDATA, null, initialValues);
    }
}
