/*
 * Base for quick adapters that pick a layout per view type through getLayoutResId, start with no
 * list passed in, and turn on the load animation.
 */
package com.jalralin.instashot.adapter.base;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

public abstract class CBaseAdapter<T, H extends XBaseViewHolder> extends FixBaseAdapter<T, H> {
    private final String TAG = getClass().getSimpleName();

    public CBaseAdapter(Context context) {
        super(null);
        this.mContext = context;
        // getLayoutResId runs during construction, before subclass fields are set, so it must not
        // read them.
        this.mLayoutResId = getLayoutResId(0);

        openLoadAnimation();
        setNotDoAnimationCount(10);
    }

    protected abstract int getLayoutResId(int viewType);

    /**
     * Replaces the list by reference and sends no change notification, so callers notify
     * afterwards.
     */
    public void setData(List<T> data) {
        mData = data;
    }

    @Override
    public H onCreateViewHolder(ViewGroup parent, int viewType) {
        mLayoutResId = getLayoutResId(viewType);
        return super.onCreateViewHolder(parent, viewType);
    }

}
