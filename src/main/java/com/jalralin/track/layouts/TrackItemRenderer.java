/*
 * Draws one item of a timeline track onto a host view's canvas and tracks the item's rectangle
 * while it is moved or trimmed. A TrackDecorator supplies colors, sizes, the mode, three drawables
 * (left handle at index 0, center icon at 1, right handle at 2), the waveform and the layoutHelper
 * that positions content. The renderer writes mode, enabled, iconSize, waveform and drawables[1]
 * back into that object, so it is shared state. setBounds, offsetBounds, moveToTop and trimBounds
 * change the rectangle and then re-lay out the handle drawables and their enlarged hit rectangles,
 * which getHandleAt, selectHandleAt and getHandleBounds test against. draw paints in a fixed order
 * and does nothing until bounds are set.
 */
package com.jalralin.track.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.track.TrackHelper;
import com.jalralin.track.utils.WaveformWrapper2;
import com.jalralin.utils.TimeFormatUtils;
import com.makeramen.roundedimageview.RoundedDrawable;

import java.lang.ref.WeakReference;

class TrackItemRenderer {
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Receives the renderer itself when notifyListener is called.
     */
    public interface Listener {
        void onRectChanged(@NonNull TrackItemRenderer itemView);
    }

    /**
     * Item rectangle in canvas coordinates; null until setBounds gets a rectangle, and draw,
     * containsPoint and trimBounds skip their work while it is null.
     */
    private RectF bounds;
    /**
     * Visible area handed to the waveform; offsetBounds moves it together with the item.
     */
    private RectF waveformBounds = new RectF();
    private Drawable currentDrawable;

    private final RectF textClipBounds = new RectF();
    /**
     * Touch targets for the left [0] and right [1] handles, recomputed from the handle drawables'
     * bounds before every hit test and reused rather than reallocated.
     */
    private final RectF[] handleBounds = new RectF[]{new RectF(), new RectF()};
    private String label;
    private Context context;
    private boolean selected;
    private int padding;
    private TrackDecorator layout;
    private float textPadding;

