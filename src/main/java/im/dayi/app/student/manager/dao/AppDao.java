package im.dayi.app.student.manager.dao;

import im.dayi.app.student.AppConfig;
import im.dayi.app.student.core.AppUtil;
import im.dayi.app.student.core.db.BaseDaoImpl;
import im.dayi.app.student.core.db.DBOperator;
import im.dayi.app.student.exception.DBException;

/**
 * Creates, checks and removes the app's own SQLite tables (the file at AppConfig.getDBFilePath()).
 */
public class AppDao extends BaseDaoImpl {

    private static AppDao instance = null;

    private AppDao() {
    }

    public static AppDao getInstance() {
        if (instance == null) {
            instance = new AppDao();
        }
        return instance;
    }

    /**
     * Creates the database file (and its folder) and runs the given CREATE statements in one
     * transaction.
     */
    public void createAppTables(String[] createSQLs) throws DBException {
        DBOperator.openOrCreateDB(AppConfig.getDBFilePath());
        getDBOperator().batchExecQuery(createSQLs);
    }

    /**
     * How many of the given tables exist.
     */
    public int getCount(String[] tables) throws DBException {
        int count = 0;
        for (String table : tables) {
            if (getDBOperator().isTableExists(table)) {
                count++;
            }
        }
        return count;
    }

    public boolean deleteDB(String dbFilePath) throws DBException {
        return new DBOperator(dbFilePath).deleteDB();
    }

    /**
     * Creates each given table that is missing, from its statement in AppUtil.tablesMap.
     */
    public void verifyTables(String[] tables) throws DBException {
        for (String table : tables) {
            if (!getDBOperator().isTableExists(table)) {
                getDBOperator().execQuery(AppUtil.tablesMap.get(table));
            }
        }
    }
}
