package com.jalralin.instashot.data;

import java.util.Collections;
import java.util.List;

/**
 * Fixed lists the app checks files, devices and tabs against.
 */
public class SupportedFormats {
    /**
     * File extensions the editor refuses: a picked file whose extension matches one of these
     * (ignoring case) is reported as not supported.
     */
    public static final String[] EXTENSIONS = {"wmv", "asf", "rm", "rmvb"};

    /**
     * GIF picker tabs. Index 0 is the default tab and is compared as is; indexes 1 to 4 are
     * compared lower-cased with the Giphy content types.
     */
    public static final String[] GIF_TAB_TYPES = {"Recent", "GIF", "Sticker", "Text", "Emoji"};

    /**
     * Languages the app offers, in the order of AppUtils.getLocaleByIndex (one entry an index;
     * callers read the count).
     */
    public static final String[] locales = {
            "en", "", "", "", "de-DE", "", "", "zh-CN", "zh-TW", "", "ja",
            "ko", "", "fr", "", "", "", "", "", "", ""
    };

    /**
     * Built-in devices that need the blur fix, used while no cloud list is stored.
     */
    public static final List<String> blurFixDeviceList = Collections.emptyList();
}
