/*
 * Effect filter that runs the native-library mirror fragment shader with one integer uniform,
 * factor. The factor comes from a three-step level or straight from setFactor. The factor field
 * remembers the last value written, and onInit supplies the location that setFactor writes to.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class MirrorFilter extends UniformFilter {
    /**
     * Last value given to setFactor, whether from setLevel or from a direct call.
     */
    private int factor;
    private int factorLocation;

    public MirrorFilter() {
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
                GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUMirrorFilterFragmentShader));
    }

    @Override
    public void setLevel(FilterLevel level) {
        // Levels map to factors 2, 4 and 5, so the last step is 1 rather than 2. Other levels make
        // no call, and the uniform keeps its previous value.
        switch (level) {
            case LEVEL_1:
                setFactor(2);
                return;
            case LEVEL_2:
                setFactor(4);
                return;
            case LEVEL_3:
                setFactor(5);
                return;
            default:
                return;
        }
    }

    /**
     * factorLocation is only assigned in onInit(), so before that this writes to location 0.
     */
    public void setFactor(int factor) {
        this.factor = factor;
        setInteger(this.factorLocation, factor);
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
}
