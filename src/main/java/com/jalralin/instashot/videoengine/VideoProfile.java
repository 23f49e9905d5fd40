package com.jalralin.instashot.videoengine;

import com.jalralin.instashot.common.AudioClip;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * What an export produced: the output file, its name and length, the profile it was saved with
 * and the clips it was made from.
 */
public class VideoProfile {
    @SerializedName("VP_1")
    public String path;
    @SerializedName("VP_2")
    public String name;
    @SerializedName("VP_3")
    public String profilePath;
    @SerializedName("VP_4")
    public long durationUs;
    @SerializedName("VP_5")
    public int durationMs;
    @SerializedName("VP_6")
    public List<VideoClip2> videoClips = new ArrayList<>();
    @SerializedName("VP_7")
    public List<AudioClip> audioClips = new ArrayList<>();
}
