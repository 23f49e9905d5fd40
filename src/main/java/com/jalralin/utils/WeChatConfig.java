/*
 * Holds one public static app id string for other code to read.
 */
package com.jalralin.utils;

public class WeChatConfig {
    public static String appId ="YOUR_WECHAT_APP_ID";
}
