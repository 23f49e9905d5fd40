/*
 * Steps one image setting of a FilterProperty by a slider step and keeps it inside that setting's
 * bounds. adjust picks the getter and setter pair by valueId, adds the step to the current value,
 * passes the sum through clamp and writes it back. Ids 0 to 11 each pick one setting; any other id
 * leaves the property unchanged.
 */
package com.jalralin.instashot.filter;

import jp.co.cyberagent.android.gpuimage.model.FilterProperty;

/**
 * Steps one adjustment of a filter property, chosen by id, by delta hundredths; each value stays
 * within its range.
 */
public class FilterAdjuster {
    /**
     * Values for valueId in adjust; each one picks a single getter and setter pair of
     * FilterProperty.
     */
    public static final int BRIGHTNESS = 0;
    public static final int CONTRAST = 1;
    public static final int SATURATION = 2;
    public static final int HUE = 3;
    public static final int WARMTH = 4;
    public static final int GREEN = 5;
    public static final int FADE = 6;
    public static final int HIGHLIGHTS = 7;
    public static final int SHADOWS = 8;
    public static final int VIGNETTE = 9;
    public static final int GRAIN = 10;
    public static final int SHARPEN = 11;

    private FilterAdjuster() {
    }

    /**
     * Example: delta 5 on a brightness of 0.98 gives 0.98 + 0.05 = 1.03, which clamp cuts to 1.0;
     * delta -3 on a contrast of 0.01 gives -0.02, which becomes 0.
     */
    public static void adjust(FilterProperty property, int valueId, int delta) {
        // Every setting except hue moves by this hundredth of delta.
        float step = delta / 100.0f;
        switch (valueId) {
            case BRIGHTNESS:
                property.setBrightness(clamp(property.getBrightness() + step, -1.0f, 1.0f));
                break;
            case CONTRAST:
                property.setContrast(clamp(property.getContrast() + step, 0.0f, 2.0f));
                break;
            case SATURATION:
                property.setSaturation(clamp(property.getSaturation() + step, 0.0f, 2.0f));
                break;
            case HUE:
                // Hue moves by delta itself, in whole units, not by step: delta 5 on a hue of 178
                // gives 183, which is clamped to 180.
                property.setHue(clamp(property.getHue() + delta, -180.0f, 180.0f));
                break;
            case WARMTH:
                property.setWarmth(clamp(property.getWarmth() + step, -1.0f, 1.0f));
                break;
            case GREEN:
                property.setGreen(clamp(property.getGreen() + step, 0.0f, 2.0f));
                break;
            case FADE:
                property.setFade(clamp(property.getFade() + step, 0.0f, 1.0f));
                break;
            case HIGHLIGHTS:
                property.setHighlights(clamp(property.getHighlights() + step, 0.0f, 2.0f));
                break;
            case SHADOWS:
                property.setShadows(clamp(property.getShadows() + step, 0.0f, 2.0f));
                break;
            case VIGNETTE:
                property.setVignette(clamp(property.getVignette() + step, 0.0f, 1.0f));
                break;
            case GRAIN:
                property.setGrain(clamp(property.getGrain() + step, 0.0f, 1.0f));
                break;
            case SHARPEN:
                property.setSharpen(clamp(property.getSharpen() + step, 0.0f, 1.0f));
                break;
            default:
                break;
        }
    }

    /**
     * Math.min first caps the value at max, then Math.max lifts it to min, so 2.5 in [0, 2] gives
     * 2 and -0.3 gives 0.
     */
    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
