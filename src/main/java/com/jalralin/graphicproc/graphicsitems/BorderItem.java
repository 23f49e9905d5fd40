/*
 * Adds a border frame, padding and an in/out/loop animation, run by a TransitionController, to the
 * base item. The constructor reads the border color from resources and converts the bound sizes to
 * pixels, and saveState/restoreState add those three sizes to the base fields. Each rotate, scale
 * and translate runs the base transform and then onTransformChanged, a hook subclasses may fill.
 * fitToContainer and computeDisplayRect map the item's inner rectangle into a target container and
 * clip it to its edges. Subclasses produce the pixels through renderBitmap.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;

import com.jalralin.model.animation.AnimationParams;
import com.jalralin.transition.TransitionController;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.DeviceUtils;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.MatrixUtils;
import com.jalralin.settings.AppSettings;
import com.jalralin.settings.ColorRes;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public abstract class BorderItem extends BaseItem {
    final transient RectF tempRect = new RectF();
    /**
     * Set up from animation by setupRenderer, reset by releaseRenderer and toggled by
     * setRendererFlag.
     */
    final transient TransitionController borderRenderer = new TransitionController();
    private final transient Paint borderPaint;
    /**
     * Turns on dither, anti-aliasing and bitmap filtering on any canvas it is set on.
     */
    final transient DrawFilter drawFilter;
    /** 图形的边框 */
    @SerializedName("BOI_1")
    protected RectF borderRect = new RectF();
    /**
     * Sixteen floats that the constructor passes to MatrixUtils.setIdentity; copyFrom copies them
     * into a new array.
     */
    @SerializedName("BOI_2")
    protected float borderPoints[] = new float[16];
    @SerializedName("BOI_3")
    protected int borderType;
    /** 外框和内容的间距 */
    @SerializedName("BOI_4")
    protected int boundPadding;
    /** 外框包络线宽度 */
    @SerializedName("BOI_5")
    protected int boundWidth;
    /** 外框包络矩形角的圆角宽度 */
    @SerializedName("BOI_6")
    protected int boundRoundCornerWidth;
    /**
     * Must be set before clampAnimationDuration or copyFrom, which read its fields directly.
     */
    @SerializedName("BOI_9")
    protected AnimationParams animation;
    /** 边框的透明度 */
    @SerializedName("BOI_10")
    protected float alpha = 1.0f;
    /** Kind of item (1 emoji text, 2 sticker, 3 animation); set by the subclasses. */
    protected transient int itemType;

    public BorderItem(Context context) {
        super(context);
        MatrixUtils.setIdentity(borderPoints);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(this.context.getResources().getColor(ColorRes.borderColor));
        // All three sizes are in pixels for this device: 5dp padding, a 2dp corner and a border
        // width taken from the app settings in dp.
        boundPadding = getDefaultBoundPadding();
        boundWidth = DimensionUtils.dpToPx(this.context, AppSettings.getBoundWidth(this.context));
        boundRoundCornerWidth = DimensionUtils.dpToPx(this.context, 2.0f);
    }

    @Override
    public void restoreState() {
        // The base restore runs first; the bound sizes below are read whenever the bundle is
        // non-empty, even when the base returned early because the saved width was not positive.
        super.restoreState();
        if (stateBundle.size() <= 0) return;

        boundWidth = stateBundle.getInt("BoundWidth");
        boundPadding = stateBundle.getInt("BoundPadding");
        boundRoundCornerWidth = stateBundle.getInt("BoundRoundCornerWidth");
    }

    @Override
    public void saveState() {
        super.saveState();

        stateBundle.putInt("BoundWidth", boundWidth);
        stateBundle.putInt("BoundPadding", boundPadding);
        stateBundle.putInt("BoundRoundCornerWidth", boundRoundCornerWidth);
    }

    /**
     * Hands the current animation object and the application context to the renderer.
     */
    public void setupRenderer() {
        borderRenderer.setup(context, animation, 0);
    }

    /**
     * Animation is off (the renderer's transitions reset) while the item is trimmed; turning it
     * back on hands the clamped animation to the renderer again.
     */
    public void setAnimationReady(boolean ready) {
        if (ready) {
            setupRenderer();
        } else {
            releaseRenderer();
        }
    }

    /**
     * Hands the current animation to the renderer again, after the animation or the item's size
     * changed. Subclasses then give the animation and the renderer the item's size.
     */
    public void getMatrixValues() {
        setupRenderer();
    }

    /** 取得偏移量，方向指向图形中心点所在的画布那一半的内侧 */
    protected float[] getIconOffset() {
        int offset = 5;

        float points[] = new float[2];
        if (displayPoints[8] <= getLayoutWidth() / 2) {
            points[0] = getDisplayWidth() / offset;
        } else {
            points[0] = -getDisplayWidth() / offset;
        }
        if (displayPoints[9] <= getLayoutHeight() / 2) {
            points[1] = getDisplayLength() / offset;
        } else {
            points[1] = -getDisplayLength() / offset;
        }
        return points;
    }

    /**
     * Get indeed border location region from the original points with the padding and bound width
     *
     * @return the indeed location
     */
    protected RectF getInnerRect() {
        return new RectF(originalPoints[0] + (boundPadding + boundWidth),
                originalPoints[1] + (boundPadding + boundWidth),
                originalPoints[4] - (boundPadding + boundWidth),
                originalPoints[5] - (boundPadding + boundWidth));
    }

    public float[] getBorderPoints() {
        return borderPoints;
    }

    public float getAlpha() {
        return alpha;
    }

    public AnimationParams getAnimation() {
        return animation;
    }

    public int getDefaultBoundPadding() {
        return DimensionUtils.dpToPx(this.context, 5.0f);
    }

    /**
     * Resets the shared field to the layout rectangle on every call, so all callers get the same
     * object.
     */
    public RectF getBorderRect() {
        borderRect.set(0, 0, layoutWidth, layoutHeight);
        return borderRect;
    }

    public void releaseRenderer() {
        borderRenderer.resetTransitions();
    }

    /**
     * A type of zero skips its clamp; for example, getDuration 4000 and inDuration 3000 give
     * inDuration 2000.
     */
    public void clampAnimationDuration() {
        // in and out durations are at most half the total duration, loop at most the total duration
        long maxAnimationDuration = getDuration();
        if (animation.animationInType != 0) {
            animation.inDuration = Math.min(maxAnimationDuration / 2, animation.inDuration);
        }
        if (animation.animationOutType != 0) {
            animation.outDuration = Math.min(maxAnimationDuration / 2, animation.outDuration);
        }
        if (animation.animationLoopType != 0) {
            animation.totalDuration = Math.min(maxAnimationDuration, animation.totalDuration);
        }
    }

    public void setAnimation(AnimationParams animation) {
        this.animation = animation;
    }

    @Override
    public void scaleBy(float sx, float cx, float cy) {
        super.scaleBy(sx, cx, cy);
        onTransformChanged();
    }

    public void setRendererFlag(boolean enabled) {
        borderRenderer.setEnabled(enabled);
    }

    /** try to fit to the spec container size and compute display rect, if fail, return false. */
    public boolean fitToContainer(int containerWidth, int containerHeight, float rotation, RectF display,
                                  Matrix colorMapping) {
        AppLogger.logError(getTag(), "containerSize=" + containerWidth + "," + containerHeight + "," + rotation);
        float scale;
        if (DeviceUtils.isTablet()) {
            scale = containerWidth / (float) layoutWidth;
        } else {
            scale = Math.max(containerWidth, containerHeight) / (float) layoutWidth;
        }
        colorMapping.set(matrix);
        colorMapping.postScale(scale, scale);
        // Rotates about the item's center after that center has been scaled, so the pivot matches
        // the scaled content.
        colorMapping.postRotate(rotation, getCenterX() * scale, getCenterY() * scale);
        if (!DeviceUtils.isTablet()) {
            if (containerWidth < containerHeight) {
                colorMapping.postTranslate(-(containerHeight - containerWidth) / 2f, 0);
            } else if (containerWidth > containerHeight) {
                colorMapping.postTranslate(0, -(containerWidth - containerHeight) / 2f);
            }
        }
        return computeDisplayRect(colorMapping, containerWidth, containerHeight, display);
    }

    /**
     * input matrix, compute display rect.
     */
    boolean computeDisplayRect(Matrix mv, float containerWidth, float containerHeight, RectF display) {
        RectF r = getInnerRect();
        RectF rnew = new RectF();
        mv.mapRect(rnew, r);
        float l = rnew.left;
        float t = rnew.top;
        float w = rnew.width();
        float h = rnew.height();
        AppLogger.logError(getTag(), "dstSize1=" + w + "," + h);
        if (rnew.left < 0) {
            w += rnew.left;
            AppLogger.logError(getTag(), "dstSize2=" + w + "," + h);
            l = 0;
        }
        if (rnew.top < 0) {
            h += rnew.top;
            AppLogger.logError(getTag(), "dstSize3=" + w + "," + h);
            t = 0;
        }
        if (rnew.right > containerWidth) {
            w -= (rnew.right - containerWidth);
            AppLogger.logError(getTag(), "dstSize4=" + w + "," + h);
        }
        if (rnew.bottom > containerHeight) {
            h -= (rnew.bottom - containerHeight);
            AppLogger.logError(getTag(), "dstSize5=" + w + "," + h);
        }
        // The translation is applied even when the method goes on to return false.
        mv.postTranslate(-l, -t);

        AppLogger.logError(getTag(), "dstSize=" + w + "," + h);
        if (w <= 0 || h <= 0) {
            // -10000 on all four sides marks an empty result for callers.
            display.left = display.top = display.right = display.bottom = -10000;
            return false;
        }
        display.left = l;
        display.top = t;
        display.right = l + w;
        display.bottom = t + h;
        return true;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setBorderType(int borderType) {
        this.borderType = borderType;
    }

    /**
     * The axis-aligned box around the four display vertices; for a rotated item it is larger than
     * the item itself.
     */
    @Override
    public RectF getBounds() {
        float left = Math.min(Math.min(Math.min(displayPoints[0], displayPoints[2]), displayPoints[4]), displayPoints[6]);
        float right = Math.max(Math.max(Math.max(displayPoints[0], displayPoints[2]), displayPoints[4]), displayPoints[6]);
        float top = Math.min(Math.min(Math.min(displayPoints[1], displayPoints[3]), displayPoints[5]), displayPoints[7]);
        float bottom = Math.max(Math.max(Math.max(displayPoints[1], displayPoints[3]), displayPoints[5]), displayPoints[7]);
        return new RectF(left, top, right, bottom);
    }

    public abstract Bitmap renderBitmap(Matrix matrix, int w, int h);

    @Override
    public void reset() {
    }

    public void onTransformChanged() {
    }

    @Override
    public boolean isActiveAt(long usec) {
        // Both ends are inclusive, so the item is active exactly at its start time and at its end
        // time.
        return usec >= startTime && usec <= getEndTime();
    }

    @Override
    public void rotateBy(float angle, float cx, float cy) {
        super.rotateBy(angle, cx, cy);
        onTransformChanged();
    }

    @Override
    public void translateBy(float dx, float dy) {
        super.translateBy(dx, dy);
        onTransformChanged();
    }

    /**
     * Used as the log tag; subclasses can override it.
     */
    public String getTag(){
        return "BorderItem";
    }

    public void copyFrom(BorderItem t) {
        super.copyFrom(t);

        borderRect.set(t.borderRect);
        borderPoints = Arrays.copyOf(t.borderPoints, t.borderPoints.length);
        borderType = t.borderType;
        // Takes the default padding rather than the source's value; the animation is cloned, and
        // the source's reference is shared if cloning is refused.
        boundPadding = t.getDefaultBoundPadding();
        boundWidth = t.boundWidth;
        boundRoundCornerWidth = t.boundRoundCornerWidth;
        alpha = t.alpha;
        try {
            animation = (AnimationParams) t.animation.clone();
        } catch (CloneNotSupportedException e) {
            animation = t.animation;
            e.printStackTrace();
        }
    }
}
