/*
 * Base for drag-capable quick adapters that pick a layout per view type through getLayoutResId. It
 * adds helpers to remove one item and to clear the whole list.
 */
package com.jalralin.instashot.adapter.base;

import android.content.Context;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;

public abstract class CBaseItemDraggableAdapter<T, H extends XBaseViewHolder> extends BaseItemDraggableAdapter<T, H> {
    private final String TAG = getClass().getSimpleName();

    public CBaseItemDraggableAdapter(Context context) {
        super(null);
        this.mContext = context;
        this.mLayoutResId = getLayoutResId(0);

        openLoadAnimation();
        setNotDoAnimationCount(10);
    }

    protected abstract int getLayoutResId(int viewType);

    public void removeItem(T item) {
        // Removes only the first element equal to item; a null or absent item does nothing.
        if (item != null && mData.contains(item)) {
            remove(mData.indexOf(item));
        }
    }

    public void clearData() {
        try {
            // If clear throws, for example on an unmodifiable list, the exception is printed
            // instead of propagated.
            mData.clear();
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public H onCreateViewHolder(ViewGroup parent, int viewType) {
        mLayoutResId = getLayoutResId(viewType);
        return super.onCreateViewHolder(parent, viewType);
    }

}
