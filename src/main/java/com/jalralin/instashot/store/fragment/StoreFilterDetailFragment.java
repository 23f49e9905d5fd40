/*
 * Fills the shared store page with the pro filter packs, type 2, in mEffectProRv, and tags the
 * membership screen it opens with "pro_filter".
 */
package com.jalralin.instashot.store.fragment;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The pro filter packs of the store (type 2).
 */
public class StoreFilterDetailFragment extends StoreProDetailFragment {
    RecyclerView mEffectProRv;

    @Override
    protected int getStoreType() {
        return 2;
    }

    @Override
    protected RecyclerView getListView() {
        return mEffectProRv;
    }

    @Override
    protected String getProFrom() {
        return "pro_filter";
    }
}
