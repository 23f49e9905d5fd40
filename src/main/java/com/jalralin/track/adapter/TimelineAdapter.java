/*
 * Outer RecyclerView adapter with one row per timeline lane. Each row holds an inner horizontal
 * list whose adapter and item decoration both read from the shared TrackPanelAdapter. On every
 * bind the row's list is scrolled to match the timeline scroll position before its data is
 * refreshed. The adapter also records every inner list it creates and attaches the scroll delegate
 * to each one as a touch listener.
 */
package com.jalralin.track.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.track.layouts.TrackPanelAdapter;
import com.jalralin.track.utils.ScrollRegistrationDelegate;

import java.util.ArrayList;
import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class TimelineAdapter extends RecyclerView.Adapter<XBaseViewHolder> {

    private TrackPanelAdapter layout;
    private ScrollRegistrationDelegate scrollDelegate;

    /**
     * -1 means unset; any value of zero or more is used as the fallback scroll value in
     * scrollLineToOffset.
     */
    private float lastScale = -1;

    /**
     * Filled as view holders are created and never cleared here, so it holds every inner list ever
     * inflated, including recycled ones.
     */
    private List<RecyclerView> recyclerViews = new ArrayList<>();

    public TimelineAdapter(Context context, TrackPanelAdapter layout, ScrollRegistrationDelegate scrollDelegate) {
        this.layout = layout;
        this.scrollDelegate = scrollDelegate;
    }

    public List<RecyclerView> getRecyclerViews() {
        return recyclerViews;
    }

    @Override
    public int getItemCount() {
        return layout.getLaneCount();
    }

    public void setLastScale(float scale) {
        this.lastScale = scale;
    }

    @NonNull
    @Override
    public XBaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        XBaseViewHolder viewHolder = new XBaseViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.track_row_item_layout, parent, false));
        RecyclerView listView = viewHolder.getView(R.id.recycler_line_list);
        listView.addOnItemTouchListener(scrollDelegate);
        recyclerViews.add(listView);
        return viewHolder;
    }

    /**
     * Example: a scroll value of -1 with lastScale 120 uses 120, while a scroll value of 0 or more
     * is used as is. The first value returned is cast to int and given as the item position, and
     * the second as the pixel offset, following LinearLayoutManager.scrollToPositionWithOffset.
     * The cast assumes the inflated list uses a LinearLayoutManager.
     */
    private void scrollLineToOffset(RecyclerView recyclerView, int position) {
        float scrollX = layout.getTimelineScrollX();
        float[] offsets;
        // Without a current scroll value, fall back to the stored one
        if (scrollX < 0 && lastScale >= 0) {
            offsets = layout.getClipPositions(position, lastScale);
        } else {
            offsets = layout.getClipPositions(position, scrollX);
        }
        int offsetX = (int) offsets[0];
        int offsetY = (int) offsets[1];
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(offsetX, offsetY);
    }

    @Override
    public void onBindViewHolder(@NonNull XBaseViewHolder viewHolder, int position) {
        RecyclerView listView = viewHolder.getView(R.id.recycler_line_list);
        TrackLineAdapter trackLineAdapter = (TrackLineAdapter) listView.getAdapter();
        // A recycled holder keeps its inner adapter, which is re-pointed at the new row through
        // setPosition further down.
        if (trackLineAdapter == null) {
            trackLineAdapter = new TrackLineAdapter(position, layout);
            listView.setAdapter(trackLineAdapter);
        }
        // Only the first decoration is checked, and it is assumed to be a TrackLineDecoration, so
        // a holder carries at most the one added here.
        if (listView.getItemDecorationCount() > 0) {
            RecyclerView.ItemDecoration decoration = listView.getItemDecorationAt(0);
            if (decoration != null) {
                ((TrackLineDecoration) decoration).setPosition(position);
            }
        } else {
            listView.addItemDecoration(new TrackLineDecoration(position, layout));
        }
        // The row index is stored on the inner list so code that gets only the view can find its
        // lane.
        listView.setTag(position);
        // The list is scrolled first and then refreshed, so the new row's clips lay out at the
        // current timeline offset.
        scrollLineToOffset(listView, position);
        trackLineAdapter.setPosition(position);
        trackLineAdapter.notifyDataSetChanged();
        AppLogger.logError("TimelineAdapter", "onBindViewHolder: notifyDataSetChanged");
    }
}
