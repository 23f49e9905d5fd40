/*
 * Wraps a TextStyle so that each style change made through its setters is announced to java.beans
 * listeners with the value before and after. Every setter follows the same three steps: copy the
 * live style into a private snapshot, apply the new value to the live style, then fire an event
 * that reads its old value from the snapshot and its new value from the live style. The snapshot
 * is overwritten on every set, so it only holds the state from just before the latest change.
 * Getters read straight through to the wrapped style and fire nothing.
 */
package com.jalralin.bitmap.text;

import com.jalralin.bitmap.PropertyChangeHelper;

import java.beans.PropertyChangeListener;

/**
 * Listeners belong to this wrapper, not to the TextStyle, so edits made on the wrapped TextStyle
 * directly, or through arrays returned by the getters, change the style without any event.
 */
public class ObservableTextStyle implements Cloneable {
    /**
     * Marked transient, so the listener registry is left out of any serialized form; each wrapper,
     * including one made by clone, starts with its own empty set of listeners.
     */
    private final transient PropertyChangeHelper changeSupport = new PropertyChangeHelper(this);

    /**
     * The live style, stored as the very reference passed to the constructor, so the caller's
     * TextStyle and this wrapper share one object.
     */
    private TextStyle style;

    /**
     * Scratch copy used only as the source of old values; copyFrom gives it fresh copies of the
     * two colour arrays but shares the labelPadding array with the style.
     */
    private TextStyle snapshot;

    /**
     * The snapshot is seeded here so it is never null, even before the first setter runs.
     */
    public ObservableTextStyle(TextStyle style) {
        this.style = style;
        this.snapshot = new TextStyle();
        this.snapshot.copyFrom(style);
    }

    // Fires a change event for the property; the old value comes from the snapshot.
    private void notifyChange(String propertyName) {
        // The event name here is what listeners must match on, and for textOpacity and
        // labelOpacity it is "OpacityText" and "OpacityLabel", not the setter names; an unknown
        // name falls to default and fires nothing.
        switch (propertyName) {
            case "Angle":
                this.changeSupport.firePropertyChange("Angle", this.snapshot.getAngle(), this.style.getAngle());
                break;
            case "Opacity":
                this.changeSupport.firePropertyChange("Opacity", this.snapshot.getOpacity(), this.style.getOpacity());
                break;
            case "OpacityText":
                this.changeSupport.firePropertyChange("OpacityText", this.snapshot.getTextOpacity(), this.style.getTextOpacity());
                break;
            case "OpacityLabel":
                this.changeSupport.firePropertyChange("OpacityLabel", this.snapshot.getLabelOpacity(), this.style.getLabelOpacity());
                break;
            case "BorderColor":
                this.changeSupport.firePropertyChange("BorderColor", this.snapshot.getBorderColor(), this.style.getBorderColor());
                break;
            case "BorderSize":
                this.changeSupport.fireFloatChange("BorderSize", this.snapshot.getBorderSize(), this.style.getBorderSize());
                break;
            case "ShadowDx":
                this.changeSupport.fireFloatChange("ShadowDx", this.snapshot.getShadowDx(), this.style.getShadowDx());
                break;
            case "ShadowDy":
                this.changeSupport.fireFloatChange("ShadowDy", this.snapshot.getShadowDy(), this.style.getShadowDy());
                break;
            case "ShadowRadius":
                this.changeSupport.fireFloatChange("ShadowRadius", this.snapshot.getShadowRadius(), this.style.getShadowRadius());
                break;
            case "ShadowColor":
                this.changeSupport.firePropertyChange("ShadowColor", this.snapshot.getShadowColor(), this.style.getShadowColor());
                break;
            case "TextColor":
                // Colours are int arrays, so they go through fireArrayChange; old and new are
                // separate arrays because copyFrom gave the snapshot its own copy.
                this.changeSupport.fireArrayChange("TextColor", this.snapshot.getTextColor(), this.style.getTextColor());
                break;
            case "LabelType":
                this.changeSupport.firePropertyChange("LabelType", this.snapshot.getLabelType(), this.style.getLabelType());
                break;
            case "LabelColor":
                this.changeSupport.fireArrayChange("LabelColor", this.snapshot.getLabelColor(), this.style.getLabelColor());
                break;
            case "LabelRadius":
                this.changeSupport.fireFloatChange("LabelRadius", this.snapshot.getLabelRadius(), this.style.getLabelRadius());
                break;
            case "LabelBorder":
                this.changeSupport.fireFloatChange("LabelBorder", this.snapshot.getLabelBorder(), this.style.getLabelBorder());
                break;
            case "LabelPadding":
                this.changeSupport.firePropertyChange("LabelPadding", this.snapshot.getLabelPadding(), this.style.getLabelPadding());
                break;
            case "LetterSpacing":
                this.changeSupport.fireFloatChange("LetterSpacing", this.snapshot.getLetterSpacing(), this.style.getLetterSpacing());
                break;
            case "LineMult":
                this.changeSupport.fireFloatChange("LineMult", this.snapshot.getLineMult(), this.style.getLineMult());
                break;
            case "TextProperty":
                // Passes the snapshot and live style objects themselves; the snapshot is reused by
                // the next setter, so a listener that keeps the old value will see it change
                // later.
                this.changeSupport.firePropertyChange("TextProperty", this.snapshot, this.style);
                break;
            default:
                break;
        }
    }

