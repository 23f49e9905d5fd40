package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class j2 extends UniformFilter {
    private int u;
    private int v;
    private float[] w;
    private int x;

    public j2() {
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

    public void b(float[] resolution) {
        this.w = resolution;
        // w is always stored, but it is uploaded only when the location exists and the array has
        // exactly 3 entries.
        if (this.u != -1 && this.w.length == 3) {
            setFloatVec3(this.u, this.w);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        this.u = GLES20.glGetUniformLocation(getProgram(), "iResolution");
        this.v = GLES20.glGetUniformLocation(getProgram(), "direction");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Initial state is direction 1 and resolution {0.75, 0.75, 0.1}.
        b(1);
        b(new float[]{0.75f, 0.75f, 0.1f});
    }

    public void b(int direction) {
        this.x = direction;
        // -1 means the shader has no "direction" uniform.
        if (this.v != -1) {
            setInteger(this.v, this.x);
        }
    }
}
