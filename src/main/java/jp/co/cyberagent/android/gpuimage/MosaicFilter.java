/*
 * Effect filter that runs the native-library mosaic fragment shader, writing a float size into the
 * uniform named factor. setLevel picks 20, 30 or 40, and setSize stores and uploads any value.
 * needsInputSize returns true, so the filter reports that it depends on the input dimensions.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class MosaicFilter extends UniformFilter {
    /**
     * A float, so setSize also accepts sizes between whole numbers, such as 25.5.
     */
    private float size;
    private int factorLocation;

    public MosaicFilter() {
        super(
                "uniform mat4 uMVPMatrix;" +
                        "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = uMVPMatrix * position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}",
                GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUMosaicFilterFragmentShader));
    }

    @Override
    public void setLevel(FilterLevel level) {
        // Each level adds 10: 20, 30, then 40. Levels outside these three leave both the field and
        // the uniform unchanged.
        switch (level) {
            case LEVEL_1:
                setSize(20.0f);
                return;
            case LEVEL_2:
                setSize(30.0f);
                return;
            case LEVEL_3:
                setSize(40.0f);
                return;
            default:
                return;
        }
    }

    /**
     * The size field keeps the last size, while factorLocation comes from onInit().
     */
    public void setSize(float size) {
        this.size = size;
        setFloat(this.factorLocation, this.size);
    }

    @Override
    public void onInit() {
        super.onInit();
        this.factorLocation = GLES20.glGetUniformLocation(getProgram(), "factor");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    @Override
    public boolean needsInputSize() {
        // Always true for this filter.
        return true;
    }
}
