/*
 * Configures the record row of a track adapter. RecordClipManager supplies the data source and
 * listener registration, and getLayoutHelper builds a style with icons hidden and white text.
 * Unlike the audio row, it provides no drawables or paint, reports itself neither editable nor
 * locked, and ignores setDragEnabled. bindScrollItem sizes each timeline cell from the clip's
 * overlap offset and hides the clip that matches the callback's visible range. bindItem sizes the
 * cell from the clip width.
 */
package com.jalralin.track;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.EditListener;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.bitmap.DataSourceProvider;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.record.RecordClipManager;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.track.config.TimelineLayout;
import com.jalralin.track.layouts.TrackDecorator;
import com.jalralin.track.seekbar.CellItemHelper;
import com.jalralin.track.utils.IconItemRenderer;
import com.jalralin.track.utils.TrackUtils;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class RecordPanelDelegate implements TrackAdapterDelegate {
    private Context context;
    private MediaClipManager trackManager;
    private RecordClipManager recordManager;

    public RecordPanelDelegate(Context context) {
        this.context = context;
        this.trackManager = MediaClipManager.getInstance(context);
        this.recordManager = RecordClipManager.getInstance(context);
        DimensionUtils.dpToPx(this.context, 16.0f);
    }

    private float getAlphaValue(TrackScrollCallback callback, VideoClip videoClip) {
        final int[] range = callback.getVisibleRange();
        // The clip is hidden only when its row equals range[0] and its column equals range[1].
        // With range {2, 5}, a clip at row 2, column 5 gets alpha 0 and every other clip gets 1. A
        // null clip always gets 1, and the range must have at least two entries.
        if (videoClip != null && videoClip.row == range[0] && videoClip.column == range[1]) {
            return 0f;
        }
        return 1f;
    }

    private float getOffset(VideoClip clip) {
        // The total duration of all media clips is the reference, so widths depend on that total
        // as well as on the clip.
        return TimelineLayout.getOverlapOffset(clip, trackManager.getTotalDuration());
    }

    @Override
    public DataSourceProvider getTrackConfig() {
        return recordManager.getDataSourceProvider();
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public boolean isVisibleTrack() {
        return true;
    }

    @Override
    public TrackDecorator getLayoutHelper() {
        TrackDecorator decorator = TrackUtils.createTrackStyle(context, 16);
        decorator.alpha = 0.5f;
        // These are four-value padding arrays in dp. Assigning these fields after createTrackStyle
        // overrides whatever it set.
        decorator.iconPadding = new float[]{DimensionUtils.dpToPx(context, 8f), 0, DimensionUtils.dpToPx(context, 8f), DimensionUtils.dpToPx(context, 4f)};
        decorator.textPadding = new float[]{DimensionUtils.dpToPx(context, 8f), 0, DimensionUtils.dpToPx(context, 3f), DimensionUtils.dpToPx(context, 2f)};
        decorator.layoutHelper = new IconItemRenderer();
        decorator.iconSize = DimensionUtils.dpToPx(context, 14f);
        decorator.textOffset = DimensionUtils.dpToPx(context, 25f);
        decorator.textColor = Color.WHITE;
        decorator.textSize = DimensionUtils.spToPx(context, 9);
        // Icons are not drawn, even though an icon renderer and size are set.
        decorator.showIcon = false;
        return decorator;
    }

    @Override
    public void release() {

    }

    @Override
    public Drawable getDrawableFor(@Nullable RecyclerView.ViewHolder viewHolder, VideoClip clip) {
        // Returns null, so this row supplies no per-clip drawable.
        return null;
    }

    @Override
    public Drawable getDrawable(VideoClip clip) {
        return null;
    }

    @Override
    public Paint getPaintFor(@Nullable RecyclerView.ViewHolder viewHolder) {
        return null;
    }

    @Override
    public void setCallback(EditListener listener) {
        // Listeners are registered on the RecordClipManager instance from getInstance, so each
        // setCallback needs a matching removeCallback.
        this.recordManager.addListener(listener);
    }

    @Override
    public void removeCallback(EditListener listener) {
        this.recordManager.removeListener(listener);
    }

    @Override
    public XBaseViewHolder createViewHolder(ViewGroup viewGroup, int i) {
        return new XBaseViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.timeline_item_layout, viewGroup, false));
    }

    @Override
    public void bindScrollItem(TrackScrollCallback callback, XBaseViewHolder xBaseViewHolder, VideoClip videoClip) {
        // The float offset is truncated to whole pixels, so 120.8 becomes 120.
        xBaseViewHolder.setViewWidth(R.id.timeline, (int) getOffset(videoClip));
        xBaseViewHolder.setViewHeight(R.id.timeline, CellItemHelper.getCellHeight());
        // Alpha is recomputed on every scroll bind from the callback's current range.
        xBaseViewHolder.setAlpha(R.id.timeline, getAlphaValue(callback, videoClip));
        xBaseViewHolder.setBackgroundColor(R.id.background, 0)
                .setGone(R.id.icon, false)
                .setGone(R.id.text, false);
    }

    @Override
    public void bindItem(XBaseViewHolder xBaseViewHolder, VideoClip videoClip) {
        xBaseViewHolder.setViewWidth(R.id.timeline, TimelineLayout.getClipWidthPx(videoClip));
        xBaseViewHolder.setViewHeight(R.id.timeline, CellItemHelper.getCellHeight());
        // Tag 0 is stored on the timeline view, and the background is cleared to transparent.
        xBaseViewHolder.setBackgroundColor(R.id.background, 0)
                .setTag(R.id.timeline, Integer.valueOf(0))
                .setGone(R.id.text, false)
                .setGone(R.id.icon, false);
    }

    @Override
    public int getItemHeight() {
        return DimensionUtils.dpToPx(context, 14f);
    }

    /**
     * Drag state has no effect on this row.
     */
    @Override
    public void setDragEnabled(boolean isEnabled) {
    }
}
