// Stand-in for ActiveAndroid's From: the table, conditions and order of a Select or Delete.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions are SQL with {@code ?} placeholders; their values are passed to SQLite as arguments
 * (as strings, which SQLite converts to the column's type when comparing). where and and conditions
 * are joined with AND.
 */
public class From<T extends Model> {

    private final Class<T> type;
    private final boolean delete;
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<>();
    private String orderBy;

    From(Class<T> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public From<T> where(String clause, Object... values) {
        return and(clause, values);
    }

    public From<T> and(String clause, Object... values) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append('(').append(clause).append(')');
        for (Object value : values) {
            args.add(String.valueOf(value));
        }
        return this;
    }

    public From<T> orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /** The matching rows for a Select; for a Delete, deletes the matching rows and returns null. */
    public List<T> execute() {
        TableInfo info = Cache.getTableInfo(type);
        SQLiteDatabase db = Cache.openDatabase();
        String selection = where.length() > 0 ? where.toString() : null;
        String[] selectionArgs = args.toArray(new String[0]);
        if (delete) {
            db.delete(info.getTableName(), selection, selectionArgs);
            return null;
        }
        return query(info, db, selection, selectionArgs, null);
    }

    /** The first matching row, or null when none matches. */
    public T executeSingle() {
        TableInfo info = Cache.getTableInfo(type);
        SQLiteDatabase db = Cache.openDatabase();
        String selection = where.length() > 0 ? where.toString() : null;
        List<T> rows = query(info, db, selection, args.toArray(new String[0]), "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    private List<T> query(TableInfo info, SQLiteDatabase db, String selection, String[] selectionArgs,
                          String limit) {
        List<T> rows = new ArrayList<>();
        Cursor cursor = db.query(info.getTableName(), null, selection, selectionArgs, null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                rows.add(info.<T>load(cursor));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}
