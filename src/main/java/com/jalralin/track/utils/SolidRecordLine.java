/*
 * Draws the record track inside a screen-wide band of barHeight. Audio clips from AudioClipManager
 * that have no clip with the same path in RecordClipManager appear as thin stroked lines stacked
 * by lineIndex. Each RecordClipManager clip then becomes a filled bar with its title, followed by
 * an untitled bar for the range set through setSelectedStart and setSelectedEnd unless a clip
 * already matches it. A screen x is padding plus durationToPixels(time) minus progress times
 * scale, using inherited fields. One Paint serves both kinds, so draw switches it with
 * useStrokePaint or useFillPaint before each kind.
 */
package com.jalralin.track.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.ScreenUtils;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.record.RecordClipManager;
import com.jalralin.track.AbstractDenseLine;
import com.jalralin.track.config.TimelineLayout;
import com.jalralin.utils.AppUtils;

import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class SolidRecordLine extends AbstractDenseLine {

    /**
     * Converted from 0dp, so the band starts at the top of the canvas.
     */
    private final float topOffset;
    private final float barHeight;
    private final float viewWidth;
    private final float strokeWidth;
    private final float lineMargin;
    private final float textPadding;
    /**
     * Returned by getLinePoints and overwritten on every call.
     */
    private final float[] rectBuffer;

    /**
     * Fixed band, full screen width and one bar high, that clips everything draw paints.
     */
    private final RectF clipRect;
    private final RectF barRect;

    private final Paint fillPaint;
    private final Paint textPaint;

    private AudioClipManager mediaClips;
    private RecordClipManager clipManager;

    /**
     * -1 means unset; both ends must be set before the selection bar is drawn.
     */
    private long selectedStart = -1, selectedEnd = -1;

    public SolidRecordLine(Context context) {
        super(context);
        rectBuffer = new float[4];
        clipRect = new RectF();
        barRect = new RectF();
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        initPaints(context);

        viewWidth = ScreenUtils.getScreenWidth(context);
        barHeight = dpToPx(context, 44f);
        strokeWidth = dpToPx(context, 2f);
        lineMargin = dpToPx(context, 2f);
        topOffset = AppUtils.dpToPxInt(context, 0f);

        textPadding = AppUtils.dpToPxInt(context, 5f);

        clipRect.set(0, topOffset, viewWidth, topOffset + barHeight);
        mediaClips = AudioClipManager.getInstance(context);
        clipManager = RecordClipManager.getInstance(context);
    }

    private void initPaints(Context context) {
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(DimensionUtils.spToPx(context, 14));
        textPaint.setColor(ContextCompat.getColor(context, R.color.bg_track_record_text_color));
    }

    private float[] getLinePoints(long startTime, long endTime, int lineIndex) {
        float startX = padding + TimelineLayout.durationToPixels(startTime);
        float endX = padding + TimelineLayout.durationToPixels(endTime);
        // 每条线之间占据的距离 = 线高度 + 间隙
        float space = strokeWidth + lineMargin;
        // With space at 4dp, lineIndex 0, 1 and 2 sit 12, 8 and 4 dp above the bar bottom; index 3
        // or more lands on or below the bottom and is rejected.
        float yOffset = lineIndex == 0 ? space * 3 : space * (3 - lineIndex);
        float startY = topOffset + barHeight - yOffset;
        float endY = startY;
        rectBuffer[0] = startX - progress * scale;
        rectBuffer[1] = startY;
        rectBuffer[2] = endX - progress * scale;
        rectBuffer[3] = endY;
        // Returns null when the line is off screen horizontally or its y falls outside the band.
        if (rectBuffer[0] >= viewWidth || rectBuffer[2] <= 0 || rectBuffer[1] <= 0 || rectBuffer[3] >= barHeight) {
            return null;
        }
        return rectBuffer;
    }

    /**
     * Unscrolled x of a time; drawClipBar subtracts the scroll itself.
     */
    private float getStartX(long startTime) {
        return padding + TimelineLayout.durationToPixels(startTime);
    }

    private float getEndX(long endTime) {
        return padding + TimelineLayout.durationToPixels(endTime);
    }

    private void useFillPaint() {
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor("#BF7AABEA"));
    }

    private void useStrokePaint() {
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeWidth(strokeWidth);
        fillPaint.setColor(Color.parseColor("#7AABEA"));
    }

    /**
     * The bar spans the full band height, and a null title draws the bar alone.
     */
    private void drawClipBar(Canvas canvas, String title, long startTime, long endTime) {
        float startX = getStartX(startTime);
        float endX = getEndX(endTime);
        barRect.left = startX - progress * scale;
        barRect.top = topOffset;
        barRect.right = endX - progress * scale;
        barRect.bottom = topOffset + barHeight;
        canvas.drawRect(barRect, fillPaint);

        canvas.save();
        // The title is clipped to its own bar so it cannot spill into a neighbouring one.
        canvas.clipRect(barRect);
        if (title != null) {
            canvas.drawText(title, barRect.left + textPadding, barRect.bottom - textPadding, textPaint);
        }
        canvas.restore();
    }

    public void setSelectedStart(long selectedStart) {
        this.selectedStart = selectedStart;
    }

    public void setSelectedEnd(long selectedEnd) {
        this.selectedEnd = selectedEnd;
    }

    private boolean containsSameSource(AudioClip clip) {
        // Clips match on path using TextUtils.equals, so two null paths also count as the same
        // source.
        for (com.jalralin.instashot.common.AudioClip audioClip : clipManager.getAudioClips()) {
            if (TextUtils.equals(audioClip.path, clip.path)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // Clipped to the fixed band so lines and bars outside it are cut off.
        canvas.clipRect(clipRect);

        int count = mediaClips.getCount();
        for (int i = 0; i < count; i++) {
            AudioClip audioClip = mediaClips.getClip(i);
            if (audioClip == null) {
                continue;
            }
            // 音频不存在于时间轴内才显示
            if (!containsSameSource(audioClip)) {
                // A line is drawn only for audio with no record bar of the same source, so the two
                // never show the same clip twice.
                float[] linePoints = getLinePoints(audioClip.getStartTime(), audioClip.getEndTime(), audioClip.lineIndex);
                if (linePoints != null) {
                    useStrokePaint();
                    canvas.drawLine(linePoints[0], linePoints[1], linePoints[2], linePoints[3], fillPaint);
                }
            }
        }

        // Set once after the loop because every bar below uses the fill style.
        useFillPaint();

        boolean needDrawClipBar = true;
        List<com.jalralin.instashot.common.AudioClip> clips = clipManager.getAudioClips();
        for (int i = 0; i < clips.size(); i++) {
            com.jalralin.instashot.common.AudioClip clip = clips.get(i);
            // Example: a selection of 1000..3000 that equals a clip's start and end suppresses the
            // extra bar, since the clip's own bar already covers it.
            if (selectedStart == clip.getStartTime() && selectedEnd == clip.getEndTime()) {
                needDrawClipBar = false;
            }
            drawClipBar(canvas, clip.title, clip.getStartTime(), clip.getEndTime());
        }
        // An untitled bar marks a selection that is not yet a saved clip.
        if (needDrawClipBar && selectedStart != -1 && selectedEnd != -1) {
            drawClipBar(canvas, null, selectedStart, selectedEnd);
        }

        canvas.restore();
    }
}
