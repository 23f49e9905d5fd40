/*
 * Guards calls into the base quick adapter: removals out of range are ignored, and click events
 * are forwarded only when a listener is set.
 */
package com.jalralin.instashot.adapter.base;

import android.view.View;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public abstract class FixBaseAdapter<T, H extends BaseViewHolder> extends BaseQuickAdapter<T, H> {
    private final String TAG = getClass().getSimpleName();

    public FixBaseAdapter(int layoutResId, @Nullable List<T> data) {
        super(layoutResId, data);
    }

    public FixBaseAdapter(int layoutResId) {
        super(layoutResId);
    }

    public FixBaseAdapter(@Nullable List<T> data) {
        super(data);
    }

    @Override
    public void remove(int position) {
        // For example, with 3 items a remove at position 3 or -1 is skipped instead of reaching
        // the base list.
        if(position >= 0 && position < getData().size()) {
            super.remove(position);
        }
    }

    @Override
    public void setOnItemClick(View v, int position) {
        // With no listener set, the click is dropped here.
        if(getOnItemClickListener() != null) {
            super.setOnItemClick(v, position);
        }
    }

    /**
     * With no long-click listener set, long clicks report false, so they are not consumed.
     */
    @Override
    public boolean setOnItemLongClick(View v, int position) {
        if(getOnItemLongClickListener() != null) {
            return super.setOnItemLongClick(v, position);
        }
        return false;
    }
}
