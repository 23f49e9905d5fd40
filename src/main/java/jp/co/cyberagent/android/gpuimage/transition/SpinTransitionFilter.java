package jp.co.cyberagent.android.gpuimage.transition;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import jp.co.cyberagent.android.gpuimage.ShaderKey;

/**
 * Transition that loads its fragment source by key and uploads a fixed integer direction after the
 * base uniforms on every draw.
 */
public class SpinTransitionFilter extends GPUImageTransitionFilter {

    private int direction;
    private int directionHandle;

    /**
     * Queries direction once program exists, which is after super() returns.
     */
    public SpinTransitionFilter(int direction) {
        super();
        this.direction = direction;
        directionHandle = GLES20.glGetUniformLocation(program, "direction");
    }

    @Override
    String getFragmentShader() {
        return GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_ISSpinTransitionFilterFshFragmentShader);
    }

    @Override
    protected void applyUniforms() {
        super.applyUniforms();
        GLES20.glUniform1i(directionHandle, this.direction);
    }
}
