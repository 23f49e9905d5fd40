/*
 * Applies a fragment shader fetched from the native library by key, feeding it two float uniforms,
 * iSpeed and iRange, whose locations are found after linking in onInit.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class GhostFilter extends UniformFilter {
    private int speedLocation;
    private int rangeLocation;

    public GhostFilter() {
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
                "}", GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUGhostFilterFragmentShader));
    }

    @Override
    public void onInit() {
        super.onInit();
        speedLocation = GLES20.glGetUniformLocation(getProgram(), "iSpeed");
        rangeLocation = GLES20.glGetUniformLocation(getProgram(), "iRange");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Both values are fixed here, once onInit has found the locations; the class has no setter
        // to change them later.
        setFloat(speedLocation, 1.2f);
        setFloat(rangeLocation, 0.1f);
    }
}
