package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;

/**
 * Named by class in ItemView's layout attribute; RenderSupportChecker instantiates it to decide
 * between a hardware and a software layer.
 */
public abstract class HwAccelerationRenderSupported {

    public abstract boolean isHwAccelerationRenderSupported(Context context);
}
