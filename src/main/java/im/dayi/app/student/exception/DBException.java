/*
 * Checked database exception that keeps only the wrapped exception's message, not the exception
 * itself as its cause.
 */
package im.dayi.app.student.exception;

/**
 * Database exception
 */
public class DBException extends Exception {

    private static final long serialVersionUID = -8084564202522488076L;

    /**
     * Constructor
     *
     * @param ex
     */
    public DBException(Exception ex) {
        super(ex.getMessage());
    }
}
