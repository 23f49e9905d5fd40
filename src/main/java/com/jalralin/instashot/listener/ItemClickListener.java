/*
 * Turns a view click into a callback that carries a fixed item position, so one callback can serve
 * many items.
 */
package com.jalralin.instashot.listener;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {

    public interface OnItemClickListener {
        void onItemClick(int position, View item);
    }

    final OnItemClickListener callback;
    final int position;

    public ItemClickListener(OnItemClickListener callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // callback must not be null. position is the value given at construction, not looked up at
        // click time.
        callback.onItemClick(position, v);
    }
}
