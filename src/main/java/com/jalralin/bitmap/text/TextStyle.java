/*
 * Holds the persisted description of one text item: its look (colours, opacity, border, shadow,
 * label box, spacing, font and text) and its placement, a 3x3 transform kept as nine floats plus
 * corner points before and after that transform. Gson reads and writes the fields under the short
 * @SerializedName keys, so those keys, not the Java names, must stay stable for saved data.
 * translateBy and scaleAround load matrixValues into a transient working Matrix, apply one step,
 * map originalPoints into transformedPoints and write the result back, which keeps matrixValues as
 * the stored transform that getBoundingBox reads through. copyFrom, clone and equals each cover a
 * different set of fields.
 */
package com.jalralin.bitmap.text;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.text.Layout;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * A fresh instance has scale 0, lineMult 1, scaleFactor 1 and null colour arrays until
 * resetValues, restoreDefaults or the setters fill them.
 */
public class TextStyle implements Cloneable {

    @SerializedName("TI_18")
    private float letterSpacing = 0.0F;

    @SerializedName("TI_19")
    private float lineMult = 1.0F;

    /**
     * Ten floats, mapped as five x,y pairs by mapPoints; getBoundingBox reads only the first four
     * pairs.
     */
    @SerializedName("TI_20")
    protected float[] originalPoints = new float[10];

    /**
     * Transient, so Gson skips it; translateBy and scaleAround reload it from matrixValues before
     * use, and between those calls it can differ from matrixValues, for example after readMatrix.
     */
    protected transient Matrix matrix = new Matrix();

    @SerializedName("TI_22")
    protected float[] transformedPoints = new float[10];

    /**
     * Nine entries, the size Matrix.getValues and setValues work with.
     */
    @SerializedName("TI_23")
    protected float[] matrixValues = new float[9];

    /**
     * Not changed by translateBy or scaleAround; adjustScale is the method here that derives a new
     * value from the old one.
     */
    @SerializedName("TI_24")
    protected float scale;

    @SerializedName("TI_25")
    protected float rotation;

    @SerializedName("TI_26")
    protected String alignmentName;

    @SerializedName("TI_27")
    protected int horizontalAlign;

    @SerializedName("TI_28")
    protected int verticalAlign;

    @SerializedName("TI_29")
    protected double scaleFactor = 1.0;

    @SerializedName("TP_0")
    private int angle;

    @SerializedName("TP_1")
    private int opacity;

    @SerializedName("TP_2")
    private int borderColor;

    @SerializedName("TP_3")
    private float borderSize;

    @SerializedName("TP_4")
    private float shadowDx;

    @SerializedName("TP_5")
    private float shadowDy;

    @SerializedName("TP_6")
    private float shadowRadius;

    @SerializedName("TP_7")
    private int shadowColor;

    @SerializedName("TP_8")
    private int[] textColor;

    @SerializedName("TP_9")
    private int labelType;

    @SerializedName("TP_10")
    private int[] labelColor;

    @SerializedName("TP_11")
    private float labelRadius;

    @SerializedName("TP_12")
    private float labelBorder;

    @SerializedName("TP_13")
    private float[] labelPadding;

    @SerializedName("TP_14")
    private String fontName;

    @SerializedName("TP_15")
    private String text;

    @SerializedName("TP_16")
    private int textOpacity;

    @SerializedName("TP_17")
    private int labelOpacity;

    public float getShadowDy() {
        return this.shadowDy;
    }

    public float getShadowRadius() {
        return this.shadowRadius;
    }

    public String getText() {
        return this.text;
    }

    public int[] getTextColor() {
        return this.textColor;
    }

    public float getScale() {
        return this.scale;
    }

    public int getTextOpacity() {
        return this.textOpacity;
    }