    public void addListener(PropertyChangeListener listener) {
        this.changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * TextStyle.clone copies both colour arrays, but other arrays in the style stay shared with
     * the source; the copy gets a new snapshot and no listeners.
     */
    public ObservableTextStyle clone() throws CloneNotSupportedException {
        return new ObservableTextStyle((TextStyle) this.style.clone());
    }

    /**
     * Compares only the wrapped styles through TextStyle.equals, so two wrappers with different
     * listeners but matching style fields are equal.
     */
    public boolean equals(Object other) {
        return this.style.equals(((ObservableTextStyle) other).style);
    }

    public int getOpacity() {
        return this.style.getOpacity();
    }

    public int getShadowColor() {
        return this.style.getShadowColor();
    }

    public float getShadowDx() {
        return this.style.getShadowDx();
    }

    public float getShadowDy() {
        return this.style.getShadowDy();
    }

    public float getShadowRadius() {
        return this.style.getShadowRadius();
    }

    /**
     * Returns the style's own array, not a copy; writing into it alters the style without firing
     * "TextColor".
     */
    public int[] getTextColor() {
        return this.style.getTextColor();
    }

    public int getTextOpacity() {
        return this.style.getTextOpacity();
    }

    public float getBorderSize() {
        return this.style.getBorderSize();
    }

    public int getBorderColor() {
        return this.style.getBorderColor();
    }

    public int[] getLabelColor() {
        return this.style.getLabelColor();
    }

    public int getLabelOpacity() {
        return this.style.getLabelOpacity();
    }

    public int getLabelType() {
        return this.style.getLabelType();
    }

    public float getLetterSpacing() {
        return this.style.getLetterSpacing();
    }

    public float getLineMult() {
        return this.style.getLineMult();
    }

    public void removeListener(PropertyChangeListener listener) {
        this.changeSupport.removePropertyChangeListener(listener);
    }

    public void setAngle(int angle) {
        // The snapshot must be taken before the set: swapping these two lines would read old and
        // new values after the change, making them identical. Example: angle 0, then setAngle(90)
        // fires "Angle" with old 0 and new 90.
        this.snapshot.copyFrom(this.style);
        this.style.setAngle(angle);
        notifyChange("Angle");
    }

    public void setBorderColor(int borderColor) {
        this.snapshot.copyFrom(this.style);
        this.style.setBorderColor(borderColor);
        notifyChange("BorderColor");
    }

    public void setBorderSize(float borderSize) {
        this.snapshot.copyFrom(this.style);
        this.style.setBorderSize(borderSize);
        notifyChange("BorderSize");
    }

    public void setLabelOpacity(int labelOpacity) {
        this.snapshot.copyFrom(this.style);
        this.style.setLabelOpacity(labelOpacity);
        notifyChange("OpacityLabel");
    }

    /**
     * The snapshot keeps the padding array reference the style held before, so replacing the array
     * gives distinct old and new values, while passing back the same array after editing it in
     * place gives one object as both.
     */
    public void setLabelPadding(float[] labelPadding) {
        this.snapshot.copyFrom(this.style);
        this.style.setLabelPadding(labelPadding);
        notifyChange("LabelPadding");
    }

    public void setOpacity(int opacity) {
        this.snapshot.copyFrom(this.style);
        this.style.setOpacity(opacity);
        notifyChange("Opacity");
    }

    public void setShadowColor(int shadowColor) {
        this.snapshot.copyFrom(this.style);
        this.style.setShadowColor(shadowColor);
        notifyChange("ShadowColor");
    }

    public void setShadowDx(float shadowDx) {
        this.snapshot.copyFrom(this.style);
        this.style.setShadowDx(shadowDx);
        notifyChange("ShadowDx");
    }

    public void setShadowDy(float shadowDy) {
        this.snapshot.copyFrom(this.style);
        this.style.setShadowDy(shadowDy);
        notifyChange("ShadowDy");
    }

    public void setShadowRadius(float shadowRadius) {
        this.snapshot.copyFrom(this.style);
        this.style.setShadowRadius(shadowRadius);
        notifyChange("ShadowRadius");
    }

    /**
     * The old value is the content of textColor at the moment this runs; if the caller edited the
     * live array in place first, the snapshot copies the already edited content.
     */
    public void setTextColor(int[] textColor) {
        this.snapshot.copyFrom(this.style);
        this.style.setTextColor(textColor);
        notifyChange("TextColor");
    }

    public void setTextOpacity(int textOpacity) {
        this.snapshot.copyFrom(this.style);
        this.style.setTextOpacity(textOpacity);
        notifyChange("OpacityText");
    }

    public void setLabelColor(int[] labelColor) {
        this.snapshot.copyFrom(this.style);
        this.style.setLabelColor(labelColor);
        notifyChange("LabelColor");
    }

    public void setLabelRadius(float labelRadius) {
        this.snapshot.copyFrom(this.style);
        this.style.setLabelRadius(labelRadius);
        notifyChange("LabelRadius");
    }

    public void setLabelType(int labelType) {
        this.snapshot.copyFrom(this.style);
        this.style.setLabelType(labelType);
        notifyChange("LabelType");
    }

    public void setLetterSpacing(float letterSpacing) {
        this.snapshot.copyFrom(this.style);
        this.style.setLetterSpacing(letterSpacing);
        notifyChange("LetterSpacing");
    }

    /**
     * Fires "LineMult" with the pre-set lineMult as the old value; the setter itself does not skip
     * a value equal to the current one.
     */
    public void setLineMult(float lineMult) {
        this.snapshot.copyFrom(this.style);
        this.style.setLineMult(lineMult);
        notifyChange("LineMult");
    }
}
