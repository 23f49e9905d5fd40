/*
 * Holds the five control levels of one tone curve, starting evenly spaced at 0, 25, 50, 75 and
 * 100. It offers a strict default check and a looser equality. Both compare floats with a
 * tolerance instead of exact equality.
 */
package jp.co.cyberagent.android.gpuimage.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CurvesValue implements Cloneable, Serializable {
    /**
     * Each level is written under its long key and also read from the one-letter alternate.
     */
    @SerializedName(alternate = {"a"}, value = "CV_0")
    public float blacksLevel = 0.0f;
    @SerializedName(alternate = {"b"}, value = "CV_1")
    public float shadowsLevel = 25.0f;
    @SerializedName(alternate = {"c"}, value = "CV_2")
    public float midtonesLevel = 50.0f;
    @SerializedName(alternate = {"d"}, value = "CV_3")
    public float highlightsLevel = 75.0f;
    @SerializedName(alternate = {"e"}, value = "CV_4")
    public float whitesLevel = 100.0f;

    public boolean isDefault() {
        // Each level must lie within 0.00001 of its starting value, so a midtones level of 50.0001
        // already makes the curve non-default.
        return ((double) Math.abs(this.blacksLevel - 0.0f)) < 1.0E-5d && ((double) Math.abs(this.shadowsLevel - 25.0f)) < 1.0E-5d && ((double) Math.abs(this.midtonesLevel - 50.0f)) < 1.0E-5d && ((double) Math.abs(this.highlightsLevel - 75.0f)) < 1.0E-5d && ((double) Math.abs(this.whitesLevel - 100.0f)) < 1.0E-5d;
    }

    protected Object clone() throws CloneNotSupportedException {
        // All fields are floats, so the field-by-field copy from Object.clone is already a full
        // copy.
        return super.clone();
    }

    public boolean equals(Object obj) {
        // Equality allows 0.0005 per level, which is far looser than isDefault: midtones of 50.0
        // and 50.0003 compare equal, yet 50.0003 is not default.
        return obj != null && (obj instanceof CurvesValue) && ((double) Math.abs(this.blacksLevel - ((CurvesValue) obj).blacksLevel)) < 5.0E-4d && ((double) Math.abs(this.shadowsLevel - ((CurvesValue) obj).shadowsLevel)) < 5.0E-4d && ((double) Math.abs(this.midtonesLevel - ((CurvesValue) obj).midtonesLevel)) < 5.0E-4d && ((double) Math.abs(this.highlightsLevel - ((CurvesValue) obj).highlightsLevel)) < 5.0E-4d && ((double) Math.abs(this.whitesLevel - ((CurvesValue) obj).whitesLevel)) < 5.0E-4d;
    }

    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("CurvesValue{blacksLevel=");
        stringBuilder.append(this.blacksLevel);
        stringBuilder.append(", shadowsLevel=");
        stringBuilder.append(this.shadowsLevel);
        stringBuilder.append(", midtonesLevel=");
        stringBuilder.append(this.midtonesLevel);
        stringBuilder.append(", highlightsLevel=");
        stringBuilder.append(this.highlightsLevel);
        stringBuilder.append(", whitesLevel=");
        stringBuilder.append(this.whitesLevel);
        stringBuilder.append("}");
        return stringBuilder.toString();
    }
}
