package com.jalralin.instashot;

/**
 * Addresses of the help pages and the web site in each language the app localises them for. The
 * system property "videoguru.helpBaseUrl" sets where they are served; by default this machine.
 */
public class HelpUrls {

    private static String base() {
        String base = System.getProperty("videoguru.helpBaseUrl", "http://127.0.0.1:8080/");
        return base.endsWith("/") ? base : base + "/";
    }

    /** The help page for languages without their own. */
    public static String getHelpUrlDefault() {
        return base() + "help/index.html";
    }

    /** Language index 7: simplified Chinese. */
    public static String getHelpUrlZhHans() {
        return base() + "help/zh-CN.html";
    }

    /** Language index 8: traditional Chinese. */
    public static String getHelpUrlZhHant() {
        return base() + "help/zh-TW.html";
    }

    /** Language index 10: Japanese. */
    public static String getHelpUrlJa() {
        return base() + "help/ja.html";
    }

    /** Language index 11: Korean. */
    public static String getHelpUrlKo() {
        return base() + "help/ko.html";
    }

    public static String getWebUrlDefault() {
        return base() + "index.html";
    }

    public static String getWebUrlZhHans() {
        return base() + "zh-hans/index.html";
    }

    public static String getWebUrlZhHant() {
        return base() + "zh-hant/index.html";
    }

    public static String getWebUrlOther1() {
        return base() + "other1/index.html";
    }

    public static String getWebUrlOther2() {
        return base() + "other2/index.html";
    }
}
