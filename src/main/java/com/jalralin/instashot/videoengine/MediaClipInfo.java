package com.jalralin.instashot.videoengine;

import com.google.gson.annotations.SerializedName;

/**
 * Description of a transition offered by the store, as shown in the transition lists. A non-zero
 * lock type means the transition needs the paid version.
 */
public class MediaClipInfo {
    @SerializedName("MCI_1")
    private int lockType;
    /** The transition type this item sets; 0 is no transition. */
    @SerializedName("MCI_2")
    private int id;
    @SerializedName("MCI_3")
    private int packageId;
    /** The asset the transition uses, kept in the clip's transition info. */
    @SerializedName("MCI_4")
    private String param;
    @SerializedName("MCI_5")
    private String name;

    public int getId() {
        return id;
    }

    public int getPackageId() {
        return packageId;
    }

    public String getParam() {
        return param;
    }

    public String getName() {
        return name;
    }

    public int getLockType() {
        return lockType;
    }
}
