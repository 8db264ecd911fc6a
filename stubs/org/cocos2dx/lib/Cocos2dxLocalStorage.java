/*
 * Stand-in for the Cocos2d-x engine's local storage, which can't be had here: not the real engine.
 * It stores key/value pairs in an SQLite table of the host activity's database, as the game's
 * script storage would.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Cocos2dxLocalStorage {

    private static SQLiteDatabase database;
    private static String tableName;

    /** Opens (or creates) the database and its table; call after the activity's onCreate. */
    public static boolean init(String dbName, String table) {
        Context context = Cocos2dxActivity.getContext();
        if (context == null) {
            return false;
        }
        tableName = table;
        database = new SQLiteOpenHelper(context, dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "(key TEXT PRIMARY KEY, value TEXT)");
        return true;
    }

    public static void setItem(String key, String value) {
        if (database == null) {
            return;
        }
        database.execSQL("REPLACE INTO " + tableName + "(key, value) VALUES (?, ?)", new Object[]{key, value});
    }
}
