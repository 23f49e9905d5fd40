package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.text.TextUtils;

import com.google.common.base.Preconditions;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.model.EffectProperty;
import jp.co.cyberagent.android.gpuimage.model.FilterProperty;
import jp.co.cyberagent.android.gpuimage.x2.LookupTableCache;

/**
 * Group filter that rebuilds its chain from a filter property and an effect property.
 */
public class ClipFilterGroup extends GPUImageFilterGroup {
    private SharpenFilter sharpenFilter;
    private LookupFilter lookupFilter;
    private ImageToolsFilter imageToolsFilter;
    private LookupTableCache lookupTableCache = new LookupTableCache();
    private AlphaMixFilter alphaMixFilter;
    private UniformFilter effectFilter;
    private FilterProperty filterProperty;
    private EffectProperty effectProperty;
    private boolean imageToolsV2Enabled = true;

    private void updateLookupTable(Context context, FilterProperty filterProperty) {
        Preconditions.checkNotNull(filterProperty);
        if (filterProperty.getLookupPath() == null) {
            return;
        }
        // The lookup is reloaded only when the name changes. This must run before filterProperty
        // is replaced, because it compares against the previous property.
        if (this.filterProperty == null || !TextUtils.equals(this.filterProperty.getLookupPath(), filterProperty.getLookupPath())) {
            this.lookupFilter.setLookupTable(this.lookupTableCache.get(context, filterProperty.getLookupPath()));
        }
    }

    private void createFilters() {
        this.lookupFilter = new LookupFilter();
        this.sharpenFilter = new SharpenFilter();
        // The imageToolsFilter variant is fixed by imageToolsV2Enabled at creation, and a later
        // setImageToolsV2Enabled does not rebuild it.
        this.imageToolsFilter = isImageToolsV2Enabled() ? new ImageToolsFilterV2() : new ImageToolsFilter();
        this.alphaMixFilter = new AlphaMixFilter();
        this.sharpenFilter.init();
        this.imageToolsFilter.init();
        this.lookupFilter.init();
        this.alphaMixFilter.init();
    }

    private void rebuildChain() {
        // The chain (mFilters) is cleared and rebuilt from scratch. Order is lookupFilter,
        // sharpenFilter, imageToolsFilter, alphaMixFilter, then effectFilter.
        if (this.mMergedFilters != null) {
            this.mMergedFilters.clear();
        }
        if (this.mFilters != null) {
            this.mFilters.clear();
        }
        if (this.filterProperty != null) {
            if (!TextUtils.isEmpty(this.filterProperty.getLookupPath())) {
                this.mFilters.add(this.lookupFilter);
            }
            if (this.filterProperty.hasSharpen()) {
                this.sharpenFilter.setSharpness(this.filterProperty.getSharpen());
                this.mFilters.add(this.sharpenFilter);
            }
            if (this.filterProperty.isModified()) {
                updateImageToolsFilter();
                this.mFilters.add(this.imageToolsFilter);
            }
            if (this.filterProperty.isAlphaReduced()) {
                this.mFilters.add(this.alphaMixFilter);
                // alphaMixFilter receives 1 minus the property value, e.g. 0.3 gives 0.7.
                this.alphaMixFilter.setMix(1.0f - this.filterProperty.getAlpha());
            }
        }
        if (!(this.effectProperty == null || TextUtils.isEmpty(this.effectProperty.getEffectClassName()) || this.effectFilter == null)) {
            this.mFilters.add(this.effectFilter);
        }
        // An empty chain falls back to imageToolsFilter, so there is always at least one filter.
        if (this.mFilters.isEmpty()) {
            this.mFilters.add(this.imageToolsFilter);
        }
        updateMergedFilters();
    }

    private void updateImageToolsFilter() {
        this.imageToolsFilter.setExposure(this.filterProperty.getBrightness());
        this.imageToolsFilter.setContrast(this.filterProperty.getContrast());
        this.imageToolsFilter.setSaturation(this.filterProperty.getSaturation());
        this.imageToolsFilter.setHueAdjust(this.filterProperty.getHue());
        this.imageToolsFilter.setWarmth(this.filterProperty.getWarmth());
        this.imageToolsFilter.setGreen(this.filterProperty.getGreen());
        this.imageToolsFilter.setFadeAmount(this.filterProperty.getFade());
        this.imageToolsFilter.setHighlights(this.filterProperty.getHighlights());
        this.imageToolsFilter.setShadows(this.filterProperty.getShadows());
        this.imageToolsFilter.setVignette(this.filterProperty.getVignette());
        this.imageToolsFilter.setGrain(this.filterProperty.getGrain());
        this.imageToolsFilter.setShadowsTintColor(this.filterProperty.getShadowsTintColor());
        this.imageToolsFilter.setShadowsTintIntensity(this.filterProperty.getShadowsTint());
        this.imageToolsFilter.setHighlightsTintColor(this.filterProperty.getHighlightsTintColor());
        this.imageToolsFilter.setHighlightsTintIntensity(this.filterProperty.getHighlightTint());
        this.imageToolsFilter.setGrainSize(this.filterProperty.getGrainSize());
    }

