package jp.co.cyberagent.android.gpuimage;

/**
 * OverlayFilterGroup under the one-letter API the VCR overlays use: p() adds the child passes and
 * r() loads the sprite layers.
 */
public abstract class t extends OverlayFilterGroup {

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

    @Override
    public void setTime(float time) {
        a(time);
    }

    /** Subclasses override this name; it ends in OverlayFilterGroup.setTime. */
    public void a(float time) {
        super.setTime(time);
    }
}
