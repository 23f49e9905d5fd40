/*
 * Effect filter that runs the native-library VCR fragment shader with a vec3 uniform, iResolution,
 * and an int uniform, direction. onInit looks up both locations, then onInitialized applies
 * defaults of direction 1 and resolution (0.75, 0.75, 0.1). Each setter stores its value and
 * uploads it only when the location is not -1, which is what glGetUniformLocation returns for a
 * uniform the shader lacks.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class VCRFilter extends UniformFilter {
    private int resolutionLocation;
    private int directionLocation;
    /**
     * The caller's array itself, kept even when it is not uploaded.
     */
    private float[] resolution;
    private int direction;

    public VCRFilter() {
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
                        "}",
                GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUVCRFilterFragmentShader));
    }

    /**
     * Before onInit the location is still 0, not -1, so the check passes. When the location is
     * valid, a null array throws at the length check after being stored.
     */
    public void setResolution(float[] resolution) {
        this.resolution = resolution;
        // resolution is always stored, but it is uploaded only when the location exists and the
        // array has exactly 3 entries.
        if (this.resolutionLocation != -1 && this.resolution.length == 3) {
            setFloatVec3(this.resolutionLocation, this.resolution);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        this.resolutionLocation = GLES20.glGetUniformLocation(getProgram(), "iResolution");
        this.directionLocation = GLES20.glGetUniformLocation(getProgram(), "direction");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // The defaults are applied here, after onInit, so the -1 checks in the setters see the
        // looked-up locations.
        setDirection(1);
        setResolution(new float[]{0.75f, 0.75f, 0.1f});
    }

    /**
     * As with setResolution, the value is stored regardless, and a location of -1 skips only the
     * upload.
     */
    public void setDirection(int direction) {
        this.direction = direction;
        if (this.directionLocation != -1) {
            setInteger(this.directionLocation, this.direction);
        }
    }
}
