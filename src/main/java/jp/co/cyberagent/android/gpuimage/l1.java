package jp.co.cyberagent.android.gpuimage;

/**
 * Runs e0 and then k1, in the order they are added.
 */
public class l1 extends GroupFilter {
    public l1() {
        e0 firstFilter = new e0();
        addFilter(firstFilter);
        k1 secondFilter = new k1();
        addFilter(secondFilter);
    }

    @Override
    public boolean needsInputSize() {
        return true;
    }
}
