package jp.co.cyberagent.android.gpuimage.v2;

import jp.co.cyberagent.android.gpuimage.GroupFilter;

public class VcrOverlayGroup extends GroupFilter {

    /**
     * The time overlay filter is added second, between the other two filters.
     */
    public VcrOverlayGroup() {
        addFilter(new k_2());
        addFilter(new VcrTimeOverlayFilter());
        addFilter(new d_2());
    }

    @Override
    public boolean needsInputSize() {
        return true;
    }
}
