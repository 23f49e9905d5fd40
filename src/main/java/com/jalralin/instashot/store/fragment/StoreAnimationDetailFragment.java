package com.jalralin.instashot.store.fragment;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The pro text and sticker animations of the store (type 11), opened by the animation screen
 * (arguments "target", the screen it came from, and "TrackType").
 */
public class StoreAnimationDetailFragment extends StoreProDetailFragment {
    RecyclerView mRecyclerView;

    @Override
    protected int getStoreType() {
        return 11;
    }

    @Override
    protected RecyclerView getListView() {
        return mRecyclerView;
    }

    @Override
    protected String getProFrom() {
        return "pro_animation";
    }
}
