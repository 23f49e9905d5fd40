/*
 * Crops a bitmap to a rectangle kept as fractions of its size, and carries that rectangle through
 * Parcel and clone. apply turns the fractions into pixels, clamps the region to the bitmap, and
 * cuts it out with Bitmap.createBitmap. writeToParcel and the Parcel constructor share one order
 * (left, top, right, bottom), and the two must change together.
 */
package com.jalralin.graphicproc.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The crop of an image item, as fractions of the image (0..1 on each side). A new filter keeps
 * the whole image, and apply then returns the bitmap itself.
 */
public class ISCropFilter implements Parcelable, Cloneable {
    private RectF cropRect = new RectF(0f, 0f, 1f, 1f);

    public ISCropFilter() {
    }

    protected ISCropFilter(Parcel in) {
        // Java evaluates arguments left to right, so the four reads land in the order
        // writeToParcel wrote them.
        cropRect = new RectF(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
    }

    public Bitmap apply(Context context, Bitmap bitmap) {
        // A rect covering the whole image, or more, skips the copy and hands back the same bitmap
        // object.
        if (bitmap == null || (cropRect.left <= 0f && cropRect.top <= 0f
                && cropRect.right >= 1f && cropRect.bottom >= 1f)) {
            return bitmap;
        }
        int x = Math.round(cropRect.left * bitmap.getWidth());
        int y = Math.round(cropRect.top * bitmap.getHeight());
        // Example: a 1000x800 bitmap with crop (0.25, 0.1, 0.75, 0.6) gives x=250, y=80, w=500,
        // h=400. The max keeps a very thin crop at least one pixel wide.
        int w = Math.max(1, Math.round(cropRect.width() * bitmap.getWidth()));
        int h = Math.max(1, Math.round(cropRect.height() * bitmap.getHeight()));
        // Rounding can push x+w one pixel past the edge, and createBitmap throws when the region
        // leaves the source.
        w = Math.min(w, bitmap.getWidth() - x);
        h = Math.min(h, bitmap.getHeight() - y);
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        ISCropFilter copy = (ISCropFilter) super.clone();
        // super.clone copies only the reference, so the copy needs its own RectF or edits to one
        // crop would move both.
        copy.cropRect = new RectF(cropRect);
        return copy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(cropRect.left);
        dest.writeFloat(cropRect.top);
        dest.writeFloat(cropRect.right);
        dest.writeFloat(cropRect.bottom);
    }

    public static final Creator<ISCropFilter> CREATOR = new Creator<ISCropFilter>() {
        @Override
        public ISCropFilter createFromParcel(Parcel in) {
            return new ISCropFilter(in);
        }

        @Override
        public ISCropFilter[] newArray(int size) {
            return new ISCropFilter[size];
        }
    };
}
