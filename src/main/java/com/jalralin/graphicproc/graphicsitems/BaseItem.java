/*
 * Holds the geometry and editing state shared by graphic items laid over a video clip: ten floats
 * of item-space coordinates (four vertex points, then the center at indices 8 and 9), a Matrix
 * mapping them to the screen, and scale, rotation, flips and layout size. The rotate, scale and
 * translate methods post-concatenate onto matrix and then re-map originalPoints into
 * displayPoints. The center, size and bounds getters read displayPoints, so they stay current only
 * when changes go through those methods. saveState and restoreState round-trip the core fields
 * through a Bundle. saveCurrentState instead snapshots points and matrix into separate copies,
 * which scaleSavedBy changes without touching the live matrix.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.GeometryUtils;
import com.jalralin.baseutils.utils.StackTraceUtils;
import com.jalralin.instashot.videoengine.VideoClip;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public abstract class BaseItem extends VideoClip {
    /**
     * Gson reads and writes each annotated field under its short key, so changing a key stops
     * existing saved items from loading that field.
     */
    @SerializedName("BI_1")
    protected int zOrder = -1;   // the initial is -1
    /**
     * Unlike zOrder, copyFrom carries this value over from the source item.
     */
    @SerializedName("BI_2")
    protected int trackIndex = -1;
    /**
     * How a sticker was added (the sticker panel's Key.Add.Type); passed back to that panel when
     * the item is selected again.
     */
    public int addType;

    //缩放系数
    @SerializedName("BI_3")
    protected double scale = 1.0;
    /** 旋转角度，单位为度 */
    @SerializedName("BI_4")
    protected float degree = 0.0f;
    /** 图形参考宽度 */
    @SerializedName("BI_5")
    protected int layoutWidth;
    /** 图形参考高度 */
    @SerializedName("BI_6")
    protected int layoutHeight;
    @SerializedName("BI_8")
    protected boolean visible = true;
    @SerializedName("BI_9")
    protected boolean interactive = true;
    /** 顶点的变换矩阵（缩放、旋转和平移） */
    @SerializedName("BI_10")
    protected Matrix matrix = new Matrix();
    /** 顶点原始坐标，第 8、9 位为中心点 */
    @SerializedName("BI_12")
    protected float originalPoints[] = new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};
    /** 顶点显示坐标，由 matrix 变换 originalPoints 得到 */
    @SerializedName("BI_13")
    protected float displayPoints[] = new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};
    @SerializedName("BI_14")
    protected boolean flippedVertically = false;
    @SerializedName("BI_15")
    protected boolean flippedHorizontally = false;
    /** 累计旋转角度，单位为度 */
    @SerializedName("BI_16")
    protected float rotation;
    /** 保存和恢复状态用 */
    protected final transient Bundle stateBundle = new Bundle();
    /** 保存的 originalPoints，缩放时使用 */
    protected transient float savedOriginalPoints[] = new float[10];
    /** 保存的 displayPoints，缩放时使用 */
    protected transient float savedDisplayPoints[] = new float[10];
    /** 保存的当前矩阵，用于计算缩放参数 */
    protected transient Matrix savedMatrix = new Matrix();
    /**
     * Set true by saveCurrentState and false by clearStateSaved.
     */
    protected transient boolean stateSaved;
    /**
     * The scale recorded by saveCurrentState; scaleSavedBy treats its argument as a new absolute
     * scale relative to this value.
     */
    protected transient double lastScale;
    /**
     * Keeps the application context, or null if the constructor got null; BorderItem reads
     * resources through it in its constructor, so it needs a non-null context.
     */
    protected final transient Context context;
    /** The time being shown, in microseconds, set by setStartTime; -1 when none. */
    protected transient long currentTimestamp = -1;

    public BaseItem(Context context) {
        this.context = context != null ? context.getApplicationContext() : null;
    }

    /**
     * Returns the nine entries of matrix in a fresh array, the form saveState stores.
     */
    private float[] getMatrixValues() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    /**
     * Returns the timeline start inherited from VideoClip, not the value passed to setStartTime.
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * Sets the time being shown (called on every frame and reset to -1 on copies). The item's own
     * start on the timeline is the startTime field, which this leaves alone.
     */
    public void setStartTime(long startTime) {
        this.currentTimestamp = startTime;
    }

    /**
     * A base item counts as active at every time; BorderItem narrows this to its start-to-end
     * range.
     */
    public boolean isActiveAt(long usec) {
        return true;
    }

    /**
     * Distance from the second vertex (indices 2,3) to the third (4,5) in item space, the
     * untransformed counterpart of getDisplayLength.
     */
    public float getOriginalLength() {
        return GeometryUtils.distance(originalPoints[2], originalPoints[3], originalPoints[4], originalPoints[5]);
    }

    /**
     * Returns the live array, so writes by a caller change the item's geometry directly.
     */
    public float[] getOriginalPoints() {
        return originalPoints;
    }

    /**
     * Accumulates every rotateBy angle; degree is a separate value changed only by setDegree,
     * restoreState and copyFrom.
     */
    public float getRotation() {
        return rotation;
    }

    public float getDegree() {
        return degree;
    }

    public double getScale() {
        return scale;
    }

    /**
     * Changes only the stored factor; matrix and displayPoints keep their current values.
     */
    public void setScale(double scale) {
        this.scale = scale;
    }

    public void setZOrder(int zOrder) {
        this.zOrder = zOrder;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isInteractive() {
        return interactive;
    }

   /**
    * Returns without change when nothing was saved or the saved layout width is not positive, so a
    * snapshot taken while the width was zero is ignored.
    */
   public void restoreState() {
       if (stateBundle.size() <= 0 || stateBundle.getInt("LayoutWidth") <= 0) {
          return;
       }

       // The second arguments are the values used for keys missing from the bundle.
       scale = stateBundle.getDouble("Scale", 1.0);
       degree = stateBundle.getFloat("Degree", 0f);

       layoutWidth = stateBundle.getInt("LayoutWidth");
       // The matrix is replaced only when an array was stored; displayPoints are not re-mapped
       // here, and the next transform call re-maps them.
       float[] values = stateBundle.getFloatArray("Matrix");
       if (values != null) {
           matrix.setValues(values);
       }
       if (layoutWidth <= 0) {
           AppLogger.logError("restoreState", "mLayoutWidth is set to 0:");
           StackTraceUtils.noOp();
       }
       layoutHeight = stateBundle.getInt("LayoutHeight");
       flippedVertically = stateBundle.getBoolean("IsVFlip", false);
       flippedHorizontally = stateBundle.getBoolean("IsHFlip", false);
       selected = stateBundle.getBoolean("IsSelected", false);
       rotation = stateBundle.getFloat("mRotate");
   }

   /**
    * Overwrites the previous snapshot in the item's own bundle; points, visibility and
    * interactivity are not part of it.
    */
   public void saveState() {
      stateBundle.putFloatArray("Matrix", getMatrixValues());
      stateBundle.putDouble("Scale", scale);
      stateBundle.putFloat("Degree", degree);
      stateBundle.putInt("LayoutWidth", layoutWidth);
      stateBundle.putInt("LayoutHeight", layoutHeight);
      stateBundle.putBoolean("IsVFlip", flippedVertically);
      stateBundle.putBoolean("IsHFlip", flippedHorizontally);
      stateBundle.putBoolean("IsSelected", selected);
      stateBundle.putFloat("mRotate", rotation);
   }

    /**
     * Points are copied into new arrays and the matrix by value, so later live transforms leave
     * this snapshot unchanged.
     */
    public void saveCurrentState() {
        stateSaved = true;
        lastScale = scale;
        savedOriginalPoints = Arrays.copyOf(originalPoints, originalPoints.length);
        savedDisplayPoints = Arrays.copyOf(displayPoints, displayPoints.length);
        savedMatrix.set(matrix);
    }

    public void clearStateSaved() {
        stateSaved = false;
    }

    public abstract void reset();

    /**
     * The center accessors read indices 8 and 9 of displayPoints, that is, screen coordinates
     * after the matrix is applied.
     */
    public PointF getCenterPoint() {
        return new PointF(displayPoints[8], displayPoints[9]);
    }

    public float[] getCenterPointArray() {
        return new float[]{displayPoints[8], displayPoints[9]};
    }

    public float getCenterX() {
        return displayPoints[8];
    }

    public float getCenterY() {
        return displayPoints[9];
    }

    /**
     * For display points (0,0),(100,0),(100,50),(0,50), this gives 50 (second vertex to third),
     * while getDisplayWidth gives 100 (first vertex to second).
     */
    public float getDisplayLength() {
        return GeometryUtils.distance(displayPoints[2], displayPoints[3], displayPoints[4], displayPoints[5]);
    }

    /**
     * Returns the live array, not a copy.
     */
    public float[] getDisplayPoints() {
        return displayPoints;
    }

    public abstract RectF getBounds();

    /**
     * Derived by GraphicMathUtils from the original and display points, independent of the scale
     * field.
     */
    public float getDisplayScaleX() {
        return GraphicMathUtils.computeScaleX(originalPoints, displayPoints);
    }

    public float getDisplayScaleY() {
        return GraphicMathUtils.computeScaleY(originalPoints, displayPoints);
    }

    public float getDisplayWidth() {
        return GeometryUtils.distance(displayPoints[0], displayPoints[1], displayPoints[2], displayPoints[3]);
    }

    public int getZOrder() {
        return zOrder;
    }

    public int getLayoutHeight() {
        return layoutHeight;
    }

    public void setLayoutHeight(int layoutHeight) {
        this.layoutHeight = layoutHeight;
    }

    public int getLayoutWidth() {
        return layoutWidth;
    }

    /**
     * A non-positive width is still stored; it is only logged.
     */
    public void setLayoutWidth(int w) {
        if (layoutWidth != w) {
            layoutWidth = w;
        }
        if (layoutWidth <= 0) {
            AppLogger.logError("restoreState", "mLayoutWidth is set to 0:");
            StackTraceUtils.noOp();
        }
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public BaseItem copyShallow(boolean keepId) {
        return null;
    }

    /**
     * Delegates to copyShallow with keepId true, so the result is whatever the item's copyShallow
     * builds.
     */
    public BaseItem duplicate() {
        return copyShallow(true);
    }

    public void setDegree(float degree) {
        this.degree = degree;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public abstract void draw(Canvas canvas);

    /** draw what is overlaid on the item, nothing by default */
    public void drawOverlay(Canvas canvas) {
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Maps originalPoints through the current matrix into a scratch array rather than reading
     * displayPoints, so the hit test always follows matrix.
     */
    public boolean containsPoint(float x, float y) {
        float[] p = new float[10];
        matrix.mapPoints(p, originalPoints);
        return GraphicMathUtils.isPointInside(p, x, y);
    }

    /**
     * Rotates by angle degrees about (cx, cy) in screen coordinates, applied after all earlier
     * transforms.
     */
    public void rotateBy(float angle, float cx, float cy) {
        rotation += angle;
        matrix.postRotate(angle, cx, cy);
        matrix.mapPoints(displayPoints, originalPoints);
    }

    /**
     * Uniform scale about (cx, cy); scale is multiplied, so scaleBy(2) followed by scaleBy(0.5)
     * returns a scale of 1.0 to 1.0.
     */
    public void scaleBy(float sx, float cx, float cy) {
        scale = scale * sx;
        matrix.postScale(sx, sx, cx, cy);
        matrix.mapPoints(displayPoints, originalPoints);
    }

    public void scaleSavedBy(float sx, float cx, float cy) {
        // Only the ratio to lastScale is applied: with lastScale 2 and sx 3, the saved matrix
        // scales by 1.5 and lastScale becomes 3.
        double ratio = sx / lastScale;
        lastScale = lastScale * ratio;
        savedMatrix.postScale((float) ratio, (float) ratio, cx, cy);
        savedMatrix.mapPoints(savedDisplayPoints, savedOriginalPoints);
    }

    public void translateBy(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        matrix.mapPoints(displayPoints, originalPoints);
    }

    /**
     * zOrder returns to its initial -1 instead of taking the source's value; arrays and matrix are
     * copied by value, so the two items never share geometry.
     */
    public void copyFrom(BaseItem t) {
        super.copyClipFrom(t);

        zOrder = -1;
        trackIndex = t.trackIndex;
        scale = t.scale;
        degree = t.degree;
        rotation = t.rotation;
        layoutWidth = t.layoutWidth;
        layoutHeight = t.layoutHeight;
        selected = t.selected;
        visible = t.visible;
        interactive = t.interactive;
        matrix.set(t.matrix);
        originalPoints = Arrays.copyOf(t.originalPoints, t.originalPoints.length);
        displayPoints = Arrays.copyOf(t.displayPoints, t.displayPoints.length);
        flippedVertically = t.flippedVertically;
        flippedHorizontally = t.flippedHorizontally;
    }
}
