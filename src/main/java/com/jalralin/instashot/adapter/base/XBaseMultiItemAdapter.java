/*
 * Base for multi-type quick adapters whose items report their type through MultiItemEntity. It
 * enables the load animation and sets mLayoutResId from getLayoutResId for each view type before
 * the base creates a holder.
 */
package com.jalralin.instashot.adapter.base;

import android.content.Context;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public abstract class XBaseMultiItemAdapter<T extends MultiItemEntity> extends BaseMultiItemQuickAdapter<T, XBaseViewHolder> {

    public XBaseMultiItemAdapter(Context mContext) {
        super(null);
        this.mContext = mContext;
        // Runs during construction, before subclass fields are set.
        this.mLayoutResId = getLayoutResId(0);

        openLoadAnimation();
        setNotDoAnimationCount(10);
    }

    protected abstract int getLayoutResId(int viewType);

    @Override
    public XBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mLayoutResId = getLayoutResId(viewType);
        return super.onCreateViewHolder(parent, viewType);
    }
}
