package com.jalralin.instashot.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The editor's preview box (R.id.edit_layout in the editor screen). While clips are picked in the
 * gallery, showRange gives it the size, in pixels, that the preview of the picked clips needs.
 */
public class VideoEditLayoutView extends FrameLayout {

    public VideoEditLayoutView(Context context) {
        super(context);
    }

    public VideoEditLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoEditLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showRange(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null || width <= 0 || height <= 0) {
            return;
        }
        if (params.width != width || params.height != height) {
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        }
    }
}
