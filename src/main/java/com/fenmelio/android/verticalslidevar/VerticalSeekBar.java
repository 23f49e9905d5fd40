/*
 * A vertical slider view: a track drawable fills the middle column and a square thumb drawable
 * moves up as progress rises from 0 to max. Touches become progress through setProgressClamped,
 * which stores the value and passes it to setProgressForcefully. That method applies the value at
 * once on the main thread or posts it otherwise, and applyProgress then sets the track level,
 * repositions the thumb and tells the listener. A setProgress call made before the view has a size
 * is deferred by posting it.
 */
package com.fenmelio.android.verticalslidevar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

public class VerticalSeekBar extends View {
    private OnSeekListener listener;
    private int max = 100;
    private int progress = 0;
    private Drawable progressDrawable;
    private Drawable trackDrawable;
    private int thumbWidth;
    private int trackWidth;

    /**
     * Applies a progress update posted from a non-UI thread; it is kept for
     * reuse once it has run.
     */
    private class PendingProgressUpdate implements Runnable {
        private boolean fromUser;
        private int progress;

        PendingProgressUpdate(final int progress, final boolean fromUser) {
            this.progress = progress;
            this.fromUser = fromUser;
        }

        public void update(final int progress, final boolean fromUser) {
            this.progress = progress;
            this.fromUser = fromUser;
        }

        @Override
        public void run() {
            applyProgress(this.progress, this.fromUser);
            // Hands itself back for reuse. setProgressForcefully clears pendingUpdate while an
            // update is queued, so a second call from another thread before this runs builds a new
            // object instead of overwriting this one.
            pendingUpdate = this;
        }
    }

    private PendingProgressUpdate pendingUpdate;
    /**
     * A deferred setProgress call waiting for the view to get a size; later setProgress calls
     * cancel and replace it.
     */
    private Runnable pendingRunnable;

