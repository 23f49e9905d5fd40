/*
 * Transition adding no state of its own: it only supplies a fragment source by key and uses the
 * base uniforms.
 */
package jp.co.cyberagent.android.gpuimage.transition;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import jp.co.cyberagent.android.gpuimage.ShaderKey;

public class CrossDissolveTransitionFilter extends GPUImageTransitionFilter {
    @Override
    String getFragmentShader() {
        return GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_ISCrossDissolveTransitionFilterFshFragmentShader);
    }
}
