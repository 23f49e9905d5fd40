/*
 * Base for a transparent SurfaceView drawn above its window. Every constructor calls init, which
 * registers the view as its own SurfaceHolder callback and gives the surface a transparent pixel
 * format. init also chooses a hardware or software layer by API level. Subclasses implement the
 * SurfaceHolder.Callback methods that do the drawing.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalralin.baseutils.utils.ViewLayerUtils;

public abstract class BaseSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Obtained in init; the same holder reports surface events back to this view.
     */
    protected SurfaceHolder holder;

    public BaseSurfaceView(Context context) {
        super(context);
        new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        init(context);
    }

    public BaseSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        init(context);
    }

    public BaseSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        init(context);
    }

    protected void init(Context context) {
        holder = getHolder();
        holder.addCallback(this);
        // Places the surface above the window; with the transparent format below, whatever is
        // beneath shows through where nothing is drawn.
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSPARENT);
        if(supportsHardwareLayer()) {
            ViewLayerUtils.setHardwareLayer(this);
        }else {
            ViewLayerUtils.setSoftwareLayer(this);
        }
    }

    /**
     * True for any API level above GINGERBREAD_MR1 (API 10); subclasses may override it to force a
     * software layer.
     */
    protected boolean supportsHardwareLayer() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1;
    }

}
