package com.jalralin.instashot.common;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.instashot.filter.FilterHelper;
import com.jalralin.instashot.videoengine.VideoClip;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the timeline items (graphic items, audio clips and effect clips) on the media clip they
 * start in while clips change length, are inserted or are split. buildMapping records, for every
 * item, that clip's index and the item's offset from the clip's start; after a change each item
 * is moved back to the same offset in the same clip (an item in the changed clip stays inside
 * it). Times are in microseconds.
 */
public class FixedTimeToPxDiff {
    private final MediaClipManager clipManager;
    private final AudioClipManager audioClipManager;
    private final GraphicItemManager itemManager;
    private final FilterHelper filterHelper;
    /** Item to {clip index, offset from the clip's start}. */
    private final Map<VideoClip, long[]> anchors = new IdentityHashMap<>();

    public FixedTimeToPxDiff(Context context) {
        clipManager = MediaClipManager.getInstance(context);
        audioClipManager = AudioClipManager.getInstance(context);
        itemManager = GraphicItemManager.getInstance(context);
        filterHelper = FilterHelper.getInstance(context);
        buildMapping();
    }

    private List<VideoClip> getItems() {
        List<VideoClip> items = new ArrayList<>();
        items.addAll(itemManager.getItems());
        items.addAll(audioClipManager.getClips());
        items.addAll(filterHelper.getEffects());
        return items;
    }

    /** Records where every item starts, relative to the media clip it starts in. */
    public void buildMapping() {
        anchors.clear();
        for (VideoClip item : getItems()) {
            int index = clipManager.getClipIndex(item.startTime);
            if (index >= 0) {
                anchors.put(item, new long[]{index, item.startTime - clipManager.getClipStartTime(index)});
            }
        }
    }

    /**
     * Call after clip index changed its length (trim, speed, transition). With refresh set, the
     * graphic items are redrawn.
     */
    public void updateClip(MediaClip clip, int index, boolean refresh) {
        relayout(index, refresh);
    }

    /** Call after a clip was inserted at index: items of the clips behind it move with them. */
    public void insertClip(MediaClip clip, int index, boolean refresh) {
        for (long[] anchor : anchors.values()) {
            if (anchor[0] >= index) {
                anchor[0]++;
            }
        }
        relayout(-1, refresh);
    }

    /**
     * Call after each part of a split clip was set up; a split leaves every item where it is on
     * the timeline, so the mapping is only rebuilt once the last part is in place.
     */
    public void onClipSplit(MediaClip clip, int index, boolean last) {
        if (last) {
            buildMapping();
        }
    }

    private void relayout(int changedIndex, boolean refresh) {
        for (Map.Entry<VideoClip, long[]> entry : anchors.entrySet()) {
            int index = (int) entry.getValue()[0];
            MediaClip anchorClip = clipManager.getClip(index);
            if (anchorClip == null) {
                continue;
            }
            long offset = entry.getValue()[1];
            if (index == changedIndex) {
                offset = Math.min(offset, anchorClip.getDuration());
            }
            entry.getKey().startTime = clipManager.getClipStartTime(index) + offset;
        }
        buildMapping();
        if (refresh) {
            itemManager.refresh();
        }
    }
}
