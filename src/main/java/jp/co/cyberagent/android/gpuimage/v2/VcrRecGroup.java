package jp.co.cyberagent.android.gpuimage.v2;

import jp.co.cyberagent.android.gpuimage.s;

public class VcrRecGroup extends s {

    /**
     * This group uses the same three-filter order as VcrOverlayGroup, with the REC overlay in the
     * middle.
     */
    public VcrRecGroup() {
        a(new k_2());
        a(new VcrRecOverlayFilter());
        a(new d_2());
    }

    @Override
    public boolean n() {
        return true;
    }
}
