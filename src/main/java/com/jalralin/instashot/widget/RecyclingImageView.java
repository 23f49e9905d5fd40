/*
 * An image view that tells RecyclingBitmapDrawables when it starts and stops showing them,
 * including those nested inside layer drawables, so their bitmaps can be recycled once no view
 * uses them. Detaching from the window releases the current drawable.
 */
package com.jalralin.instashot.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 请在界面不使用后，调用setImageDrawable(null)接口来回收内存
 */
public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Other drawable types are ignored; layer drawables are walked recursively so every nested
     * layer is counted.
     */
    private static void setDrawableInUse(Drawable drawable, boolean inUse) {
        if (drawable instanceof RecyclingBitmapDrawable) {
            ((RecyclingBitmapDrawable) drawable).setInUse(inUse);
        } else if (drawable instanceof LayerDrawable) {
            LayerDrawable ld = (LayerDrawable) drawable;
            final int count = ld.getNumberOfLayers();
            for (int i = 0; i < count; i++) {
                setDrawableInUse(ld.getDrawable(i), inUse);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // This has been detached from Window, so clear the drawable
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Captured before the swap, since getDrawable returns the new drawable afterward. The new
        // drawable is marked in use before the old one is released, so setting the same drawable
        // again never drops its count to zero.
        Drawable oldDrawable = getDrawable();

        super.setImageDrawable(drawable);

        // 将要显示的设为正在使用的
        setDrawableInUse(drawable, true);
        // 将以前的设为未使用的
        setDrawableInUse(oldDrawable, false);
    }
}
