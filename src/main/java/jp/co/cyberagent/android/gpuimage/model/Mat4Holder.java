package jp.co.cyberagent.android.gpuimage.model;

public class Mat4Holder {
    private float[] matrix;
    private int mode;

    public Mat4Holder() {
        // A 4x4 matrix that starts all zeros. getMatrix hands out this live array, so writes go
        // straight into the holder.
        this.matrix = new float[16];
    }

    /** The layer's texture id, under which it is cached. */
    public int getMode() {
        return this.mode;
    }

    public float[] getMatrix() {
        return this.matrix;
    }

    public Mat4Holder(int mode, int width, int height) {
        this();
        this.mode = mode;
    }
}
