/*
 * Transition that loads its fragment source by key from GPUImageNativeLibrary and sends a fixed
 * integer direction uniform after the base uniforms on each draw.
 */
package jp.co.cyberagent.android.gpuimage.transition;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import jp.co.cyberagent.android.gpuimage.ShaderKey;

public class BlurZoomTransitionFilter extends GPUImageTransitionFilter {

    private int direction;
    private int directionHandle;

    /**
     * The direction location is looked up only after super(), because program is compiled there;
     * the value stays fixed for the filter's life.
     */
    public BlurZoomTransitionFilter(int direction) {
        super();
        this.direction = direction;
        this.directionHandle = GLES20.glGetUniformLocation(program, "direction");
    }

    @Override
    String getFragmentShader() {
        return GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_ISBlurZoomTransitionFilterFshFragmentShader);
    }

    @Override
    protected void applyUniforms() {
        super.applyUniforms();

        // If the shader has no direction uniform the location is -1 and GL ignores the call.
        GLES20.glUniform1i(directionHandle, direction);
    }
}
