package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * Border item that draws nothing and ignores reset. renderBitmap returns null, so callers must
 * handle that.
 */
public class Placeholder extends BorderItem {
    public Placeholder(Context context) {
        super(context);
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void reset() {
    }

    @Override
    public Bitmap renderBitmap(Matrix drawMatrix, int layoutWidth, int layoutHeight) {
        return null;
    }
}
