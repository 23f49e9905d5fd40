/*
 * Holds every setting of one color filter: tone sliders, two tints, grain, vignette, sharpen,
 * opacity, tone curves, and a lookup table given by path, texture name and index. The constructor
 * sets neutral values and reset restores most of them. isDefault and equals compare floats with a
 * tolerance of 0.0005. clone deep-copies the curves so that the copy can be edited separately.
 * isUnmodified also requires that no lookup path and no texture are set; isModified checks only
 * the sliders and curves.
 */
package jp.co.cyberagent.android.gpuimage.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FilterProperty implements Cloneable, Serializable {
    /**
     * Shared mutable instance; setters called on it change it wherever it is used.
     */
    public static final FilterProperty DEFAULT = new FilterProperty();
    @SerializedName("FP_22")
    private String textureName;
    @SerializedName("FP_23")
    private int lutIndex;
    @SerializedName("FP_25")
    private String lookupPath;
    @SerializedName("FP_27")
    private float green;
    /**
     * Gson writes the curves under "FP_28" and also reads them from the alternate key "B".
     */
    @SerializedName(alternate = {"B"}, value = "FP_28")
    private CurvesToolValue curvesToolValue;
    @SerializedName("FP_10")
    private float highlights;
    @SerializedName("FP_1")
    private int effectType;
    @SerializedName("FP_4")
    private float contrast;
    @SerializedName("FP_3")
    private float brightness;
    @SerializedName("FP_6")
    private float saturation;
    @SerializedName("FP_5")
    private float hue;
    @SerializedName("FP_17")
    private int shadowsTintColor;
    @SerializedName("FP_16")
    private float highlightTint;
    @SerializedName("FP_15")
    private float shadowsTint;
    @SerializedName("FP_14")
    private float sharpen;
    @SerializedName("FP_13")
    private float grain;
    @SerializedName("FP_20")
    private float grainSize;
    @SerializedName("FP_12")
    private float vignette;
    @SerializedName("FP_11")
    private float shadows;
    @SerializedName("FP_19")
    private float alpha;
    @SerializedName("FP_9")
    private float fade;
    @SerializedName("FP_8")
    private float warmth;
    @SerializedName("FP_21")
    private float tintRange;
    @SerializedName("FP_18")
    private int highlightsTintColor;
    @SerializedName("FP_7")
    private float lightAlpha;
    /**
     * Where the clip of this filter begins in a preview, in seconds; time-based filters count
     * from it. Not saved.
     */
    private transient float startTime;

    /**
     * These are the values isDefault treats as neutral: 1 for contrast, saturation, green,
     * highlights, shadows and alpha, 0 for the other sliders and tints. grainSize starts at 2.3,
     * but isDefault never checks it.
     */
    public FilterProperty() {
        // 初始化默认值
        effectType = 0;
        brightness = 0.0f;
        contrast = 1.0f;
        hue = 0.0f;
        saturation = 1.0f;
        lightAlpha = 0.0f;
        warmth = 0.0f;
        green = 1.0f;
        fade = 0.0f;
        highlights = 1.0f;
        shadows = 1.0f;
        vignette = 0.0f;
        grain = 0.0f;
        grainSize = 2.3f;
        sharpen = 0.0f;
        shadowsTint = 0.0f;
        shadowsTintColor = 0;
        highlightTint = 0.0f;
        highlightsTintColor = 0;
        tintRange = 0.0f;
        alpha = 1.0f;
        textureName = null;
        lutIndex = 0;
        lookupPath = null;
        // The curves must stay non-null, because isDefault, equals and clone all call methods on
        // this field.
        curvesToolValue = new CurvesToolValue();
    }

    private boolean isDefault() {
        // Each slider must be within 0.0005 of its neutral value. Grain is first scaled by 1.3, so
        // it must stay below about 0.000385: a grain of 0.0004 gives 0.00052 and fails. A tint
        // counts as neutral when its strength is near zero or its color is 0, so a strong tint
        // with color 0 still passes. grainSize, tintRange and the lookup fields are not checked.
        return ((double) Math.abs(this.brightness)) < 5.0E-4d && ((double) Math.abs(this.hue)) < 5.0E-4d && ((double) Math.abs(this.lightAlpha)) < 5.0E-4d && ((double) Math.abs(this.warmth)) < 5.0E-4d && ((double) Math.abs(1.0f - this.green)) < 5.0E-4d && ((double) Math.abs(this.fade)) < 5.0E-4d && ((double) Math.abs(this.vignette)) < 5.0E-4d && ((double) Math.abs(this.grain)) * 1.3d < 5.0E-4f && ((double) Math.abs(this.sharpen)) < 5.0E-4d && (((double) Math.abs(this.shadowsTint)) < 5.0E-4d || this.shadowsTintColor == 0) && (((double) Math.abs(this.highlightTint)) < 5.0E-4d || this.highlightsTintColor == 0) && ((double) Math.abs(1.0f - this.contrast)) < 5.0E-4d && ((double) Math.abs(1.0f - this.highlights)) < 5.0E-4d && ((double) Math.abs(1.0f - this.shadows)) < 5.0E-4d && ((double) Math.abs(1.0f - this.alpha)) < 5.0E-4d && ((double) Math.abs(1.0f - this.saturation)) < 5.0E-4d && this.curvesToolValue.isDefault();
    }

    public void reset() {
        // Restores the sliders and tints to their constructor values. Curves, lookup path, texture
        // name, lut index, effect type, grainSize and tintRange stay as they are, so isDefault can
        // still be false after reset if the curves were edited.
        this.alpha = 1.0f;
        this.brightness = 0.0f;
        this.hue = 0.0f;
        this.lightAlpha = 0.0f;
        this.warmth = 0.0f;
        this.green = 1.0f;
        this.fade = 0.0f;
        this.vignette = 0.0f;
        this.grain = 0.0f;
        this.sharpen = 0.0f;
        this.shadowsTint = 0.0f;
        this.shadowsTintColor = 0;
        this.highlightTint = 0.0f;
        this.highlightsTintColor = 0;
        this.contrast = 1.0f;
        this.highlights = 1.0f;
        this.shadows = 1.0f;
        this.alpha = 1.0f;
        this.saturation = 1.0f;
    }

    public void setStartTime(float seconds) {
        this.startTime = seconds;
    }

    public void setEffectType(int effectType) {
        this.effectType = effectType;
    }

    public void setLookupPath(String lookupPath) {
        this.lookupPath = lookupPath;
    }

    public float getContrast() {
        return this.contrast;
    }

    /**
     * super.clone shares the curves object, so it is replaced with a deep copy. The copy keeps
     * the lookup path as it is, so its lookup texture loads from the same file.
     */
    public Object clone() throws CloneNotSupportedException {
        FilterProperty filterProperty = (FilterProperty) super.clone();
        filterProperty.setCurvesToolValue((CurvesToolValue) this.curvesToolValue.clone());
        return filterProperty;
    }

    public float getFade() {
        return this.fade;
    }

    public int getEffectType() {
        return this.effectType;
    }

    public boolean equals(Object obj) {
        // Compares every slider, both tint strengths and colors, alpha, the curves and the
        // textures with a tolerance of 0.0005. grainSize, tintRange and effectType take no part,
        // so filters that differ only in those are equal. The integer tint colors pass only when
        // identical, because any nonzero difference between ints is at least 1.
        return obj != null && (obj instanceof FilterProperty) && ((double) Math.abs(this.brightness - ((FilterProperty) obj).brightness)) < 5.0E-4d && ((double) Math.abs(this.contrast - ((FilterProperty) obj).contrast)) < 5.0E-4d && ((double) Math.abs(this.hue - ((FilterProperty) obj).hue)) < 5.0E-4d && ((double) Math.abs(this.saturation - ((FilterProperty) obj).saturation)) < 5.0E-4d && ((double) Math.abs(this.lightAlpha - ((FilterProperty) obj).lightAlpha)) < 5.0E-4d && ((double) Math.abs(this.warmth - ((FilterProperty) obj).warmth)) < 5.0E-4d && ((double) Math.abs(this.green - ((FilterProperty) obj).green)) < 5.0E-4d && ((double) Math.abs(this.fade - ((FilterProperty) obj).fade)) < 5.0E-4d && ((double) Math.abs(this.highlights - ((FilterProperty) obj).highlights)) < 5.0E-4d && ((double) Math.abs(this.shadows - ((FilterProperty) obj).shadows)) < 5.0E-4d && ((double) Math.abs(this.vignette - ((FilterProperty) obj).vignette)) < 5.0E-4d && ((double) Math.abs(this.grain - ((FilterProperty) obj).grain)) < 5.0E-4d && ((double) Math.abs(this.sharpen - ((FilterProperty) obj).sharpen)) < 5.0E-4d && ((double) Math.abs(this.shadowsTint - ((FilterProperty) obj).shadowsTint)) < 5.0E-4d && ((double) Math.abs(this.highlightTint - ((FilterProperty) obj).highlightTint)) < 5.0E-4d && ((double) Math.abs(this.shadowsTintColor - ((FilterProperty) obj).shadowsTintColor)) < 5.0E-4d && ((double) Math.abs(this.highlightsTintColor - ((FilterProperty) obj).highlightsTintColor)) < 5.0E-4d && ((double) Math.abs(this.alpha - ((FilterProperty) obj).alpha)) < 5.0E-4d && this.curvesToolValue.equals(((FilterProperty) obj).curvesToolValue) && sameTextures((FilterProperty) obj);
    }

    public float getGrain() {
        return this.grain;
    }

    public void setGreen(float f) {
        this.green = f;
    }

    public float getGreen() {
        return this.green;
    }

    public float getHighlights() {
        return this.highlights;
    }

    public void setHue(float f) {
        this.hue = f;
    }

    // 空实现
    public void setReserved(boolean z) {
    }

    // 空实现
    public void setReservedGrain(float f) {
    }

    public void setSaturation(float f) {
        this.saturation = f;
    }

    public void setShadows(float f) {
        this.shadows = f;
    }

    public float getHue() {
        return this.hue;
    }

    public String getLookupPath() {
        return this.lookupPath;
    }

    public float getSaturation() {
        return this.saturation;
    }

    public float getShadows() {
        return this.shadows;
    }

    public void setVignette(float f) {
        this.vignette = f;
    }

    public void setWarmth(float f) {
        this.warmth = f;
    }

    public float getSharpen() {
        return this.sharpen;
    }

    public float getTintRange() {
        return this.tintRange;
    }

    public String toString() {
        // Leaves out alpha, tintRange, effect type and all three lookup fields, so two filters can
        // print alike yet compare unequal.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("FilterProperty{brightness=");
        stringBuilder.append(this.brightness);
        stringBuilder.append(", contrast=");
        stringBuilder.append(this.contrast);
        stringBuilder.append(", hue=");
        stringBuilder.append(this.hue);
        stringBuilder.append(", saturation=");
        stringBuilder.append(this.saturation);
        stringBuilder.append(", lightAlpha=");
        stringBuilder.append(this.lightAlpha);
        stringBuilder.append(", warmth=");
        stringBuilder.append(this.warmth);
        stringBuilder.append(", green=");
        stringBuilder.append(this.green);
        stringBuilder.append(", fade=");
        stringBuilder.append(this.fade);
        stringBuilder.append(", highlights=");
        stringBuilder.append(this.highlights);
        stringBuilder.append(", shadows=");
        stringBuilder.append(this.shadows);
        stringBuilder.append(", vignette=");
        stringBuilder.append(this.vignette);
        stringBuilder.append(", grain=");
        stringBuilder.append(this.grain);
        stringBuilder.append(", grainSize=");
        stringBuilder.append(this.grainSize);
        stringBuilder.append(", sharpen=");
        stringBuilder.append(this.sharpen);
        stringBuilder.append(", shadowsTintColor=");
        stringBuilder.append(this.shadowsTintColor);
        stringBuilder.append(", highlightsTintColor=");
        stringBuilder.append(this.highlightsTintColor);
        stringBuilder.append(", shadowsTint=");
        stringBuilder.append(this.shadowsTint);
        stringBuilder.append(", highlightTint=");
        stringBuilder.append(this.highlightTint);
        stringBuilder.append(", curvesToolValue=");
        stringBuilder.append(this.curvesToolValue);
        stringBuilder.append("}");
        return stringBuilder.toString();
    }

    public float getVignette() {
        return this.vignette;
    }

    public float getWarmth() {
        return this.warmth;
    }

    public boolean isUnmodified() {
        // True only when the sliders and curves are default and neither a lookup path nor a
        // texture is set. A filter with only a lookup table is therefore neither unmodified nor
        // modified.
        return isDefault() && this.lookupPath == null && this.textureName == null;
    }

    public boolean isAlphaReduced() {
        // Alpha from 0.9995 upward counts as full opacity; an alpha of 0.999 leaves 0.001 and
        // reports true, and an alpha above 1 gives a negative gap and reports false.
        return 1.0f - getAlpha() > 5.0E-4f;
    }

    public boolean hasSharpen() {
        // Only values above 0.0005 count, so any negative sharpen reports false.
        return getSharpen() > 5.0E-4f;
    }

    public boolean isModified() {
        // Ignores the lookup path and texture name, so it is not simply the negation of
        // isUnmodified.
        return !isDefault();
    }

    // 截取第一个点之前的部分
    public String stripExtension(String str) {
        // Null passes through unchanged; sameTextures then compares two null paths, which
        // TextUtils.equals treats as equal.
        if (str == null) {
            return null;
        }
        // Cuts at the first dot, not the last: "lut.png" and "lut.jpg" both give "lut", and
        // "a.b.png" gives "a".
        int indexOf = str.indexOf(".");
        return indexOf != -1 ? str.substring(0, indexOf) : str;
    }

    public float getBrightness() {
        return this.brightness;
    }

    public void setContrast(float f) {
        this.contrast = f;
    }

    public void setFade(float f) {
        this.fade = f;
    }

    public void setGrain(float f) {
        this.grain = f;
    }

    /**
     * grainSize appears in toString but not in isDefault or equals, so changing only this value
     * leaves the filter default and equal to its earlier state.
     */
    public void setGrainSize(float f) {
        this.grainSize = f;
    }

    public float getGrainSize() {
        return this.grainSize;
    }

    public void setHighlights(float f) {
        this.highlights = f;
    }

    public void setHighlightTint(float f) {
        this.highlightTint = f;
    }

    public float getHighlightTint() {
        return this.highlightTint;
    }

    public int getHighlightsTintColor() {
        return this.highlightsTintColor;
    }

    public void setShadowsTint(float f) {
        this.shadowsTint = f;
    }

    public void setSharpen(float f) {
        this.sharpen = f;
    }

    /**
     * tintRange plays no part in isDefault, equals or toString.
     */
    public void setTintRange(float f) {
        this.tintRange = f;
    }

    public float getShadowsTint() {
        return this.shadowsTint;
    }

    public int getShadowsTintColor() {
        return this.shadowsTintColor;
    }

    public void setBrightness(float f) {
        this.brightness = f;
    }

    public void setShadowsTintColor(int i) {
        this.shadowsTintColor = i;
    }

    public void setCurvesToolValue(CurvesToolValue curvesToolValue) {
        // Stores the reference as given, without copying; clone relies on this to install its
        // fresh copy of the curves.
        this.curvesToolValue = curvesToolValue;
    }

    public void setHighlightsTintColor(int i) {
        this.highlightsTintColor = i;
    }

    public float getAlpha() {
        return this.alpha;
    }

    public void setAlpha(float f) {
        this.alpha = f;
    }

    private boolean sameTextures(FilterProperty filterProperty) {
        // Paths match by their name before the first dot, so the same table saved as another file
        // type compares equal. The texture name must match exactly, and so must the lut index.
        return TextUtils.equals(stripExtension(this.lookupPath), stripExtension(filterProperty.lookupPath)) && TextUtils.equals(this.textureName, filterProperty.textureName) && this.lutIndex == filterProperty.lutIndex;
    }
}
