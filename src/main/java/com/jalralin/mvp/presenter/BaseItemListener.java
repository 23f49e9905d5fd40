package com.jalralin.mvp.presenter;

import com.jalralin.graphicproc.graphicsitems.BaseItem;

/**
 * Callback for a changed graphic item, on top of the playback view methods.
 */
public interface BaseItemListener extends PlaybackView {
    void onItemUpdated(BaseItem baseItem);

    /**
     * The graphic items changed (one was removed or its panel was told to): the timeline and menus
     * follow.
     */
    void notifyChanged();
}
