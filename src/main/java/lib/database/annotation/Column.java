package lib.database.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field to a column of its class's table. An isId column of type int or long is the
 * table's auto-increment primary key.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Column {
    // Column name used in the table; it need not match the field's name.
    public abstract String name();
    // Defaults to an ordinary, non-key column.
    public abstract boolean isId() default false;
}
