/*
 * Transition that loads its fragment source by key from the native shader library and passes a
 * fixed color to the fadeColor uniform on each draw.
 */
package jp.co.cyberagent.android.gpuimage.transition;

import android.opengl.GLES20;

import androidx.annotation.ColorInt;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import jp.co.cyberagent.android.gpuimage.ShaderKey;

public class ColorFadeTransitionFilter extends GPUImageTransitionFilter {

    private int fadeColor;
    private int fadeColorHandle;

    public ColorFadeTransitionFilter(@ColorInt int color) {
        super();
        fadeColor = color;
        fadeColorHandle = GLES20.glGetUniformLocation(program, "fadeColor");
    }

    @Override
    String getFragmentShader() {
        return GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_ISColorFadeTransitionFilterFshFragmentShader);
    }

    @Override
    protected void applyUniforms() {
        super.applyUniforms();

        // Splits the packed color into channels scaled to 0..1: 0xFF8040 gives r 255/255 = 1.0, g
        // 128/255 ≈ 0.502 and b 64/255 ≈ 0.251; masking before the shift keeps the alpha byte and
        // the sign out.
        float r = ((fadeColor & 0xff0000) >> 16) / 255f;
        float g = ((fadeColor & 0x00ff00) >> 8) / 255f;
        float b = (fadeColor & 0x0000ff) / 255f;

        // Alpha is sent as 1 whatever the alpha byte of the color.
        GLES20.glUniform4f(fadeColorHandle, r, g, b, 1f);

    }
}
