/*
 * Looks up an ItemClickSupport stored as a tag on a RecyclerView. get returns it and also detaches
 * it, removing its child-attach listener and clearing the tag, so a second get on the same view
 * returns null.
 */
package com.jalralin.dragrecyclerView;

import androidx.recyclerview.widget.RecyclerView;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class ItemClickSupport {

    private RecyclerView.OnChildAttachStateChangeListener attachListener;

    /**
     * 从 RecyclerView 中分离
     */
    private void detach(RecyclerView view) {
        view.removeOnChildAttachStateChangeListener(attachListener);
        view.setTag(R.id.item_click_support, null);
    }

    /**
     * 通过 tag 获取 ItemClickSupport，并将其从 RecyclerView 中分离
     */
    public static ItemClickSupport get(RecyclerView view) {
        if (view == null) {
            return null;
        }

        ItemClickSupport itemClickSupport = (ItemClickSupport) view.getTag(R.id.item_click_support);

        if (itemClickSupport != null) {
            itemClickSupport.detach(view);
        }

        return itemClickSupport;
    }
}
