/*
 * Stores a quadrilateral as ten floats in pointsArray: left-top, right-top, right-bottom and
 * left-bottom corners, then the center, each as an x,y pair. A second ten-float array,
 * heightsArray, is parceled and cloned alongside it. Each getter copies its pair into a PointF
 * owned by the object and returns that PointF, so a later call to the same getter overwrites the
 * earlier result. Width and height are distances between corners, so they also hold for a rotated
 * shape.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.jalralin.baseutils.utils.GeometryUtils;

import java.util.Arrays;

public class GraphicsRectF implements Parcelable {
    /**
     * Reads the arrays in the same order writeToParcel writes them: heights, then points.
     */
    public static final Creator<GraphicsRectF> CREATOR = new Creator<GraphicsRectF>() {
        @Override
        public GraphicsRectF createFromParcel(Parcel parcel) {
            GraphicsRectF graphicsRectF = new GraphicsRectF();
            // readFloatArray fills the existing ten-slot array, so the parceled length must also
            // be ten, or Android throws.
            parcel.readFloatArray(graphicsRectF.heightsArray);
            parcel.readFloatArray(graphicsRectF.pointsArray);
            return graphicsRectF;
        }

        @Override
        public GraphicsRectF[] newArray(int i) {
            return new GraphicsRectF[i];
        }
    };
    private float[] heightsArray = new float[10];
    private float[] pointsArray = new float[10];
    private PointF ltPoint = new PointF();
    private PointF rtPoint = new PointF();
    private PointF rbPoint = new PointF();
    private PointF lbPoint = new PointF();
    private PointF centerPoint = new PointF();

    @Override
    public int describeContents() {
        return 0;
    }

    public GraphicsRectF() {
        PointF pointF = new PointF();
        PointF pointF2 = new PointF();
        PointF pointF3 = new PointF();
        PointF pointF4 = new PointF();
        PointF pointF5 = new PointF();
        // Every coordinate and height starts at zero.
        setAllValues(0.0f);
    }

    public PointF getLeftTopPoint() {
        // The returned PointF is shared and reset on each call, so callers that keep it should
        // copy it.
        this.ltPoint.set(this.pointsArray[0], this.pointsArray[1]);
        return this.ltPoint;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // The arrays are copied, so the clone shares no state with this rectangle. Its cached
        // points start fresh.
        GraphicsRectF graphicsRectF = new GraphicsRectF();
        graphicsRectF.heightsArray = this.heightsArray.clone();
        graphicsRectF.pointsArray = this.pointsArray.clone();
        return graphicsRectF;
    }

    public PointF getRightBottomPoint() {
        this.rbPoint.set(this.pointsArray[4], this.pointsArray[5]);
        return this.rbPoint;
    }

    public PointF getRightTopPoint() {
        this.rtPoint.set(this.pointsArray[2], this.pointsArray[3]);
        return this.rtPoint;
    }

    public double getHeight() {
        // Height is the right edge's length, from right-top to right-bottom.
        return GeometryUtils.distance(getRightTopPoint(), getRightBottomPoint());
    }

    public double getWidth() {
        // Width is the top edge's length. For example, LT (0,0) and RT (3,4) give 5.
        return GeometryUtils.distance(getLeftTopPoint(), getRightTopPoint());
    }

    @Override
    public String toString() {
        return " [LT = " + getLeftTopPoint().x + " : " + getLeftTopPoint().y + "] [RT =" + getRightTopPoint().x + " : " + getRightTopPoint().y + "] [LB = " + getLeftBottomPoint().x + " : " + getLeftBottomPoint().y + "] [RB = " + getRightBottomPoint().x + " : " + getRightBottomPoint().y + "] [Center =" + getCenterPoint().x + " : " + getCenterPoint().y + "] [Width = " + getWidth() + " Height = " + getHeight() + "]";
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeFloatArray(this.heightsArray);
        parcel.writeFloatArray(this.pointsArray);
    }

    public PointF getCenterPoint() {
        this.centerPoint.set(this.pointsArray[8], this.pointsArray[9]);
        return this.centerPoint;
    }

    public PointF getLeftBottomPoint() {
        this.lbPoint.set(this.pointsArray[6], this.pointsArray[7]);
        return this.lbPoint;
    }

    public void setAllValues(float f) {
        // Fills both arrays, so one call zeroes or sets the whole shape.
        Arrays.fill(this.heightsArray, f);
        Arrays.fill(this.pointsArray, f);
    }
}
