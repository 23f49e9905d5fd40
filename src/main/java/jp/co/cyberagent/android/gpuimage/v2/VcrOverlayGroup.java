/*
 * Groups FilmSharpenFilter, VcrTimeOverlayFilter and FilmAnaglyphRgbFilter, added in that order,
 * and reports through needsInputSize that the group needs the input size.
 */
package jp.co.cyberagent.android.gpuimage.v2;

import jp.co.cyberagent.android.gpuimage.GroupFilter;

public class VcrOverlayGroup extends GroupFilter {

    public VcrOverlayGroup() {
        addFilter(new FilmSharpenFilter());
        addFilter(new VcrTimeOverlayFilter());
        addFilter(new FilmAnaglyphRgbFilter());
    }

    @Override
    public boolean needsInputSize() {
        return true;
    }
}
