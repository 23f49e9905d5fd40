/*
 * Describes a mask polygon in percentage coordinates and turns it into a PolygonPath for any pixel
 * size. buildShape scales each point by width or height over 100, closes the path, then insets it
 * and rounds its corners. The constructor runs buildShape at the base size to cache shape, and
 * sets valid from whether that result is degenerate. The scaled variants build a new path on every
 * call and leave the cached shape untouched.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.jalralin.baseutils.geometry.PolygonPath;
import com.jalralin.baseutils.geometry.TransformInfo;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Polygon whose points are percentages of a base size, serialized by Gson under short keys. shape
 * is transient and not serialized. getSegments, containsPoint and getShapeBounds tolerate a
 * null shape.
 */
public class PolygonMask {
    /**
     * A separate outline list, set only through setOutlinePoints; it plays no part in shape,
     * bounds or validity.
     */
    @SerializedName("VP_7")
    private List<PointF> outlinePoints;
    @SerializedName("VP_8")
    private List<PointF> points;
    @SerializedName("VP_2")
    private float baseWidth;
    @SerializedName("VP_3")
    private float baseHeight;
    @SerializedName("VP_4")
    private float insetX;
    @SerializedName("VP_5")
    private float insetY;
    /**
     * Bounds of the raw percentage points, taken before scaling, inset or rounding.
     */
    @SerializedName("VP_1")
    private RectF bounds;
    private transient PolygonPath shape;
    @SerializedName("VP_6")
    private boolean valid;

    /**
     * points is copied into a new list, so later changes to the caller's list do not affect the
     * mask, but the PointF objects themselves are shared. insetX is passed to buildShape as the
     * inset percentage and insetY as the corner ratio.
     */
    public PolygonMask(List<PointF> points, float baseWidth, float baseHeight, float insetX, float insetY) {
        this.outlinePoints = new ArrayList<>();
        this.points = new ArrayList<>();
        this.points.clear();
        this.points.addAll(points);
        this.baseWidth = baseWidth;
        this.baseHeight = baseHeight;
        this.insetX = insetX;
        this.insetY = insetY;
        this.bounds = this.computeBounds();
        PolygonPath polygonPath = this.buildShape(this.baseWidth, this.baseHeight, this.insetX, this.insetY);
        this.shape = polygonPath;
        this.valid = !polygonPath.isDegenerate();
    }

    private RectF computeBounds() {
        Path path = new Path();
        RectF rectF = new RectF();
        // Traces the stored points directly and measures them with exact bounds, so the result
        // stays in percentage units.
        for(int i = 0; i < this.points.size(); ++i) {
            PointF point = this.points.get(i);
            if(i == 0) {
                path.moveTo(point.x, point.y);
            }
            else {
                path.lineTo(point.x, point.y);
            }
        }

        path.close();
        path.computeBounds(rectF, true);
        return rectF;
    }

    RectF scaledBounds(float width, float height) {
        // Rebuilds the shape at the given size with the stored inset and corner ratio; nothing is
        // cached.
        return this.buildShape(width, height, this.insetX, this.insetY).getBounds();
    }

    public List<TransformInfo> getSegments() {
        PolygonPath polygonPath = this.shape;
        return polygonPath == null ? null : polygonPath.getSegments();
    }

    PolygonPath scaledShape(float width, float height) {
        return this.buildShape(width, height, this.insetX, this.insetY);
    }

    @Override
    protected Object clone() {
        // The clone starts with empty outlinePoints and shares the PointF objects with this mask;
        // use copyPoints for independent points.
        return new PolygonMask(new ArrayList<PointF>(this.points), this.baseWidth, this.baseHeight, this.insetX, this.insetY);
    }

    public Path getPath() {
        // Returns the cached shape object itself, so changes made through it alter this mask's
        // shape.
        return this.shape;
    }

    public RectF getBounds() {
        return this.bounds;
    }

    public List<PointF> getPoints() {
        // A live list: editing it changes neither shape nor bounds, which were fixed in the
        // constructor.
        return this.points;
    }

    public List<PointF> getOutlinePoints() {
        return this.outlinePoints;
    }

    public boolean isValid() {
        return this.valid;
    }

    public RectF unscaledBounds(float width, float height) {
        // Same scaling but with zero inset and zero corner ratio, giving the bounds of the plain
        // scaled polygon.
        return this.buildShape(width, height, 0f, 0f).getBounds();
    }

    public RectF getShapeBounds() {
        PolygonPath polygonPath = this.shape;
        return polygonPath == null ? null : polygonPath.getBounds();
    }

    // Points are stored as percentages of the given size.
    private PolygonPath buildShape(float width, float height, float inset, float cornerRatio) {
        // Each point is scaled into pixels. For example, (50, 25) at width 200 and height 100
        // becomes (100, 25).
        PolygonPath polygonPath = new PolygonPath(width, height);
        for(int i = 0; i < this.points.size(); ++i) {
            PointF point = this.points.get(i);
            float x = width * point.x / 100f;
            float y = height * point.y / 100f;
            PointF scaledPoint = new PointF(x, y);
            polygonPath.addPoint(scaledPoint);
        }

        polygonPath.close();
        // The inset is a percentage of each side, and the smaller result wins: width 200, height
        // 100 and inset 5 give 10 and 5, so 5.
        float insetByWidth = width * inset / 100f;
        float insetByHeight = height * inset / 100f;
        float minInset = Math.min(insetByWidth, insetByHeight);
        RectF rectF = polygonPath.getBounds();
        // The corner radius is cornerRatio times half the shorter side of the bounds measured
        // before the inset. Bounds of 180 by 80 with ratio 0.5 give 20.
        polygonPath.applyInsetAndRadius(minInset, cornerRatio * Math.min(rectF.width(), rectF.height()) / 2f);
        return polygonPath;
    }

    public boolean containsPoint(PointF point) {
        // False whenever shape is null, so a mask without a cached shape never reports a hit.
        return this.shape != null && this.shape.contains(point);
    }

    public void setOutlinePoints(List<PointF> outlinePoints) {
        // Replaces the outline contents in place; the caller's list is copied, not kept.
        this.outlinePoints.clear();
        this.outlinePoints.addAll(outlinePoints);
    }

    public List<PointF> copyPoints() {
        // A deep copy: each PointF is new, unlike getPoints and clone, which share them.
        List<PointF> copy = new ArrayList<>();
        for(PointF point: this.points) {
            copy.add(new PointF(point.x, point.y));
        }

        return copy;
    }
}
