package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.model.Mat4Holder;

/**
 * OverlayFilterGroup under the one-letter API the VCR overlays use: p() adds the child passes,
 * r() loads the sprite layers, b(resId)/a(Bitmap) create a layer, a(layer) shows it, d(id) hides
 * it, a(String) draws a text bitmap, w is the context and j x k the output size.
 */
public abstract class t extends OverlayFilterGroup {
    protected Context w;
    protected int j;
    protected int k;

    public t() {
        this.w = context;
    }

    @Override
    protected void initPrograms() {
        p();
    }

    @Override
    protected void initHandles() {
        r();
    }

    protected abstract void p();

    protected abstract void r();

    protected void a(UniformFilter filter) {
        addFilter(filter);
    }

    protected Mat4Holder b(int resId) {
        return loadResourceTexture(resId);
    }

    protected Mat4Holder a(Bitmap bitmap) {
        return loadBitmap(bitmap);
    }

    protected void a(Mat4Holder layer) {
        cacheTexture(layer);
    }

    protected void d(int textureId) {
        removeCachedTexture(textureId);
    }

    protected Bitmap a(String text) {
        return drawText(text);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        this.j = width;
        this.k = height;
    }

    @Override
    public void setTime(float time) {
        a(time);
    }

    /** Subclasses override this name; it ends in OverlayFilterGroup.setTime. */
    public void a(float time) {
        super.setTime(time);
    }
}
