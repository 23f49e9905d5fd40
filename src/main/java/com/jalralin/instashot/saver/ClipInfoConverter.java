package com.jalralin.instashot.saver;

import com.jalralin.baseutils.geometry.ImageSize;
import com.jalralin.instashot.videoengine.VideoClip2;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the project's clips into the clip list of a save: a copy of each clip, so that edits made
 * while the export runs don't reach it, with the output size as the canvas its ratio is drawn on.
 */
public class ClipInfoConverter {

    public List<VideoClip2> toSaveClips(List<? extends VideoClip2> clips, ImageSize outputSize) {
        List<VideoClip2> result = new ArrayList<>();
        if (clips == null) {
            return result;
        }
        for (VideoClip2 clip : clips) {
            VideoClip2 copy = new VideoClip2(clip);
            if (outputSize != null && outputSize.getHeight() > 0) {
                copy.setCanvasRatio((float) outputSize.getWidth() / outputSize.getHeight());
            }
            result.add(copy);
        }
        return result;
    }
}
