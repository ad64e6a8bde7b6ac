package im.dayi.app.student.core.db;

/**
 * BaseDao class
 */
public interface BaseDao {
}
