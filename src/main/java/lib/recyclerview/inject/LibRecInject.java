package lib.recyclerview.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a RecyclerView.ViewHolder that AbsBaseDataAdapter fills with the view of this id
 * from the holder's item view.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface LibRecInject {
    /**
     * Id of the view, inside the holder's item view, to assign to the field.
     */
    int value();
}
