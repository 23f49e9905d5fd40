package com.cc.promote.utils;

import java.util.Map;

public class MapUtils {
    /** The value for key, or defaultValue when the map is null or lacks it. */
    public static String getString(Map<String, String> map, String key, String defaultValue) {
        if (map == null || !map.containsKey(key) || map.get(key) == null) {
            return defaultValue;
        }
        return map.get(key);
    }
}
