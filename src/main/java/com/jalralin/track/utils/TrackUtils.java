/*
 * Timeline helpers: grabbing a video frame, finding the RecyclerView holder under a point, turning
 * an item's position into a RectF, and building a default TrackDecorator. calculateLineItemRect
 * has the panel adapter fill a clip rect for a line and index, then passes it to calculateItemRect
 * as the offset.
 */
package com.jalralin.track.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.baseutils.geometry.ImageSize;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.FontCache;
import com.jalralin.track.config.TimelineLayout;
import com.jalralin.track.layouts.TrackDecorator;
import com.jalralin.track.layouts.TrackPanelAdapter;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class TrackUtils {

    @SuppressWarnings("deprecation")
    public static Bitmap extractFrame(String path, long timeUs) {
        MediaMetadataRetriever mmRetriever = new MediaMetadataRetriever();
        // Any failure while setting the source or grabbing the frame is printed and gives null;
        // the retriever is released on every path, including after a successful return.
        try {
            mmRetriever.setDataSource(path);
            return mmRetriever.getFrameAtTime(timeUs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mmRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static RecyclerView.ViewHolder findViewHolderAt(RecyclerView recyclerView, float x, float y) {
        // x and y are in the RecyclerView's coordinates; a null view, or no child at that point,
        // gives null.
        View child = recyclerView != null ? recyclerView.findChildViewUnder(x, y) : null;
        if (child != null) {
            return recyclerView.getChildViewHolder(child);
        }
        return null;
    }

    public static RectF calculateLineItemRect(TrackPanelAdapter panelAdapter, RecyclerView recyclerView,
            RecyclerView.ViewHolder viewHolder, int line, int index) {
        if (panelAdapter == null) {
            AppLogger.logError("TrackUtils", "calculateLineItemRect failed, panelAdapter == null");
            return null;
        }
        Rect rect = new Rect();
        panelAdapter.updateClipBounds(rect, line, index);
        return TrackUtils.calculateItemRect(recyclerView, viewHolder, rect);
    }

    public static RectF calculateItemRect(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, Rect outRect) {
        // A null outRect becomes an empty rect, which adds no shift and puts the top at 0.
        if (outRect == null) {
            outRect = new Rect();
            outRect.setEmpty();
        }

        // A holder without an adapter position, or a RecyclerView without a layout manager, gives
        // null.
        final int position = viewHolder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return null;
        }

        final RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm == null) {
            return null;
        }

        final View view = viewHolder.itemView;
        if (view == null) {
            return null;
        }

        OrientationHelper mHelper = OrientationHelper.createHorizontalHelper(lm);
        final float width = view.getWidth();
        final float height = view.getHeight();
        final int viewStart = mHelper.getDecoratedStart(view);
        // Only x is moved into the parent's coordinates, via getLeft; top is taken as it is, and
        // the size is the view's own. Example: outRect left 10 and top 4, decorated start 200,
        // RecyclerView left 16 and a 120 by 40 view give (226, 4, 346, 44).
        final float start = outRect.left + viewStart + recyclerView.getLeft();
        final float top = outRect.top;
        final float end = start + width;
        final float bottom = top + height;
        RectF result = new RectF();
        result.left = start;
        result.top = top;
        result.right = end;
        result.bottom = bottom;
        return result;
    }

    public static TrackDecorator createTrackStyle(Context context, int type) {
        // LabelRenderer reads iconOffsets 0 and 1 for the icon translation, and reads textOffsets
        // 0 and 1 together with drawables slot 1 for the text origin.
        TrackDecorator style = new TrackDecorator();
        style.backgroundColor = Color.parseColor("#9c72b9");
        style.alpha = 1.0f;
        style.iconOffsets = new float[] {
                DimensionUtils.dpToPx(context, 4.0f), DimensionUtils.dpToPx(context, 4.0f),
                DimensionUtils.dpToPx(context, 4.0f)
        };
        style.textOffsets = new float[] {
                DimensionUtils.dpToPxFloat(context, 4.0f), DimensionUtils.dpToPxFloat(context, 4.0f), 0
        };
        style.cornerRadius = DimensionUtils.dpToPx(context, 3.0f);
        style.padding = DimensionUtils.dpToPx(context, 4.0f);
        style.bottomMargin = DimensionUtils.dpToPx(context, 12.0f);
        DimensionUtils.dpToPx(context, 36.0f);
        TimelineLayout.getOneDp();
        Color.parseColor("#e9e9e9");
        style.textColor = Color.parseColor("#272727");
        style.textSize = DimensionUtils.spToPx(context, 10);
        style.typeface = FontCache.getTypeface(context, "Roboto-Medium.ttf");
        style.layoutHelper = new LabelRenderer();
        style.handleSize = new ImageSize(DimensionUtils.dpToPx(context, 13.0f), DimensionUtils.dpToPx(context, 25.0f));
        // Only type 2 sets drawables: the left and right bar images with an empty middle slot, so
        // LabelRenderer adds no icon width to the text position.
        if (type == 2) {
            style.drawables = new Drawable[] {
                    ContextCompat.getDrawable(context, R.drawable.icon_track_audio_bar_left),
                    null,
                    ContextCompat.getDrawable(context, R.drawable.icon_track_audio_bar_right)
            };
        }

        style.metrics.offsetX = DimensionUtils.dpToPx(context, 1.0f);
        style.metrics.offsetY = DimensionUtils.dpToPx(context, 1.0f);
        style.metrics.radius = DimensionUtils.dpToPx(context, 0.5f);
        style.metrics.cornerRadii = new float[] {
                DimensionUtils.dpToPx(context, 1.0f),
                DimensionUtils.dpToPx(context, 1.0f),
                DimensionUtils.dpToPx(context, 1.0f),
                DimensionUtils.dpToPx(context, 1.0f)
        };
        return style;
    }
}
