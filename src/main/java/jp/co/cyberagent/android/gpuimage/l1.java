package jp.co.cyberagent.android.gpuimage;

/**
 * Runs e0 and then k1, in the order they are added.
 */
public class l1 extends s {
    public l1() {
        e0 firstFilter = new e0();
        a(firstFilter);
        k1 secondFilter = new k1();
        a(secondFilter);
    }

    @Override
    public boolean n() {
        return true;
    }
}
