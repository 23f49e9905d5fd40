/*
 * Fetches text over HTTP and keeps JSON strings in a private preferences file named
 * StickerCloudConfig. downloadText returns an empty string when no network is connected or the
 * response code is not 200. Every exception and error is caught and logged, so on a failure
 * callers get only the text gathered up to that point.
 */
package com.jalralin.instashot.udpate;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class StickerCloudUtils {

    public static SharedPreferences getConfigPreferences(Context context) {
        SharedPreferences prefs = null;
        try {
            // On a NullPointerException the same lookup is repeated once, and a second one
            // propagates to the caller.
            prefs = context.getSharedPreferences("StickerCloudConfig", Context.MODE_PRIVATE);
        } catch (NullPointerException never) {
            never.printStackTrace();
            prefs = context.getSharedPreferences("StickerCloudConfig", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * Delegates to downloadText and returns its result unchanged.
     */
    public static String fetchText(Context context, String url) {
        String text = "";
        text = downloadText(context, url);
        return text;
    }

    public static String downloadText(Context context, String url) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when no network is active, which also leads to the
        // empty string.
        if (networkInfo != null && networkInfo.isConnected()) {
            InputStream is = null;
            InputStreamReader is_ = null;

            char[] buf = new char[1024];
            StringBuilder strBuf = new StringBuilder();
            int size = 0;
            try {

                URL url_ = new URL(url);
                HttpURLConnection con = (HttpURLConnection) url_.openConnection();

                con.setDoInput(true);
                // 设置连接超时
                con.setConnectTimeout(10000);
                // 设置读取时间
                con.setReadTimeout(10000);
                // 设置请求方式
                con.setRequestMethod("GET");
                // 设置需要输入
                con.setDoInput(true);
                // Connect and read each time out after ten seconds, and a timeout surfaces as an
                // IOException that is caught below.
                con.connect();
                // 返回码为200时读取内容
                int code = con.getResponseCode();
                if (200 == code) {
                    is = con.getInputStream();
                    // The reader uses the platform default charset. Chunks of up to 1024 chars are
                    // appended until read stops returning a positive count.
                    is_ = new InputStreamReader(con.getInputStream());
                    while ((size = is_.read(buf)) > 0) {
                        strBuf.append(buf, 0, size);
                    }
                }

                con.disconnect();
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (is_ != null) {
                        is_.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return strBuf.toString();
        } else {
            return "";
        }
    }

    public static void saveJsonInfo(Context context, String key, String info) {
        // The stored key is the given key plus the suffix _JSONInfo. apply updates memory at once
        // and writes to disk in the background.
        getConfigPreferences(context).edit().putString(key + "_" + "JSONInfo", info).apply();
    }

}
