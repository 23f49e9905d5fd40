package com.jalralin.instashot.saver;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.jalralin.baseutils.geometry.ImageSize;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.videoengine.SaveParams;

/**
 * The output size of a save, and the SaveParams of the last save kept (as JSON in the app's
 * preferences) for the screen that runs the export.
 */
public class SaveParamsHelper {
    private static final String KEY_SAVE_PARAMS = "SaveParams";

    /**
     * The largest size of the project's ratio that fits in width x height, both sides even (the
     * encoders take only even sizes). A ratio of 0 or less keeps width x height.
     */
    public static ImageSize getOutputSize(Context context, int width, int height, double ratio) {
        int w = width;
        int h = height;
        if (ratio > 0 && width > 0 && height > 0) {
            if (width / ratio <= height) {
                h = (int) Math.round(width / ratio);
            } else {
                w = (int) Math.round(height * ratio);
            }
        }
        return new ImageSize(Math.max(2, w - w % 2), Math.max(2, h - h % 2));
    }

    /**
     * Keeps params (null forgets the kept ones); now writes at once instead of in the background.
     */
    public static void save(Context context, SaveParams params, boolean now) {
        SharedPreferences.Editor editor = Preferences.getPreferences(context).edit();
        if (params == null) {
            editor.remove(KEY_SAVE_PARAMS);
        } else {
            editor.putString(KEY_SAVE_PARAMS, new Gson().toJson(params));
        }
        if (now) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    /**
     * The kept SaveParams, or null when none are kept or they can't be read.
     */
    public static SaveParams load(Context context) {
        String json = Preferences.getPreferences(context).getString(KEY_SAVE_PARAMS, null);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, SaveParams.class);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
