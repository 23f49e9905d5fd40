/*
 * Keeps one Bitmap for an item and, in native mode, two native copies of its pixels: the origin
 * and the filtered version. Both states share that single bitmap object. getBitmap swaps the
 * requested copy into it with replaceBitmapData, but only when currentDataPointer shows the other
 * copy is loaded. A pointer of -1 means no native copy exists. An origin must be set before a
 * filtered bitmap, and the filtered size must match it. In non-native mode only the last bitmap
 * set is kept, and both getters return it.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.BitmapUtils;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;

public class NativeBitmapHolder {
    private long originDataPointer;
    private long filteredDataPointer;
    /**
     * Records which native copy the bitmap's pixels currently hold. It is compared by value with
     * the other two pointers to skip redundant copies.
     */
    private long currentDataPointer;
    private Bitmap bitmap;
    private Point originSize;
    private Point filteredSize;
    /**
     * Exposed through getLock for callers to synchronize on; the holder itself never locks it.
     */
    private final Object lock;
    private boolean useNativeData;

    NativeBitmapHolder(boolean useNativeData) {
        // All pointers start at -1, so nothing is released or swapped until a bitmap is set.
        this.originDataPointer = -1;
        this.filteredDataPointer = -1;
        this.currentDataPointer = -1;
        this.lock = new Object();
        this.useNativeData = useNativeData;
    }

    public void setBitmap(Bitmap bitmap, boolean isOrigin) {
        if(isOrigin) {
            this.setOriginBitmap(bitmap);
        }
        else {
            this.setFilteredBitmap(bitmap);
        }
    }

    private Bitmap toArgb8888(Bitmap src) {
        // Redraws src into a new ARGB_8888 bitmap with filtering, then recycles src, so the
        // caller's bitmap is unusable after conversion.
        Bitmap dst = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(dst).drawBitmap(src, 0f, 0f, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        src.recycle();
        return dst;
    }

    private void setOriginBitmap(Bitmap newBitmap) {
        // The identity guard lets a caller pass the bitmap already held without it being recycled
        // before it is stored again.
        if(this.bitmap != newBitmap) {
            BitmapUtils.recycle(this.bitmap);
        }

        if(!this.useNativeData) {
            this.bitmap = newBitmap;
            return;
        }

        // newBitmap must be non-null here. Any config other than ARGB_8888 is converted before
        // copying, which recycles the passed bitmap.
        if(newBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            newBitmap = this.toArgb8888(newBitmap);
        }

        this.originSize = new Point(newBitmap.getWidth(), newBitmap.getHeight());
        if(this.originDataPointer != -1) {
            GPUImageNativeLibrary.releaseBitmapData(this.originDataPointer);
        }
        // A filtered copy survives only if it matches the new origin size. For example, changing
        // the origin from 800x600 to 1024x768 frees the 800x600 filtered copy, so getBitmap(false)
        // then returns the origin pixels.
        if(this.filteredDataPointer != -1 && !this.originSize.equals(this.filteredSize)) {
            GPUImageNativeLibrary.releaseBitmapData(this.filteredDataPointer);
            this.filteredDataPointer = -1;
        }

        AppLogger.logError("NativeBitmap", "setOriginBitmap=");
        this.originDataPointer = GPUImageNativeLibrary.copyBitmapData(newBitmap, newBitmap.getByteCount());
        // The new bitmap already holds origin pixels, so the current pointer is set to the origin
        // copy.
        this.currentDataPointer = this.originDataPointer;
        this.bitmap = newBitmap;
    }

    private void setFilteredBitmap(Bitmap newBitmap) {
        // An invalid bitmap is ignored and leaves all state unchanged.
        if(!BitmapUtils.isValid(newBitmap)) {
            return;
        }

        // In native mode an origin must have been set, and the filtered bitmap must match its size
        // exactly. For example, an 800x600 origin with a 400x300 filtered bitmap throws.
        if(this.useNativeData && (this.originSize == null || this.originSize.x != newBitmap.getWidth() || this.originSize.y != newBitmap.getHeight())) {
            // The previous bitmap is kept when the exception is thrown.
            this.onSizeMismatch();
            throw new IllegalStateException("mFilteredSize is not right");
        }

        if(this.bitmap != newBitmap) {
            BitmapUtils.recycle(this.bitmap);
        }

        // The filtered bitmap replaces the origin bitmap object. From here the origin pixels
        // survive only in the native copy, and getBitmap(true) brings them back.
        this.bitmap = newBitmap;
        if(!this.useNativeData) {
            return;
        }

        this.filteredSize = new Point(newBitmap.getWidth(), newBitmap.getHeight());
        // Releasing the old copy before making the new one keeps at most one filtered copy alive.
        if(this.filteredDataPointer != -1) {
            GPUImageNativeLibrary.releaseBitmapData(this.filteredDataPointer);
        }

        AppLogger.logError("NativeBitmap", "setFilteredBitmap=");
        this.filteredDataPointer = GPUImageNativeLibrary.copyBitmapData(newBitmap, newBitmap.getByteCount());
        this.currentDataPointer = this.filteredDataPointer;
    }

    private void onSizeMismatch() {
    }

    public Bitmap getBitmap(boolean isOrigin) {
        return isOrigin ? this.getOriginBitmap() : this.getFilteredBitmap();
    }

    private Bitmap getFilteredBitmap() {
        // Swaps filtered pixels in only when a filtered copy exists and is not already loaded. The
        // equal-size rule in setFilteredBitmap keeps the bitmap's byte count equal to both copies.
        // With no filtered copy, the bitmap is returned holding the origin.
        if(this.useNativeData && this.filteredDataPointer != -1 && this.currentDataPointer != this.filteredDataPointer) {
            GPUImageNativeLibrary.replaceBitmapData(this.bitmap, this.filteredDataPointer, this.bitmap.getByteCount());
            this.currentDataPointer = this.filteredDataPointer;
        }
        return this.bitmap;
    }

    private Bitmap getOriginBitmap() {
        // Same swap for the origin copy; after the first call, repeated requests for the same
        // state do no copying.
        if(this.useNativeData && this.originDataPointer != -1 && this.currentDataPointer != this.originDataPointer) {
            GPUImageNativeLibrary.replaceBitmapData(this.bitmap, this.originDataPointer, this.bitmap.getByteCount());
            this.currentDataPointer = this.originDataPointer;
        }
        return this.bitmap;
    }

    public Object getLock() {
        return this.lock;
    }

    public void recycle() {
        // Frees the bitmap and both native copies; a later setBitmap(..., true) starts over.
        AppLogger.logError("NativeBitmap", "recycle");
        if(this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
        if(this.originDataPointer != -1) {
            GPUImageNativeLibrary.releaseBitmapData(this.originDataPointer);
            this.originDataPointer = -1;
        }
        if(this.filteredDataPointer != -1) {
            GPUImageNativeLibrary.releaseBitmapData(this.filteredDataPointer);
            this.filteredDataPointer = -1;
        }
    }
}