    /**
     * Resets the look fields and allocates new two-entry colour arrays, so arrays handed out
     * earlier by getTextColor or getLabelColor stop being the live ones; geometry, text, font,
     * labelPadding and alignment stay as they are.
     */
    public void resetValues() {
        this.opacity = 255;
        this.textOpacity = 255;
        this.labelOpacity = 255;
        this.borderSize = 0.0F;
        this.borderColor = -16777216;
        this.labelType = -1;
        this.labelColor = new int[]{0, 0};
        this.shadowRadius = 0.0F;
        this.labelRadius = 0.0F;
        this.labelBorder = 0.0F;
        this.shadowDx = 0.0F;
        this.shadowDy = 0.0F;
        this.shadowColor = -16777216;
        this.textColor = new int[]{-1, -1};
        this.angle = 0;
        this.letterSpacing = 0;
        this.lineMult = 1;
    }

    /**
     * Zeroes the three geometry arrays in place, so any holder of them sees zeros too, and resets
     * scale, rotation, scaleFactor and alignment; colours and the other look fields are left alone
     * except opacity, letterSpacing and lineMult.
     */
    public void restoreDefaults() {
        resetFloats(this.matrixValues);
        resetFloats(this.transformedPoints);
        resetFloats(this.originalPoints);
        this.letterSpacing = 0;
        this.lineMult = 1;
        this.rotation = 0;
        this.scaleFactor = 1;
        this.opacity = 255;
        this.scale = 1;
        this.alignmentName = Layout.Alignment.ALIGN_CENTER.toString();
    }

