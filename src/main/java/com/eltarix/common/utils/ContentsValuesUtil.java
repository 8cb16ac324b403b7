package com.eltarix.common.utils;

import android.content.ContentValues;

public class ContentsValuesUtil {
    /**
     * A null string is skipped, so an existing value for the key is kept rather than overwritten
     * with null.
     */
    public static void putContentValue(ContentValues values, String key, String value) {
        if (value != null) {
            values.put(key, value);
        }
    }

    /**
     * Primitive overloads always store a value, since they can never be null.
     */
    public static void putContentValue(ContentValues values, String key, int value) {
        values.put(key, value);
    }

    public static void putContentValue(ContentValues values, String key, long value) {
        values.put(key, value);
    }

    public static void putContentValue(ContentValues values, String key, double value) {
        values.put(key, value);
    }
}
