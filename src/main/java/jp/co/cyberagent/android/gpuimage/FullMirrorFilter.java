/*
 * Runs a fragment shader fetched from the native library by key over the input, with a
 * pass-through vertex shader. Its single integer uniform, factor, is set from a filter level or
 * directly.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class FullMirrorFilter extends UniformFilter {
    private int level3;
    private int factorLocation;

    public FullMirrorFilter() {
        super("uniform mat4 uMVPMatrix;" +
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = uMVPMatrix * position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUFullMirrorFilterFragmentShader));
    }

    @Override
    public void setLevel(FilterLevel filterLevel) {
        // LEVEL_1 to LEVEL_3 map to factor 1 to 3; any other level leaves the factor unchanged
        // because the switch has no default.
        switch (filterLevel) {
            case LEVEL_1:
                setFactor(1);
                break;
            case LEVEL_2:
                setFactor(2);
                break;
            case LEVEL_3:
                setFactor(3);
                break;
        }
    }

    public void setFactor(int factor) {
        level3 = factor;

        setInteger(factorLocation, factor);
    }

    @Override
    public void onInit() {
        super.onInit();
        // factorLocation stays 0 until this lookup runs after the program is linked.
        factorLocation = GLES20.glGetUniformLocation(getProgram(), "factor");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }
}
