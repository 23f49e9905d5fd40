package com.jalralin.instashot.videoengine;

import com.google.gson.annotations.SerializedName;

import jp.co.cyberagent.android.gpuimage.model.EffectProperty;

/**
 * A video effect laid on the timeline: the effect applies from startTime for
 * cutEndTime - cutStartTime microseconds.
 */
public class EffectClip extends VideoClip {
    @SerializedName("EC_1")
    public EffectProperty effectProperty = new EffectProperty();

    public void copyFrom(EffectClip clip) {
        copyClipFrom(clip);
        try {
            effectProperty = clip.effectProperty != null ? clip.effectProperty.clone() : null;
        } catch (CloneNotSupportedException e) {
            effectProperty = clip.effectProperty;
        }
    }
}
