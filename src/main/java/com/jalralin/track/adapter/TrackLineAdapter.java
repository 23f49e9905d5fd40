/*
 * Adapter for one lane's horizontal list. Clip count, view types, holder creation and binding all
 * go to the shared TrackPanelAdapter, keyed by the lane in the position field.
 */
package com.jalralin.track.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.track.layouts.TrackPanelAdapter;

class TrackLineAdapter extends RecyclerView.Adapter<XBaseViewHolder> {

    private int position;
    private TrackPanelAdapter layout;

    TrackLineAdapter(int position, TrackPanelAdapter layout) {
        this.position = position;
        this.layout = layout;
    }

    @Override
    public void onBindViewHolder(@NonNull XBaseViewHolder viewHolder, int viewType) {
        layout.bindClipViewHolder(viewHolder, position, viewType);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getItemCount() {
        return layout.getClipCountInRow(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the clip index for this row and slot, and onCreateViewHolder receives
        // that index to build the matching holder.
        return layout.getClipIndexAt(this.position, position);
    }

    @NonNull
    @Override
    public XBaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return layout.createClipViewHolder(parent, viewType);
    }
}
