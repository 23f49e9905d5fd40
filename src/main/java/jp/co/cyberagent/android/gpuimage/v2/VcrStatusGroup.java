/*
 * Wraps a single VcrStatusOverlayFilter in a group and reports that it needs the input size.
 */
package jp.co.cyberagent.android.gpuimage.v2;

import jp.co.cyberagent.android.gpuimage.GroupFilter;

public class VcrStatusGroup extends GroupFilter {

    public VcrStatusGroup() {
        addFilter(new VcrStatusOverlayFilter());
    }

    @Override
    public boolean needsInputSize() {
        return true;
    }
}
