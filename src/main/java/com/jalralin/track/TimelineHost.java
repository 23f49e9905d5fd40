/*
 * Contract a timeline container meets so track code can reach its row lists, root and container
 * layouts, scroll offset and clip timestamps, and register scroll callbacks and a tail line.
 */
package com.jalralin.track;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Set;

public interface TimelineHost {

    Set<RecyclerView> getRecyclerViews();

    void addTrackScrollCallback(TrackScrollCallback callback);

    void removeTrackScrollCallback(TrackScrollCallback callback);

    void setTailLine(AbstractDenseLine denseLine);

    ViewGroup getRootView();

    long[] getCurrentClipTimestamp();

    ViewGroup getContainerLayout();

    float getScrollOffset();
}
