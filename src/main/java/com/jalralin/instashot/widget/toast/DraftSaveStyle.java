package com.jalralin.instashot.widget.toast;

import android.content.Context;
import android.graphics.Color;

import com.hjq.toast.style.BaseToastStyle;

/**
 * Alpha 0x99 = 153 of 255 in m() makes the background about 60% opaque black.
 */
public class DraftSaveStyle extends BaseToastStyle {

    public DraftSaveStyle(Context context) {
        super(context);
    }

    @Override
    public int e() {
        return Color.parseColor("#ffffff");
    }

    @Override
    public int h() {
        return a(10.0f);
    }

    @Override
    public int j() {
        return a(16.0f);
    }

    /**
     * This is the only value that differs from RedoBlackStyle, which passes 10 instead of 14.
     */
    @Override
    public float k() {
        return b(14.0f);
    }

    @Override
    public int m() {
        return Color.parseColor("#99000000");
    }

    @Override
    public int l() {
        return 20;
    }

}
