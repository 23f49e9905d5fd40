package jp.co.cyberagent.android.gpuimage.transition;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import jp.co.cyberagent.android.gpuimage.ShaderKey;

/**
 * Transition that supplies a fragment source by key from the native shader library; its
 * applyUniforms override only calls the base uploads.
 */
public class MosaicTransitionFilter extends GPUImageTransitionFilter {

    @Override
    String getFragmentShader() {
        return GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_ISMosaicTransitionFilterFshFragmentShader);
    }

    @Override
    protected void applyUniforms() {
        super.applyUniforms();
    }
}
