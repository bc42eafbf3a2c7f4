/*
 * Reflection helpers for public static fields that may be absent. findField looks a field up and
 * getFieldValue reads it, and each returns null or a default instead of throwing.
 */
package com.bralerix.inputmethod.util;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;

public final class CompatUtils {

    /**
     * Returns defaultValue when field is null or the read throws. The exception is logged, not
     * rethrown.
     */
    public static Object getFieldValue(Object inObj, Object defaultValue, Field field) {
        if (field != null) {
            try {
                defaultValue = field.get(inObj);
            } catch (Exception exception) {
                Log.e("CompatUtils", "Exception in getFieldValue", exception);
            }
        }
        return defaultValue;
    }

    /**
     * Returns null for a null class, an empty name, or a field that is missing or cannot be
     * accessed.
     */
    public static Field findField(Class<?> clazz, String fieldName) {
        if (!(clazz == null || TextUtils.isEmpty(fieldName))) {
            try {
                return clazz.getField(fieldName);
            } catch (SecurityException | NoSuchFieldException e) {
            }
        }
        return null;
    }
}
