package jp.co.cyberagent.android.gpuimage.v2;

import jp.co.cyberagent.android.gpuimage.s;

public class VcrOverlayGroup extends s {

    /**
     * The time overlay filter is added second, between the other two filters.
     */
    public VcrOverlayGroup() {
        a(new k_2());
        a(new VcrTimeOverlayFilter());
        a(new d_2());
    }

    @Override
    public boolean n() {
        return true;
    }
}
