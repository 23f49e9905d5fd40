package com.jalralin.baseutils.utils;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Stores a set of strings as one text value, one entry per line, and reads it back.
 */
public class StringSetUtils {
    private static final String SEPARATOR = "\n";

    /** Returns a HashSet; empty for null or empty text. Blank entries are skipped. */
    public static Set<String> parseStringSet(String text) {
        HashSet<String> set = new HashSet<>();
        if (TextUtils.isEmpty(text)) {
            return set;
        }
        for (String item : text.split(SEPARATOR)) {
            if (!TextUtils.isEmpty(item)) {
                set.add(item);
            }
        }
        return set;
    }

    public static String serializeSet(Set<String> set) {
        if (set == null) {
            return "";
        }
        return TextUtils.join(SEPARATOR, set);
    }
}