    public interface OnSeekListener {
        void onStartTrackingTouch(VerticalSeekBar seekBar);
        void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);
        void onStopTrackingTouch(VerticalSeekBar seekBar);
    }

    public VerticalSeekBar(final Context context) {
        this(context, null);
    }

    public VerticalSeekBar(final Context context, final AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public VerticalSeekBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.VERTICAL_SEEK_BAR, defStyle, 0);
        // The thumb width defaults to 18dp and the track width to 2dp when the style does not set
        // them.
        thumbWidth = a.getDimensionPixelSize(Styleable.THUMB_WIDTH, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, metrics));
        trackWidth = a.getDimensionPixelSize(Styleable.TRACK_WIDTH, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics));
        // The drawables are set before max and progress, so the level and thumb position computed
        // by those calls have something to act on.
        setTrackDrawable(a.getDrawable(Styleable.TRACK_DRAWABLE));
        setProgressDrawable(a.getDrawable(Styleable.PROGRESS_DRAWABLE));
        setMax(a.getInt(Styleable.MAX, max));
        setProgress(a.getInt(Styleable.PROGRESS, progress));
        a.recycle();
    }

    private void notifyStartTrackingTouch() {
        if (listener != null) {
            listener.onStartTrackingTouch(this);
        }
    }

    private void notifyStopTrackingTouch() {
        if (listener != null) {
            listener.onStopTrackingTouch(this);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Passes the view's state, such as the pressed state set during touches, to the stateful
        // drawables.
        int[] state = getDrawableState();
        if (progressDrawable != null && progressDrawable.isStateful()) {
            progressDrawable.setState(state);
        }
        if (trackDrawable != null && trackDrawable.isStateful()) {
            trackDrawable.setState(state);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (trackDrawable != null) {
            trackDrawable.draw(canvas);
        }
        if (progressDrawable != null) {
            progressDrawable.draw(canvas);
        }
    }

    @Override
    public void onRestoreInstanceState(final Parcelable state) {
        // Expects the object built by onSaveInstanceState. Progress is reapplied through
        // setProgress, which waits if the view has no size yet.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        setProgress(ss.progress);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.progress = progress;
        return ss;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        Drawable progress = progressDrawable;
        Drawable track = trackDrawable;
        // This is the same fraction that applyProgress uses, with 0 when max is 0 to avoid
        // dividing by zero.
        float scale = max > 0 ? (float) this.progress / max : 0;
        if (progress != null) {
            positionDrawable(width, height, progress, scale);
        }
        if (track != null) {
            int offset = (width - trackWidth) / 2;
            // The track is inset by half a thumb at the top and bottom, matching the range the
            // thumb centre travels in positionDrawable. With height 200 and thumb 20, it runs from
            // 10 to 190.
            track.setBounds(offset, thumbWidth / 2, (width + trackWidth) / 2, height - thumbWidth / 2);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Returning true for every action, including ACTION_DOWN, keeps the rest of the gesture
        // coming to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                notifyStartTrackingTouch();
                updateProgressFromTouch(event);
                break;

            case MotionEvent.ACTION_MOVE:
                updateProgressFromTouch(event);
                break;

            case MotionEvent.ACTION_UP:
                updateProgressFromTouch(event);
                notifyStopTrackingTouch();
                setPressed(false);
                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
                notifyStopTrackingTouch();
                setPressed(false);
                invalidate();
                break;
        }
        return true;
    }

    @Override
    protected boolean verifyDrawable(@NonNull Drawable who) {
        // Recognising both drawables lets their invalidateSelf calls redraw this view.
        return who == progressDrawable || who == trackDrawable || super.verifyDrawable(who);
    }

    /**
     * Set progress forcefully
     * @param progress new progress applying
     * @param fromUser whether event is user initiated
     */
    private void setProgressForcefully(final int progress, final boolean fromUser) {
        // Comparing loopers tells whether this runs on the main thread, which is the thread
        // Android requires for touching views and their drawables.
        Looper main = Looper.getMainLooper();
        if (main == Looper.myLooper()) {
            applyProgress(progress, fromUser);
        } else {
            PendingProgressUpdate update = pendingUpdate;
            if (update != null) {
                pendingUpdate = null;
                update.update(progress, fromUser);
            } else {
                update = new PendingProgressUpdate(progress, fromUser);
            }
            post(update);
        }
    }

    /**
     * Implementation for actual progress update
     * @param progress new progress
     * @param fromUser whether event is user initiated
     */
    private void applyProgress(final int progress, final boolean fromUser) {
        float scale = max > 0 ? (float) progress / max : 0;
        Drawable d = trackDrawable;
        if (d != null) {
            // Drawable levels run from 0 to 10000, so progress 25 of max 100 gives level 2500.
            // setLayerLevel then also sets the progress layer when the track is a LayerDrawable.
            int level = (int) (10000 * scale);
            d.setLevel(level);
            setLayerLevel(android.R.id.progress, level);
        } else {
            invalidate(); // no track; so there's no use to set level
        }
        notifyProgressChanged(scale, fromUser);
    }

    /**
     * Central implementation for setting progress
     * @param progress new progress to be applied
     * @param fromUser whether event is user initiated
     */
    private void setProgressClamped(int progress, final boolean fromUser) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        // A user change equal to the stored value is dropped. Programmatic calls always reapply,
        // so the drawables and listener are refreshed even when the value is unchanged.
        if ((progress != this.progress) || !fromUser) {
            this.progress = progress;
            setProgressForcefully(progress, fromUser);
        }
    }

    /**
     * Set level in drawable
     * @param id layer id
     * @param level new level
     */
    private void setLayerLevel(final int id, final int level) {
        Drawable d = trackDrawable;
        // In a LayerDrawable only the layer with this id gets the level; otherwise the whole track
        // does, and a missing layer is skipped.
        if (d instanceof LayerDrawable) {
            d = ((LayerDrawable) d).findDrawableByLayerId(id);
        }
        if (d != null) {
            d.setLevel(level);
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(final int progress) {
        // An unchanged value cancels any deferred update, so an earlier queued value cannot later
        // overwrite it.
        if (progress == this.progress) {
            if (pendingRunnable != null) {
                removeCallbacks(pendingRunnable);
            }
            return;
        }
        // Without a size the thumb cannot be placed, so the update is posted to the view's queue
        // instead, replacing any earlier queued one.
        if ((getWidth() > 0) && (getHeight() > 0)) {
            setProgressClamped(progress, false);
        } else {
            final Runnable rem = pendingRunnable;
            if (rem != null) {
                removeCallbacks(rem);
            }
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    setProgressClamped(progress, false);
                }
            };
            post(pendingRunnable);
        }
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // A negative max becomes 0, and then every progress maps to scale 0.
        if (max < 0) {
            max = 0;
        }
        if (max != this.max) {
            this.max = max;
            postInvalidate();
            // Progress is lowered to fit the new max and reapplied as a programmatic change, so
            // the listener hears about it even when it did not change.
            if (progress > max) {
                progress = max;
            }
            setProgressForcefully(progress, false);
        }
    }

    public void setTrackDrawable(final Drawable d) {
        if (d != null) {
            // The callback routes the drawable's invalidation requests to this view.
            d.setCallback(this);
        }
        trackDrawable = d;
        // If the view is already laid out, the new track gets its bounds and the current level at
        // once; otherwise onSizeChanged sets its bounds later.
        if (d != null && getWidth() > 0 && getHeight() > 0) {
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
            int level = max > 0 ? (int) (10000 * ((float) progress / max)) : 0;
            d.setLevel(level);
            setLayerLevel(android.R.id.progress, level);
        }
        postInvalidate();
    }

    public void setProgressDrawable(final Drawable d) {
        if (d != null) {
            d.setCallback(this);
        }
        progressDrawable = d;
        invalidate();
    }

    private void notifyProgressChanged(final float progressFactor, final boolean fromUser) {
        Drawable progress = progressDrawable;
        if (progress != null) {
            // The thumb is placed from the passed fraction, not from the stored progress.
            positionDrawable(getWidth(), getHeight(), progress, progressFactor);
            invalidate();
        }
        if (listener != null) {
            listener.onProgressChanged(this, getProgress(), fromUser);
        }
    }

    private void updateProgressFromTouch(final MotionEvent event) {
        int height = getHeight();
        int extraHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // y is measured up from the bottom edge, since progress grows upward.
        float y = height - event.getY();
        float progressFactor;
        if (y < getPaddingBottom()) {
            progressFactor = 0f;
        } else if (y > (getHeight() - getPaddingTop())) {
            progressFactor = 1f;
        } else {
            // Example: height 220 with 10px padding at top and bottom and a touch at event y 110
            // gives y 110 and a factor of 100/200 = 0.5. That is progress 50 when max is 100,
            // because the int cast truncates.
            progressFactor = (float)(y - getPaddingBottom()) / (float)extraHeight;
        }
        setProgressClamped((int)(0.0f + getMax() * progressFactor), true);
    }

    private void positionDrawable(final int width, final int height, Drawable d, final float progressFactor) {
        int left = (width - thumbWidth) / 2;
        // The thumb is a thumbWidth square whose top moves from height - thumbWidth at 0 to 0 at
        // full. Height 200, thumb 20 and factor 0.25 give a top of 180 × 0.75 = 135.
        int top = (int) ((height - thumbWidth) * (1f - progressFactor));
        d.setBounds(left, top, left + thumbWidth, top + thumbWidth);
    }

    /**
     * Saves progress info in the saved state.
     */
    static class SavedState extends BaseSavedState {
        /**
         * Written after the superclass state and read back in the same order by the Parcel
         * constructor.
         */
        int progress;

        SavedState(final Parcelable superState) {
            super(superState);
        }

        private SavedState(final Parcel in) {
            super(in);
            progress = in.readInt();
        }

        @Override
        public void writeToParcel(final Parcel destination, final int flags) {
            super.writeToParcel(destination, flags);
            destination.writeInt(progress);
        }

        /**
         * The Parcelable mechanism looks up this static CREATOR to rebuild the state.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(final Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(final int size) {
                return new SavedState[size];
            }
        };
    }
}