    public void setFilterProperty(Context context, FilterProperty filterProperty) {
        Preconditions.checkNotNull(filterProperty);
        if (this.sharpenFilter == null) {
            createFilters();
        }
        // This call must precede the assignment below, since it reads the old filterProperty.
        updateLookupTable(context, filterProperty);
        this.filterProperty = filterProperty;
        rebuildChain();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only sharpenFilter and alphaMixFilter that are absent from the current chain are released
        // here. lookupFilter and imageToolsFilter are not released here.
        if (!(this.sharpenFilter == null || this.mFilters.contains(this.sharpenFilter))) {
            this.sharpenFilter.destroy();
            this.sharpenFilter = null;
        }
        if (!(this.alphaMixFilter == null || this.mFilters.contains(this.alphaMixFilter))) {
            this.alphaMixFilter.destroy();
            this.alphaMixFilter = null;
        }
        if (this.lookupTableCache != null) {
            this.lookupTableCache.recycleAll();
        }
        if (this.effectFilter != null) {
            this.effectFilter.destroy();
            this.effectFilter = null;
        }
        this.filterProperty = null;
        this.effectProperty = null;
    }

    public boolean isImageToolsV2Enabled() {
        return this.imageToolsV2Enabled;
    }

    public void setEffectProperty(Context context, EffectProperty effectProperty) {
        Preconditions.checkNotNull(effectProperty);
        updateEffectFilter(effectProperty);
        this.effectProperty = effectProperty;
        rebuildChain();
    }

    private void updateEffectFilter(EffectProperty effectProperty) {
        Preconditions.checkNotNull(effectProperty);
        // A null effect name drops any existing effect filter.
        if (effectProperty.getEffectClassName() == null) {
            if (this.effectFilter != null) {
                this.effectFilter.destroy();
                this.effectFilter = null;
                return;
            }
            return;
        }
        // Runs before effectProperty is overwritten, so the comparison is against the previous
        // effect.
        if (needsNewEffectFilter(this.effectProperty, effectProperty)) {
            if (this.effectFilter != null) {
                this.effectFilter.destroy();
                this.effectFilter = null;
            }
            this.effectFilter = UniformFilter.createFilter(effectProperty);
            this.effectFilter.init();
        }
        if (this.effectFilter != null) {
            this.effectFilter.setLevel(effectProperty.getLevel());
            this.effectFilter.setTime(effectProperty.getFrameTime());
        }
    }

    private boolean needsNewEffectFilter(EffectProperty previous, EffectProperty current) {
        if (current.getEffectClassName() == null) {
            return false;
        }
        if (previous == null) {
            return true;
        }
        if (!TextUtils.equals(current.getEffectClassName(), previous.getEffectClassName())) {
            return true;
        }
        // With equal names, the filter is recreated only if effectFilter is missing.
        return TextUtils.equals(current.getEffectClassName(), previous.getEffectClassName()) && this.effectFilter == null;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (this.effectFilter != null) {
            // effectFilter is non-null only after setEffectProperty, which also sets effectProperty.
            this.effectFilter.setTime(this.effectProperty.getFrameTime());
        }
        for (GPUImageFilter filter : getFilters()) {
            // Each frame, AlphaMixFilter filters get this frame's texture as their extra input, with
            // NORMAL rotation.
            if (filter instanceof AlphaMixFilter) {
                TwoInputFilter inputFilter = (AlphaMixFilter) filter;
                inputFilter.setSecondTexture(textureId, true);
                inputFilter.initBuffers(Rotation.NORMAL, false, true);
            }
        }
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    public void setImageToolsV2Enabled(boolean enabled) {
        this.imageToolsV2Enabled = enabled;
    }

    @Override
    public void setFrameTexture(int textureId) {
        super.setFrameTexture(textureId);
        if (this.effectFilter != null) {
            this.effectFilter.setFrameTexture(textureId);
        }
    }
}
