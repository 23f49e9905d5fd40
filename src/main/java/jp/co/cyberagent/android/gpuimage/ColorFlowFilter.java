/*
 * Lightens the input by adding the same offset t = fract(iTime * iSpeed) to red, green and blue,
 * then clamping to 0..1, so the picture ramps toward white and snaps back each cycle. The speed
 * uniform's location is found after the program links in onInit, and its value is sent in
 * onInitialized.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class ColorFlowFilter extends UniformFilter {
    private int speedLocation;

    public ColorFlowFilter() {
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
                "}", "precision highp float;\n" +
                "varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform highp float iTime;\n" +
                "uniform highp float iSpeed;\n" +
                "\n" +
                "void main() {\n" +
                "    highp vec2 uv = textureCoordinate;\n" +
                "    highp float t = mod(iTime * iSpeed, 1.0);\n" +
                "\n" +
                "    vec4 col = texture2D(inputImageTexture, uv);\n" +
                "    col.r += t;\n" +
                "    col.g += t;\n" +
                "    col.b += t;\n" +
                "    gl_FragColor = clamp(col,0.0,1.0);\n" +
                "}");
    }

    @Override
    public void onInit() {
        super.onInit();

        speedLocation = GLES20.glGetUniformLocation(getProgram(), "iSpeed");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // With speed 6, t repeats every 1/6 time unit: at iTime 0.6, 0.6 * 6 = 3.6, so t = 0.6.
        setFloat(speedLocation, 6.0f);
    }
}
