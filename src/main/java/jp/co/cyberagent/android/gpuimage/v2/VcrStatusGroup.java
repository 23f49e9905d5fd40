package jp.co.cyberagent.android.gpuimage.v2;

import jp.co.cyberagent.android.gpuimage.s;

public class VcrStatusGroup extends s {

    /**
     * Unlike the other groups, this group holds only the status overlay filter.
     */
    public VcrStatusGroup() {
        a(new VcrStatusOverlayFilter());
    }

    @Override
    public boolean n() {
        return true;
    }
}
