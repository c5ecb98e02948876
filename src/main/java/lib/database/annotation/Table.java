/*
 * A runtime-visible class annotation giving a table name and an optional onCreated string, which
 * defaults to empty.
 */
package lib.database.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Table {
    public abstract String name();
    public abstract String onCreated() default "";
}
