/*
 * Records the examination result for one selected media URI: its index, a response code and the
 * resulting clip info. The JSON field names are fixed with Gson's SerializedName. The state can
 * rebuild its clip info from the stored file info and deep-copy itself from another state.
 */
package com.jalralin.mvp.presenter2;

import android.net.Uri;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.videoengine.VideoClip2;

import com.google.gson.annotations.SerializedName;

public class MediaExamineState {
    @SerializedName("MCW_0")
    public Uri uri;

    @SerializedName("MCW_1")
    public int index = -1;

    /**
     * Starts at -2, which isUnexamined treats as not yet examined; isAvailable needs a value of 0
     * and non-null clip info.
     */
    @SerializedName("MCW_2")
    public int examineResponse = -2;

    @SerializedName("MCW_3")
    public VideoClip2 clipInfo;

    public boolean isAvailable() {
        return clipInfo != null && examineResponse == 0;
    }

    public boolean isUnexamined() {
        return examineResponse == -2;
    }

    /**
     * Builds a clip from the file info alone, initialises its duration and copies the result back
     * into the same clip info object; a null clipInfo is left alone.
     */
    public void syncClipInfo() {
        if (clipInfo != null) {
            MediaClip clip = new MediaClip();
            clip.setFileInfo(clipInfo.getFileInfo());
            clip.initDuration();

            clipInfo.copyFrom(clip.toVideoClip());
        }
    }

    @Override
    public String toString() {
        if (uri != null) {
            return uri.toString() + ", mClipInfo " + clipInfo + ", examineResponse " + examineResponse + ", isAvailable " + isAvailable();
        }

        return super.toString();
    }

    public void copyFrom(MediaExamineState from) {
        // from.uri must be non-null or this throws NullPointerException; the URI is reparsed into
        // a new instance.
        this.uri = Uri.parse(from.uri.toString());
        this.index = from.index;
        this.examineResponse = from.examineResponse;

        // Only the file info is carried over; a null source clip leaves this state's clipInfo
        // unchanged.
        if (from.clipInfo != null) {
            MediaClip clip = new MediaClip();
            clip.setFileInfo(from.clipInfo.getFileInfo());

            this.clipInfo = clip.toVideoClip();
        }
    }
}
