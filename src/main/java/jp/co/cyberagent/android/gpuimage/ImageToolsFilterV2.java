package jp.co.cyberagent.android.gpuimage;

/**
 * ImageToolsFilter drawn with the second version of its shader, which ClipFilterGroup uses by
 * default.
 */
public class ImageToolsFilterV2 extends ImageToolsFilter {
    public ImageToolsFilterV2() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUImageToolsFilterV2FragmentShader));
    }
}
