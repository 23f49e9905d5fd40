/*
 * Effect filter that runs the native-library hot-line fragment shader with two float uniforms,
 * speed and value, set from a three-step level. The vertex shader places the quad with uMVPMatrix
 * and passes texture coordinates through unchanged. onInit has to run before setLevel so that both
 * locations are real.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class HotLineFilter extends UniformFilter {
    private int speedLocation;
    private int valueLocation;

    public HotLineFilter() {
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
                GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUHotLineFilterFragmentShader));
    }

    @Override
    public void setLevel(FilterLevel level) {
        // Each step raises speed by 1.0 and lowers value by 1.0, so LEVEL_1 gives 0.75 and 5.0 and
        // LEVEL_3 gives 2.75 and 3.0. Any other level writes nothing, and a null level throws
        // NullPointerException from the switch.
        switch (level) {
            case LEVEL_1:
                setFloat(this.speedLocation, 0.75f);
                setFloat(this.valueLocation, 5.0f);
                return;
            case LEVEL_2:
                setFloat(this.speedLocation, 1.75f);
                setFloat(this.valueLocation, 4.0f);
                return;
            case LEVEL_3:
                setFloat(this.speedLocation, 2.75f);
                setFloat(this.valueLocation, 3.0f);
                return;
            default:
                return;
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        // The locations stay 0 until this runs, so set levels only after onInit().
        this.speedLocation = GLES20.glGetUniformLocation(getProgram(), "speed");
        this.valueLocation = GLES20.glGetUniformLocation(getProgram(), "value");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }
}
