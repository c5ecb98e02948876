package lib.database.ex;

/**
 * Thrown by DbManager when a statement fails or an entity class cannot be mapped.
 */
public class DbException extends Exception {

    public DbException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Wraps the underlying failure so callers handle one checked type.
     */
    public DbException(Throwable throwable) {
        super(throwable);
    }
}
