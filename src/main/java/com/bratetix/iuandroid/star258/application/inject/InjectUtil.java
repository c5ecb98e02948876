package com.bratetix.iuandroid.star258.application.inject;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Fills fields annotated with @Inject(R.id.x) with the view of that id, looked up in an already
 * inflated view tree. Fields of the target's superclasses are filled too, up to the framework
 * classes. Private fields are allowed.
 */
public final class InjectUtil {

    private InjectUtil() {
    }

    /**
     * Looks the views up in the activity's window, so call it after setContentView.
     *
     * @param strict when true a missing view throws; when false the field is left null
     */
    public static void injectActivityFields(Activity activity, boolean strict) {
        injectViewFields(activity, activity.getWindow().getDecorView(), strict);
    }

    /**
     * Looks the views up under root: a fragment's or pop window's content view, a dialog's decor
     * view, or a view holder's item view.
     *
     * @param strict when true a missing view throws; when false the field is left null
     */
    public static void injectViewFields(Object target, View root, boolean strict) {
        Class<?> c = target.getClass();
        // The walk stops at android. and java. classes, so their fields are never scanned.
        while (c != null && !isFramework(c)) {
            for (Field field : c.getDeclaredFields()) {
                Inject inject = field.getAnnotation(Inject.class);
                if (inject == null) {
                    continue;
                }
                // Views are looked up under root only; a view outside that tree is not found.
                View view = root.findViewById(inject.value());
                // When not strict, a missing view still sets the field to null, overwriting any
                // earlier value.
                if (view == null && strict) {
                    throw new IllegalStateException("No view for @Inject field " + c.getName() + "." + field.getName());
                }
                try {
                    field.setAccessible(true);
                    // A field whose type does not fit the view raises IllegalArgumentException,
                    // which is rethrown below with the field's name.
                    field.set(target, view);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    throw new IllegalStateException("Cannot inject " + c.getName() + "." + field.getName(), e);
                }
            }
            c = c.getSuperclass();
        }
    }

    private static boolean isFramework(Class<?> c) {
        String name = c.getName();
        return name.startsWith("android.") || name.startsWith("java.");
    }
}
