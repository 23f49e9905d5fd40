package com.jalralin.baseutils.utils;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

public class StringUtils {
    @NonNull
    public static String getLastPathSegment(String path) {
        return getLastPathSegmentOrDefault(path, "");
    }

    public static String getLastPathSegmentOrDefault(String path, String defaultValue) {
        if (path == null) {
            return defaultValue;
        }

        final int lastSlash = Math.max(path.lastIndexOf('/'), path.lastIndexOf(':'));
        String segment = null;
        if (lastSlash >= 0) {
            int start = lastSlash + 1;
            final int lastQuestionMark = path.lastIndexOf('?');
            // A query is cut off only when it comes after the last separator: "dir/clip.mp4?x=1"
            // gives "clip.mp4".
            if (lastQuestionMark > start) {
                segment = path.substring(start, lastQuestionMark);
            } else {
                segment = path.substring(start);
            }
        }
        if (!TextUtils.isEmpty(segment)) {
            return segment;
        }
        return defaultValue;
    }

    /**
     * Compares two paths ignoring case.
     *
     * @param path1 path1
     * @param path2 path2
     * @return true if same
     */
    public static boolean isSameLastSegment(String path1, String path2) {
        // Compares the whole strings, lower-cased. null and "" compare equal.
        return TextUtils.equals(toLowerCaseSafe(path1), toLowerCaseSafe(path2));
    }

    public static String toUpperCaseSafe(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            return str.toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String toLowerCaseSafe(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return str.toLowerCase();
    }

    /**
     * capitalize the first word and lowercase the others.
     */
    public static String capitalizeWord(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            // "hELLO wORLD" becomes "Hello world". Only the first character is upper-cased.
            return str.substring(0, 1).toUpperCase() + str.substring(1, str.length()).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the part between the last splitStr1 and the last splitStr2.
     * If splitStr2 is empty, missing or not after splitStr1, returns everything after the last splitStr1.
     *
     * @param splitStr1 第一段切割字符串
     * @param longStr 长字符串
     * @param splitStr2 第二段切割字符串
     * @return 子字符串
     */
    public static String extractSegment(String splitStr1, String longStr, String splitStr2) {
        String res = longStr;
        try {
            if (TextUtils.isEmpty(longStr)) {
                return "";
            }

            if (TextUtils.isEmpty(splitStr2)) {
                // Skips exactly one character past splitStr1. If it is absent, -1 + 1 = 0 returns
                // the whole string.
                res = longStr.substring(longStr.lastIndexOf(splitStr1) + 1);
            } else {
                int index1 = longStr.lastIndexOf(splitStr1);
                int index2 = longStr.lastIndexOf(splitStr2);

                // After the increment index1 is at least 0. "a/b.mp4" with "/" and "." gives "b".
                // "a.b/c" gives "c", because the dot comes before the slash.
                index1++;
                if (index1 != -1 && (index2 == -1 || index1 > index2)) {
                    res = longStr.substring(index1);
                } else {
                    res = longStr.substring(index1, index2);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return res;
    }

    /**
     * 得到一个字符串从最后一个 splitStr 到最后的部分
     */
    public static String getSegmentAfter(String splitStr, String longStr) {
        if (TextUtils.isEmpty(longStr)) {
            return "";
        }
        String res = longStr;
        try {
            res = longStr.substring(longStr.lastIndexOf(splitStr) + 1);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Result of {@link #extractSegment}, truncated to at most {@code to} characters.
     */
    public static String extractTruncatedSegment(String splitStr, String longStr, String splitStr2, int to) {
        String res = extractSegment(splitStr, longStr, splitStr2);
        try {
            // A negative "to" throws here and is caught, leaving the segment untruncated.
            res = res.substring(0, Math.min(res.length(), to));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return res;
    }

    public static boolean containsIgnoreCase(String longStr, String containsStr) {
        return !TextUtils.isEmpty(longStr)
                && !TextUtils.isEmpty(containsStr)
                && longStr.toLowerCase().contains(containsStr.toLowerCase());
    }

    /**
     * Encode a URL string to avoid accidental misinterpretation as a MalformedURLException
     * e.g. '|' doesn't be allowed in a URL by RFC-2396 but may be apear in a URL and will make the URL string to be in a illegal format.
     * So, we should encode it before use.
     *
     * @param url url
     * @return UTF-8 encoded url string
     */
    public static String encodeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        try {
            // ':' and '/' stay unescaped so the scheme and path keep their shape: "a b|c" becomes
            // "a%20b%7Cc".
            url = Uri.encode(url, ":/");
        } catch (Exception e) {
            e.printStackTrace();
            try {
                url = url.replaceAll(" ", "%20");
            } catch (Exception ee) {
                ee.printStackTrace();
                // try again
                url = Uri.encode(url);
            }
        }
        return url;
    }

    public static boolean endsWithAny(String[] strings, String pathOrUrl) {
        if (strings == null || strings.length <= 0) {
            return false;
        }

        if (TextUtils.isEmpty(pathOrUrl)) {
            return false;
        }

        for (String end : strings) {
            // The suffix match is case-sensitive.
            if (pathOrUrl.endsWith(end)) {
                return true;
            }
        }
        return false;
    }
}
