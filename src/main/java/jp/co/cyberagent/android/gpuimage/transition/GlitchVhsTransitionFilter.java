package jp.co.cyberagent.android.gpuimage.transition;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import jp.co.cyberagent.android.gpuimage.s2;

/**
 * Adds no uniforms. The effect comes entirely from its fragment shader.
 */
public class GlitchVhsTransitionFilter extends GPUImageTransitionFilter {
    @Override
    String getFragmentShader() {
        return GPUImageNativeLibrary.a(s2.KEY_ISGlitchVhsTransitionFilterFshFragmentShader);
    }
}
