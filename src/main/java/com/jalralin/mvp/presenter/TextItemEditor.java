package com.jalralin.mvp.presenter;

import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.instashot.videoengine.VideoClip;

/**
 * Playback view plus the clip, time-mapping and selection calls used while editing items.
 */
public interface TextItemEditor extends PlaybackView {
    void setClip(VideoClip clip);
    long updateClipPosition(int clipIndex, long position, boolean updateTime);
    long toGlobalTime(int clipIndex, long position);
    void setSelectedItem(BaseItem item);
    void setEnabled(boolean enabled);
    void release();
}