    /**
     * Null, empty or unknown names all end at ALIGN_CENTER, and the field is rewritten so the
     * stored name becomes valid. Example: "ALIGN_OPPOSITE" returns that constant, while "right"
     * makes valueOf throw, is logged, and yields center.
     */
    public Layout.Alignment getAlignment() {
        try {
            if (!TextUtils.isEmpty(this.alignmentName))
                return Layout.Alignment.valueOf(this.alignmentName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.alignmentName = Layout.Alignment.ALIGN_CENTER.toString();
        return Layout.Alignment.ALIGN_CENTER;
    }

    /**
     * Replaces the array reference; the new array needs at least eight entries for getBoundingBox
     * and at least as many as originalPoints for the mapPoints calls.
     */
    public void setTransformedPoints(float[] transformedPoints) {
        this.transformedPoints = transformedPoints;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    /**
     * super.clone copies fields shallowly; only labelColor and textColor get fresh arrays, so
     * labelPadding, the three geometry arrays and the working matrix stay shared with the source,
     * and translateBy on either one changes both.
     */
    public Object clone() throws CloneNotSupportedException {
        TextStyle textStyle = (TextStyle) super.clone();
        if (this.labelColor != null)
            textStyle.setLabelColor(Arrays.copyOf(this.labelColor, this.labelColor.length));
        if (this.textColor != null)
            textStyle.setTextColor(Arrays.copyOf(this.textColor, this.textColor.length));
        return textStyle;
    }

    public void setOriginalPoints(float[] originalPoints) {
        this.originalPoints = originalPoints;
    }

    public float[] getTransformedPoints() {
        return this.transformedPoints;
    }

    /**
     * Covers look fields only: text, font, labelPadding, letterSpacing, lineMult and all geometry
     * are ignored. Floats match within 0.001, so borderSize 1.0 and 1.0005 are equal while 1.0 and
     * 1.002 are not.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof TextStyle))
            return false;
        return (this.opacity == ((TextStyle) obj).opacity && Math.abs(this.borderSize - ((TextStyle) obj).borderSize) <= 0.001D && this.borderColor == ((TextStyle) obj).borderColor && this.labelType == ((TextStyle) obj).labelType && Math.abs(this.labelRadius - ((TextStyle) obj).labelRadius) <= 0.001F && Math.abs(this.labelBorder - ((TextStyle) obj).labelBorder) <= 0.001F && Math.abs(this.labelBorder - ((TextStyle) obj).labelBorder) <= 0.001F && Arrays.equals(this.labelColor, ((TextStyle) obj).labelColor) && this.shadowColor == ((TextStyle) obj).shadowColor && Arrays.equals(this.textColor, ((TextStyle) obj).textColor) && this.angle == ((TextStyle) obj).angle && Math.abs(this.shadowRadius - ((TextStyle) obj).shadowRadius) <= 0.001D && Math.abs(this.shadowDx - ((TextStyle) obj).shadowDx) <= 0.001D && Math.abs(this.shadowDy - ((TextStyle) obj).shadowDy) <= 0.001D && this.textOpacity == ((TextStyle) obj).textOpacity && this.labelOpacity == ((TextStyle) obj).labelOpacity);
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public int getOpacity() {
        return this.opacity;
    }

    public void setShadowDy(float shadowDy) {
        this.shadowDy = shadowDy;
    }

    public float getLabelBorder() {
        return this.labelBorder;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public int[] getLabelColor() {
        return this.labelColor;
    }

    public int getLabelOpacity() {
        return this.labelOpacity;
    }

    public float[] getLabelPadding() {
        return this.labelPadding;
    }

    public float getLabelRadius() {
        return this.labelRadius;
    }

    public int getLabelType() {
        return this.labelType;
    }

    public int getVerticalAlign() {
        return this.verticalAlign;
    }

    public int getHorizontalAlign() {
        return this.horizontalAlign;
    }

    public float getLetterSpacing() {
        return this.letterSpacing;
    }

    public float getLineMult() {
        return this.lineMult;
    }

    public Matrix getMatrix() {
        return this.matrix;
    }

    public float[] getMatrixValues() {
        return this.matrixValues;
    }

    public float[] getOriginalPoints() {
        return this.originalPoints;
    }

    public float getRotation() {
        return this.rotation;
    }

    public double getScaleFactor() {
        return this.scaleFactor;
    }

    public int getShadowColor() {
        return this.shadowColor;
    }

    public float getShadowDx() {
        return this.shadowDx;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public int getBorderColor() {
        return this.borderColor;
    }

    public float getBorderSize() {
        return this.borderSize;
    }

    public String getFontName() {
        return this.fontName;
    }

    public void setLabelOpacity(int labelOpacity) {
        this.labelOpacity = labelOpacity;
    }

    public void setLabelType(int labelType) {
        this.labelType = labelType;
    }

    public void setVerticalAlign(int verticalAlign) {
        this.verticalAlign = verticalAlign;
    }

    public void setHorizontalAlign(int horizontalAlign) {
        this.horizontalAlign = horizontalAlign;
    }

    /**
     * Axis-aligned box around the first four transformed points, with x at even and y at odd
     * indices. Example: points (0,0), (10,0), (10,5), (0,5) give RectF(0, 0, 10, 5); rotated
     * points (5,0), (10,5), (5,10), (0,5) give RectF(0, 0, 10, 10).
     */
    public RectF getBoundingBox() {
        float minX = Math.min(Math.min(Math.min(this.transformedPoints[0], this.transformedPoints[2]), this.transformedPoints[4]), this.transformedPoints[6]);
        float maxX = Math.max(Math.max(Math.max(this.transformedPoints[0], this.transformedPoints[2]), this.transformedPoints[4]), this.transformedPoints[6]);
        float minY = Math.min(Math.min(Math.min(this.transformedPoints[1], this.transformedPoints[3]), this.transformedPoints[5]), this.transformedPoints[7]);
        float maxY = Math.max(Math.max(Math.max(this.transformedPoints[1], this.transformedPoints[3]), this.transformedPoints[5]), this.transformedPoints[7]);
        return new RectF(minX, minY, maxX, maxY);
    }

    public void setTextOpacity(int textOpacity) {
        this.textOpacity = textOpacity;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setLabelPadding(float[] labelPadding) {
        this.labelPadding = labelPadding;
    }

    /**
     * A null alignment leaves the stored name unchanged.
     */
    public void setAlignment(Layout.Alignment alignment) {
        if (alignment != null)
            this.alignmentName = alignment.toString();
    }

    public int getAngle() {
        return this.angle;
    }

    /**
     * Updates matrixValues only; the working matrix and transformedPoints stay as they were until
     * the next translateBy or scaleAround.
     */
    public void readMatrix(Matrix matrix) {
        matrix.getValues(this.matrixValues);
    }

    // Rescales only when the scale is not exactly 1.
    public void adjustScale(float numerator, float denominator) {
        if (this.scale != 1) {
            // The product is taken before the division. Example: scale 2 with numerator 3 and
            // denominator 4 gives 2 * 3 / 4 = 1.5; a denominator of 0 gives an infinite or NaN
            // scale under float rules.
            this.scale = this.scale * numerator / denominator;
            return;
        }
    }

    public void setBorderSize(float borderSize) {
        this.borderSize = borderSize;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public void setLabelColor(int[] labelColor) {
        this.labelColor = labelColor;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setTextColor(int[] textColor) {
        this.textColor = textColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public void setShadowDx(float shadowDx) {
        this.shadowDx = shadowDx;
    }

    public void setLabelRadius(float labelRadius) {
        this.labelRadius = labelRadius;
    }

    public void setLabelBorder(float labelBorder) {
        this.labelBorder = labelBorder;
    }

    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public void setLineMult(float lineMult) {
        this.lineMult = lineMult;
    }

    public void setScaleFactor(double scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    /**
     * Copies look fields plus text, font and scaleFactor, but no geometry arrays, matrix, scale,
     * rotation or alignment. Colour arrays are duplicated, with null staying null, while
     * labelPadding is copied by reference.
     */
    public void copyFrom(TextStyle textStyle) {
        this.opacity = textStyle.opacity;
        this.borderSize = textStyle.borderSize;
        this.borderColor = textStyle.borderColor;
        this.labelType = textStyle.labelType;
        this.labelOpacity = textStyle.labelOpacity;
        this.shadowRadius = textStyle.shadowRadius;
        this.shadowDx = textStyle.shadowDx;
        this.shadowDy = textStyle.shadowDy;
        this.angle = textStyle.angle;
        this.labelRadius = textStyle.labelRadius;
        this.labelBorder = textStyle.labelBorder;
        this.labelPadding = textStyle.labelPadding;
        this.text = textStyle.text;
        this.fontName = textStyle.fontName;
        this.textOpacity = textStyle.textOpacity;
        this.shadowColor = textStyle.shadowColor;
        this.letterSpacing = textStyle.letterSpacing;
        this.lineMult = textStyle.lineMult;
        int[] colors = textStyle.textColor;
        if (colors != null) {
            colors = Arrays.copyOf(colors, colors.length);
        } else {
            colors = null;
        }
        this.textColor = colors;
        colors = textStyle.labelColor;
        if (colors != null) {
            colors = Arrays.copyOf(colors, colors.length);
        } else {
            colors = null;
        }
        this.labelColor = colors;
        this.scaleFactor = textStyle.scaleFactor;
    }

    /**
     * Zeroes in place, so every holder of the same array sees the change; null or empty arrays are
     * skipped.
     */
    public void resetFloats(float[] values) {
        if (values != null && values.length != 0)
            for (int i = 0; i < values.length; i++)
                values[i] = 0;
    }

    /**
     * Loads the stored transform, adds the step, maps the untouched originalPoints, then saves;
     * mapping from originalPoints rather than transformedPoints stops earlier steps from being
     * applied twice. postTranslate acts after the existing transform. Example: identity matrix,
     * point (10,0), translateBy(5,3) gives (15,3).
     */
    public void translateBy(float dx, float dy) {
        this.matrix.setValues(getMatrixValues());
        this.matrix.postTranslate(dx, dy);
        this.matrix.mapPoints(this.transformedPoints, this.originalPoints);
        this.matrix.getValues(this.matrixValues);
    }

    /**
     * postScale about the pivot scales the existing result. Example: point (10,0) with factor 2
     * goes to (20,0) around pivot (0,0) but stays at (10,0) around pivot (10,0). The scale field
     * is not updated here.
     */
    public void scaleAround(float factor, float pivotX, float pivotY) {
        this.matrix.setValues(getMatrixValues());
        this.matrix.postScale(factor, factor, pivotX, pivotY);
        this.matrix.mapPoints(this.transformedPoints, this.originalPoints);
        this.matrix.getValues(this.matrixValues);
    }
}
