/*
 * Paints one mark per timestamp, at the x that TimelineLayout gives for that time, each time draw
 * is called on a canvas. Sizes arrive in dp and are turned into pixels when set, so the marks
 * follow screen density.
 */
package com.jalralin.instashot.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.track.config.TimelineLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a beat mark for each timestamp (microseconds) at its timeline position: a dot of the given
 * radius (dp) over a line of the given width (dp) that is markerSize dp tall.
 */
public class TimestampMarkerDrawer implements TrackWidget {
    private final Context context;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineWidth;
    private final float dotRadius;
    private float markerSize;
    private List<Long> timestamps = new ArrayList<>();

    public TimestampMarkerDrawer(Context context, List<Long> timestamps, int color, int lineWidthDp, int dotRadiusDp) {
        this.context = context;
        this.lineWidth = DimensionUtils.dpToPxFloat(context, lineWidthDp);
        this.dotRadius = DimensionUtils.dpToPxFloat(context, dotRadiusDp);
        this.markerSize = DimensionUtils.dpToPxFloat(context, 20);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(lineWidth);
        setTimestamps(timestamps);
    }

    public void setMarkerSize(int sizeDp) {
        // The new size takes effect at the next draw; nothing here asks for a redraw.
        this.markerSize = DimensionUtils.dpToPxFloat(context, sizeDp);
    }

    public void setTimestamps(List<Long> timestamps) {
        // The list is copied, so later changes to the caller's list show only after another call.
        // Null gives no marks.
        this.timestamps = timestamps != null ? new ArrayList<>(timestamps) : new ArrayList<Long>();
    }

    @Override
    public void draw(Canvas canvas) {
        for (Long timestamp : timestamps) {
            if (timestamp == null) {
                continue;
            }
            float x = TimelineLayout.durationToPixels(timestamp);
            // The line starts at the bottom of the dot (twice the radius) and ends at markerSize.
            // With a 3 dp dot on a density-2 screen and the default 20 dp size, it runs from y 12
            // to y 40.
            canvas.drawLine(x, dotRadius * 2, x, markerSize, paint);
            canvas.drawCircle(x, dotRadius, dotRadius, paint);
        }
    }
}
