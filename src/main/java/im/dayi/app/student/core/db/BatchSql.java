package im.dayi.app.student.core.db;

/**
 * One statement of a batch, with the values bound to its "?" placeholders.
 */
public class BatchSql {

    private String sql;
    private Object[] params;

    public BatchSql(String sql, Object[] params) {
        this.sql = sql;
        this.params = params;
    }

    public String getSql() {
        return sql;
    }

    public Object[] getParams() {
        return params;
    }
}
