package com.jalralin.instashot.videoengine;

import com.google.gson.annotations.SerializedName;

/**
 * Description of a transition offered by the store, as shown in the transition lists. A non-zero
 * lock type means the transition needs the paid version.
 */
public class MediaClipInfo {
    @SerializedName("MCI_1")
    private int lockType;

    public int getLockType() {
        return lockType;
    }
}
