/*
 * Four orientations in quarter turns, from unrotated through 270 degrees.
 */
package jp.co.cyberagent.android.gpuimage;

public enum Rotation {
    NORMAL,
    ROTATION_90,
    ROTATION_180,
    ROTATION_270
}
