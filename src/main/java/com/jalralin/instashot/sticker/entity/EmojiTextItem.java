package com.jalralin.instashot.sticker.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One emoji of the emoji panel: its code points as space-separated hex, e.g. "1F44D 1F3FB". The
 * emoji_*.json assets are arrays of these.
 */
public class EmojiTextItem {
    @SerializedName("unicode")
    public String unicode;
}
