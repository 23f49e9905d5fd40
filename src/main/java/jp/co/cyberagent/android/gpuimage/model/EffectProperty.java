/*
 * Describes one effect applied to an image or clip: which effect class runs, its level and
 * intensity, whether it is on, and free-form extra data. Identity rests only on the class name and
 * level index. Two properties that differ in intensity, enabled flag or extra data still compare
 * equal and hash alike.
 */
package jp.co.cyberagent.android.gpuimage.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jp.co.cyberagent.android.gpuimage.FilterLevel;

public class EffectProperty implements Cloneable, Serializable {
    /**
     * A single shared instance; it is mutable, so a setter called on it changes it for every
     * caller that holds it.
     */
    public static final EffectProperty DEFAULT = new EffectProperty();
    @SerializedName("EP_06")
    private String extraData;
    @SerializedName("EP_05")
    private boolean enabled;
    @SerializedName("EP_04")
    private int levelIndex;
    @SerializedName("EP_01")
    private int kind;
    @SerializedName("EP_02")
    private String effectClassName;
    @SerializedName("EP_03")
    private float intensity;
    /**
     * Playback time in seconds of the frame being drawn, set by the player for every frame and
     * read by the effect chain; it is not saved.
     */
    private transient float frameTime;

    /**
     * enabled starts false and the class name and extra data start null, so a new instance reports
     * hasNoClassName until setEffectClassName is called.
     */
    public EffectProperty() {
        // 初始化为默认值
        this.kind = 0;
        this.intensity = 0.0f;
        this.levelIndex = 0;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getKind() {
        return this.kind;
    }

    public FilterLevel getLevel() {
        FilterLevel filterLevel;
        // Only 1 and 2 select a higher level; 0, any negative value and anything above 2 fall back
        // to LEVEL_1, so a levelIndex of 5 gives LEVEL_1.
        switch (this.levelIndex) {
            case 1:
                filterLevel = FilterLevel.LEVEL_2;
                break;
            case 2:
                filterLevel = FilterLevel.LEVEL_3;
                break;
            default:
                filterLevel = FilterLevel.LEVEL_1;
                break;
        }
        return filterLevel;
    }

    public String getExtraData() {
        return this.extraData;
    }

    public float getIntensity() {
        return this.intensity;
    }

    public boolean equals(Object obj) {
        // TextUtils.equals treats two null class names as equal, so two fresh instances at level 0
        // are equal.
        return obj != null && (obj instanceof EffectProperty)
                && TextUtils.equals(this.effectClassName, ((EffectProperty) obj).effectClassName)
                && this.levelIndex == ((EffectProperty) obj).levelIndex;
    }

    public int hashCode() {
        // Uses the same two fields as equals: the name's hash times 31 plus the level index, with
        // a null name hashing as 0, so a property with no class name at index 2 hashes to 2.
        return 31 * (this.effectClassName == null ? 0 : this.effectClassName.hashCode())
                + this.levelIndex;
    }

    public boolean hasNoClassName() {
        return this.effectClassName == null;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("EffectProperty{mEffortClassName=");
        stringBuilder.append(this.effectClassName);
        stringBuilder.append("}");
        return stringBuilder.toString();
    }

    public void setIntensity(float f) {
        this.intensity = f;
    }

    public void setExtraData(String str) {
        this.extraData = str;
    }

    public EffectProperty clone() throws CloneNotSupportedException {
        // Every field is a primitive or a String, and Strings cannot change, so the field-by-field
        // copy leaves nothing shared that could be altered through the copy.
        return (EffectProperty) super.clone();
    }

    public String getEffectClassName() {
        return this.effectClassName;
    }

    public void setEffectClassName(String str) {
        this.effectClassName = str;
    }

    public void setEnabled(boolean z) {
        this.enabled = z;
    }

    public float getFrameTime() {
        return this.frameTime;
    }

    public void setFrameTime(float seconds) {
        this.frameTime = seconds;
    }
}
