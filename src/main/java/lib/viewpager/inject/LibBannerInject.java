package lib.viewpager.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a banner ViewHolder that AbsBannerPageAdapter fills with the view of this id
 * from the page view.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface LibBannerInject {
    /**
     * The id to find in the page view. Runtime retention is what lets getAnnotation see it by
     * reflection.
     */
    int value();
}
