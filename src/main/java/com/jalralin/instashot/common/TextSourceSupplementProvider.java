/*
 * Feeds a track from the shared graphic item manager rather than from video clips. getClips
 * returns the manager's text items, indexOf maps an item to its index in the manager, and
 * getFirstClip offers the selected item unless it is an emoji, sticker or animation. getClip looks
 * nothing up and builds a fresh placeholder for the requested index.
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

public class TextSourceSupplementProvider extends BaseTrackTime {
    private Context appContext;
    private GraphicItemManager itemsManager;

    public TextSourceSupplementProvider(Context context) {
        super(context);

        appContext = context.getApplicationContext();
        itemsManager = GraphicItemManager.getInstance(context);
    }

    @Override
    public int indexOf(VideoClip clip) {
        // Anything that is not a BaseItem is reported as -1 without asking the manager.
        if (clip instanceof BaseItem) {
            return itemsManager.getItemIndex((BaseItem) clip);
        }
        return -1;
    }

    @Override
    public VideoClip getFirstClip() {
        BaseItem item = itemsManager.getSelectedItem();
        return ItemTypeUtils.isEmojiStickerOrAnimation(item) ? null : item;
    }

    @Override
    public List<? extends VideoClip> getClips() {
        return itemsManager.getTextItems();
    }

    @Override
    public VideoClip getClip(int index) {
        VideoClip clip = new Placeholder(appContext);
        clip.index = index;
        // Each call returns a new object whose times are set to 0, 0 and 1000000 whatever the
        // index; for example getClip(3) gives a placeholder with index 3 and those same times.
        TimelineLayout.setClipTimes(clip, 0L, 0L, 1000000L);
        return clip;
    }

    @Override
    public int getRowCount() {
        return -1;
    }
}
