package com.jalralin.instashot.common;

import android.content.Context;
import android.graphics.Rect;

import com.jalralin.utils.AppUtils;
import com.jalralin.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Size of the edit screen's preview area, in pixels. The canvas of a project is the largest rect
 * of the project's ratio that fits in it. Until the screen reports its area with setSize, the
 * area is a square as wide as the screen's shorter side. Listeners hear about every new size.
 */
public class EditorParams {
    private static volatile EditorParams instance;

    private final List<CropContract> listeners = new ArrayList<>();
    private int width;
    private int height;

    private EditorParams(Context context) {
        width = height = AppUtils.getScreenShortSide(context);
    }

    public static EditorParams getInstance(Context context) {
        if (instance == null) {
            synchronized (EditorParams.class) {
                if (instance == null) {
                    instance = new EditorParams(context);
                }
            }
        }
        return instance;
    }

    public void addListener(CropContract listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CropContract listener) {
        listeners.remove(listener);
    }

    /** Sets the preview area; listeners are told only when it changed. */
    public void setSize(int width, int height) {
        if (width <= 0 || height <= 0 || (width == this.width && height == this.height)) {
            return;
        }
        this.width = width;
        this.height = height;
        for (CropContract listener : new ArrayList<>(listeners)) {
            listener.onSizeChanged(this, width, height);
        }
    }

    /**
     * The largest rect of the given ratio (width over height) inside the preview area, at the
     * origin. For example ratio 16/9 in a 1080x1080 area gives 1080x607.
     */
    public Rect getRect(float ratio) {
        return ViewUtils.getAspectFitRect(new Rect(0, 0, width, height), ratio);
    }

    /**
     * Width new graphic items are sized against (items keep it as their borderType, e.g. a sticker
     * spans 35% of it): the width of the preview area.
     */
    public int getBorderType() {
        return width;
    }
}
