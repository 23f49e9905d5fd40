/*
 * Counts how many displays use a bitmap drawable and recycles its bitmap once the last user
 * releases it.
 */
package com.jalralin.instashot.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class RecyclingBitmapDrawable extends BitmapDrawable {
    /**
     * Number of displays currently using the drawable; setInUse raises and lowers it.
     */
    private int refCount;
    private int holdCount;
    /**
     * Becomes true on the first setInUse(true), so a drawable that was never displayed is never
     * recycled here.
     */
    private boolean recyclable;

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    private synchronized boolean isBitmapValid() {
        Bitmap bm = getBitmap();
        return bm != null && !bm.isRecycled();
    }

    public void setInUse(boolean inUse) {
        synchronized (RecyclingBitmapDrawable.this) {
            if (inUse) {
                refCount++;
                recyclable = true;
            } else {
                refCount--;
            }
        }
        // Check to see if recycle() can be called.
        recycleIfUnused();
    }

    private synchronized void recycleIfUnused() {
        // Recycles only when no uses and no holds remain and the bitmap is still valid, so a
        // second release cannot recycle it twice.
        if (refCount <= 0 && holdCount <= 0 && recyclable && isBitmapValid()) {
            Bitmap bm = getBitmap();
            bm.recycle();
        }
    }
}
