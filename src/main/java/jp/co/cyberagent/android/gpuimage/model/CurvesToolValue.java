/*
 * Groups four tone curves, one overall and one per RGB channel, into a single value that Gson or
 * Java serialization can store. The default check, equality and cloning each pass through to the
 * four CurvesValue objects. The whole value is default or equal only when every curve is.
 */
package jp.co.cyberagent.android.gpuimage.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CurvesToolValue implements Cloneable, Serializable {
    /**
     * Gson writes the long key and also accepts the one-letter alternate when reading, so data
     * stored under either name loads into this field; the same holds for the three curves below.
     */
    @SerializedName(alternate = {"a"}, value = "CTV_0")
    public CurvesValue luminanceCurve = new CurvesValue();
    @SerializedName(alternate = {"b"}, value = "CTV_1")
    public CurvesValue redCurve = new CurvesValue();
    @SerializedName(alternate = {"c"}, value = "CTV_2")
    public CurvesValue greenCurve = new CurvesValue();
    @SerializedName(alternate = {"d"}, value = "CTV_3")
    public CurvesValue blueCurve = new CurvesValue();

    public boolean isDefault() {
        // Stops at the first curve whose levels have moved off their starting points.
        return this.luminanceCurve.isDefault()
                && this.redCurve.isDefault()
                && this.greenCurve.isDefault()
                && this.blueCurve.isDefault();
    }

    protected Object clone() throws CloneNotSupportedException {
        // super.clone copies only the references, so each curve is replaced with its own copy;
        // without this, editing a curve on the copy would also change the original.
        CurvesToolValue curvesToolValue = (CurvesToolValue) super.clone();
        curvesToolValue.redCurve = (CurvesValue) this.redCurve.clone();
        curvesToolValue.greenCurve = (CurvesValue) this.greenCurve.clone();
        curvesToolValue.blueCurve = (CurvesValue) this.blueCurve.clone();
        curvesToolValue.luminanceCurve = (CurvesValue) this.luminanceCurve.clone();
        return curvesToolValue;
    }

    public boolean equals(Object obj) {
        // Each curve compares with the tolerance of CurvesValue.equals, so two values can be equal
        // here while only one of them is default.
        return obj != null && (obj instanceof CurvesToolValue)
                && this.luminanceCurve.equals(((CurvesToolValue) obj).luminanceCurve)
                && this.redCurve.equals(((CurvesToolValue) obj).redCurve)
                && this.greenCurve.equals(((CurvesToolValue) obj).greenCurve)
                && this.blueCurve.equals(((CurvesToolValue) obj).blueCurve);
    }

    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("CurvesToolValue{luminanceCurve=");
        stringBuilder.append(this.luminanceCurve);
        stringBuilder.append(", redCurve=");
        stringBuilder.append(this.redCurve);
        stringBuilder.append(", greenCurve=");
        stringBuilder.append(this.greenCurve);
        stringBuilder.append(", blueCurve=");
        stringBuilder.append(this.blueCurve);
        stringBuilder.append("}");
        return stringBuilder.toString();
    }
}
