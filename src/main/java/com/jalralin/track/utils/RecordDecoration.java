/*
 * Draws recorded clip snapshots from the RecordClipManager singleton as rectangles with their
 * titles on the timeline. A time becomes a screen x as the screen center plus
 * durationToPixels(time) minus the scroll offset, which setContentOffset replaces and offset
 * accumulates. The current snapshot is split at its playhead, with bgColor before the playhead and
 * errorColor after it. Other snapshots use bgColor, except that the part covered by a current
 * snapshot that starts to their left is left unfilled. Clip ends are clamped to the maximum
 * duration read once at construction.
 */
package com.jalralin.track.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.ScreenUtils;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.record.RecordClipManager;
import com.jalralin.track.AbstractDenseLine;
import com.jalralin.track.config.ClipSnapshot;
import com.jalralin.track.config.TimelineLayout;

import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class RecordDecoration extends AbstractDenseLine {

    /**
     * Screen width, used as the right limit when deciding whether a rectangle is visible.
     */
    private final float viewWidth, trackHeight;

    private final int textPadding;
    private final int bgColor, errorColor;

    private Context context;
    private RecordClipManager clipManager;

    /**
     * Returned by toRect and overwritten on every call, so its values must be used before the next
     * call.
     */
    private final int[] rectBuffer;
    private final Paint bgPaint;
    private final Paint textPaint;
    /**
     * Horizontal scroll in pixels, subtracted from every computed x.
     */
    private float scrollOffset;
    private long maxDuration;
    /**
     * The x where time zero sits when nothing is scrolled: the screen center.
     */
    private final float startOffset;

    public RecordDecoration(Context context) {
        super(context);
        this.rectBuffer = new int[4];
        this.scrollOffset = 0;
        this.bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.viewWidth = ScreenUtils.getScreenWidth(context);
        dpToPx(context, 3f);
        this.trackHeight = dpToPx(context, 44f);

        this.context = context;
        // Read only here, so later changes to the project length are not seen by draw.
        this.maxDuration = MediaClipManager.getInstance(context).getMaxDuration();
        this.startOffset = TimelineLayout.getScreenCenterX();
        this.clipManager = RecordClipManager.getInstance(this.context);

        bgColor = this.context.getResources().getColor(R.color.bg_track_record_bg_color);
        errorColor = this.context.getResources().getColor(R.color.bg_track_record_error_color);

        textPadding = DimensionUtils.dpToPx(context, 5);
        textPaint.setTextSize(DimensionUtils.spToPx(this.context, 12));
        textPaint.setColor(this.context.getResources().getColor(R.color.bg_track_record_text_color));
    }

    @Override
    public void setContentOffset(float progress) {
        this.scrollOffset = progress;
    }

    /**
     * Example: with startOffset 540, times mapping to 100 and 300 px, and scrollOffset 200, the
     * result is left 440 and right 640. It returns null when the span lies entirely right of the
     * screen or entirely left of x 0.
     */
    private int[] toRect(long startTime, long endTime) {
        int startX = (int)(startOffset + TimelineLayout.durationToPixels(startTime));
        int endX = (int)(startOffset + TimelineLayout.durationToPixels(endTime));
        rectBuffer[0] = (int)(startX - scrollOffset);
        rectBuffer[1] = 0;
        rectBuffer[2] = (int)(endX - scrollOffset);
        rectBuffer[3] = (int)trackHeight;
        if ((rectBuffer[0] >= viewWidth) || rectBuffer[2] <= 0) {
            return null;
        }
        return rectBuffer;
    }

    /**
     * Like getStartX, this returns -1 when no clip is selected, and draw tests for that value.
     */
    private int getEndX() {
        if (clipManager.getCurrentSnapshot() == null) {
            return -1;
        }
        return (int)(startOffset + TimelineLayout.durationToPixels(clipManager.getCurrentSnapshot().getEndTime()) - scrollOffset);
    }

    /**
     * Same mapping as toRect, but for the current snapshot's start and without a visibility test.
     */
    private int getStartX() {
        if (clipManager.getCurrentSnapshot() == null) {
            return -1;
        }
        return (int)(startOffset + TimelineLayout.durationToPixels(clipManager.getCurrentSnapshot().getStartTime()) - scrollOffset);
    }

    /**
     * The playhead time comes from the current snapshot's sourceOffset; with no current snapshot a
     * large x is returned instead of -1.
     */
    private int getPlayheadX() {
        if (clipManager.getCurrentSnapshot() == null) {
            return Integer.MAX_VALUE/2;
        }
        return (int)(startOffset + TimelineLayout.durationToPixels(clipManager.getCurrentSnapshot().sourceOffset) - scrollOffset);
    }

    @Override
    public void draw(Canvas canvas) {
        List<ClipSnapshot> snapshots = clipManager.getSnapshots();
        for (int i = 0; i < snapshots.size(); i++) {
            ClipSnapshot snapshot = snapshots.get(i);
            // Null entries in the snapshot list are skipped.
            if (snapshot == null) {
                continue;
            }

            // Identity comparison, so only the manager's own current snapshot instance gets the
            // playhead split.
            if (snapshot == clipManager.getCurrentSnapshot()) {
                int[] bounds = toRect(snapshot.getStartTime(), Math.min(snapshot.getEndTime(), maxDuration));
                int playheadX = getPlayheadX();
                if (bounds != null) {

                    // Example: with bounds 100..400 and the playhead at 250, 100..250 gets bgColor
                    // and 250..400 gets errorColor; a playhead on or outside an edge fills the
                    // whole bar with bgColor.
                    if (playheadX > bounds[0] && playheadX < bounds[2]) {
                        bgPaint.setColor(bgColor);
                        canvas.drawRect(bounds[0], bounds[1], playheadX, bounds[3], bgPaint);

                        bgPaint.setColor(errorColor);
                        canvas.drawRect(playheadX, bounds[1], bounds[2], bounds[3], bgPaint);

                    } else {
                        bgPaint.setColor(bgColor);
                        canvas.drawRect(bounds[0], bounds[1], bounds[2], bounds[3], bgPaint);
                    }

                    canvas.save();
                    // The clip cuts long titles at the bar edge, and the save and restore keep
                    // that clip from affecting the next snapshot.
                    canvas.clipRect(bounds[0], bounds[1], bounds[2], bounds[3]);

                    canvas.drawText(snapshot.sourceTitle, bounds[0] + textPadding, bounds[3] - textPadding, textPaint);
                    canvas.restore();
                }
            } else {
                int[] bounds = toRect(snapshot.getStartTime(), Math.min(snapshot.getEndTime(), maxDuration));
                int startX = getStartX();
                int endX = getEndX();
                if (bounds != null) {
                    canvas.save();
                    bgPaint.setColor(bgColor);
                    // With no current snapshot the whole rectangle is filled.
                    if (startX == -1 || endX == -1) {
                        canvas.drawRect(bounds[0], bounds[1], bounds[2], bounds[3], bgPaint);
                    } else if (startX < bounds[0] && endX > bounds[0]) {
                        if (endX < bounds[2]) {
                            canvas.drawRect(endX, bounds[1], bounds[2], bounds[3], bgPaint);
                        }
                    } else {
                        // Otherwise, including when the current snapshot starts inside or after
                        // this one, the whole rectangle is filled.
                        canvas.drawRect(bounds[0], bounds[1], bounds[2], bounds[3], bgPaint);
                    }

                    canvas.clipRect(bounds[0], bounds[1], bounds[2], bounds[3]);
                    canvas.drawText(snapshot.sourceTitle, bounds[0] + textPadding, bounds[3] - textPadding, textPaint);
                    canvas.restore();
                }
            }
        }
    }

    @Override
    public void offset(float dx) {
        // Adds to the scroll position, whereas setContentOffset replaces it.
        this.scrollOffset += dx;
    }
}
