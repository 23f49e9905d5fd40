/*
 * Persists one track index under TCC_2 for a video profile and turns it into a TrackClipData
 * through toClipInfo.
 */
package com.jalralin.workspace.config;

import android.content.Context;

import com.jalralin.instashot.data.TrackClipData;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class TrackClipConfig extends BaseProfileConfig {
    @SerializedName("TCC_2")
    public int trackIndex = 0;

    public TrackClipConfig(Context context) {
        super(context);
    }

    @Override
    protected Gson createGson(Context context) {
        // Adds no creators and uses the base Gson unchanged.
        return super.createGson(context);
    }

    @Override
    public void onUpgrade(BaseProjectProfile profile, int oldVersion, int newVersion) {
    }

    /**
     * Only trackIndex is carried over. Every other TrackClipData field keeps the value a new
     * TrackClipData has.
     */
    public TrackClipData toClipInfo() {
        TrackClipData clipInfo = new TrackClipData();
        try {
            clipInfo.trackIndex = trackIndex;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return clipInfo;
    }
}
