package com.eltarix.baasio.utils;

import java.util.List;
import java.util.Map;

public class ObjectUtils {
    /**
     * Treats null, whitespace-only strings, and empty maps, lists or object arrays as empty; any
     * other object, including a primitive array, is not empty.
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }

        if ((obj instanceof String) && (((String) obj).trim().length() == 0)) {
            return true;
        }

        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }

        if (obj instanceof List) {
            return ((List<?>) obj).isEmpty();
        }

        if (obj instanceof Object[]) {
            return (((Object[]) obj).length == 0);
        }

        return false;
    }
}
