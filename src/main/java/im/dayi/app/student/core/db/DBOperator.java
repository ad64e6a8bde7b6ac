/*
 * Runs SQLite work against the database file path given at construction. Each statement method
 * opens a fresh connection through openDB, executes, and closes it in a finally block, so no
 * connection is kept between calls. The batch methods put their statements in one transaction so
 * they commit together or not at all. openQuery instead hands the open connection to the returned
 * cursor, whose close releases both. Failures are rethrown as DBException.
 */
package im.dayi.app.student.core.db;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import im.dayi.app.student.exception.DBException;

import java.io.File;
import java.util.List;

/**
 * Database Operator
 */
public class DBOperator {
    private String fileName = "";

    public DBOperator(String pFileName) {
        fileName = pFileName;
    }

    /**
     * Returns an open handle that the caller owns and must close, for example with closeDB. When
     * opening throws, db is still null, so the close branch is skipped and only the DBException is
     * raised.
     */
    public SQLiteDatabase openOrCreateDB() throws DBException {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(this.fileName, null);
        } catch (Exception e) {
            if (db != null) {
                db.close();
            }
            throw new DBException(e);
        }
        return db;
    }

    /**
     * Opens read-write when the file exists and creates it otherwise. It is synchronized on this
     * instance, and execQuery(String) holds the same lock while calling it, which Java's reentrant
     * monitors allow.
     */
    public synchronized SQLiteDatabase openDB() throws DBException {
        SQLiteDatabase db = null;
        try {
            File mFile = new File(fileName);
            if (mFile.exists()) {
                db = SQLiteDatabase.openDatabase(fileName, null, SQLiteDatabase.OPEN_READWRITE);
            } else {
                db = SQLiteDatabase.openOrCreateDatabase(fileName, null);
            }

        } catch (Exception e) {
            throw new DBException(e);
        }
        return db;
    }

    public void closeDB(SQLiteDatabase pDb) throws DBException {
        try {
            pDb.close();
        } catch (Exception e) {
            throw new DBException(e);
        }
    }

    /**
     * Returns true when there was no file to delete or the delete succeeded, and false only when
     * an existing file could not be removed.
     */
    public boolean deleteDB() throws DBException {
        try {
            boolean flag = true;
            File mFile = new File(fileName);
            if (mFile.exists()) {
                flag = mFile.delete();
            }

            return flag;
        } catch (Exception e) {
            throw new DBException(e);
        }
    }

    public synchronized void execQuery(String pSql) throws DBException {
        SQLiteDatabase db = null;
        try {
            db = openDB();
            db.execSQL(pSql);
        } catch (Exception e) {
            throw new DBException(e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public void batchExecQuery(List<String> sqlList) throws DBException {
        SQLiteDatabase db = null;
        try {
            db = openDB();
            // All statements share this transaction. If any execSQL throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back the earlier ones
            // too. With three statements where the second fails, the first is undone.
            db.beginTransaction(); // 手动设置开始事务
            for (String sql : sqlList) {
                db.execSQL(sql);
            }
            db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        } catch (Exception e) {
            throw new DBException(e);
        } finally {
            if (db != null) {
                // endTransaction must run before close, because it is what commits or rolls back
                // the transaction begun above.
                db.endTransaction(); // 处理完成
                db.close();
            }
        }
    }

    public void batchExecQuery(String[] sqlArray) throws DBException {
        SQLiteDatabase db = null;
        try {
            db = openDB();
            db.beginTransaction(); // 手动设置开始事务
            for (String sql : sqlArray) {
                db.execSQL(sql);
            }
            db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        } catch (Exception e) {
            throw new DBException(e);
        } finally {
            if (db != null) {
                db.endTransaction(); // 处理完成
                db.close();
            }
        }
    }

    /**
     * Each BatchSql supplies one statement and its bind arguments; the same all-or-nothing
     * transaction applies.
     */
    public void batchExecQueryWithArgs(List<BatchSql> batchSql) throws DBException {
        SQLiteDatabase db = null;
        try {
            db = openDB();
            db.beginTransaction(); // 手动设置开始事务
            for (BatchSql map : batchSql) {
                db.execSQL(map.getSql(), map.getParams());
            }
            db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        } catch (Exception e) {
            throw new DBException(e);
        } finally {
            if (db != null) {
                db.endTransaction(); // 处理完成
                db.close();
            }
        }
    }

    public void execQuery(String pSql, String[] params) throws DBException {
        SQLiteDatabase db = null;
        try {
            db = openDB();
            db.execSQL(pSql, (Object[]) params);
        } catch (Exception e) {
            throw new DBException(e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public void execQuery(String pSql, Object[] params) throws DBException {
        SQLiteDatabase db = null;
        try {
            db = openDB();
            db.execSQL(pSql, params);
        } catch (Exception e) {
            throw new DBException(e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Unlike the other methods, this leaves the connection open after returning. The wrapper's
     * close closes the cursor and then the database, so the connection stays open until the caller
     * closes the cursor. moveToFirst places the cursor on the first row, if any.
     */
    public Cursor openQuery(String pSql, String[] params) throws DBException {
        SQLiteDatabase db = null;
        try {
            db = openDB();
            Cursor cursor = db.rawQuery(pSql, params);
            cursor.moveToFirst();
            final SQLiteDatabase openDb = db;
            return new CursorWrapper(cursor) {
                @Override
                public void close() {
                    super.close();
                    openDb.close();
                }
            };
        } catch (Exception e) {
            // No wrapper was returned, so nothing else will close this connection.
            if (db != null) {
                db.close();
            }
            throw new DBException(e);
        }
    }

    /**
     * Counts sqlite_master rows whose tbl_name matches, which covers the table and any index or
     * trigger on it. Closing the wrapped cursor also closes the database. Any failure is swallowed
     * and reported as false.
     */
    public boolean isTableExists(String tableName) throws DBException {
        boolean result = false;
        try {
            String sql = "SELECT * FROM sqlite_master WHERE tbl_name=?";
            Cursor c = openQuery(sql, new String[] { tableName });
            int iCount = c.getCount();
            c.close();
            result = iCount > 0;
        } catch (Exception e) {
        }

        return result;
    }

    public static void openOrCreateDB(String filePath) {
        openOrCreateDB(new File(filePath));
    }

    /**
     * Missing parent folders are created first so the open with CREATE_IF_NECESSARY can create the
     * file. NO_LOCALIZED_COLLATORS skips the locale collator setup, and the handle is closed at
     * once since only the file is wanted.
     */
    public static void openOrCreateDB(File databaseFile) {
        File dir = new File(databaseFile.getParent());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        Log.w("filePath", databaseFile.getPath());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(databaseFile.getPath(), null,
                SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        db.close();
    }

}
