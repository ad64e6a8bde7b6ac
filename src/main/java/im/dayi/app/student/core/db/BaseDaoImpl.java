/*
 * Gives data-access classes one DBOperator, created on the first getDBOperator call from
 * AppConfig's database file path and kept in a static field shared by all instances.
 */
package im.dayi.app.student.core.db;

import im.dayi.app.student.AppConfig;

/**
 * BaseDao implements
 *
 */
public class BaseDaoImpl implements BaseDao {
    protected final String tag = BaseDaoImpl.class.getName();
    protected final String msg = "---database error---";
    private static DBOperator db = null;

    public DBOperator getDBOperator() {
        if (db == null) {
            db = new DBOperator(AppConfig.getDBFilePath());
        }

        return db;
    }

}
