/*
 * Holds a mutable pixel width and height that are compared by value. scale changes both sides in
 * place, so a size used as a hash key must not be scaled while it is stored.
 */
package com.jalralin.baseutils.geometry;

/**
 * A width and height in pixels.
 */
public class ImageSize {
    private int width;
    private int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Multiplies both sides by the factor, rounding to whole pixels. */
    public void scale(float factor) {
        width = Math.round(width * factor);
        height = Math.round(height * factor);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageSize)) {
            return false;
        }
        ImageSize other = (ImageSize) o;
        return width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        // Equal sizes always hash alike. 3x0 and 2x31 both give 93, and equals tells them apart.
        return width * 31 + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
