/*
 * Records which screen the app was in, whether it was entering or leaving it, the process id and
 * the version code, as JSON text. toString writes the JSON and parse reads it back with the same
 * four keys. Both report success or failure to analytics. The setters return this so that calls
 * can chain.
 */
package com.jalralin.workspace;

import android.text.TextUtils;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.instashot.ga.AnalyticsTracker;

import org.json.JSONObject;

class CrashFootprint {
    private String screen;
    /**
     * Boxed, so it stays null until set. A null put removes the key from the JSON, and parse then
     * reads false.
     */
    private Boolean isInScreen;
    private int versionCode;
    private int pid;

    public CrashFootprint setScreen(String screenTag) {
        screen = screenTag;
        return this;
    }

    public CrashFootprint setInScreen(Boolean inScreen) {
        isInScreen = inScreen;
        return this;
    }

    public CrashFootprint setVersionCode(int code) {
        versionCode = code;
        return this;
    }

    public CrashFootprint setPid(int pid) {
        this.pid = pid;
        return this;
    }

    public String getScreen() {
        return screen;
    }

    public Boolean getInScreen() {
        return isInScreen;
    }

    /**
     * Returns null for empty text or JSON that fails to parse. Missing keys take the opt defaults
     * of an empty string, false and 0, so a parsed footprint always has a non-null in-screen flag.
     */
    public static CrashFootprint parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        CrashFootprint footprint = new CrashFootprint();

        try {
            JSONObject jsonObject = new JSONObject(json);

            footprint.setScreen(jsonObject.optString("mScreen"));
            footprint.setInScreen(jsonObject.optBoolean("mIsInScreen"));
            footprint.setPid(jsonObject.optInt("mPid"));
            footprint.setVersionCode(jsonObject.optInt("mVersionCode"));

            AnalyticsTracker.trackParseFootprint(true);
            return footprint;
        } catch (Exception e) {
            e.printStackTrace();

            AppLogger.logErrorWithError("CrashFootprint", "Parse CrashFootprint failed: json exception", e);
            AnalyticsTracker.trackParseFootprint(false);
        }

        return null;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("mScreen", screen);
            jsonObject.put("mIsInScreen", isInScreen);
            jsonObject.put("mPid", pid);
            jsonObject.put("mVersionCode", versionCode);

            AnalyticsTracker.trackFormatFootprint(true);
        } catch (Exception e) {
            e.printStackTrace();

            AnalyticsTracker.trackFormatFootprint(false);
            AppLogger.logErrorWithError("CrashFootprint", "format JSON failed: occur exception", e);
        }

        // Still returned after a failed put, holding only the keys added before the exception.
        return jsonObject.toString();
    }
}
