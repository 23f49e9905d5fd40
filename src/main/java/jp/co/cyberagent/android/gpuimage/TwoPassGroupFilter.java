package jp.co.cyberagent.android.gpuimage;

/**
 * Runs TwoPassGroupFirstFilter and then TwoPassGroupSecondFilter, in the order they are added.
 */
public class TwoPassGroupFilter extends GroupFilter {
    public TwoPassGroupFilter() {
        addFilter(new TwoPassGroupFirstFilter());
        addFilter(new TwoPassGroupSecondFilter());
    }

    @Override
    public boolean needsInputSize() {
        return true;
    }
}
