/*
 * Transition whose getFragmentShader returns null as its fragment source.
 */
package jp.co.cyberagent.android.gpuimage.transition;

public class BlankTransitionFilter extends GPUImageTransitionFilter {

    @Override
    String getFragmentShader() {
        return null;
    }
}
