package com.velteno.liboffers.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

/**
 * Helpers for the generated "_" classes of the annotated beans.
 */
public final class AnnotationUtils {
    private AnnotationUtils() {}

    /**
     * Clears the static singleton fields of the generated class, and those of the generated beans
     * injected into the object, so that the next getInstance_ builds new ones.
     */
    public static void releaseStaticPropertiesForAnnotatedObject(Object annotatedObject, Class<?> annotatedClass) {
        release(annotatedObject, annotatedClass, new HashSet<Object>());
    }

    private static void release(Object object, Class<?> generatedClass, Set<Object> released) {
        if (object == null || !released.add(object)) {
            return;
        }
        // The injected beans are the generated "_" instances held in the bean's own fields
        for (Class<?> cls = object.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(object);
                    if (value != null && value.getClass().getName().endsWith("_")) {
                        release(value, value.getClass(), released);
                    }
                } catch (Throwable t) {
                    OffersLog.e("Offers", "Unable to read field " + field.getName() + " - " + t);
                }
            }
        }
        if (generatedClass == null) {
            return;
        }
        for (Field field : generatedClass.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType().isAssignableFrom(generatedClass)) {
                try {
                    field.setAccessible(true);
                    field.set(null, null);
                } catch (Throwable t) {
                    OffersLog.e("Offers", "Unable to release " + generatedClass.getSimpleName() + "." + field.getName() + " - " + t);
                }
            }
        }
    }
}
