package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.text.TextUtils;

import com.google.common.base.Preconditions;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.model.EffectProperty;
import jp.co.cyberagent.android.gpuimage.model.FilterProperty;
import jp.co.cyberagent.android.gpuimage.x2.LookupTableCache;

/**
 * Group filter that rebuilds its chain from a filter property (A) and an effect property (B).
 */
public class k0 extends GPUImageFilterGroup {
    private SharpenFilter v;
    private LookupFilter u;
    private ImageToolsFilter w;
    private LookupTableCache C = new LookupTableCache();
    private AlphaMixFilter x;
    private UniformFilter y;
    private FilterProperty A;
    private EffectProperty B;
    private boolean z = true;

    private void b(Context context, FilterProperty filterProperty) {
        Preconditions.checkNotNull(filterProperty);
        if (filterProperty.getLookupPath() == null) {
            return;
        }
        // The lookup is reloaded only when the name changes. This must run before A is replaced,
        // because it compares against the previous property.
        if (this.A == null || !TextUtils.equals(this.A.getLookupPath(), filterProperty.getLookupPath())) {
            this.u.setLookupTable(this.C.get(context, filterProperty.getLookupPath()));
        }
    }

    private void p() {
        this.u = new LookupFilter();
        this.v = new SharpenFilter();
        // The w variant is fixed by z at creation, and a later a(boolean) does not rebuild it.
        this.w = o() ? new ImageToolsFilterV2() : new ImageToolsFilter();
        this.x = new AlphaMixFilter();
        this.v.init();
        this.w.init();
        this.u.init();
        this.x.init();
    }

    private void q() {
        // The chain n is cleared and rebuilt from scratch. Order is u, v, w, x, then the effect
        // filter y.
        if (this.mMergedFilters != null) {
            this.mMergedFilters.clear();
        }
        if (this.mFilters != null) {
            this.mFilters.clear();
        }
        if (this.A != null) {
            if (!TextUtils.isEmpty(this.A.getLookupPath())) {
                this.mFilters.add(this.u);
            }
            if (this.A.hasSharpen()) {
                this.v.setSharpness(this.A.getSharpen());
                this.mFilters.add(this.v);
            }
            if (this.A.isModified()) {
                r();
                this.mFilters.add(this.w);
            }
            if (this.A.isAlphaReduced()) {
                this.mFilters.add(this.x);
                // x receives 1 minus the property value, e.g. 0.3 gives 0.7.
                this.x.setMix(1.0f - this.A.getAlpha());
            }
        }
        if (!(this.B == null || TextUtils.isEmpty(this.B.getEffectClassName()) || this.y == null)) {
            this.mFilters.add(this.y);
        }
        // An empty chain falls back to w, so there is always at least one filter.
        if (this.mFilters.isEmpty()) {
            this.mFilters.add(this.w);
        }
        updateMergedFilters();
    }

    private void r() {
        this.w.setExposure(this.A.getBrightness());
        this.w.setContrast(this.A.getContrast());
        this.w.setSaturation(this.A.getSaturation());
        this.w.setHueAdjust(this.A.getHue());
        this.w.setWarmth(this.A.getWarmth());
        this.w.setGreen(this.A.getGreen());
        this.w.setFadeAmount(this.A.getFade());
        this.w.setHighlights(this.A.getHighlights());
        this.w.setShadows(this.A.getShadows());
        this.w.setVignette(this.A.getVignette());
        this.w.setGrain(this.A.getGrain());
        this.w.setShadowsTintColor(this.A.getShadowsTintColor());
        this.w.setShadowsTintIntensity(this.A.getShadowsTint());
        this.w.setHighlightsTintColor(this.A.getHighlightsTintColor());
        this.w.setHighlightsTintIntensity(this.A.getHighlightTint());
        this.w.setGrainSize(this.A.getGrainSize());
    }

    public void a(Context context, FilterProperty filterProperty) {
        Preconditions.checkNotNull(filterProperty);
        if (this.v == null) {
            p();
        }
        // This call must precede the assignment below, since it reads the old A.
        b(context, filterProperty);
        this.A = filterProperty;
        q();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only v and x that are absent from the current chain are released here. u and w are not
        // released here.
        if (!(this.v == null || this.mFilters.contains(this.v))) {
            this.v.destroy();
            this.v = null;
        }
        if (!(this.x == null || this.mFilters.contains(this.x))) {
            this.x.destroy();
            this.x = null;
        }
        if (this.C != null) {
            this.C.recycleAll();
        }
        if (this.y != null) {
            this.y.destroy();
            this.y = null;
        }
        this.A = null;
        this.B = null;
    }

    public boolean o() {
        return this.z;
    }

    public void a(Context context, EffectProperty effectProperty) {
        Preconditions.checkNotNull(effectProperty);
        a(effectProperty);
        this.B = effectProperty;
        q();
    }

    private void a(EffectProperty effectProperty) {
        Preconditions.checkNotNull(effectProperty);
        // A null effect name drops any existing effect filter.
        if (effectProperty.getEffectClassName() == null) {
            if (this.y != null) {
                this.y.destroy();
                this.y = null;
                return;
            }
            return;
        }
        // Runs before B is overwritten, so the comparison is against the previous effect.
        if (a(this.B, effectProperty)) {
            if (this.y != null) {
                this.y.destroy();
                this.y = null;
            }
            this.y = UniformFilter.createFilter(effectProperty);
            this.y.init();
        }
        if (this.y != null) {
            this.y.setLevel(effectProperty.getLevel());
            this.y.setTime(effectProperty.getFrameTime());
        }
    }

    private boolean a(EffectProperty previous, EffectProperty current) {
        if (current.getEffectClassName() == null) {
            return false;
        }
        if (previous == null) {
            return true;
        }
        if (!TextUtils.equals(current.getEffectClassName(), previous.getEffectClassName())) {
            return true;
        }
        // With equal names, the filter is recreated only if y is missing.
        return TextUtils.equals(current.getEffectClassName(), previous.getEffectClassName()) && this.y == null;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (this.y != null) {
            // y is non-null only after a(Context, c_2), which also sets B.
            this.y.setTime(this.B.getFrameTime());
        }
        for (GPUImageFilter filter : getFilters()) {
            // Each frame, AlphaMixFilter filters get this frame's texture as their extra input, with NORMAL
            // rotation.
            if (filter instanceof AlphaMixFilter) {
                TwoInputFilter inputFilter = (AlphaMixFilter) filter;
                inputFilter.setSecondTexture(textureId, true);
                inputFilter.initBuffers(Rotation.NORMAL, false, true);
            }
        }
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    public void a(boolean enabled) {
        this.z = enabled;
    }

    @Override
    public void setFrameTexture(int textureId) {
        super.setFrameTexture(textureId);
        if (this.y != null) {
            this.y.setFrameTexture(textureId);
        }
    }
}
