/*
 * Turns a Rotation into texture coordinates for the full-screen quad. getRotation picks one of
 * four fixed tables, copies it, then mirrors each u and/or v as one minus its value.
 */
package jp.co.cyberagent.android.gpuimage.util;

import jp.co.cyberagent.android.gpuimage.Rotation;

/**
 * Texture coordinates of the full-screen quad (bottom-left, bottom-right, top-left, top-right) for
 * each rotation, optionally flipped.
 */
public class TextureRotationUtil {
    public static final float[] TEXTURE_NO_ROTATION = {0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f};
    public static final float[] TEXTURE_ROTATED_90 = {1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f};
    public static final float[] TEXTURE_ROTATED_180 = {1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f};
    public static final float[] TEXTURE_ROTATED_270 = {0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f};

    private TextureRotationUtil() {
    }

    public static float[] getRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] rotated;
        // Switching on a null rotation throws a NullPointerException, as Java requires. Any value
        // without its own case falls to the unrotated table.
        switch (rotation) {
            case ROTATION_90:
                rotated = TEXTURE_ROTATED_90;
                break;
            case ROTATION_180:
                rotated = TEXTURE_ROTATED_180;
                break;
            case ROTATION_270:
                rotated = TEXTURE_ROTATED_270;
                break;
            default:
                rotated = TEXTURE_NO_ROTATION;
                break;
        }
        // Cloned so that flipping never writes into the shared public tables.
        float[] result = rotated.clone();
        // Pairs are (u, v), so even indices are u and odd ones are v.
        for (int index = 0; index < result.length; index += 2) {
            if (flipHorizontal) {
                // For example, with no rotation the first corner (0,1) becomes (1,1), so left and
                // right swap.
                result[index] = 1.0f - result[index];
            }
            if (flipVertical) {
                result[index + 1] = 1.0f - result[index + 1];
            }
        }
        return result;
    }
}
