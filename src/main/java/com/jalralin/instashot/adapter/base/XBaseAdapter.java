/*
 * Base for single-holder quick adapters that pick their layout per view type through
 * getLayoutResId. It guards item clicks so that only a set listener receives them, and adds data
 * replacement and clearing. Unlike CBaseAdapter, it does not enable the load animation.
 */
package com.jalralin.instashot.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public abstract class XBaseAdapter<T> extends BaseQuickAdapter<T, XBaseViewHolder> {
    public final String TAG = getClass().getSimpleName();

    public XBaseAdapter(Context context) {
        super(null);
        this.mContext = context;
        this.mLayoutResId = getLayoutResId(0);
    }

    protected abstract int getLayoutResId(int viewType);

    public void setData(List<T> data) {
        // The list is kept by reference, so a later clearData also empties the caller's list.
        mData = data;
    }

    @Override
    public void setOnItemClick(View v, int position) {
        if (getOnItemClickListener() != null) {
            super.setOnItemClick(v, position);
        }
    }

    @Override
    public boolean setOnItemLongClick(View v, int position) {
        if (getOnItemLongClickListener() != null) {
            return super.setOnItemLongClick(v, position);
        }
        return false;
    }

    public void clearData() {
        try {
            mData.clear();
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public XBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Set before the base call, which inflates mLayoutResId, so each view type gets its own
        // layout.
        mLayoutResId = getLayoutResId(viewType);
        return super.onCreateViewHolder(parent, viewType);
    }
}
