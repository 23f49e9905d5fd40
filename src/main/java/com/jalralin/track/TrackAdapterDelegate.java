/*
 * Contract for a per-track helper that reports the track's locked, visible, selectable and
 * editable flags, creates and binds XBaseViewHolder items for VideoClip data (optionally with a
 * TrackScrollCallback), and supplies paints, drawables, layout decoration and data-source
 * configuration. Edit listeners are attached through setCallback and detached through
 * removeCallback.
 */
package com.jalralin.track;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.EditListener;
import com.jalralin.bitmap.DataSourceProvider;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.track.layouts.TrackDecorator;

public interface TrackAdapterDelegate {

    boolean isLocked();

    boolean isVisibleTrack();

    boolean isSelectable();

    boolean isEditable();

    TrackDecorator getLayoutHelper();

    XBaseViewHolder createViewHolder(ViewGroup parent, int index);

    int getItemHeight();

    void bindItem(XBaseViewHolder holder, VideoClip item);

    void bindScrollItem(TrackScrollCallback scrollCallback,
                             XBaseViewHolder holder, VideoClip item);

    void setDragEnabled(boolean enabled);

    DataSourceProvider getTrackConfig();

    void setCallback(EditListener listener);

    void removeCallback(EditListener listener);

    Paint getPaintFor(@Nullable RecyclerView.ViewHolder holder);

    /**
     * The holder parameter is nullable, so an implementation has to be able to produce a drawable
     * from the clip alone.
     */
    Drawable getDrawableFor(@Nullable RecyclerView.ViewHolder holder, VideoClip songinfo);

    void release();

    public Drawable getDrawable(VideoClip songinfo);
}
