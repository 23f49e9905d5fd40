/*
 * Draws one summary audio strip on the timeline: a dark rounded bar as wide as the total media
 * duration, with a waveform when audio clips exist, a state icon and a label. updateLayout
 * recomputes width, label, icon and waveform. setScale and onScaleEnd recompute only the width and
 * notify listeners. draw shifts the canvas by padding minus scroll progress, scaled while changed
 * is set, and down by topOffset, then paints inside clipBounds.
 */
package com.jalralin.track.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.track.AbstractDenseLine;
import com.jalralin.track.config.TimelineLayout;
import com.jalralin.track.seekbar.TimelineSeekBar;
import com.jalralin.track.utils.WaveformWrapper;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class AudioLine extends AbstractDenseLine {
    /**
     * Vertical offset of the strip from the view's top, 48dp.
     */
    private int topOffset;
    private AudioClipManager clipManager;
    private String label;
    private int trackHeight;
    /**
     * Strip rectangle in local coordinates; it is both the background shape and the canvas clip.
     */
    private RectF clipBounds = new RectF();
    private Context context;
    private Drawable iconDrawable;
    private int iconWidth;
    private Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int cornerRadius;
    private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private int paddingStart;
    private TimelineSeekBar seekBar;
    private int trackWidth;
    private int textHeight;
    private int iconGap;
    private WaveformWrapper waveform;

    public AudioLine(Context context, TimelineSeekBar seekBar) {
        super(context);
        this.context = context;
        this.seekBar = seekBar;
        clipManager = AudioClipManager.getInstance(context);

        trackHeight = DimensionUtils.dpToPx(this.context, 25);
        topOffset = DimensionUtils.dpToPx(this.context, 48);
        paddingStart = DimensionUtils.dpToPx(this.context, 5);
        iconGap = DimensionUtils.dpToPx(this.context, 3);
        cornerRadius = DimensionUtils.dpToPx(this.context, 4);

        waveform = new WaveformWrapper(this.context, ContextCompat.getDrawable(context, R.drawable.bg_audio_track_drawable));

        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(DimensionUtils.spToPx(this.context, 12));
        bgPaint.setColor(0xFF242424);

        updateLayout();
    }

    /**
     * Returns true when there are no audio clips or every clip has volume 0 or less; any positive
     * volume makes it false.
     */
    private boolean isMuted() {
        if (clipManager != null) {
            for (AudioClip audioClip : clipManager.getClips()) {
                if (audioClip.volume > 0) {
                    return false;
                }
            }
        }
        return true;
    }

    private void updateWaveform() {
        // The width follows the total duration of the media (video) clips, not the audio clips,
        // and is truncated to whole pixels.
        trackWidth = (int) TimelineLayout.durationToPixels(MediaClipManager.getInstance(context).getTotalDuration());
        clipBounds.set(0, 0, trackWidth, trackHeight);
        if (waveform != null) {
            waveform.setWidth(trackWidth);
            waveform.setBounds((int) clipBounds.left, (int) clipBounds.top, (int) clipBounds.right, (int) clipBounds.bottom);
        }
    }

    /**
     * With audio present, a 16dp sound-on or sound-off icon is shown, depending on isMuted();
     * otherwise a 12dp add icon. The icon is centered vertically with integer division, e.g. 25px
     * track and 16px icon gives top 4 and bottom 20.
     */
    private void updateIcon() {
        if (clipManager.getClips().size() > 0) {
            iconWidth = DimensionUtils.dpToPx(context, 16);
            iconDrawable = context.getResources().getDrawable(
                    isMuted() ? R.drawable.icon_audio_sound_off : R.drawable.icon_audio_sound);
        } else {
            iconWidth = DimensionUtils.dpToPx(context, 12);
            iconDrawable = context.getResources().getDrawable(R.drawable.icon_add_audio);
        }

        iconDrawable.setBounds(paddingStart, (trackHeight - iconWidth) / 2,
                paddingStart + iconWidth, (trackHeight - iconWidth) / 2 + iconWidth);
        // Every icon is tinted white regardless of its own colors.
        iconDrawable.setColorFilter(ContextCompat.getColor(context, R.color.white_color), PorterDuff.Mode.SRC_ATOP);
    }

    private void updateLabel() {
        if (clipManager.getClips().size() > 0) {
            label = context.getString(R.string.sound_collection);
        } else {
            label = context.getString(R.string.add_audio);
        }
        Rect rect = new Rect();
        // The measured glyph height is kept for vertical centering of the label in draw.
        textPaint.getTextBounds(label, 0, label.length(), rect);
        textHeight = rect.height();

    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();

        // While changed is set, progress is multiplied by scale so the strip follows a pinch
        // before layout is recomputed.
        if (changed) {
            canvas.translate(padding - progress * scale, topOffset);
        } else {
            canvas.translate(padding - progress, topOffset);
        }

        // Clipping keeps the waveform, icon and label from painting past the strip's width.
        canvas.clipRect(clipBounds);
        canvas.drawRoundRect(clipBounds, cornerRadius, cornerRadius, bgPaint);

        if (clipManager.getClips().size() > 0) {
            if(waveform != null) {
                waveform.draw(canvas);
            }
        }

        Drawable iconDrawable = this.iconDrawable;
        if (iconDrawable != null) {
            iconDrawable.draw(canvas);
        }

        if (!TextUtils.isEmpty(label)) {
            // Text starts after the icon and gap; the baseline centers the measured text, e.g.
            // 25px track and 9px text gives (25 - 9) / 2 + 9 = 17.
            canvas.drawText(label, paddingStart + iconWidth + iconGap,
                    (trackHeight - textHeight) / 2 + textHeight, textPaint);
        }
        canvas.restore();
    }


    @Override
    public void setScale(float scale) {
        // Scale changes alter the pixel width of the total duration, so bounds are rebuilt before
        // listeners redraw.
        super.setScale(scale);
        updateWaveform();
        notifyListenerChanged();
    }

    @Override
    public void onScaleEnd() {
        super.onScaleEnd();
        updateWaveform();
        notifyListenerChanged();
    }

    /**
     * updateWaveform must come first because it sets trackWidth, which the clipBounds reset below
     * and the waveform refresh rely on.
     */
    public void updateLayout() {
        updateWaveform();
        updateLabel();
        updateIcon();

        clipBounds.set(0, 0, trackWidth, trackHeight);
        if (waveform != null) {
            waveform.updateWaveform();
        }
    }
}
