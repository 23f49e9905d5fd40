/*
 * Maps a 0–100 slider progress, or an offset of -50 to 50 from its middle, to a zoom scale and
 * back. Progress below 45 rises linearly from minScale to 1.0. Progress 45 through 55 is a dead
 * zone fixed at 1.0, and above 55 the scale rises to maxScale at 100. scaleToProgress inverts the
 * two slopes.
 */
package com.jalralin.utils;

public class ZoomScaleMapper {
    private float minScale;
    private float maxScale;
    private float neutralScale;
    public void setNeutralScale(float scale, float neutral) {
        neutralScale = neutral;
        // A neutral value near 1 uses 1.5 as the top scale, and any other neutral value becomes
        // the top itself. minScale is 1/1.5, about 0.667.
        if (Math.abs(neutralScale - 1.0f) < 0.01f) {
            maxScale = 1.5f;
        } else {
            maxScale = neutralScale;
        }
        minScale = 1 / 1.5f;
    }

    public float offsetToScale(int offset) {
        return progressToScale(50 + offset);
    }

    public int scaleToOffset(float scale) {
        return scaleToProgress(scale) - 50;
    }

    public float progressToScale(int progress) {
        float currentScale = 1.0f;
        if (progress < 45) {
            currentScale = minScale + (1.0f - minScale) * progress / 45.0f;
        } else {
            int progress2offset = progress - 50;
            if (Math.abs(progress2offset) > 5) {
                // Example with maxScale 1.5: progress 100 gives 1 + 0.5 × 45/45 = 1.5. Results
                // within 0.02 of neutralScale snap to it.
                currentScale = 1.0f + (maxScale - 1.0f) * (progress2offset - 5) / 45.0f;
                if (Math.abs(currentScale - neutralScale) < 0.02f) {
                    currentScale = neutralScale;
                }
            }
        }
        return currentScale;
    }

    public int scaleToProgress(float scale) {
        if (scale < 0.99f) {
            return (int) ((scale - minScale) * 45.0f / (1.0f - minScale));
        } else if (scale > 1.01f) {
            return (int) ((scale - 1.0f) * 45.0f / (maxScale - 1.0f) + 55.0f);
        }
        return 50;
    }
}
