package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;

/**
 * Colour lookup: maps the input through a lookup-table image, the second texture.
 */
public class LookupFilter extends TwoInputFilter {
    private int intensityLocation;

    public LookupFilter() {
        super(GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUImageLookUpFilterFragmentShader));
    }

    @Override
    public void onInit() {
        super.onInit();
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(intensityLocation, 1.0f);
    }

    /** Replaces the lookup table; the old texture is deleted before the new one is uploaded. */
    public void setLookupTable(Bitmap lookupTable) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (secondTextureId != -1) {
                    GLES20.glDeleteTextures(1, new int[]{secondTextureId}, 0);
                    secondTextureId = -1;
                }
            }
        });
        setBitmap(lookupTable);
    }
}
