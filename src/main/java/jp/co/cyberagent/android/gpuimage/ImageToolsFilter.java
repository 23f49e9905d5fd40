/*
 * Adjusts an image through one fragment shader fetched from the native library, with fourteen
 * float controls, two RGB tint colors and the output size as uniforms. Each setter stores its
 * value in a field and sends it to its uniform. onInit looks up every location after linking, and
 * onInitialized resends all stored values, so values set earlier are restored once real locations
 * exist. Width and height are sent at initialization and again on each size change.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class ImageToolsFilter extends GPUImageFilter {
    /**
     * Shadows, highlights, contrast, saturation and green start at 1.0 and grain size at 2.3;
     * every other control starts at 0, and both tint colors start at 0, which unpacks to black.
     */
    private float shadows = 1.0f;
    private float highlights = 1.0f;
    private float contrast = 1.0f;
    private float vignette;
    private float fadeAmount;
    private float saturation = 1.0f;
    private float shadowsTintIntensity;
    private float highlightsTintIntensity;
    private float hueAdjust;
    private int shadowsTintColor;
    private int highlightsTintColor;
    private float exposure;
    private float warmth;
    private float green = 1.0f;
    private float grain;
    private float grainSize = 2.3f;
    /**
     * Every location below is 0 until onInit fills it.
     */
    private int widthLocation;
    private int heightLocation;
    private int shadowsLocation;
    private int highlightsLocation;
    private int contrastLocation;
    private int vignetteLocation;
    private int hueAdjustLocation;
    private int fadeAmountLocation;
    private int saturationLocation;
    private int shadowsTintIntensityLocation;
    private int highlightsTintIntensityLocation;
    private int shadowsTintColorLocation;
    private int highlightsTintColorLocation;
    private int exposureLocation;
    private int warmthLocation;
    private int greenLocation;
    private int grainLocation;
    private int grainSizeLocation;

    public ImageToolsFilter() {
        super("uniform mat4 uMVPMatrix;" +
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = uMVPMatrix * position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUImageToolsFilterFragmentShader));
    }

    /**
     * Lets callers supply their own shaders; the uniform names looked up in onInit must still
     * exist in them, or those lookups return -1.
     */
    public ImageToolsFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();

        widthLocation = GLES20.glGetUniformLocation(mGLProgId, "width");
        heightLocation = GLES20.glGetUniformLocation(mGLProgId, "height");
        shadowsLocation = GLES20.glGetUniformLocation(mGLProgId, "shadows");
        highlightsLocation = GLES20.glGetUniformLocation(mGLProgId, "highlights");
        contrastLocation = GLES20.glGetUniformLocation(mGLProgId, "contrast");
        fadeAmountLocation = GLES20.glGetUniformLocation(mGLProgId, "fadeAmount");
        saturationLocation = GLES20.glGetUniformLocation(mGLProgId, "saturation");
        shadowsTintIntensityLocation = GLES20.glGetUniformLocation(mGLProgId, "shadowsTintIntensity");
        highlightsTintIntensityLocation = GLES20.glGetUniformLocation(mGLProgId, "highlightsTintIntensity");
        shadowsTintColorLocation = GLES20.glGetUniformLocation(mGLProgId, "shadowsTintColor");
        highlightsTintColorLocation = GLES20.glGetUniformLocation(mGLProgId, "highlightsTintColor");
        exposureLocation = GLES20.glGetUniformLocation(mGLProgId, "exposure");
        warmthLocation = GLES20.glGetUniformLocation(mGLProgId, "warmth");
        greenLocation = GLES20.glGetUniformLocation(mGLProgId, "green");
        grainLocation = GLES20.glGetUniformLocation(mGLProgId, "grain");
        // The shader uniform is spelled grainsize in lower case, unlike the Java field.
        grainSizeLocation = GLES20.glGetUniformLocation(mGLProgId, "grainsize");
        vignetteLocation = GLES20.glGetUniformLocation(mGLProgId, "vignette");
        hueAdjustLocation = GLES20.glGetUniformLocation(mGLProgId, "hueAdjust");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();

        // These are resent in onOutputSizeChanged, so they hold only until the next size change.
        setFloat(widthLocation, (float) getOutputWidth());
        setFloat(heightLocation, (float) getOutputHeight());
        setFloat(shadowsLocation, shadows);
        setFloat(highlightsLocation, highlights);
        setFloat(contrastLocation, contrast);
        setFloat(fadeAmountLocation, fadeAmount);
        setFloat(saturationLocation, saturation);
        setFloat(shadowsTintIntensityLocation, shadowsTintIntensity);
        setFloat(highlightsTintIntensityLocation, highlightsTintIntensity);
        // The tint colors and hue go through their setters rather than setFloat because each needs
        // a conversion: RGB unpacking or degrees to radians.
        setShadowsTintColor(shadowsTintColor);
        setHighlightsTintColor(highlightsTintColor);
        setFloat(exposureLocation, exposure);
        setFloat(warmthLocation, warmth);
        setFloat(greenLocation, green);
        setFloat(grainLocation, grain);
        setFloat(grainSizeLocation, grainSize);
        setFloat(vignetteLocation, vignette);
        setHueAdjust(hueAdjust);
    }


    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        String message = "on output size changed :" + "width" + width + ", height" + height;

        super.onOutputSizeChanged(width, height);
        // Sent as floats, in pixels, to match the float width and height uniforms.
        setFloat(widthLocation, (float) width);
        setFloat(heightLocation, (float) height);
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
        setFloat(contrastLocation, contrast);
    }

    public void setExposure(float exposure) {
        this.exposure = exposure;
        setFloat(exposureLocation, exposure);
    }

    public void setFadeAmount(float fadeAmount) {
        this.fadeAmount = fadeAmount;
        setFloat(fadeAmountLocation, fadeAmount);
    }

    public void setGrain(float grain) {
        this.grain = grain;
        setFloat(grainLocation, grain);
    }

    public void setGrainSize(float grainSize) {
        this.grainSize = grainSize;
        setFloat(grainSizeLocation, grainSize);
    }

    public void setGreen(float green) {
        this.green = green;
        setFloat(greenLocation, green);
    }

    public void setHighlights(float highlights) {
        this.highlights = highlights;
        setFloat(highlightsLocation, highlights);
    }

    /**
     * Stores the color so onInitialized can resend it, then queues the upload for the next draw,
     * where the GL context is current.
     */
    public void setHighlightsTintColor(final int color) {
        highlightsTintColor = color;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Unpacks the packed int by shifts: 0xFF8040 gives red 255/255 = 1.0, green
                // 128/255 ≈ 0.502 and blue 64/255 ≈ 0.251; any alpha byte is dropped. The location
                // is read when the queued task runs, not when the setter is called.
                GLES20.glUniform3f(highlightsTintColorLocation, (float) (color >> 16 & 255) / 255.0F, (float) (color >> 8 & 255) / 255.0F, (float) (color & 255) / 255.0F);
            }
        });
    }

    public void setHighlightsTintIntensity(float highlightsTintIntensity) {
        this.highlightsTintIntensity = highlightsTintIntensity;
        setFloat(highlightsTintIntensityLocation, highlightsTintIntensity);
    }

    public void setHueAdjust(float hueAdjust) {
        this.hueAdjust = hueAdjust;
        // Wraps degrees into (-360, 360) and converts to radians: 450 gives 450 % 360 = 90, then
        // 90 * pi / 180 ≈ 1.5708. The field keeps the unwrapped degrees.
        setFloat(hueAdjustLocation, hueAdjust % 360.0f * 3.1415927f / 180.0f);
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
        setFloat(saturationLocation, saturation);
    }

    public void setShadows(float shadows) {
        this.shadows = shadows;
        setFloat(shadowsLocation, shadows);
    }

    public void setShadowsTintColor(final int color) {
        // Same unpacking as setHighlightsTintColor, applied to the shadows tint.
        shadowsTintColor = color;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform3f(shadowsTintColorLocation, (float) (color >> 16 & 255) / 255.0F, (float) (color >> 8 & 255) / 255.0F, (float) (color & 255) / 255.0F);
            }
        });
    }

    public void setShadowsTintIntensity(float shadowsTintIntensity) {
        this.shadowsTintIntensity = shadowsTintIntensity;
        setFloat(shadowsTintIntensityLocation, shadowsTintIntensity);
    }

    public void setVignette(float vignette) {
        this.vignette = vignette;
        setFloat(vignetteLocation, vignette);
    }

    public void setWarmth(float warmth) {
        this.warmth = warmth;
        setFloat(warmthLocation, warmth);
    }
}
