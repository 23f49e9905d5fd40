/*
 * Abstract strategy that subclasses implement to convert a time value for a given video clip.
 */
package com.jalralin.bitmap;

import com.jalralin.instashot.videoengine.VideoClip;

public abstract class ClipTimeMapper {
    public abstract long convertTime(VideoClip clip, long time);
}
