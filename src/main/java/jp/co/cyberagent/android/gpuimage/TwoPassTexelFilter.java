/*
 * Runs two shader passes, the first stepping across the image horizontally and the second
 * vertically, each by the texel step given through its texelWidthOffset and texelHeightOffset
 * uniforms.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class TwoPassTexelFilter extends FilterPairGroup {
    public TwoPassTexelFilter(final String vertexShader1, final String fragmentShader1, final String vertexShader2, final String fragmentShader2) {
        super(vertexShader1, fragmentShader1, vertexShader2, fragmentShader2);
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        setTexelOffsets();
    }

    @Override
    public void onInit() {
        super.onInit();

        // Set after init because the child programs exist only once linked, and again on each size
        // change because the steps depend on the output size.
        setTexelOffsets();
    }

    protected void setTexelOffsets() {
        float horizontalOffset = getHorizontalOffset();
        GPUImageFilter horizontalFilter = mFilters.get(0);
        int xLocation = GLES20.glGetUniformLocation(horizontalFilter.getProgram(), "texelWidthOffset");
        int hLocation = GLES20.glGetUniformLocation(horizontalFilter.getProgram(), "texelHeightOffset");

        // Divides by the larger side, so both passes use the same step: with offset 1.0 at 1920 by
        // 1080, each gets 1 / 1920 ≈ 0.00052.
        horizontalFilter.setFloat(xLocation, horizontalOffset / (float) Math.max(mOutputWidth, mOutputHeight));
        horizontalFilter.setFloat(hLocation, 0.0f);


        float verticalOffset = getVerticalOffset();
        GPUImageFilter verticalFilter = mFilters.get(1);

        int xLocation2 = GLES20.glGetUniformLocation(verticalFilter.getProgram(), "texelWidthOffset");
        int hLocation2 = GLES20.glGetUniformLocation(verticalFilter.getProgram(), "texelHeightOffset");

        verticalFilter.setFloat(xLocation2, 0.0f);
        verticalFilter.setFloat(hLocation2, verticalOffset / (float) Math.max(mOutputWidth, mOutputHeight));
    }

    // Subclasses may scale the offsets; the base steps one texel.
    public float getHorizontalOffset() {
        return 1.0f;
    }


    public float getVerticalOffset() {
        return 1.0f;
    }

}
