/*
 * Uses the same three-filter chain as VcrOverlayGroup, except that VcrRecOverlayFilter sits
 * between the sharpen and anaglyph filters; it also reports that it needs the input size.
 */
package jp.co.cyberagent.android.gpuimage.v2;

import jp.co.cyberagent.android.gpuimage.GroupFilter;

public class VcrRecGroup extends GroupFilter {

    public VcrRecGroup() {
        addFilter(new FilmSharpenFilter());
        addFilter(new VcrRecOverlayFilter());
        addFilter(new FilmAnaglyphRgbFilter());
    }

    @Override
    public boolean needsInputSize() {
        return true;
    }
}
