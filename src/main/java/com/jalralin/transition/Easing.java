package com.jalralin.transition;

public class Easing {

    /**
     * Slow at both ends. Maps 0 to 0, 0.5 to 0.5 and 1 to 1.
     */
    public static float easeInOutSine(float p) {
        return (float) (Math.cos((p + 1.0f) * Math.PI) / 2.0) + 0.5f;
    }

    public static float easeInCubic(float t) {
        return t * t * t;
    }

    public static float easeInOutCubic(float t) {
        final float value = t < 0.5 ? 4 * t * t * t :  (t-1)*(2 * t-2)*(2 * t-2)+1;
        return clampUnit(value);
    }

    /**
     * Values above 1 are clamped only beyond a 1e-6 tolerance. Negative values go to 0.
     */
    private static float clampUnit(float value) {
        if (value - 1 > 1e-6) {
            value = 1;
        }
        if (value < 0) {
            value = 0;
        }
        return value;
    }

    public static float easeInOutQuad(float p){
        return  p < 0.5 ? (2f * p * p) : (-2f * p * p) + (4f * p) - 1;
    }

    public static float easeOutCubic(float p){
        return (float) (1-Math.pow(1-p, 3));
    }

    /**
     * Quadratic start: slow at 0, fast at 1.
     */
    public static float easeIn(float t) {
        return t * t;
    }

    /**
     * A drop under gravity: the distance grows with the square of the time.
     */
    public static float easeFall(float t) {
        return t * t;
    }

    /**
     * Spin progress: smooth start and stop, clamped to 0..1.
     */
    public static float easeRotate(float t) {
        return easeInOutCubic(t);
    }

    /**
     * Fast start that slows into 1, the rise of a bounce.
     */
    public static float easeBounce(float t) {
        return 1.0f - (1.0f - t) * (1.0f - t);
    }

}