    private WeakReference<Listener> listener = null;
    private final Drawable.Callback callback;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);

    /**
     * Pending shifts of the left (X) and right (Y) edge that trimBounds adds after trimming and
     * takes back at the start of its next trim; getExpandedBounds subtracts them, and setMode and
     * selectHandleAt zero them.
     */
    private float dragOffsetX = 0f;
    private float dragOffsetY = 0f;
    private boolean visible = true;
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
    private final TextPaint boldTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private int cornerRadius;
    private int minSize;

    float getBoundsWidth() {
        return bounds != null ? bounds.width() : 0f;
    }
    /**
     * The host-backed callback is attached to each drawable this renderer sizes, and the dp values
     * are converted once to pixels for the duration pill's spacing and corners.
     */
    TrackItemRenderer(Context context,@NonNull View host, TrackDecorator itemDecorator) {
        this.context = context;
        this.callback = new ViewDrawableCallback(host);
        this.setLayout(itemDecorator);
        this.padding = DimensionUtils.dpToPx(context, 2f);
        this.textPadding = DimensionUtils.dpToPx(context, 4f);
        this.cornerRadius = DimensionUtils.dpToPx(context, 2f);
    }
    private void applyStrokePaint(@NonNull TrackDecorator layout) {
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(layout.border.width);
    }
    private void applyTextStyle(@NonNull TrackDecorator layout) {
        this.textPaint.setColor(layout.textColor);
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setTypeface(layout.typeface);
        this.textPaint.setTextSize(layout.textSize);
        // layout.alpha is scaled from 0–1 to 0–255, so 0.5 gives 127; updateTextAlpha later
        // switches between this and fully opaque.
        this.textPaint.setAlpha((int)(layout.alpha * 255));

        //初始化标识
        boldTextPaint.setTextSize(DimensionUtils.dpToPx(context,8f));
        // This bold white paint is used only for the duration pill drawn by drawTimeLabel.
        boldTextPaint.setStrokeWidth(cornerRadius);
        boldTextPaint.setColor(Color.WHITE);
        boldTextPaint.setTextAlign(Paint.Align.LEFT);
        boldTextPaint.setStyle(Paint.Style.FILL);
        boldTextPaint.setAntiAlias(true);
        boldTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Picks the handle drawable matching a handle mode; any other mode keeps the previous choice,
     * which getCurrentDrawableBounds then reports.
     */
    private void updateCurrentDrawable() {
        if (this.layout.mode == 0) {
            this.currentDrawable = this.layout.drawables[0];
        } else if (this.layout.mode == 1) {
            this.currentDrawable = this.layout.drawables[2];
        }
    }

    private void updateHandleBounds() {
        // Both handle drawables must exist; the left rect grows outward to the left and the right
        // one to the right.
        this.handleBounds[0] = this.computeHandleRect(this.layout.drawables[0].getBounds(), this.handleBounds[0], true);
        this.handleBounds[1] = this.computeHandleRect(this.layout.drawables[2].getBounds(), this.handleBounds[1], false);
    }

    Rect getCurrentDrawableBounds() {
        return this.currentDrawable != null ? this.currentDrawable.getBounds() : null;
    }
    int getMode() {
        return this.layout.mode;
    }

    /**
     * Does nothing when no listener was set or the weakly held one has been collected.
     */
    void notifyListener() {
        Listener listener = this.getListener();
        if (listener != null) {
            listener.onRectChanged(this);
        }

    }


    boolean isBodyMode() {
        return this.layout.mode == 2;
    }

    boolean isSelected() {
        return this.selected;
    }
    boolean isRightMode() {
        return this.layout.mode == 1;
    }
    boolean isLeftMode() {
        return this.layout.mode == 0;
    }
    boolean isHandleMode() {
        int mode = this.layout.mode;
        return mode == 0 || mode == 1;
    }

    boolean isSelectedState() {
        return this.layout.mode == 3;
    }

    /**
     * Fill and border share this color; setLayout later resets only the fill to the layout's
     * background color.
     */
    public void setColor(int color) {
        this.fillPaint.setColor(color);
        this.strokePaint.setColor(color);
    }
    /**
     * Sets mode 0 or 1 when the point is in a handle's hit rect, otherwise keeps the mode, and
     * clears the pending drag offsets in every case. Coordinates are truncated first, so x 10.9 is
     * tested as 10.
     */
    void selectHandleAt(float x, float y) {
        this.updateHandleBounds();
        RectF leftHandleBounds = this.handleBounds[0];
        RectF rightHandleBounds = this.handleBounds[1];
        if (leftHandleBounds.contains((float)((int)x), (float)((int)y))) {
            this.layout.mode = 0;
        } else if (rightHandleBounds.contains((float)((int)x), (float)((int)y))) {
            this.layout.mode = 1;
        }

        this.dragOffsetX = (float)0;
        this.dragOffsetY = (float)0;
    }


    /**
     * Places the left handle from handleSize width left of the item's left edge to 10% of
     * layout.extent inside it, and the right handle from the right edge outward by the same width.
     * For example left 100, handle width 24 and extent 60 give a left handle spanning 76 to 106.
     * Nothing is laid out unless both handle drawables exist.
     */
    private void layoutDrawables(RectF bounds) {
        if (this.layout.drawables[0] != null && this.layout.drawables[2] != null) {
            this.layout.drawables[0].setBounds((int)((bounds.left - this.layout.handleSize.getWidth())), (int)bounds.top, (int)((bounds.left+this.layout.extent*0.1f)), (int)bounds.bottom);
            this.layout.drawables[0].setCallback(this.callback);
            this.layout.drawables[0].invalidateSelf();
            this.layout.drawables[2].setBounds((int)bounds.right, (int)bounds.top, (int)(bounds.right+this.layout.handleSize.getWidth()), (int)bounds.bottom);
            this.layout.drawables[2].setCallback(this.callback);
            this.layout.drawables[2].invalidateSelf();
            // Hit rects follow the new drawable bounds so touches match what is drawn.
            this.updateHandleBounds();
        }
    }

    /**
     * Text uses the layout's alpha only in mode 2 and is fully opaque in every other mode.
     */
    private void updateTextAlpha(int mode) {
        if (mode == 2) {
            this.textPaint.setAlpha((int)(this.layout.alpha * 255));
        } else {
            this.textPaint.setAlpha(255);
        }

    }

    /**
     * Moves the item and its waveform rectangle by the same delta and re-lays out the handles; the
     * pending drag offsets stay as they are.
     */
    public void offsetBounds(float dx, float dy) {
        if (this.bounds != null) {
            this.bounds.offset(dx, dy);
            this.layoutDrawables(this.bounds);
        }
        if (this.waveformBounds != null) {
            this.waveformBounds.offset(dx, dy);
        }
    }

    /**
     * Held weakly, so registering does not keep the listener alive; the caller must hold it
     * elsewhere.
     */
    public void setListener(@Nullable Listener listener) {
        this.listener = listener != null ? new WeakReference<>(listener) : null;
    }
    private AnchorInfo trackItem;
    void setTrackItem(AnchorInfo trackItem) {
        this.trackItem = trackItem;
    }

    AnchorInfo getTrackItem() {
        return trackItem;
    }

    /**
     * Moves only the dragged edge by dx in mode 0 (left) or mode 1 (right), never letting the
     * width drop below minPx; in other modes only the stored shifts are applied. dy becomes a
     * shift of the opposite edge that lasts until the next trim in a handle mode takes it back.
     */
    public void trimBounds(float dx, float dy) {
        int minPx;
        //音频片段的最小值取其时长与1秒中较小的一个，其他情况都是300MS的最小值
        if(trackItem!=null &&  trackItem.clip instanceof AudioClip){
            // The cap applies to the raw duration: 400000 stays 400000 while 5000000 becomes
            // 1000000, then TrackHelper.TimelineLayout.durationToPixels turns it into pixels.
            minPx = (int)TrackHelper.TimelineLayout.durationToPixels(Math.min(((AudioClip)trackItem.clip).duration,1000*1000));
        }
        else {
             minPx = (int)TrackHelper.TimelineLayout.durationToPixels(300*1000);
        }

        if (this.bounds != null){
            if (this.layout.mode == 0) {
                // Example: right 400, minPx 50 and dx 380 would leave a width of −80, so left is
                // pinned at 350; with dx 20 the left edge simply moves to 120.
                if (this.bounds.right - (this.bounds.left + dx) < (float)minPx) {
                    this.bounds.left = this.bounds.right - (float)minPx;
                } else {
                    this.bounds.left += dx;
                }

                // Take back the shift applied in the previous call before recording the new one.
                this.bounds.left -= this.dragOffsetX;
                this.bounds.right -= this.dragOffsetY;
                this.dragOffsetX = 0.0F;
                this.dragOffsetY = -dy;
            }

            if (this.layout.mode == 1) {
                // Example: left 100, minPx 50 and dx −330 give a width of −30, so right is pinned
                // at 150.
                if (this.bounds.right + dx - this.bounds.left < (float)minPx) {
                    this.bounds.right = this.bounds.left + (float)minPx;
                } else {
                    this.bounds.right += dx;
                }

                this.bounds.left -= this.dragOffsetX;
                this.bounds.right -= this.dragOffsetY;
                this.dragOffsetX = -dy;
                this.dragOffsetY = 0.0F;
            }

            // Apply the pending shifts; the checks below re-pin the dragged edge if the shifted
            // opposite edge made the item narrower than minPx.
            this.bounds.left += this.dragOffsetX;
            this.bounds.right += this.dragOffsetY;
            if (this.layout.mode == 0 && this.bounds.left > this.bounds.right - (float)minPx) {
                this.bounds.left = this.bounds.right - (float)minPx;
            }

            if (this.layout.mode == 1 && this.bounds.left > this.bounds.right - (float)minPx) {
                this.bounds.right = this.bounds.left + (float)minPx;
            }

            // Handles and hit rects follow the trimmed rectangle.
            this.layoutDrawables(this.bounds);
        }


    }

    /**
     * Returns a copy of bounds with the pending shifts removed, the rectangle as it was before
     * trimBounds added them; bounds must be set.
     */
    RectF getExpandedBounds() {
        RectF expandedRect = new RectF(this.bounds);
        expandedRect.left -= this.dragOffsetX;
        expandedRect.right -= this.dragOffsetY;
        return expandedRect;
    }

    /**
     * Enlarges a handle's drawable bounds by 20% of its larger side above, below and on its outer
     * side, so a 20×60 handle gains 12 px in each of those directions. A null target is replaced
     * with a new RectF.
     */
    private RectF computeHandleRect(Rect bounds, RectF rect, boolean isLeft) {
        if (rect == null) {
            rect = new RectF();
        }

        rect.set(bounds);
        float offset = Math.max(bounds.width(), bounds.height()) * 0.2F;
        rect.top -= offset;
        if (isLeft) {
            rect.left -= offset;
        } else {
            rect.right += offset;
        }

        rect.bottom += offset;
        return rect;
    }

    /**
     * Re-applies every paint from the new layout and wraps its center drawable again. visible,
     * which gates the duration pill, is copied from layout.enabled only here, so setEnabled alone
     * does not change it.
     */
    void setLayout(TrackDecorator layout) {
        this.layout = layout;
        this.fillPaint.setColor(layout.backgroundColor);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.applyTextStyle(this.layout);
        this.applyStrokePaint(this.layout);
        this.setCenterDrawable(this.layout.drawables[1]);
        this.visible = layout.enabled;
    }

    /**
     * Returns 0 for the left handle, 1 for the right and −1 for neither; the left rect is tested
     * first, so where the two overlap the left handle wins.
     */
    int getHandleAt(float downX, float downY) {
        this.updateHandleBounds();
        RectF leftHandleBounds = this.handleBounds[0];
        RectF rightHandleBounds = this.handleBounds[1];
        if (leftHandleBounds.contains((float)((int)downX), (float)((int)downY))) {
            return 0;
        } else {
            return rightHandleBounds.contains((float)((int)downX), (float)((int)downY)) ? 1 : -1;
        }
    }

    void setEnabled(boolean enabled) {
        this.layout.enabled = enabled;
    }

    public Listener getListener() {
        return this.listener != null ? (Listener)this.listener.get() : null;
    }
    /**
     * Clears the pending drag offsets and refreshes the text alpha for the new mode; the center
     * icon keeps the alpha it got in setCenterDrawable.
     */
    void setMode(int mode) {
        this.layout.mode = mode;
        this.dragOffsetX = 0.0F;
        this.dragOffsetY = 0.0F;
        this.updateTextAlpha(mode);

    }
    /**
     * Returns the bounds of the handle drawable under the point, or null when none is hit or the
     * layout is disabled; the left handle is preferred, as in getHandleAt.
     */
    Rect getHandleBounds(float x, float y) {
        if (!this.layout.enabled) {
            return null;
        } else {
            this.updateHandleBounds();
            RectF leftHandleBounds = this.handleBounds[0];
            RectF rightHandleBounds = this.handleBounds[1];
            if (leftHandleBounds.contains((float)((int)x), (float)((int)y))) {
                return this.layout.drawables[0].getBounds();
            } else {
                return rightHandleBounds.contains((float)((int)x), (float)((int)y)) ? this.layout.drawables[2].getBounds() : null;
            }
        }
    }

    /**
     * Copies every attribute of the given paint into the label paint; null is ignored, and a later
     * setLayout overwrites the copy.
     */
    public void setTextPaint(Paint paint) {
        if (paint == null) {
            return;
        }
        this.textPaint.set(paint);
    }

    /**
     * Wraps the drawable with RoundedDrawable.fromDrawable, stores it in layout.drawables[1] and
     * sizes it at the origin; draw moves it into place with the layoutHelper's matrix. An
     * exception is printed and leaves whatever was already stored.
     */
    public void setCenterDrawable(@Nullable Drawable drawable) {
        try {
            this.layout.drawables[1] = drawable != null ? RoundedDrawable.fromDrawable(drawable) : null;
            if (this.layout.drawables[1] != null) {
                this.layout.drawables[1].setCallback(this.callback);
                // The icon is faded to the layout alpha only if the mode is 2 at this moment.
                this.layout.drawables[1].setAlpha(this.layout.mode == 2 ? (int)(this.layout.alpha * 255) : 255);
                // A positive iconSize forces a square icon of that size.
                if(this.layout.iconSize > 0){
                    this.layout.drawables[1].setBounds(0, 0, (int)this.layout.iconSize, (int)this.layout.iconSize);
                }else {
                    // Otherwise the source's own bounds are used when set, or else the wrapped
                    // drawable's intrinsic size; the resulting height then becomes iconSize, so
                    // later calls size icons to a square of that height.
                    if(!drawable.getBounds().isEmpty()){
                        this.layout.drawables[1].setBounds(0, 0, drawable.getBounds().width(), drawable.getBounds().height());
                    }else {
                        this.layout.drawables[1].setBounds(0,0,this.layout.drawables[1].getIntrinsicWidth(), this.layout.drawables[1].getIntrinsicHeight());
                    }
                    this.layout.iconSize = this.layout.drawables[1].getBounds().height();
                }
                this.layout.drawables[1].invalidateSelf();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }
    //绘制右上角的时间
    private void drawTimeLabel(@NonNull Canvas canvas) {
        if(!visible){
            return;
        }
        // Nothing is drawn without a clip; the text is the clip's duration formatted by
        // TimeFormatUtils.formatPreciseTime.
        VideoClip clip = trackItem != null ? trackItem.clip : null;
        if(clip == null){
            return;
        }
        String timeLabel = TimeFormatUtils.formatPreciseTime(clip.getDuration());
        float timeLabelWidth  = this.boldTextPaint.measureText(timeLabel);
        Paint.FontMetrics metrics = boldTextPaint.getFontMetrics();
        float fontTextHeight = metrics.bottom - metrics.top;

        // Clipping to the item keeps the pill from spilling past a narrow item; restore removes
        // the clip.
        canvas.save();
        canvas.clipRect(this.bounds);
        // Translucent black: alpha 0x66 (102 of 255).
        this.timePaint.setColor(0x66000000);

        this.timeBounds.top = this.bounds.top + this.padding;
        this.timeBounds.bottom = this.timeBounds.top + fontTextHeight;

        // The pill is right-aligned inside the item but never past the canvas edge. Example:
        // textPadding 8 px, padding 4 px, a 60 px label and bounds.right 500 on a wide canvas give
        // a pill from 420 to 496.
        this.timeBounds.right = Math.min(canvas.getWidth(), this.bounds.right - this.padding);
        this.timeBounds.left = this.timeBounds.right - (this.textPadding * 2 + timeLabelWidth);

        canvas.drawRoundRect(this.timeBounds,this.cornerRadius,this.cornerRadius,this.timePaint);


        // The baseline sits padding above the pill's bottom, with textPadding to the left of the
        // text.
        canvas.drawText(timeLabel, this.timeBounds.left + this.textPadding,
                this.timeBounds.bottom - this.padding,
                this.boldTextPaint);
        canvas.restore();
    }

    /**
     * Reused by drawTimeLabel on every frame.
     */
    private final Paint timePaint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
    private RectF timeBounds = new RectF();

    /**
     * The waveform is always stored, but its rectangle and callback are set only for
     * WaveformWrapper2, the only type draw paints.
     */
    public void setWaveform(Drawable waveform, RectF waveformRect) {
        this.layout.waveform = waveform;
        if (this.layout.waveform instanceof WaveformWrapper2) {
            this.waveformBounds.set(waveformRect);
            this.layout.waveform.setCallback(this.callback);
            this.layout.waveform.invalidateSelf();
        }
    }
    void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The smallest size, in px, the host gives its items.
     */
    void setMinSize(int minSize) {
        this.minSize = minSize;
    }
    /**
     * False while no bounds are set.
     */
    boolean containsPoint(float x, float y) {
        return this.bounds != null && this.bounds.contains(x, y);
    }

    // Moves the item vertically to the given top, keeping its height
    void moveToTop(float top) {
        // Goes through setBounds so the handle drawables and hit rects follow.
        if (this.bounds != null) {
            RectF rect = new RectF(this.bounds);
            rect.top = top;
            rect.bottom = top + this.bounds.height();
            setBounds(rect);
        }
    }

    /**
     * Copies rect into the existing RectF, so later changes to the caller's rect do not move the
     * item; null clears the bounds and stops drawing.
     */
    void setBounds(RectF rect) {
        if (rect != null) {
            if (this.bounds == null) {
                this.bounds = new RectF();
            }
            this.bounds.set(rect);
            this.layoutDrawables(this.bounds);
        } else {
            this.bounds = null;
        }
    }

    /**
     * Each step paints over the previous one, so handles, the duration pill and the selection
     * border end up on top of the fill, waveform, icon and label.
     */
    public void draw(Canvas canvas) {
        if (this.bounds != null) {
            // Modes 2 and −1 get rounded corners and no handles; other modes get a square fill
            // with handles drawn over its edges.
            if(this.layout.mode == 2 || this.layout.mode==-1) {
                canvas.drawRoundRect(bounds,this.layout.cornerRadius,this.layout.cornerRadius,this.fillPaint);
            }else {
                canvas.drawRect(this.bounds,this.fillPaint);
            }

            // The waveform gets the stored visible rect plus bounds the layoutHelper computes from
            // the current item rectangle.
            if (this.layout.waveform instanceof WaveformWrapper2) {
                ((WaveformWrapper2)this.layout.waveform).setVisibleRect(this.waveformBounds);
                Rect waveformRect = this.layout.layoutHelper.getRect(this.bounds, this.layout);
                this.layout.waveform.setBounds(waveformRect);
                this.layout.waveform.draw(canvas);
            }

            // The helper's matrix moves the origin-sized icon into place, and the clip hides any
            // part outside the item.
            if (this.layout.drawables[1] != null) {
                Matrix centerDrawableMatrix = this.layout.layoutHelper.computeMatrix(this.bounds, this.layout);
                canvas.save();
                canvas.clipRect(this.bounds);
                canvas.concat(centerDrawableMatrix);
                this.layout.drawables[1].draw(canvas);
                canvas.restore();
            }

            if (this.label != null) {
                float[] textPosition = this.layout.layoutHelper.computePoints(this.bounds, this.layout, this.textPaint);
                this.textClipBounds.set(this.bounds);
                // The label is clipped layout.padding short of the right edge so long text stops
                // before the border.
                this.textClipBounds.right = this.bounds.right - (float)this.layout.padding;
                canvas.save();
                canvas.clipRect(this.textClipBounds);
                canvas.drawText(this.label, textPosition[0], textPosition[1], this.textPaint);
                canvas.restore();
            }

            // Handles are drawn only while the layout is enabled.
            if (this.layout.mode != 2 && this.layout.mode!=-1) {
                this.updateCurrentDrawable();
                if (this.layout.enabled) {
                    this.layout.drawables[0].draw(canvas);
                    this.layout.drawables[2].draw(canvas);
                }
            }
            drawTimeLabel(canvas);
            if(selected){
                // The border rectangle comes from the helper using the whole canvas size, not the
                // item bounds, and is skipped when the helper returns null.
                RectF rectF = this.layout.layoutHelper.computeBounds(canvas.getWidth(), canvas.getHeight(), this.layout);
                if(rectF!=null) {
                    canvas.drawRoundRect(rectF,this.layout.border.radius,this.layout.border.radius, this.strokePaint);
                }
            }
        }

    }

}
