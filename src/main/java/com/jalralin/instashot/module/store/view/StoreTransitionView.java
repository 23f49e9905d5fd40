/*
 * Declares the one callback through which the presenter hands the sheet its locked transitions.
 */
package com.jalralin.instashot.module.store.view;

import com.jalralin.instashot.videoengine.MediaClipInfo;

import java.util.List;

/**
 * The pro-transition sheet (StoreTransitionDetailFragment).
 */
public interface StoreTransitionView {

    void showTransitions(List<MediaClipInfo> transitions);
}
