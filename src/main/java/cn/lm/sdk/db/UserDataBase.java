/*
 * Keeps each account that logged in on this device, one row per user id, so the most recent one
 * can be read back as a Session for automatic login. ApiClient.saveData calls save after each
 * login, SdkCenterManger.showloginView reads getLastSession when no session is set, and update
 * patches the signed-in account's row. All three are synchronized on the single instance, which
 * getInstance builds from the application context.
 */
package cn.lm.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.lm.sdk.CallbackResultService;
import cn.lm.sdk.entry.Session;

/**
 * 本地账号库 (SQLite): the accounts that logged in on this device, so that the last one can log
 * in again automatically.
 */
public class UserDataBase extends SQLiteOpenHelper {
    private static final String DB_NAME = "lm_sdk_user.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "user";

    private static UserDataBase instance;

    private UserDataBase(Context context) {
        // SQLiteOpenHelper opens the file lazily, and onCreate runs only the first time a readable
        // or writable database is asked for and none exists.
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized UserDataBase getInstance(Context context) {
        if (instance == null) {
            instance = new UserDataBase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // user_id is the primary key, so there is one row per account; login_time holds
        // milliseconds and orders getLastSession.
        db.execSQL("CREATE TABLE " + TABLE + " (user_id TEXT PRIMARY KEY, user_name TEXT, password TEXT,"
                + " mobile TEXT, login_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Keeps the account of a login; it becomes the last one. */
    public synchronized void save(Session session) {
        ContentValues values = new ContentValues();
        values.put("user_id", session.sessionId);
        values.put("user_name", session.userName);
        values.put("password", session.password);
        values.put("mobile", session.mobile);
        values.put("login_time", System.currentTimeMillis());
        // CONFLICT_REPLACE swaps out an existing row with the same user_id, so logging in again
        // refreshes login_time and makes that account the latest instead of adding a duplicate.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Writes the password or mobile that session carries (the other is null) into the signed-in
     * account.
     */
    public synchronized void update(Session session) {
        ContentValues values = new ContentValues();
        if (session.password != null) {
            values.put("password", session.password);
        }
        if (session.mobile != null) {
            values.put("mobile", session.mobile);
        }
        // Matches the signed-in account's id, so CallbackResultService.mSession must be set before
        // this is called; fields left null in session keep their stored values.
        getWritableDatabase().update(TABLE, values, "user_id = ?", new String[]{CallbackResultService.mSession.sessionId});
    }

    /** @return the account that logged in last, or null */
    public synchronized Session getLastSession() {
        // Newest login_time first with limit 1 gives only the latest row; an empty table yields no
        // row and so null.
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "login_time DESC", "1");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Session session = new Session();
            session.sessionId = cursor.getString(cursor.getColumnIndexOrThrow("user_id"));
            session.oldId = session.sessionId;
            session.userName = cursor.getString(cursor.getColumnIndexOrThrow("user_name"));
            session.password = cursor.getString(cursor.getColumnIndexOrThrow("password"));
            session.mobile = cursor.getString(cursor.getColumnIndexOrThrow("mobile"));
            return session;
        } finally {
            cursor.close();
        }
    }
}
