/*
 * Effect filter that runs the native-library triangle mosaic fragment shader and sets its factor
 * uniform from a level or from setSize. Unlike MosaicFilter, it stores no copy of the size, so the
 * value lives only in the uniform. onInit must run first to find the location.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class TriangleMosaicFilter extends UniformFilter {
    private int factorLocation;

    public TriangleMosaicFilter() {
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
                GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUTriangleMosaicFilterFragmentShader));
    }

    @Override
    public void setLevel(FilterLevel level) {
        // Levels map to 15, 20 and 40. Other levels write nothing.
        switch (level) {
            case LEVEL_1:
                setSize(15);
                return;
            case LEVEL_2:
                setSize(20);
                return;
            case LEVEL_3:
                setSize(40);
                return;
            default:
                return;
        }
    }

    public void setSize(int size) {
        // The int widens to a float for setFloat, so 15 is written as 15.0.
        setFloat(this.factorLocation, size);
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
        // Reports that this filter depends on the input dimensions.
        return true;
    }
}
