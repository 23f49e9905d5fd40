/*
 * Sharpens the input with a vertex and fragment shader pair fetched from the native library,
 * passing a sharpness value and the output size in pixels as float uniforms.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class SharpenFilter extends GPUImageFilter {
    private float sharpness;
    private int sharpenLocation;
    private int widthLocation;
    private int heightLocation;

    public SharpenFilter() {
        // A sharpness of 0.0 is used when none is given.
        this(0.0f);
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        // Resent on each size change because onInitialized only sent the size known at that time.
        setFloat(widthLocation, (float) width);
        setFloat(heightLocation, (float) height);

    }

    @Override
    public void onInit() {
        super.onInit();
        sharpenLocation = GLES20.glGetUniformLocation(mGLProgId, "sharpen");
        widthLocation = GLES20.glGetUniformLocation(mGLProgId, "inputWidth");
        heightLocation = GLES20.glGetUniformLocation(mGLProgId, "inputHeight");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(sharpenLocation, sharpness);
        setFloat(widthLocation, (float) getOutputWidth());
        setFloat(heightLocation, (float) getOutputHeight());

    }

    public SharpenFilter(final float sharpness) {
        super(GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUImageSharpenFilterV2VertexShader), GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUImageSharpenFilterV2FragmentShader));
        // Only stored here; it reaches the shader in onInitialized, after onInit has found its
        // location.
        this.sharpness = sharpness;
    }

    public void setSharpness(final float sharpness) {
        this.sharpness = sharpness;
        setFloat(sharpenLocation, sharpness);
    }
}
