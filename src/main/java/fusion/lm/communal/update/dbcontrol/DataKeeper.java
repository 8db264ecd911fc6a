/*
 * Keeps download records in a SQLite table with one row per task id, so a download can resume from
 * its stored byte count. saveDownLoadInfo writes a whole SQLDownLoadInfo as a row, getDownLoadInfo
 * reads it back and deleteDownLoadInfo removes it. All three are synchronized on the helper, so
 * calls on one instance from different threads run one at a time.
 */
package fusion.lm.communal.update.dbcontrol;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import fusion.lm.communal.update.dbcontrol.bean.SQLDownLoadInfo;

/**
 * The download table: one row per task, kept after a pause (and after the end) so that a later
 * start goes on from the stored size.
 */
public class DataKeeper extends SQLiteOpenHelper {
    private static final String DB_NAME = "fusion_download.db";
    /**
     * Raising this makes onUpgrade run, and onUpgrade drops every stored record.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE = "downloadinfo";

    public DataKeeper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // taskID is the primary key, so a task has at most one row; the replace in
        // saveDownLoadInfo depends on this.
        db.execSQL("CREATE TABLE " + TABLE + " (taskID TEXT PRIMARY KEY, url TEXT, filePath TEXT, "
                + "fileName TEXT, fileSize INTEGER, downloadSize INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Progress is not migrated: the table is dropped and rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public synchronized void saveDownLoadInfo(SQLDownLoadInfo info) {
        ContentValues values = new ContentValues();
        values.put("taskID", info.getTaskID());
        values.put("url", info.getUrl());
        values.put("filePath", info.getFilePath());
        values.put("fileName", info.getFileName());
        values.put("fileSize", info.getFileSize());
        values.put("downloadSize", info.getDownloadSize());
        // With CONFLICT_REPLACE, a second save for the same task replaces the row instead of
        // failing. For example, saving downloadSize 500 and then 800 leaves one row with 800, and
        // every column comes from the new info.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** null when no record is kept for the task. */
    public synchronized SQLDownLoadInfo getDownLoadInfo(String taskID) {
        // The task id is bound as a selection argument rather than joined into the SQL text.
        Cursor cursor = getReadableDatabase().query(TABLE, null, "taskID = ?", new String[]{taskID}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            SQLDownLoadInfo info = new SQLDownLoadInfo();
            info.setTaskID(cursor.getString(cursor.getColumnIndex("taskID")));
            info.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            info.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
            info.setFileName(cursor.getString(cursor.getColumnIndex("fileName")));
            info.setFileSize(cursor.getLong(cursor.getColumnIndex("fileSize")));
            info.setDownloadSize(cursor.getLong(cursor.getColumnIndex("downloadSize")));
            return info;
        } finally {
            // Runs on both return paths and when reading a column throws.
            cursor.close();
        }
    }

    public synchronized void deleteDownLoadInfo(String taskID) {
        // Deleting a task that has no row changes nothing.
        getWritableDatabase().delete(TABLE, "taskID = ?", new String[]{taskID});
    }
}
