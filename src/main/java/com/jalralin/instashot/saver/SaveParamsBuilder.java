package com.jalralin.instashot.saver;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.instashot.CodedException;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.videoengine.EffectClip;
import com.jalralin.instashot.videoengine.SaveParams;
import com.jalralin.instashot.videoengine.VideoClip2;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects what a save needs (clips, music, effects, length, output file, size and bit rate) and
 * builds the SaveParams from it. build() refuses, with a CodedException, a save that has no clip, no
 * output path or no output size.
 */
public class SaveParamsBuilder {
    private final List<VideoClip2> videoClips;
    private final List<AudioClip> audioClips;
    private final long durationUs;
    private final List<EffectClip> effectClips;
    private String outputPath;
    private int videoWidth;
    private int videoHeight;
    private int bitRate;

    /**
     * The graphic items and the size limit are taken as the callers hand them over; SaveParams has
     * no place for them, so they are not part of what is kept.
     */
    public SaveParamsBuilder(Context context, List<VideoClip2> videoClips, List<AudioClip> audioClips, long durationUs,
                             List<BaseItem> items, List<EffectClip> effectClips, int maxTextureSize) {
        this.videoClips = videoClips;
        this.audioClips = audioClips;
        this.durationUs = durationUs;
        this.effectClips = effectClips;
    }

    /** The output file. */
    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    /** In kbit/s. */
    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public SaveParams build() {
        if (videoClips == null || videoClips.isEmpty()) {
            throw new CodedException(6403, "no clip to save");
        }
        if (outputPath == null || outputPath.isEmpty() || videoWidth <= 0 || videoHeight <= 0) {
            throw new CodedException(4868, "no output file or size");
        }
        SaveParams params = new SaveParams();
        params.outputPath = outputPath;
        params.videoWidth = videoWidth;
        params.videoHeight = videoHeight;
        params.bitRate = bitRate;
        params.durationUs = durationUs;
        params.videoClips = new ArrayList<>(videoClips);
        if (audioClips != null) {
            for (AudioClip clip : audioClips) {
                params.audioClips.add(new AudioClip(clip));
            }
        }
        if (effectClips != null) {
            params.effectClips.addAll(effectClips);
        }
        return params;
    }
}
