/*
 * A horizontal seek bar view whose progress runs from 0 to max. It draws a progress drawable, tick
 * dots at fractional stops, optional icons, an optional overlay and a thumb. Touches are turned
 * into values by xToValue, pulled toward the nearest stop through the drag tracker, and passed
 * along setProgressClamped, postProgress, applyProgress and notifyChanged. That chain sets
 * drawable levels, lays out the thumb and informs the listener. Off the main thread, updates are
 * posted as a reusable PendingProgress runnable. The stop fractions come from a class named in an
 * attribute and created by reflection, defaulting to a single stop at 2/3.
 */
package com.fenmelio.android.verticalslidevar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * A [SeekBar] variant with adsorption effect and interactive visual behavior.
 */
public class AdsorptionSeekBar extends View {

    /**
     * Upper bound for progress; setMax clamps negative values to 0, and progress is kept within
     * [0, max] by setProgressClamped.
     */
    private float max = 100.0F;
    private float progress;
    /**
     * Stop positions as fractions of the available width, loaded once in the constructor and used
     * both for drawing ticks and for snapping during drags.
     */
    private float adsorbPercents[];

    /**
     * While true, onDraw paints a halo circle behind the thumb.
     */
    private boolean touching; // whether the thumb is being touched.
    /**
     * Set by updateAdsorbState whenever the tracker is not tracking; handleMove applies a new
     * progress only while this is true from the previous update.
     */
    private boolean adsorbPending;

    /**
     * Defaults to half the thumb width, so a thumb centred at either end still fits inside the
     * view.
     */
    private float sidePadding;   // left/right side padding.
    private float thumbWidth;
    private float thumbHeight;
    private float tickWidth;

    private TextPaint haloPaint = new TextPaint();
    private Drawable progressDrawable;
    private Drawable leftIcon;
    private Drawable rightIcon;
    private DrawableHolder thumb;
    private SeekBarListener listener;

    /**
     * Built from the threshold and slop attributes; handleMove passes each x through it together
     * with the nearest stop.
     */
    private DragTracker adsorber;
    /**
     * Cached runnable reused across off-thread updates; it is null while a posted update has not
     * yet run.
     */
    private PendingProgress pendingProgress;

    public AdsorptionSeekBar(Context context) {
        this(context, null);
    }

