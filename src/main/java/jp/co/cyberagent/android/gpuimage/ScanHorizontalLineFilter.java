/*
 * Scan-line effect that turns each of three fixed levels into a shader type index and a progress
 * value.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class ScanHorizontalLineFilter extends UniformFilter {
	int effectValueLocation;
    public ScanHorizontalLineFilter() {
        super("uniform mat4 uMVPMatrix;attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUScanlineFilterFshFragmentShader));
    }
	
    @Override
    public void setLevel(FilterLevel level) {
        // Any other level leaves both uniforms as they were.
        switch (level) {
        case LEVEL_1:
            applyLevel(0.5f);
            break;
        case LEVEL_2:
            applyLevel(0.36f);
            break;
        case LEVEL_3:
            applyLevel(0.64f);
            break;
        default:
            break;
        }
    }

    public void applyLevel(float level) {
        // 平移0.25后，前半段和后半段分别对应两种type，interpolation为段内进度
        float phase = (level + 0.25f) % 1.0f;
        // For phase in [0,1) type is 0 or 1. LEVEL_1 gives phase 0.75, type floor(1.499) = 1 and
        // interpolation (0.75 - 0.5) * 2 = 0.5. The other two levels also land on type 1, with
        // 0.22 and 0.78.
        int type = (int) Math.floor(phase * (2 - 0.001));
        float interpolation = (phase - type * 0.5f) * 2.0f;

        setInteger(levelLocation, type);
        setFloat(effectValueLocation, interpolation);
    }

    @Override
    public void onInit() {
        super.onInit();
        // Looked up only after super.onInit has built the program; the value is -1 if the shader
        // lacks effectValue.
        effectValueLocation = GLES20.glGetUniformLocation(mGLProgId, "effectValue"); 
    }

	@Override
	public boolean needsInputSize() {
		return true;
	}
}
