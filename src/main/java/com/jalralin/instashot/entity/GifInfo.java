package com.jalralin.instashot.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of GIF search or trending results.
 */
public class GifInfo {
    @SerializedName("data")
    private List<GifData> data;

    public List<GifData> getData() {
        return data;
    }
}