    public AdsorptionSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public AdsorptionSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }


    public AdsorptionSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.ATTRS, defStyleAttr, defStyleRes);

        // Both default to dp values converted with the display metrics: 5dp for the threshold and
        // 8dp for the slop.
        int threshold = a.getDimensionPixelSize(Styleable.THRESHOLD, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, dm));
        int slop = a.getDimensionPixelSize(Styleable.SLOP, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, dm));

        thumbWidth = a.getDimensionPixelSize(Styleable.THUMB_WIDTH, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, dm));
        thumbHeight = a.getDimensionPixelSize(Styleable.THUMB_HEIGHT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, dm));
        tickWidth = a.getDimensionPixelSize(Styleable.TICK_WIDTH, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        // Default is the truncated half of thumbWidth; for example, an 18dp thumb at density 2
        // gives 36px, so the padding is 18px.
        sidePadding = a.getDimensionPixelSize(Styleable.SIDE_PADDING, (int) (thumbWidth / 2));

        adsorbPercents = loadAdsorbPercents(context, a.getString(Styleable.ADSORB_PERCENT_PROVIDER));
        adsorber = new DragTracker(threshold, slop);

        ViewConfiguration.get(context).getScaledTouchSlop();

        leftIcon = a.getDrawable(Styleable.LEFT_ICON);
        rightIcon = a.getDrawable(Styleable.RIGHT_ICON);
        setProgressDrawable(a.getDrawable(Styleable.PROGRESS_DRAWABLE));
        setThumbDrawable(a.getDrawable(Styleable.THUMB));
        // setMax runs before setProgress, so the restored progress is clamped against the
        // configured max.
        setMax(a.getFloat(Styleable.MAX, max));
        // The view has no size during construction, so setProgress posts this value instead of
        // applying it immediately.
        setProgress(a.getFloat(Styleable.PROGRESS, progress));
        a.recycle();
        // initDotPaint sets dotRadius, which drawTicks and the edge handling in handleMove both
        // read.
        initDotPaint(context);
        initHaloPaint(context);
    }

    /**
     * Initializes the halo [Paint] for the active state of the thumb.
     */
    private void initHaloPaint(Context context) {
        dpToPx(context, 1);
        // Translucent fill with anti-aliasing, used only for the halo circle that onDraw paints
        // while touching is true.
        haloPaint.setColor(Color.parseColor("#63D9D9D9"));
        haloPaint.setStyle(Paint.Style.FILL);
        haloPaint.setAntiAlias(true);
    }

    /**
     * Tick dot radius in pixels (2dp); it also sets the five-radius inset of the edge ticks and
     * the edge zones in handleMove.
     */
    private int dotRadius;
    private Paint dotPaint = new Paint();

    private void initDotPaint(Context context) {
        dotPaint.setColor(Color.parseColor("#6C6C6C"));
        dotPaint.setStyle(Paint.Style.FILL);
        dotRadius = (int) ViewUtil.dpToPx(context, 2);
    }


    /**
     * Retrieves an array of float values representing adsorption percentage positions.
     *
     * Invoking reflection to get percentage if a provider is specified.
     */
    private float[] loadAdsorbPercents(Context context, String percentProvider) {
        // The single stop at 2/3 is returned when no provider is named, and also when loading the
        // provider or calling percent() throws; in that case the exception is printed and
        // swallowed.
        float[] positions = {2f / 3f};
        if (!TextUtils.isEmpty(percentProvider)) {
            try {
                AdsortPercent provider = loadPercentProvider(context, percentProvider);
                positions = provider.percent();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return positions;
    }


    /**
     * Loads the named class through the context class loader, requires it to implement
     * AdsortPercent, and calls its public no-arg constructor. Reflection failures are wrapped by
     * rethrowLoadError; a ClassCastException from asSubclass propagates unchanged. The caller's
     * catch turns both into the default stops.
     */
    private static AdsortPercent loadPercentProvider(Context context, String name) {
        Class<? extends AdsortPercent> providerClass = null;
        try {
            providerClass =
                    context.getClassLoader().loadClass(name).asSubclass(AdsortPercent.class);
            Constructor<? extends AdsortPercent> constructor;
            try {
                constructor = providerClass.getConstructor();
            } catch (NoSuchMethodException e) {
                // no-arg constructor
                try {
                    constructor = providerClass.getConstructor();
                } catch (NoSuchMethodException ex) {
                    ex.initCause(e);
                    throw new IllegalStateException("Error creating RemoteConfigModule " + name, ex);
                }
            }
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (InstantiationException e) {
            rethrowLoadError(providerClass, e);
        } catch (IllegalAccessException e) {
            rethrowLoadError(providerClass, e);
        } catch (InvocationTargetException e) {
            rethrowLoadError(providerClass, e);
        } catch (ClassNotFoundException e) {
            rethrowLoadError(providerClass, e);
        }
        // Never reached, because rethrowLoadError always throws; it gives the method a terminating
        // statement after the catch blocks.
        throw null;
    }

    private static void rethrowLoadError(Class<?> providerClass, Exception e) {
        throw new RuntimeException("Unable to instantiate RemoteConfigModule implementation for " + providerClass, e);
    }

    /**
     * Converts dp to pixels and truncates the result to an int.
     */
    private int dpToPx(Context context, float dp) {
        return (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources()
                        .getDisplayMetrics());
    }

    /** Finds the nearest adsorption position to the specified [x]. */
    private float nearestAdsorbPosition(float x) {
        // Each fraction maps to fraction * available + sidePadding, and the closest pixel position
        // wins; on a tie the earlier stop is kept, and an empty array returns x unchanged. For
        // example, with width 316 and padding 18, available is 280 and the 2/3 stop sits at about
        // 204.7.
        float available = getAvailableWidth();
        float minDistance = Float.MAX_VALUE;
        float minPositions = x;
        for (float adsorbPos: adsorbPercents) {
            float pos = adsorbPos * available + sidePadding;
            float distance = Math.abs(pos - x);
            if (distance < minDistance) {
                minDistance = distance;
                minPositions = pos;
            }
        }
        return minPositions;
    }


    /**
     * Applies the progress on the main thread, posting it when called from another thread.
     *
     * @param progress progress value to be applied.
     * @param userMotion whether triggered by user interaction (user motion) or not.
     */
    private void postProgress(float progress, boolean userMotion) {
        // On the main thread the update is applied synchronously.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            applyProgress(progress, userMotion);
        } else {
            // Taking the cached runnable clears the field, so a second off-thread call before it
            // runs creates a fresh runnable; PendingProgress.run puts itself back afterward.
            PendingProgress ps = pendingProgress;
            if (ps != null) {
                pendingProgress = null;
                ps.update(progress, userMotion);
            } else {
                ps = new PendingProgress(progress, userMotion);
            }
            post(ps);
        }
    }

    /**
     * Sets the range of progress value.
     *
     * @param max progress range maximum.
     */
    public void setMax(float max) {
        // Redraws only when max actually changes. If the current progress now exceeds max, it is
        // lowered and pushed as a non-user change; otherwise the listener is not called.
        if (max < 0) {
            max = 0;
        }
        if (max != this.max) {
            this.max = max;
            postInvalidateOnAnimation();
            if (progress > max) {
                progress = max;
                postProgress(progress, false);
            }
        }
    }

    /** Gets the range of progress value. */
    public float getMax() {
        return max;
    }

    /** Gets current progress value. */
    public float getProgress() {
        return progress;
    }

    /**
     * Sets the current progress value.
     *
     * @param progress target progress value.
     */
    public void setProgress(float progress) {
        // Before layout, width and height are 0, so the value is posted. Any earlier deferred
        // value is removed first, so only the latest one applies, and the posted runnable does not
        // recheck the size.
        if (getWidth() > 0 && getHeight() > 0) {
            setProgressClamped(progress, false);
        } else {
            if (pendingRunnable != null) {
                removeCallbacks(pendingRunnable);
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
    private Runnable pendingRunnable;

    /**
     * Sets the progress within the range of [max], any invalid value falls back to the
     * border values 0 or [max] before invoking the [postProgress].
     *
     * @param progress target progress value.
     * @param userMotion whether the progress updates from user motion.
     */
    private void setProgressClamped(float progress, boolean userMotion) {
        // Clamps the value to [0, max]; for example, with max 100, a value of 130 becomes 100 and
        // -5 becomes 0.
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        // User-motion updates propagate only when the value changes. Programmatic ones always
        // propagate, so setting the same value still re-lays out the thumb and notifies the
        // listener.
        if (progress != this.progress || !userMotion) {
            this.progress = progress;
            postProgress(progress, userMotion);
        }
    }

    /**
     * Sets the [SeekBarListener].
     */
    public void setListener(SeekBarListener listener) {
        this.listener = listener;
    }


    /**
     * Invoked when progress updates completed.
     * @param progress progress ratio relative to [max].
     * @param userMotion whether updated by user motion or not.
     */
    private void notifyChanged(float progress, boolean userMotion) {
        // updates thumb layout position.
        DrawableHolder thumb = this.thumb;
        // Receives the ratio progress/max and uses it for thumb layout, while the listener is
        // given the absolute value from getProgress().
        if (thumb != null) {
            layoutThumb(getWidth(), getHeight(), thumb, progress);
            postInvalidateOnAnimation();
        }
        // notifies listener while present.
        if (listener != null) {
            listener.onProgressChanged(this, getProgress(), userMotion);
        }
    }


    /** Updates progress relative to the [x]. */
    private void handleMove(MotionEvent e) {
        float x = e.getX();
        // Touches in the edge zones are pushed outward by sidePadding + 2*dotRadius. For example,
        // with padding 18, thumb 36 and dot radius 4, the left zone runs up to x=62, and a touch
        // at 20 becomes -6, which clamps to 0.
        if (x <= sidePadding + thumbWidth + dotRadius * 2 ) {
            x -= sidePadding + dotRadius * 2;
        } else if (x >= getWidth() - sidePadding - thumbWidth - dotRadius * 2) {
            x += sidePadding + dotRadius * 2;
        }

        // The tracker receives x and the negated nearest stop; x is replaced only when its result
        // equals that stop exactly.
        float dest = nearestAdsorbPosition(x);
        float filtered = adsorber.filter(x, -dest);
        if (filtered == dest) {
            x = filtered;
        }
        // Progress follows the finger only while adsorbPending is true; updateAdsorbState then
        // refreshes the flag for the next event.
        if (adsorbPending) {
            setProgressClamped(xToValue(x), true);
        }
        updateAdsorbState();
    }

    /**
     * Converts current [x] to progress value.
     */
    private float xToValue(float x) {
        getWidth();
        float available = getAvailableWidth();
        // Maps pixels to a value without clamping; for example, with width 316 and padding 18,
        // x=158 gives 140/280*100 = 50. setProgressClamped applies the range afterward.
        return (x - sidePadding) / available * getMax();
    }

    /**
     * Invoked when tracking stops.
     */
    private void stopTracking() {
        setPressed(false);
        if (listener != null) {
            listener.onStopTrackingTouch(this);
        }
    }

    /**
     * The flag is re-armed whenever the tracker stops tracking. On the first update where it is
     * tracking again, the flag clears and ViewUtil.performAdsorbFeedback is called once.
     */
    private void updateAdsorbState() {
        if (!adsorber.isTracking()) {
            adsorbPending = true;
        }
        if (adsorbPending && adsorber.isTracking()) {
            adsorbPending = false;
            ViewUtil.performAdsorbFeedback(this);
        }
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if (progressDrawable != null) {
            progressDrawable.setHotspot(x, y);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Forwards the view's drawable state to the thumb holder and the progress drawable, when
        // each reports being stateful.
        int[] state = getDrawableState();
        if (thumb != null && thumb.isStateful()) {
            thumb.setDrawableState(state);
        }
        Drawable d = progressDrawable;
        if (d != null && d.isStateful()) {
            d.setState(state);
        }
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        Drawable d = progressDrawable;
        if (d != null) {
            d.jumpToCurrentState();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw order sets stacking: progress drawable, left icon, overlay, right icon, ticks, then
        // halo and thumb on top.
        super.onDraw(canvas);
        Drawable progressDrawable = this.progressDrawable;
        if (progressDrawable != null) {
            progressDrawable.draw(canvas);
        }
        Drawable leftIcon;
        if ((leftIcon = this.leftIcon) != null) {
            leftIcon.draw(canvas);
        }

        SeekBarOverlay overlay;
        if ((overlay = this.overlay) != null) {
            overlay.draw(canvas);
        }
        Drawable rightIcon;
        if ((rightIcon = this.rightIcon) != null) {
            // The right icon appears only once progress reaches 2/3 of max; for example, with max
            // 100 it is drawn from about 66.67 upward.
            float progressRatio = progress / max;
            boolean attached = progressRatio >= (2f / 3f);
            if (attached) {
                rightIcon.draw(canvas);
            }
        }
        drawTicks(canvas);
        DrawableHolder thumb = this.thumb;
        if (thumb != null) {
            if (touching) {
                RectF bounds = thumb.getOrCreateBounds();
                // The halo's radius equals the thumb width, and it is centred on the thumb bounds.
                float haloRadius = bounds.width();
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), haloRadius,
                        haloPaint);
            }
            thumb.drawCentered(canvas);
        }
        if (thumb != null) {
            // After each draw, the overlay is told the thumb's current centre x.
            float centerX = thumb.getCenterX();
            String msg = "centerX:" + centerX;
            SeekBarOverlay overlay2;
            if ((overlay2 = this.overlay) != null) {
                overlay2.onCenterChanged(centerX);
            }
        }
    }


    private void drawTicks(Canvas canvas) {
        float contentLeft = sidePadding;
        // Ticks sit on the vertical centre line at (width - 2*padding) * ratio + padding. The
        // first stop is shifted right by five dot radii and the last stop left by five. A single
        // stop takes only the first branch: with width 316, padding 18 and dot radius 4, the 2/3
        // stop lands at about 224.7.
        float y = getHeight() >> 1;

        // The position list is filled on the first draw and handed to the overlay only then; later
        // draws recompute the positions but leave the list as it is.
        if (ticks.isEmpty()) {
            for (int i = 0; i < adsorbPercents.length; i++) {
                float ratio = adsorbPercents[i];
                float width = getWidth() - 2.0F * sidePadding;
                float x = width * ratio + contentLeft;
                if (i == 0) {
                    x += dotRadius * 5;
                } else if (i == adsorbPercents.length - 1) {
                    x -= dotRadius * 5;
                }
                ticks.add(x);
                canvas.drawCircle(x, y, dotRadius, dotPaint);
            }
            if (overlay != null) {
                overlay.setTickPositions(ticks);
            }
        } else {
            for (int i = 0; i < adsorbPercents.length; i++) {
                float ratio = adsorbPercents[i];
                float width = getWidth() - 2.0F * sidePadding;
                float x = width * ratio + contentLeft;
                if (i == 0) {
                    x += dotRadius * 5;
                } else if (i == adsorbPercents.length - 1) {
                    x -= dotRadius * 5;
                }
                canvas.drawCircle(x, y, dotRadius, dotPaint);
            }
        }
    }
    private List<Float> ticks = new ArrayList<>();


    /**
     * Updates progress drawable if compatible.
     */
    private void applyProgress(float progress, boolean userMotion) {
        // Drawable levels run from 0 to 10000; for example, progress 25 of 100 gives level 2500.
        // With max 0 the ratio is 0.
        float fillRatio = max > 0 ? (progress /max ) : 0;
        Drawable progressDrawable = this.progressDrawable;
        if (progressDrawable != null) {
            int level = (int) (10000 * fillRatio);
            progressDrawable.setLevel(level);
            // The level is also set on the layer with id android.R.id.progress, for layered
            // progress drawables.
            setLayerLevel(android.R.id.progress, level);
        } else {
            // Without a progress drawable, a redraw is requested before notifyChanged.
            postInvalidateOnAnimation();
        }
        notifyChanged(fillRatio, userMotion);
    }


    /**
     * Updates the associated layer level if progress drawable
     * is a [LayerDrawable].
     */
    private void setLayerLevel(int id, int level) {
        Drawable progressDrawable = this.progressDrawable;
        // For a LayerDrawable, the level goes to the layer with the matching id. For any other
        // drawable, the level is set on the whole drawable again.
        if (progressDrawable instanceof LayerDrawable) {
            progressDrawable = ((LayerDrawable) progressDrawable).findDrawableByLayerId(id);
        }
        if (progressDrawable != null) {
            progressDrawable.setLevel(level);
        }
    }

    /**
     * Updates the layout bounds of the [thumb] widget.
     */
    private void layoutThumb(int width, int height, DrawableHolder thumb, float progress) {
        // tunes the bounds of thumb holder
        float available = getAvailableWidth();
        // The thumb centre sits at sidePadding + available*ratio, and the left edge is clamped to
        // [sidePadding, width - sidePadding - thumbWidth]. For example, with available 280, ratio
        // 0.5, padding 18 and thumb 36, the left edge is 140.
        float offset = available * progress;
        float thumbLeft = sidePadding + offset - thumbWidth / 2;
        if (thumbLeft <= sidePadding) thumbLeft = sidePadding;
        else if (thumbLeft >= width - sidePadding - thumbWidth) thumbLeft = width - sidePadding - thumbWidth;
        thumb.setBounds(thumbLeft, (height - thumbHeight) / 2,
                thumbLeft + thumbWidth, (height + thumbHeight) / 2);
    }

    /**
     * Sets a drawable as the thumb.
     * @param d The [Drawable] to use as the thumb.
     */
    public void setThumbDrawable(Drawable d) {
        if (d != null) {
            d.setCallback(this);
        }
        // A new holder is created on each call, even for a null drawable. Its bounds are not laid
        // out until the next progress change or size change.
        thumb = new DrawableHolder(d);
        postInvalidateOnAnimation();
    }

    /**
     * Updates the drawable used as the progress drawable.
     */
    public void setProgressDrawable(Drawable d) {
        // Replacing the drawable detaches and unschedules the old one, then gives the new one this
        // view as callback and the current state. Its bounds are set only in onSizeChanged.
        if (progressDrawable != d) {
            if (progressDrawable != null) {
                progressDrawable.setCallback(null);
                unscheduleDrawable(progressDrawable);
            }
            if (d != null) {
                d.setCallback(this);
                if (d.isStateful()) {
                    d.setState(getDrawableState());
                }
            }
            progressDrawable = d;
        }
        postInvalidateOnAnimation();
    }

    @Override
    protected boolean verifyDrawable(@NonNull Drawable who) {
        return (who == thumb.getDrawable() || who == progressDrawable) || super.verifyDrawable(who);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        DrawableHolder thumb = this.thumb;
        Drawable progressDrawable = this.progressDrawable;
        // The progress drawable spans the width between the side paddings, with height thumbHeight
        // centred vertically; the thumb is re-laid out from the current ratio.
        float progressRatio = max > 0 ? (progress / max) : 0;
        if (thumb != null) {
            layoutThumb(w, h, thumb, progressRatio);
        }
        if (progressDrawable != null) {
            int left = (int) sidePadding;
            int top = (int) (h - thumbHeight) / 2;
            int right = (int) (w - sidePadding);
            int bottom = (int) (h + thumbHeight) / 2;
            progressDrawable.setBounds(left, top, right, bottom);
        }

        // Icons get bounds only when both are present, and both share the same narrow rect.
        if (rightIcon != null && leftIcon != null) {
            Rect bound = computeBounds(w, h);
            rightIcon.setBounds(bound);
            leftIcon.setBounds(bound);
        }
    }


    private Rect computeBounds(int w, int h) {
        // The rect sits at 2/3 of (w - thumbWidth) plus half the thumb, is tickWidth wide, and is
        // thumbHeight + 2*tickWidth tall. For example, with w=316, thumb 36 and tick width 4, the
        // centre is at about 204.7, giving left 202 and right 206.
        float availableWidth = w - thumbWidth;
        Rect rect = new Rect();
        float[] offset = {
                availableWidth * (2f / 3f) + (thumbWidth / 2),
                h / 2f
        };
        rect.left = (int) (offset[0] - tickWidth / 2f);
        rect.top = (int) (offset[1] - thumbHeight / 2 - tickWidth);
        rect.right = (int) (offset[0] + tickWidth / 2);
        rect.bottom = (int) (offset[1] + thumbHeight / 2 + tickWidth);
        return rect;
    }


    /** Gets the left/right side padding. */
    public float getSidePadding() {
        return sidePadding;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast expects the SavedState produced by onSaveInstanceState; restoring goes through
        // setProgress, so the value is deferred if the view is not yet laid out.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setProgress(savedState.savedProgress);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.savedProgress = progress;
        return savedState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        // Down sets progress from the raw x and then runs the move logic. Up applies a final move
        // before stopping, while cancel stops without moving. Every event returns true while the
        // view is enabled.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleDown(event);
                handleMove(event);
                touching = true;
                postInvalidateOnAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                handleMove(event);
                touching = true;
                break;
            case MotionEvent.ACTION_UP: {
                handleMove(event);
                stopTracking();
                touching = false;
                postInvalidateOnAnimation();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                stopTracking();
                postInvalidateOnAnimation();
                break;
            default: break;
        }
        return true;
    }


    /**
     * Sets progress from the raw touch x, without edge shifting or snapping, before the listener
     * hears that tracking has started.
     */
    private void handleDown(MotionEvent event) {
        setPressed(true);
        downX = event.getX();
        setProgressClamped(xToValue(downX), true);

        if (listener != null) {
            listener.onStartTrackingTouch(this);
        }
    }


    private float downX;

    /**
     * Gets the available width for the progress bar.
     */
    public float getAvailableWidth() {
        // The track width between the two side paddings; every conversion between pixels and ratio
        // uses it.
        return getWidth() - sidePadding * 2;
    }


    /** A [Runnable] used to update progress. */
    private class PendingProgress implements Runnable {
        private float progress;
        private boolean userMotion;

        PendingProgress(float progress, boolean userMotion) {
            this.progress = progress;
            this.userMotion = userMotion;
        }
        public void update(float progress, boolean userMotion) {
            this.progress = progress;
            this.userMotion = userMotion;
        }
        @Override
        public void run() {
            applyProgress(progress, userMotion);
            pendingProgress = this;
        }
    }


    /** States the progress when it has been saved. */
    static class SavedState extends BaseSavedState {

        /**
         * Written after the super state and read back in the same order.
         */
        float savedProgress;

        /** [Creator] of the state containing progress. */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeFloat(savedProgress);
        }

        SavedState(Parcelable parcelable) {
            super(parcelable);
        }

        private SavedState(Parcel in) {
            super(in);
            savedProgress = in.readFloat();
        }
    }

    private SeekBarOverlay overlay;
    public void setOverlay(SeekBarOverlay overlay) {
        this.overlay = overlay;
    }

    /**
     * Receives the tick positions once, the thumb centre on every draw, and a draw call between
     * the left and right icons.
     */
    public interface SeekBarOverlay {

        void setTickPositions(List<Float> ticks);
        void onCenterChanged(float centerX);
        void draw(Canvas canvas);

    }


    /**
     * Interface needed for [AdsorptionSeekBar] instrumentation, allows
     * implementation to provide a mapping of adsorption position.
     */
    @Keep
    public interface AdsortPercent {

        float[] percent();

    }


    /**
     * Listener attached to the [AdsorptionSeekBar] attach events, specially
     * progression updates.
     */
    public interface SeekBarListener {

        /**
         * onStart is called from handleDown, onProgressChanged from notifyChanged with the
         * absolute progress, and onStop on touch up or cancel.
         */
        void onStartTrackingTouch(AdsorptionSeekBar el);

        void onProgressChanged(AdsorptionSeekBar el, float progress, boolean userMotion);

        void onStopTrackingTouch(AdsorptionSeekBar el);

    }


}
