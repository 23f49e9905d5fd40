/*
 * Adapts the shared graphic item manager to the track base. Item indexes, the selection and the
 * overlay list are read straight from the manager. getClip ignores the manager and builds a fresh
 * placeholder on each call.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.graphicproc.graphicsitems.ItemTypeUtils;
import com.jalralin.graphicproc.graphicsitems.Placeholder;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.track.BaseTrackTime;
import com.jalralin.track.config.TimelineLayout;

import java.util.List;

/**
 * Track source backed by the emoji, sticker and animation items of the shared graphic item
 * manager.
 */
public class StickerSourceSupplementProvider extends BaseTrackTime {
    /**
     * The application context is kept, so the placeholders built later do not hold on to an
     * activity.
     */
    private Context appContext;
    private GraphicItemManager itemsManager;

    public StickerSourceSupplementProvider(Context context) {
        super(context);
        appContext = context.getApplicationContext();
        itemsManager = GraphicItemManager.getInstance(context);
    }

    @Override
    public int indexOf(VideoClip clip) {
        // Only graphic items have an index in the manager; any other clip gives -1.
        if (clip instanceof BaseItem) {
            return itemsManager.getItemIndex((BaseItem) clip);
        }
        return -1;
    }

    @Override
    public VideoClip getFirstClip() {
        BaseItem item = itemsManager.getSelectedItem();
        // Only an emoji, sticker or animation selection belongs to this track.
        return ItemTypeUtils.isEmojiStickerOrAnimation(item) ? item : null;
    }

    @Override
    public List<? extends VideoClip> getClips() {
        return itemsManager.getOverlayItems();
    }

    @Override
    public VideoClip getClip(int index) {
        // A new Placeholder is built per call, whatever the manager holds. It carries only the
        // asked index and the fixed times 0, 0 and 1000000.
        VideoClip clip = new Placeholder(appContext);
        clip.index = index;
        TimelineLayout.setClipTimes(clip, 0L, 0L, 1000000L);
        return clip;
    }

    @Override
    public int getRowCount() {
        return -1;
    }
}
