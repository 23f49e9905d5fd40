/*
 * Draws a single audio clip on the timeline: a rounded fill, curved fade-in and fade-out edges,
 * the clip's waveform through AudioWaveDrawer, and its markers. The waveform is read from
 * WaveformCache at construction, and accept replaces it when an event for the same source path
 * arrives. setVisibleRect supplies where the clip's content starts horizontally; draw recomputes
 * the content width each frame and lays out the fade-out and markers from visibleRect.left.
 */
package com.jalralin.track.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.data.MusicEvent;
import com.jalralin.instashot.data.WaveformCache;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.widget.TimestampMarkerDrawer;
import com.jalralin.track.config.TimelineLayout;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class WaveformWrapper2 extends Drawable implements Consumer<MusicEvent> {

    private AudioWaveDrawer waveDrawer;
    private TimestampMarkerDrawer overlay;
    private int contentWidth;
    private final RectF bounds = new RectF();
    private float topPadding;
    private final RectF visibleRect = new RectF();
    private final RectF tempRect = new RectF();
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int cornerRadius;
    private Context context;

    private int fillColor;
    private int progressColor;
    private AudioClip audioClip;
    private Drawable background;

    public WaveformWrapper2(Context context, @Nullable Drawable drawable, VideoClip clip) {
        this.context = context;
        this.background = drawable;

        // The clip must be an AudioClip; any other VideoClip throws ClassCastException here.
        audioClip = (AudioClip) clip;

        waveDrawer = new AudioWaveDrawer(context, audioClip);
        overlay = new TimestampMarkerDrawer(context, audioClip.markers, audioClip.markerColor, 2, 4);
        overlay.setMarkerSize(23);

        loadWaveform();
        setBackgroundColor(getFillColor(context, clip));
        cornerRadius = DimensionUtils.dpToPx(context, 4.0F);
        topPadding = drawable != null ? DimensionUtils.dpToPx(context, 4.0F) : 0;

        fillColor = getFillColor(context, clip);
        progressColor = 0xFF64A3FF;

        strokePaint.setColor(0xFFFFFFFF);
        // Integer division: a 9px radius gives a 2px stroke.
        strokePaint.setStrokeWidth(cornerRadius / 4);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    private int getFillColor(Context context, VideoClip clip) {
        int color = ((AudioClip) clip).markerColor;
        return ContextCompat.getColor(context, R.color.bg_track_music_color);
    }

    private void loadWaveform() {
        // Registering as a listener lets a waveform that arrives later reach accept.
        WaveformCache.INSTANCE.addListener(this);
        byte[] waveform = WaveformCache.INSTANCE.getWaveform(
                audioClip.path, 0, audioClip.duration, audioClip.duration);
        waveDrawer.setWaveform(waveform);

        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Must run before drawEdges, which uses contentWidth to place the fade-out.
        updateContentWidth();

        drawEdges(canvas);

        if (waveDrawer != null) {
            waveDrawer.draw(canvas, bounds, visibleRect);
        }

        if (overlay != null) {
            canvas.save();
            // Markers are clipped to the padded bounds and drawn with their origin at the
            // content's left edge and the padded top.
            canvas.clipRect(bounds);
            canvas.translate(visibleRect.left, bounds.top);
            overlay.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return background != null ? background.getIntrinsicHeight() : 0;
    }

    @Override
    public int getIntrinsicWidth() {
        return background != null ? background.getIntrinsicWidth() : 0;
    }

    @Override
    public int getOpacity() {
        return background != null ? background.getOpacity() : PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int i) {
        if (background != null) {
            background.setAlpha(i);
        }
    }

    @Override
    public void setBounds(@NonNull Rect bounds) {
        super.setBounds(bounds);
        if (background != null) {
            background.setBounds(bounds);
        }
        // The drawing rectangle starts topPadding below the top, which is 4dp only when a
        // background exists.
        this.bounds.set(
                bounds.left,
                bounds.top + topPadding,
                bounds.right,
                bounds.bottom);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        if (background != null) {
            background.setColorFilter(colorFilter);
        }
    }

    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        super.setHotspotBounds(left, top, right, bottom);
        if (background != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            background.setHotspotBounds(left, top, right, bottom);
        }
    }

    private boolean isSameClip(MusicEvent event, VideoClip clip) {
        // TextUtils.equals accepts nulls, so a null path or source compares without throwing.
        return TextUtils.equals(event.sourcePath, ((AudioClip) clip).path);
    }

    /**
     * Only a GradientDrawable background is tinted; any other background is left unchanged.
     */
    public void setBackgroundColor(int color) {
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(color);
        }
    }

    @Override
    public void accept(MusicEvent event) {
        if (isSameClip(event, audioClip)) {
            waveDrawer.setWaveform(event.waveform);
            invalidateSelf();
        }
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        if (background != null) {
            background.setBounds(left, top, right, bottom);
        }
        this.bounds.set(
                left,
                top + topPadding,
                right,
                bottom);
    }

    public void setVisibleRect(RectF visibleRect) {
        // The values are copied, so the caller may reuse its rectangle.
        this.visibleRect.set(visibleRect);
    }

    private void drawEdges(@NonNull Canvas canvas) { // 绘制边缘裁剪区域
        fillPaint.setColor(fillColor);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);

        // Fade-in: a progress-colored strip pixelWidth wide at the left edge, then a fill-colored
        // oval twice that width covers all but its outer corners, and the left half-arc outlines
        // the curve; width 30 at left 100 gives strip 100 to 130 and oval 100 to 160.
        int pixelWidth = (int) TimelineLayout.durationToPixels(audioClip.fadeInDuration);
        if (pixelWidth > 0) {
            canvas.save();

            tempRect.set(bounds.left, bounds.top, bounds.left + pixelWidth, bounds.bottom);
            canvas.clipRect(bounds);

            fillPaint.setColor(progressColor);
            canvas.drawRoundRect(tempRect, cornerRadius, cornerRadius, fillPaint);

            fillPaint.setColor(fillColor);
            tempRect.set(bounds.left, bounds.top - 1, bounds.left + pixelWidth * 2, bounds.bottom + 1);
            canvas.drawOval(tempRect, fillPaint);
            canvas.drawArc(tempRect, 90, 180, false, strokePaint);

            canvas.restore();
        }

        pixelWidth = (int) TimelineLayout.durationToPixels(audioClip.fadeOutDuration);
        if (pixelWidth > 0) {
            canvas.save();

            // Fade-out mirrors fade-in at the content end, visibleRect.left + contentWidth,
            // clipped to the strip from pixelWidth before that end to the right bound; the right
            // half-arc outlines it.
            tempRect.set(visibleRect.left + contentWidth - pixelWidth, bounds.top, bounds.right, bounds.bottom);
            canvas.clipRect(tempRect);

            fillPaint.setColor(progressColor);
            canvas.drawRoundRect(tempRect, cornerRadius, cornerRadius, fillPaint);

            fillPaint.setColor(fillColor);
            tempRect.set(visibleRect.left + contentWidth - pixelWidth * 2, bounds.top - 1, visibleRect.left + contentWidth, bounds.bottom + 1);
            canvas.drawOval(tempRect, fillPaint);
            canvas.drawArc(tempRect, -90, 180, false, strokePaint);

            canvas.restore();
        }
    }

    private void updateContentWidth() {
        // Without a clip the previous width is kept.
        if (audioClip == null) return;

        long totalDuration = MediaClipManager.getInstance(context).getDuration();
        // Span from the clip's start to its end capped at the project duration, plus the cut
        // start: start 2000000, end 9000000, project 8000000 and cut start 1000000 give 7000000
        // before conversion to pixels.
        long startTime = Math.min(audioClip.getEndTime(), totalDuration) -
                audioClip.getStartTime() + audioClip.cutStartTime;
        contentWidth = (int) TimelineLayout.durationToPixels(startTime);
    }
}
