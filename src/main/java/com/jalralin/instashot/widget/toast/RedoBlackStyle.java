package com.jalralin.instashot.widget.toast;

import android.content.Context;
import android.graphics.Color;

import com.hjq.toast.style.BaseToastStyle;

public class RedoBlackStyle extends BaseToastStyle {

    public RedoBlackStyle(Context context) {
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
     * This is the only value that differs from DraftSaveStyle, which passes 14 instead of 10.
     */
    @Override
    public float k() {
        return b(10.0f);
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
