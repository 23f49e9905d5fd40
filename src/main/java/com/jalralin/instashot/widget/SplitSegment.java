package com.jalralin.instashot.widget;

/**
 * One piece of a clip cut by the split screen, as fractions (0 to 1) of the clip's used part.
 */
public class SplitSegment {
    public float startProgress;
    public float endProgress;

    public SplitSegment(float startProgress, float endProgress) {
        this.startProgress = startProgress;
        this.endProgress = endProgress;
    }
}
