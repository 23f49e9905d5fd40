package com.jalralin.instashot.videoengine;

import com.jalralin.instashot.common.AudioClip;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Parameters of a video export: the output file, its size and bit rate, its length and the clips
 * it is made from. They are built before the export starts and kept (as JSON) so an interrupted
 * export can be found again. Times are in microseconds, bitRate in kbit/s.
 */
public class SaveParams {
    @SerializedName("SP_1")
    public String outputPath;
    @SerializedName("SP_2")
    public int videoWidth;
    @SerializedName("SP_3")
    public int videoHeight;
    @SerializedName("SP_4")
    public int bitRate;
    @SerializedName("SP_5")
    public long durationUs;
    @SerializedName("SP_6")
    public List<VideoClip2> videoClips = new ArrayList<>();
    @SerializedName("SP_7")
    public List<AudioClip> audioClips = new ArrayList<>();
    @SerializedName("SP_8")
    public List<EffectClip> effectClips = new ArrayList<>();
}
