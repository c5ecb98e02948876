package lib.database.sqlite;

/**
 * SQLite storage type of a column, written as is into CREATE TABLE.
 */
public enum ColumnDbType {
    /**
     * Renaming a constant changes the SQL type of every column declared with it.
     */
    INTEGER, REAL, TEXT
}
