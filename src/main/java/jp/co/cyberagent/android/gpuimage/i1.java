package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

/**
 * Mosaic filter. Levels 1 to 3 set the "factor" uniform to 20, 30 and 40.
 */
public class i1 extends UniformFilter {
    private float u;
    private int v;

    public i1() {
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
        switch (level) {
            case LEVEL_1:
                b(20.0f);
                return;
            case LEVEL_2:
                b(30.0f);
                return;
            case LEVEL_3:
                b(40.0f);
                return;
            default:
                return;
        }
    }

    /**
     * u keeps the last size, while the location v comes from i().
     */
    public void b(float size) {
        this.u = size;
        setFloat(this.v, this.u);
    }

    @Override
    public void onInit() {
        super.onInit();
        this.v = GLES20.glGetUniformLocation(getProgram(), "factor");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    @Override
    public boolean needsInputSize() {
        return true;
    }
}
