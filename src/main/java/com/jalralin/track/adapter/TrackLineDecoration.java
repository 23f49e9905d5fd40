/*
 * Item decoration for one lane's list that asks the shared TrackPanelAdapter for each clip's
 * offsets, keyed by lane and by the clip's adapter position.
 */
package com.jalralin.track.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.track.layouts.TrackPanelAdapter;

class TrackLineDecoration extends RecyclerView.ItemDecoration {

    private int position;
    private TrackPanelAdapter layout;

    TrackLineDecoration(int position, TrackPanelAdapter layout) {
        this.position = position;
        this.layout = layout;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The index can be RecyclerView.NO_POSITION (-1) for a view that is being removed, and it
        // is passed on unchanged.
        int index = parent.getChildAdapterPosition(view);
        if (layout != null) {
            // The total duration is given as playback time on every offset request, before bounds
            // are computed for this row and index.
            layout.onPlaybackTime(layout.getTotalDuration());
            layout.updateClipBounds(outRect, position, index);
        }
    }
}
