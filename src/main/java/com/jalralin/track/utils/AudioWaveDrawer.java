/*
 * Draws an audio clip's waveform as white rounded bars inside a rounded-rectangle clip.
 * setWaveform stores the samples, read as unsigned bytes centred on 128, and fixes a gain once.
 * draw spreads bars across the clip's full duration in timeline pixels, paints only those inside
 * the cut range, and sizes each bar from the peak deviation of the samples around it.
 */
package com.jalralin.track.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.track.config.TimelineLayout;

public class AudioWaveDrawer {
    private AudioClip mAudioClip;

    private byte[] mWaveform;

    private float mScale;
    private int mBarWidth;
    private int mBarSpacing;
    private int mRadius;

    private Paint mPaint;
    private RectF mBounds = new RectF();
    private Path mClipPath = new Path();
    private RectF mBarRect = new RectF();

    public AudioWaveDrawer(Context context, AudioClip clip) {
        this.mAudioClip = clip;

        mBarWidth = Math.max(1, DimensionUtils.dpToPx(context, 1.5f));
        mBarSpacing = Math.max(1, DimensionUtils.dpToPx(context, 1.5f));
        mRadius = Math.max(1, DimensionUtils.dpToPx(context, 1f));

        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * Rebuilds the path only when an edge moves more than 0.1 px from the cached mBounds, so draws
     * at unchanged bounds reuse it.
     */
    private void updateClipPath(RectF bounds) {
        if (Math.abs(bounds.left - mBounds.left) > 0.1f ||
                Math.abs(bounds.top - mBounds.top) > 0.1f ||
                Math.abs(bounds.right - mBounds.right) > 0.1f ||
                Math.abs(bounds.bottom - mBounds.bottom) > 0.1f) {
            mBounds.set(bounds);
            mClipPath.reset();
            mClipPath.addRoundRect(bounds, mRadius, mRadius, Path.Direction.CW);
            mClipPath.close();
        }
    }

    public void setWaveform(byte[] waveform) {
        mWaveform = waveform;
        computeScale();
    }

    private void computeScale() {
        // A positive mScale returns early, so the gain is computed once per drawer. Example: a
        // peak deviation of 64 gives 128 * 0.9 / 64 = 1.8, which puts the loudest sample at 90% of
        // full scale; all-128 data gives 1.
        if (mWaveform == null || mWaveform.length <= 0 || mScale > 0) {
            return;
        }
        int maxAmplitude = 0;
        for (byte b : mWaveform) {
            int i = Math.abs((b & 0xff) - 128);
            if (i > maxAmplitude) {
                maxAmplitude = i;
            }
        }
        if (maxAmplitude > 0) {
            // byte:[127, -128] 中间值:[0, 128], 缩放至:[0, 115.2]
            mScale = 128 * 0.9f / maxAmplitude;
        } else {
            mScale = 1f;
        }
    }

    public void draw(Canvas canvas, RectF bounds, RectF clipRect) {
        if (mAudioClip == null) {
            return;
        }

        if (mWaveform == null || mWaveform.length <= 0) {
            return;
        }

        updateClipPath(bounds);

        // Example: a clip spanning 300 px with 3 px bars and 3 px gaps gives 50 bars, and 1000
        // samples then give barRange 20 and compensation 10, so each bar peaks over 21 samples. A
        // clip narrower than one bar gives 0 bars, and end is then clamped to 0.
        int barCount = (int) (TimelineLayout.durationToPixels(mAudioClip.duration) / (mBarSpacing + mBarWidth));
        float barRange = mWaveform.length * 1f / barCount;
        int compensation = (int)(barRange / 2);
        if (compensation <= 0) {
            compensation = 1;
        }
        float offsetBar = 0;

        canvas.save();
        canvas.clipPath(mClipPath);

        // Cut times map proportionally onto bar indices. end adds 1 to keep the partly covered
        // last bar and is clamped to barCount.
        int start = (int) (mAudioClip.cutStartTime * 1f / mAudioClip.duration * barCount);
        int end = (int) (mAudioClip.cutEndTime * 1f / mAudioClip.duration * barCount) + 1;
        end = Math.min(end, barCount);
        canvas.translate(clipRect.left, bounds.top);

        for (int i = start; i < end; ++i) {
            int index = (int) (i * barRange + offsetBar);
            int amplitude = 0;
            for (int j = Math.max(0, index - compensation);
                 j <= Math.min(mWaveform.length - 1, index + compensation);
                 ++j) {
                if (amplitude < Math.abs((mWaveform[j] & 0xff) - 128)) {
                    amplitude = Math.abs((mWaveform[j] & 0xff) - 128);
                }
            }
            // Scales the 0..128 peak to the area height, then by the gain and 0.8, rounds up and
            // applies a 2 px floor. Example: height 40, peak 32 and gain 1.8 give 10 * 1.44 =
            // 14.4, so the bar is 15 px, centred vertically.
            float amp = (amplitude & 0xff) * bounds.height() / 128;
            float mapped = (int) Math.ceil(amp * mScale * 0.8);
            float realAmplitude = mapped < 2 ? 2 : mapped;
            mBarRect.set(mBarWidth * i + mBarSpacing * i,
                    bounds.height() / 2 - realAmplitude / 2,
                    mBarWidth * i + mBarSpacing * i + mBarWidth,
                    bounds.height() / 2 + realAmplitude / 2);
            canvas.drawRoundRect(mBarRect, mBarWidth, mBarWidth, mPaint);
        }
        canvas.restore();
    }
}
