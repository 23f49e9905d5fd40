/*
 * Copies a DisplayItem's title, subtitle and icon resource into whichever public views have been
 * assigned. A null item or an unassigned view is skipped, so callers fill the fields before
 * calling bind.
 */
package com.jalralin.instashot.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ItemViewBinder {

    public TextView titleView;
    public TextView subtitleView;
    public ImageView iconView;
    public View rootView;

    public void bind(DisplayItem item) {
        if (item != null) {
            if (titleView != null) {
                titleView.setText(item.getTitle());
            }

            if (subtitleView != null) {
                subtitleView.setText(item.getSubtitle());
            }

            if (iconView != null) {
                iconView.setImageResource(item.getIconRes());
            }
        }
    }
}
