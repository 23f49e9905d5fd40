/*
 * Adapts the cut bar's touch hooks to a listener. Pressing, dragging and releasing a handle, and
 * tapping inside the range, are passed to the CutSeekBarListener set on it, with this bar as the
 * first argument. Without a listener, presses, releases and seeks are dropped, and a dragged
 * handle goes wherever the finger is.
 */
package com.jalralin.instashot.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

/**
 * The cut bar of the audio trim screen: its handle and seek events go to a CutSeekBarListener.
 */
public class AudioEditCutSeekBar extends BaseAudioCutSeekBar {

    /**
     * Fractions are of the whole file's length.
     */
    public interface CutSeekBarListener {
        void onRangeChanging(BaseAudioCutSeekBar bar, float leftFraction, float rightFraction, boolean isDrifted);

        float[] onRangeUpdated(BaseAudioCutSeekBar bar, float leftFraction, float rightFraction, boolean isDrifted);

        void onSeekPosition(BaseAudioCutSeekBar bar, float position);

        /**
         * Returns where the left handle is placed. The bar clamps this value to 0..1, so the
         * listener may hold the handle back or put it elsewhere.
         */
        float onLeftHandleMoved(BaseAudioCutSeekBar bar, float leftFraction);

        float onRightHandleMoved(BaseAudioCutSeekBar bar, float rightFraction);

        void onCutReleased(BaseAudioCutSeekBar bar, boolean leftHandle);

        void onCutPressed(BaseAudioCutSeekBar bar, boolean leftHandle);
    }

    private CutSeekBarListener listener;

    public AudioEditCutSeekBar(Context context) {
        super(context);
    }

    public AudioEditCutSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCutSeekBarListener(CutSeekBarListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPressHandle(boolean left) {
        if (listener != null) {
            listener.onCutPressed(this, left);
        }
    }

    @Override
    protected float onMoveHandle(boolean left, float fraction) {
        // With no listener the handle follows the finger, which the bar has already kept on its
        // own side of the other handle.
        if (listener == null) {
            return fraction;
        }
        return left ? listener.onLeftHandleMoved(this, fraction) : listener.onRightHandleMoved(this, fraction);
    }

    @Override
    protected void onReleaseHandle(boolean left) {
        if (listener != null) {
            listener.onCutReleased(this, left);
        }
    }

    @Override
    protected void onSeek(float fraction) {
        if (listener != null) {
            listener.onSeekPosition(this, fraction);
        }
    }
}
