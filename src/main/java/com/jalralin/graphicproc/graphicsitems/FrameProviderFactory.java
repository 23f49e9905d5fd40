package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;

/**
 * Makes the frame source of an AnimationItem from its paths.
 */
public class FrameProviderFactory {

    public FrameProvider create(Context context, AnimationItem item) {
        return new FrameProvider(context, item);
    }
}
