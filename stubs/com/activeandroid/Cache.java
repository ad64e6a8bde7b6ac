// Stand-in for ActiveAndroid's database holder: the SQLite database and the table of each Model class.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the app's database (file {@value #DATABASE_NAME}) and creates each model's table the first
 * time the class is used. {@link #initialize(Context)} is run by
 * {@link com.activeandroid.app.Application#onCreate()}.
 */
public final class Cache {

    static final String DATABASE_NAME = "Application.db";
    private static final int DATABASE_VERSION = 1;

    private static SQLiteOpenHelper helper;
    private static final Map<Class<?>, TableInfo> tables = new HashMap<>();

    private Cache() {
    }

    public static synchronized void initialize(Context context) {
        if (helper != null) {
            helper.close();
        }
        tables.clear();
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are made on first use of each model class, see getTableInfo.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized SQLiteDatabase openDatabase() {
        return helper.getWritableDatabase();
    }

    /** The table of {@code type}, created in the database if this is its first use since initialize. */
    public static synchronized TableInfo getTableInfo(Class<? extends Model> type) {
        TableInfo info = tables.get(type);
        if (info == null) {
            info = new TableInfo(type);
            SQLiteDatabase db = openDatabase();
            db.execSQL(info.getCreateSql());
            for (String sql : info.getIndexSql()) {
                db.execSQL(sql);
            }
            tables.put(type, info);
        }
        return info;
    }
}
