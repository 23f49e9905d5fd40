package com.jalralin.track.layouts;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A grid layout manager for the track rows. It lays rows out bottom-up, so AnchorInfo treats it as
 * a reversed layout.
 */
public abstract class FixedGridLayoutManager extends RecyclerView.LayoutManager {
}
