/*
 * Holds a clip's timeline geometry in pixels, converted with TimelineLayout.durationToPixels and
 * truncated to int. It also holds view state that TrackView reads and changes: the scroll offset,
 * the stacking zIndex, maxRight and a type code.
 */
package com.jalralin.track;

import com.jalralin.graphicproc.graphicsitems.AnimationItem;
import com.jalralin.graphicproc.graphicsitems.EmojiItem;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.videoengine.EffectClip;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.track.config.TimelineLayout;

public class TrackItemInfo {
    public VideoClip item;
    public int widthPx;
    public int startX, zIndex;
    public int offsetX;
    /**
     * itemType codes are 8 for sticker, emoji or animation, 4 for text and 16 for effect; the
     * value stays 0 when none of these match.
     */
    public int maxRight, itemType;
    public boolean visible = true;

    public TrackItemInfo(VideoClip item) {
        this.item = item;
        if (item instanceof StickerItem || item instanceof EmojiItem || item instanceof AnimationItem) {
            itemType = 8;
        } else if (item instanceof TextItem) {
            itemType = 4;
        } else if (item instanceof EffectClip) {
            itemType = 16;
        }
        int layer = item.layer;
        startX = ((int) TimelineLayout.durationToPixels(item.startTime));
        widthPx = ((int) TimelineLayout.durationToPixels(item.getDuration()));
        int priority = item.priority;
    }

    /**
     * Recomputes the type, startX and widthPx from item, keeping offsetX, zIndex, maxRight and
     * visible. Only stickers and emoji map to 8 here, and a clip matching none of the checks keeps
     * its previous itemType.
     */
    public void refreshFrom(VideoClip item) {
        if (item instanceof StickerItem || item instanceof EmojiItem) {
            itemType = 8;
        } else if (item instanceof TextItem) {
            itemType = 4;
        } else if (item instanceof EffectClip) {
            itemType = 16;
        }
        int layer = item.layer;
        startX = ((int) TimelineLayout.durationToPixels(item.startTime));
        widthPx = ((int) TimelineLayout.durationToPixels(item.getDuration()));
        int priority = item.priority;
    }
}
