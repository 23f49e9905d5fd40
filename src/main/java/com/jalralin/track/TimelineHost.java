package com.jalralin.track;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Set;

/**
 * The row RecyclerViews come back as a Set, so each view appears at most once.
 */
public interface TimelineHost {

    Set<RecyclerView> getRecyclerViews();

    void addSegment(TrackScrollCallback callback);

    void removeSegment(TrackScrollCallback callback);

    void addDenseLine(AbstractDenseLine denseLine);

    ViewGroup getRootView();

    long[] getTimestamps();

    float getZoom();

    ViewGroup getContainerLayout();

    float getScrollOffset();
}
