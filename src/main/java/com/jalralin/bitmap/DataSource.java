/*
 * Exposes timeline clips by row, with each row's clip and time, total duration, clip lookup and a
 * placement check.
 */
package com.jalralin.bitmap;

import com.jalralin.instashot.videoengine.VideoClip;

import java.util.List;

public interface DataSource {
    int indexOf(VideoClip item);

    long getDuration();

    VideoClip getClip(int row);

    long getRowTime(int row);

    int getRowCount();

    VideoClip getFirstClip();

    boolean canPlace(VideoClip item);

    List<? extends VideoClip> getClips();
}
